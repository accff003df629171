package com.lanretro.nbu.netbackup4j.model;

import java.util.List;

/**
 * Pre-recovery check results of one source VM of an instant recovery: the master's checks plus
 * the plug-in's own. result is 0 when the checks ran and -1 when they could not be fetched.
 * list starts null, as in NBPreRecoveryCheckRestoreValidationList.
 */
public class NBPreRecoveryCheckIRValidationList {
	public String sourceVM;
	public String displayName;
	public int result;
	public List<NBPreRecoveryCheckRestoreValidation> list = null;

	public String getSourceVM() {
		return sourceVM;
	}

	public void setSourceVM(String sourceVM) {
		this.sourceVM = sourceVM;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public List<NBPreRecoveryCheckRestoreValidation> getList() {
		return list;
	}

	public void setList(List<NBPreRecoveryCheckRestoreValidation> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "NBPreRecoveryCheckIRValidationList [sourceVM=" + sourceVM + ", displayName="
				+ displayName + ", result=" + result + ", list=" + list + "]";
	}
}
