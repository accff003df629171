/*
 * Wraps a list of NBVmIRImage records. It starts as an empty ArrayList, and setList replaces it
 * with whatever is passed.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;
import java.util.List;

public class NBVmIRImageList {
	
	private List<NBVmIRImage> list = new ArrayList<NBVmIRImage>();

	public List<NBVmIRImage> getList() {
		return list;
	}

	public void setList(List<NBVmIRImage> vmimagelist) {
		this.list = vmimagelist;
	}
}
