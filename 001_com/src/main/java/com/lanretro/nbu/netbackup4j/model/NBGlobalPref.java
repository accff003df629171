/*
 * Preference holder that pairs two numeric limits with six default placement strings. Every field
 * is public and also has a getter and setter that only read or assign.
 */
package com.lanretro.nbu.netbackup4j.model;

public class NBGlobalPref {
	/**
	 * Both int fields default to 0 under the no-argument constructor, and nothing here checks that
	 * they are positive.
	 */
	public int maxEventHistory;
	public int maxVMsForRecovery;
    public String vc;
    public String esx;
    public String esxParentCluster;
    public String datastore;
    public String resource;
    public String vmFolder;
	
    
    /**
     * Assigns the arguments positionally. The six strings share one type, so a swapped pair still
     * compiles; callers must keep the order vc, esx, esxParentCluster, datastore, resource,
     * vmFolder.
     */
    public NBGlobalPref(int maxEventHistory, int maxVMsForRecovery,
			String vc, String esx, String esxParentCluster, String datastore,
			String resource, String vmFolder) {
		super();
		this.maxEventHistory = maxEventHistory;
		this.maxVMsForRecovery = maxVMsForRecovery;
		this.vc = vc;
		this.esx = esx;
		this.esxParentCluster = esxParentCluster;
		this.datastore = datastore;
		this.resource = resource;
		this.vmFolder = vmFolder;
		
	}
    
	
    /**
     * Leaves the strings null and the counts at 0, for callers that fill the fields in afterwards.
     */
    public NBGlobalPref() {
	}
    
    public int getMaxEventHistory() {
		return maxEventHistory;
	}

	public void setMaxEventHistory(int maxEventHistory) {
		this.maxEventHistory = maxEventHistory;
	}

	public int getMaxVMsForRecovery() {
		return maxVMsForRecovery;
	}

	public void setMaxVMsForRecovery(int maxVMsForRecovery) {
		this.maxVMsForRecovery = maxVMsForRecovery;
	}
    
    
	public String getVc() {
		return vc;
	}
	public void setVc(String vc) {
		this.vc = vc;
	}
	public String getEsx() {
		return esx;
	}
	public void setEsx(String esx) {
		this.esx = esx;
	}
	public String getEsxParentCluster() {
		return esxParentCluster;
	}
	public void setEsxParentCluster(String esxParentCluster) {
		this.esxParentCluster = esxParentCluster;
	}
	public String getDatastore() {
		return datastore;
	}
	public void setDatastore(String datastore) {
		this.datastore = datastore;
	}
	public String getResource() {
		return resource;
	}
	public void setResource(String resource) {
		this.resource = resource;
	}
	public String getVmFolder() {
		return vmFolder;
	}
	public void setVmFolder(String vmFolder) {
		this.vmFolder = vmFolder;
	}
	
}
