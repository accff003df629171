/*
 * Declares a view whose constructor and summaryTab method have empty bodies, so calling summaryTab
 * with the VM list, event list and refresh data has no effect.
 */
package com.lanretro.nbu.NBUMonitorService.view;

import com.lanretro.nbu.NBUMonitorService.NBUMonitorData;
import com.lanretro.nbu.NBUMonitorService.model.NetBackupEvent;
import com.lanretro.nbu.NBUMonitorService.model.VMBackupInfo;

import java.util.ArrayList;

public class View {

	public View() {
	}

        public void summaryTab (ArrayList<VMBackupInfo> vmList, ArrayList<NetBackupEvent> eventList, NBUMonitorData refreshData) {
	}	
}
