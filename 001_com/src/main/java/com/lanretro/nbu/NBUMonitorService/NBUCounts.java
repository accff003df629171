/*
 * Mutable tally of event and VM counters, all starting at zero, stamped with the wall-clock time
 * in milliseconds when the object is built.
 */
package com.lanretro.nbu.NBUMonitorService;

public class NBUCounts {
	long cur_Msec; 
	int event_worked = 0;
	int event_failed = 0;
	int event_snap_del_failed = 0;
	int vm_total = 0;
	int vm_worked = 0;
	int vm_failed = 0;
	int vm_no_info = 0;
	int vm_excluded = 0;
	int age_lt_1day = 0;
	int age_lt_1week = 0;
	int age_lt_1month = 0;
	int beyond = 0;
	int none = 0;
		
	public NBUCounts() {
		// Set only here, so get_cur_Msec returns the creation time for the object's whole life.
		cur_Msec = System.currentTimeMillis();
		event_worked = 0;
		event_failed = 0;
		event_snap_del_failed = 0;
		vm_total = 0;
		vm_worked = 0;
		vm_failed = 0;
		vm_no_info = 0;
		vm_excluded = 0;
		age_lt_1day = 0;
		age_lt_1week = 0;
		age_lt_1month = 0;
		beyond = 0;
		none = 0;
	}
	
	public long get_cur_Msec() {
		return cur_Msec;
	}
}
