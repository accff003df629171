/*
 * A Date whose text form is US month/day/year with 12-hour time and AM/PM.
 */
package com.lanretro.nbu.NBUMonitorService.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SimpleDate extends Date{
	
	private SimpleDateFormat simpleDateFormat = null;
	/**
	 * Like Date's default constructor, this holds the current time.
	 */
	public SimpleDate( ){
		simpleDateFormat = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);		
	}
	
	public SimpleDate(long date) {
		super(date);
		simpleDateFormat = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);	
	}
	
	public String toString(){
		return simpleDateFormat.format(this);
	}
	
	/**
	 * Compares milliseconds only, and is chosen only when the argument's static type is
	 * SimpleDate.
	 */
	public boolean equals(SimpleDate anotherDate) {
		return this.getTime() == anotherDate.getTime();
	}
}
