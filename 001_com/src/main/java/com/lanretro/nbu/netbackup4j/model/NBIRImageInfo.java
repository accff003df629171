/*
 * Holds the metadata of one backup image of a virtual machine: its place in the vCenter hierarchy,
 * its identifiers, its proxy and transport settings, its image contents, and the server connection
 * it belongs to. Six values are not stored here: backup id, backup time, source client, master,
 * schedule type and total size. Their accessors read and write the header object instead, so
 * replacing the header with setImageHeader swaps all six at once. Every other value is a public
 * field with a plain getter and setter, so callers can also bypass the accessors and write the
 * fields directly.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;
import java.util.List;

public class NBIRImageInfo {
	public NBIRImageInfo() {
	}
	
	/**
	 * Starts as a fresh NBIRImageHeader. Because getImageHeader returns it as NBImageHeader and
	 * the class compiles, NBIRImageHeader is assignable to that type. If setImageHeader is given
	 * null, every delegating accessor below throws NullPointerException.
	 */
	public NBIRImageHeader header = new NBIRImageHeader();
	public String retention;
	public String networks;
	public String biosuuid;
	public String instanceuuid;
	public String displayName;
	public String dnsName;
	public String template;
	public String vCenter;
	public String dataCenter;
	public String esxCluster;
	public String clusterPath;
	public String esxServer;
	public String vmFolder;
	public String resourcePool;
	public String vApp;
	public String dataStore;
	public String backupReference;
	public String vmHwVer; 
	public String vmproxy;
	public String transport;
	public String hostname;
	/**
	 * Begins as an empty list, not null. setImageContents stores the caller's list reference
	 * itself rather than a copy.
	 */
	public List<NBImageContent> ic = new ArrayList<NBImageContent>();
	/**
	 * Boxed Boolean starting at false. setDrsConfigured can store null, and isDrsConfigured then
	 * returns that null unchanged, so a caller that unboxes it must check first.
	 */
	public Boolean drsConfigured = false;
	public String vCloudcell;
	/**
	 * Null until setMasterServer is called. It holds the server name, port and auth token.
	 */
	public NBMasterServer masterServer;
	public String nbuClientName;

	/**
	 * Reads through to the header. setBackupid and the backup time, source client, master,
	 * schedule type and total size accessors follow the same route.
	 */
	public String getBackupid() {
		return header.getBackupid();
	}
	public void setBackupid(String backupid) {
		this.header.setBackupid(backupid);
	}
	public String getBackuptime() {
		return header.getBackuptime();
	}
	public void setBackuptime(String backuptime) {
		this.header.setBackuptime(backuptime);
	}
	public String getRetention() {
		return retention;
	}
	public void setRetention(String retention) {
		this.retention = retention;
	}
	public String getSourceClient() {
		return header.getSourceClient();
	}
	public void setSourceClient(String sourceClient) {
		this.header.setSourceClient(sourceClient);
	}
	public String getMaster() {
		return header.getMaster();
	}
	public void setMaster(String master) {
		this.header.setMaster(master);
	}
	public String getNetworks() {
		return networks;
	}
	public void setNetworks(String networks) {
		this.networks = networks;
	}
	public String getBiosuuid() {
		return biosuuid;
	}
	public void setBiosuuid(String biosuuid) {
		this.biosuuid = biosuuid;
	}
	public String getInstanceuuid() {
		return instanceuuid;
	}
	public void setInstanceuuid(String instanceuuid) {
		this.instanceuuid = instanceuuid;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getDnsName() {
		return dnsName;
	}
	public void setDnsName(String dnsName) {
		this.dnsName = dnsName;
	}
	public String getTemplate() {
		return template;
	}
	public void setTemplate(String template) {
		this.template = template;
	}
	public String getvCenter() {
		return vCenter;
	}
	public void setvCenter(String vCenter) {
		this.vCenter = vCenter;
	}
	public String getDataCenter() {
		return dataCenter;
	}
	public void setDataCenter(String dataCenter) {
		this.dataCenter = dataCenter;
	}
	public String getEsxCluster() {
		return esxCluster;
	}
	public void setEsxCluster(String esxCluster) {
		this.esxCluster = esxCluster;
	}
	public String getClusterPath() {
		return clusterPath;
	}
	public void setClusterPath(String path) {
		this.clusterPath = path;
	}
	public String getEsxServer() {
		return esxServer;
	}
	public void setEsxServer(String esxServer) {
		this.esxServer = esxServer;
	}
	public String getVmFolder() {
		return vmFolder;
	}
	public void setVmFolder(String vmFolder) {
		this.vmFolder = vmFolder;
	}
	public String getResourcePool() {
		return resourcePool;
	}
	public void setResourcePool(String resourcePool) {
		this.resourcePool = resourcePool;
	}
	public String getvApp() {
		return vApp;
	}
	public void setvApp(String vApp) {
		this.vApp = vApp;
	}
	public String getDataStore() {
		return dataStore;
	}
	public void setDataStore(String dataStore) {
		this.dataStore = dataStore;
	}
	public String getBackupReference() {
		return backupReference;
	}
	public void setBackupReference(String backupReference) {
		this.backupReference = backupReference;
	}
	public String getVmHwVer() {
		return vmHwVer;
	}
	public void setVmHwVer(String vmHwVer) {
		this.vmHwVer = vmHwVer;
	}
	public String getSchedType() {
		return header.getSchedType();
	}
	public void setSchedType(String schedType) {
		this.header.setSchedType(schedType);
	}
	public String getTotalSize() {
		return header.getTotalSize();
	}
	/**
	 * The string is handed to the header untouched, with no parsing or unit conversion here.
	 */
	public void setTotalSize(String totalSizeKbytes) {
		this.header.setTotalSize(totalSizeKbytes);
	}
	public void setImageContents(List<NBImageContent> x) {
		ic = x;
	}
	/**
	 * Returns the live list, so entries a caller adds or removes change this object's contents.
	 */
	public List<NBImageContent> getImageContents() {
		return this.ic;
	}
	/**
	 * The header is returned widened to NBImageHeader, so a caller that needs the NBIRImageHeader
	 * type must cast or keep its own reference.
	 */
	public NBImageHeader getImageHeader() {
		return this.header;
	}
	
	/**
	 * Accepts only NBIRImageHeader, so the field never holds a plain NBImageHeader. Values set
	 * earlier on the old header are no longer seen by the delegating getters.
	 */
	public void setImageHeader(NBIRImageHeader imgheader) {
		this.header = imgheader;
	}
		
	public String getVmProxy() {
		return vmproxy;
	}
	
	public void setVmProxy(String vmproxy) {
		this.vmproxy = vmproxy;
	}
	
	public String getTransport() {
		return transport;
	}
	
	public void setTransport(String transport) {
		this.transport = transport;
	}
	
	public String getHostName() {
		return hostname;
	}
	
	public void setHostName(String hostname) {
		this.hostname = hostname;
	}

	public Boolean isDrsConfigured() {
		return drsConfigured;
	}

	public void setDrsConfigured(Boolean x) {
		this.drsConfigured = x;
	}
    
	public String getvCloudcell() {
		return vCloudcell;
	}
	
	public void setvCloudcell(String vCloudcell) {
		this.vCloudcell = vCloudcell;
	}
	
	public NBMasterServer getMasterServer() {
		return masterServer;
	}
	
	public void setMasterServer(NBMasterServer masterServer) {
		this.masterServer = masterServer;
	}	

	public String getNbuClientName() {
		return nbuClientName;
	}

	public void setNbuClientName(String nbuClientName) {
		this.nbuClientName = nbuClientName;
	}

	@Override
	public String toString() {
		// Built by string concatenation, so null fields print as null, and header, ic and
		// masterServer use their own toString. NBMasterServer declares no toString, so it prints
		// as class name and hash code rather than its name, port or auth token.
		return "NBIRImageInfo [header=" + header + ", retention=" + retention + ", biosuuid=" + biosuuid
				+ ", instanceuuid=" + instanceuuid + ", displayName=" + displayName + ", dnsName=" + dnsName
				+ ", template=" + template + ", vCenter=" + vCenter + ", dataCenter=" + dataCenter + ", esxCluster="
				+ esxCluster + ", esxServer=" + esxServer + ", vmFolder=" + vmFolder + ", resourcePool=" + resourcePool
				+ ", vApp=" + vApp + ", dataStore=" + dataStore + ", backupReference=" + backupReference + ", vmHwVer="
				+ vmHwVer + ", networks=" + networks + ", vmproxy=" + vmproxy + ", transport=" + transport
				+ ", hostname=" + hostname + ", ic=" + ic + ", drsConfigured=" + drsConfigured + ", vCloudcell="
				+ vCloudcell + ", masterServer=" + masterServer + ", nbuClientName=" + nbuClientName + "]";
	}
}
