package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;

/**
 * Active instant recoveries of all added master servers, and the masters left out. Both lists
 * start empty.
 */
public class ActiveIRListInfo {
	public ArrayList<ActiveIRInfo> irList = new ArrayList<ActiveIRInfo>();
	public ArrayList<ExcludedMasterDetails> excludedMasters = new ArrayList<ExcludedMasterDetails>();

	public ArrayList<ActiveIRInfo> getIrList() {
		return irList;
	}

	public void setIrList(ArrayList<ActiveIRInfo> irList) {
		this.irList = irList;
	}

	public ArrayList<ExcludedMasterDetails> getExcludedMasters() {
		return excludedMasters;
	}

	public void setExcludedMasters(ArrayList<ExcludedMasterDetails> excludedMasters) {
		this.excludedMasters = excludedMasters;
	}
}
