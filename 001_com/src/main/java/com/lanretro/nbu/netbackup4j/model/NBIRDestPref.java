/*
 * Destination placement preferences held as seven public strings, each with a plain getter and
 * setter. They are filled either by the full constructor or field by field after the empty one.
 */
package com.lanretro.nbu.netbackup4j.model;

public class NBIRDestPref {
    public String vc;
    public String esx;
    public String esxParentCluster;
    public String datastore;
    public String resource;
    public String vmFolder;
    /**
     * The only field here with no counterpart in NBGlobalPref.
     */
    public String hostFolder;
	
    
    /**
     * Arguments are assigned positionally and all share the String type, so a swapped argument
     * compiles silently. hostFolder comes last, after vmFolder.
     */
    public NBIRDestPref(String vc, String esx,
			String esxParentCluster, String datastore, String resource,
			String vmFolder, String hostFolder) {
		super();
		this.vc = vc;
		this.esx = esx;
		this.esxParentCluster = esxParentCluster;
		this.datastore = datastore;
		this.resource = resource;
		this.vmFolder = vmFolder;
		this.hostFolder = hostFolder;
	}

	/**
	 * Leaves every field null until it is set.
	 */
	public NBIRDestPref() {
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
	public String getHostFolder() {
		return hostFolder;
	}
	public void setHostFolder(String hostFolder) {
		this.hostFolder = hostFolder;
	}
	
	
}
