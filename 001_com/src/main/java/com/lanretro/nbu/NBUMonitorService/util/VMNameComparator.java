/*
 * Sorts VM backup records by the natural order of their display names.
 */
package com.lanretro.nbu.NBUMonitorService.util;

import com.lanretro.nbu.NBUMonitorService.model.VMBackupInfo;

import java.io.Serializable;
import java.util.Comparator;

public class VMNameComparator implements Comparator<VMBackupInfo>, Serializable {
	
	private static final long serialVersionUID = 1L;
	public int compare(VMBackupInfo vmBackupInfo1, VMBackupInfo vmBackupInfo2) {
		// The first record's display name is dereferenced directly, so it must not be null.
		return vmBackupInfo1.getDisplayName().compareTo(vmBackupInfo2.getDisplayName());
	}
}
