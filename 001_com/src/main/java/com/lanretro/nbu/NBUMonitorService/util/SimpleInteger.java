/*
 * Wraps an integer that sorts by value and prints a dash when it holds the Integer.MAX_VALUE
 * placeholder set by the no-argument constructor.
 */
package com.lanretro.nbu.NBUMonitorService.util;

public class SimpleInteger implements Comparable<SimpleInteger>{
	private Integer value;
	/**
	 * As the largest int, this placeholder sorts after every real value.
	 */
	public static final int DEFAULT_BIG_VALUE = Integer.MAX_VALUE;
	
	public SimpleInteger( ){
		value = new Integer(DEFAULT_BIG_VALUE);
	}
	
	/**
	 * Throws NumberFormatException when the text is not a decimal int.
	 */
	public SimpleInteger(String val) {
		value = new Integer(val);
	}
	
	public SimpleInteger(int val) {
		value = new Integer(val);
	}
	
	public String toString(){
		if (value.intValue() != DEFAULT_BIG_VALUE){
			return value.toString();
		}
		return "-";
	}
	
	public Integer getValue(){
		if (value != null) {
			return value;
		}
		return 0;
	}

	@Override
	public int compareTo(SimpleInteger anotherInteger) {
		return value.compareTo(anotherInteger.getValue());
	}

	public boolean equals(SimpleInteger anotherInteger) {
		return value.equals(anotherInteger.getValue());
	}
}
