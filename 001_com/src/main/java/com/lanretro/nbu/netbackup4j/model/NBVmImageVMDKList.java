/*
 * Holds a mutable list of VMDK entries that starts empty; setList replaces it with the caller's
 * own list instance.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;
import java.util.List;

public class NBVmImageVMDKList {
	
	private List<NBVmImageVMDK> list = new ArrayList<NBVmImageVMDK>();

	public List<NBVmImageVMDK> getList() {
		return list;
	}

	public void setList(List<NBVmImageVMDK> nbVmImageVMDKList) {
		this.list = nbVmImageVMDKList;
	}

}
