/*
 * Holds monitoring figures as public strings with no checks or conversion; toString shows only
 * event_strings and vm_info_strings.
 */
package com.lanretro.nbu.NBUMonitorService;

public class NBUMonitorData {

   	public String vm_total ;
   	public String vm_worked;
   	public String vm_failed;
   	public String vm_no_info;
   	public String vm_excluded;
   	public String event_total;
   	public String event_worked;
   	public String event_failed;
   	public String event_snap_del_failed ;
   	public String age_lt_1day;
   	public String age_lt_1week;
   	public String age_lt_1month;
   	public String beyond;
   	public String none;
    public String event_strings; 
	public String vm_info_total;  
    public String vm_info_strings;

	
    @Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		sb.append("NBUData - Events: <");
		// Concatenation turns a null field into the text null, so an unset field prints as <null>
		// instead of throwing.
		sb.append(event_strings + ">");
		sb.append("\n\tVMs: ");
		sb.append("<" + vm_info_strings + ">");
		
		return sb.toString();
	}

}
