package com.lanretro.nbu.netbackup4j.model;

/**
 * A master server left out of the active instant recovery list: either the caller asked to skip
 * it (empty message) or its list could not be fetched (the error message).
 */
public class ExcludedMasterDetails {
	public String excludedMasterName;
	public String excludedMasterMsg;

	public ExcludedMasterDetails() {

	}

	public ExcludedMasterDetails(String excludedMasterName, String excludedMasterMsg) {
		this.excludedMasterName = excludedMasterName;
		this.excludedMasterMsg = excludedMasterMsg;
	}

	public String getExcludedMasterName() {
		return excludedMasterName;
	}

	public void setExcludedMasterName(String excludedMasterName) {
		this.excludedMasterName = excludedMasterName;
	}

	public String getExcludedMasterMsg() {
		return excludedMasterMsg;
	}

	public void setExcludedMasterMsg(String excludedMasterMsg) {
		this.excludedMasterMsg = excludedMasterMsg;
	}
}
