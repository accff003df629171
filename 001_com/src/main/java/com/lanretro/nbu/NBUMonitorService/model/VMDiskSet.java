/*
 * Pairs a VM reference string with its disk entries; disks starts null.
 */
package com.lanretro.nbu.NBUMonitorService.model;

import java.util.ArrayList;

public class VMDiskSet {
	public String vmMor;
	public ArrayList<VMDiskEntry> disks;
}
