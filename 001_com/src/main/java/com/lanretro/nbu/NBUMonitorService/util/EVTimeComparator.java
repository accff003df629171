/*
 * Sorts backup events by their time value, oldest or newest first depending on the mode fixed when
 * the comparator is built.
 */
package com.lanretro.nbu.NBUMonitorService.util;

import com.lanretro.nbu.NBUMonitorService.model.NetBackupEvent;

import java.io.Serializable;
import java.util.Comparator;

public class EVTimeComparator implements Comparator<NetBackupEvent>, Serializable{
	
	private static final long serialVersionUID = 1L;
		
	public enum SORTMODE{
		ASC,
		DESC
	};
	
	private SORTMODE sortMode;
	public EVTimeComparator(SORTMODE sortMode){
		this.sortMode = sortMode;
	}
	
	public int compare(NetBackupEvent nbev1, NetBackupEvent nbev2) {
		// Any mode other than ASC, including null, takes the swapped comparison and so reverses
		// the order.
		if (this.sortMode == SORTMODE.ASC)
			return nbev1.getTime().compareTo(nbev2.getTime());
		else
			return nbev2.getTime().compareTo(nbev1.getTime());
	}
}
