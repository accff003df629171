/*
 * Public-field record of one VM's disk exclusion settings; update defaults to true.
 */
package com.lanretro.nbu.NBUMonitorService.model;

public class VMDiskExclusionEntry {
	public String displayName;
	public String moref;
	public String customAttribute;
	public String excludeList;
	public boolean update=true;
}
