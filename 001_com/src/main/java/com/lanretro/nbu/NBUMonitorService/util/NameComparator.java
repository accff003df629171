/*
 * Sorts backup events by the natural order of their VM names, so events with equal names compare
 * as equal.
 */
package com.lanretro.nbu.NBUMonitorService.util;

import com.lanretro.nbu.NBUMonitorService.model.NetBackupEvent;

import java.io.Serializable;
import java.util.Comparator;

public class NameComparator implements Comparator<NetBackupEvent>, Serializable {
	
	private static final long serialVersionUID = 1L;
	public NameComparator() {}
	
	public int compare(NetBackupEvent nbev1, NetBackupEvent nbev2) {
		// The first event's name is dereferenced directly, so it must not be null.
		return nbev1.getVmName().compareTo(nbev2.getVmName());
	}
}
