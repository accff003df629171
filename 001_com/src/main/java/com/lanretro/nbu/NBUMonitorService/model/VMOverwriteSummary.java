/*
 * Public-field summary of one VM used for overwrite checks; both flags start false.
 */
package com.lanretro.nbu.NBUMonitorService.model;

public class VMOverwriteSummary {
	public boolean overwriteRequired=false;
	public boolean overwriteError=false;
	public String esxHost;
	public String displayName;
	public String instanceUuid;
	public String resourcePool;
	
	public VMOverwriteSummary(){
	}
	
	/**
	 * Sets only the display name and resource pool; the other strings stay null.
	 */
	public VMOverwriteSummary(String dname, String rpool){
		this.displayName=dname;
		this.resourcePool=rpool;
	}
}
