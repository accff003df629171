/*
 * Wraps a list of NBVmImage records. It starts as an empty ArrayList, and setList replaces it with
 * whatever is passed.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;
import java.util.List;

public class NBVmImageList {
	
	private List<NBVmImage> list = new ArrayList<NBVmImage>();

	public List<NBVmImage> getList() {
		return list;
	}

	public void setList(List<NBVmImage> vmimagelist) {
		this.list = vmimagelist;
	}
}
