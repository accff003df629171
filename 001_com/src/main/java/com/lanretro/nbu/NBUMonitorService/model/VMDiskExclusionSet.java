/*
 * Groups disk exclusion entries under one vCenter server; the constructor starts an empty,
 * non-null list.
 */
package com.lanretro.nbu.NBUMonitorService.model;

import java.util.ArrayList;

public class VMDiskExclusionSet {
	public String vCenterServer;
	public ArrayList<VMDiskExclusionEntry> exclusions;
	
	public VMDiskExclusionSet(){
		this.exclusions = new ArrayList<VMDiskExclusionEntry>();
	}
}
