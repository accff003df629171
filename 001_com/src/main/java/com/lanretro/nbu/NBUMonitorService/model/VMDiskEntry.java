/*
 * Public-field record describing one VM disk; exclude and defined both start false.
 */
package com.lanretro.nbu.NBUMonitorService.model;

public class VMDiskEntry {
	public String label;
	public String target;
	public String fileName;
	public String capacity;
	public boolean exclude=false;
	public boolean defined=false;
}
