/*
 * Compares two objects for sorting: nulls come first, two events compare by creation time, and any
 * other pair uses its own natural order.
 */
package com.lanretro.nbu.NBUMonitorService.util;

import com.vmware.vim25.Event;

import java.io.Serializable;
import java.util.Comparator;
import java.util.GregorianCalendar;

public class EventDateComparator implements Comparator<Object>, Serializable{
	
	/*
	 * This comparator compares normal object and also comparator specifically used for Event object.
	 */
	public int compare(Object o1, Object o2) {
		int r = 0;
		
		// Null sorts before any non-null value, and two nulls compare equal.
		if (null == o1 || null == o2) {
			if (o1 == o2) {
				r = 0;
			}
			else{
				if (null == o1) {
					r =-1;
				}
				else{
					r = 1;
				}
				
			}
		}
		else{
			if (o1 instanceof Event && o2 instanceof Event ) {
				GregorianCalendar cal1=  ((Event)o1).getCreatedTime().toGregorianCalendar();
				GregorianCalendar cal2 = ((Event)o2).getCreatedTime().toGregorianCalendar();
				r = cal1.compareTo(cal2);
			}
			else{
				// An event paired with a non-event lands here too, so both objects must be
				// Comparable with each other or the cast fails.
				r = ((Comparable)o1).compareTo(o2);
			}
		}
		
		return r;
	}
}
