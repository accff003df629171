/*
 * Holds the metadata of one virtual machine backup image: its place in the vCenter hierarchy, its
 * identifiers, its proxy and transport settings, a DRS flag and the list of image contents. Six
 * header values live in the NBImageHeader object and are reached only through delegating
 * accessors: backup id, backup time, source client, master, schedule type and total size. They
 * therefore follow whichever header is currently installed. Every other value is a public field
 * with a plain getter and setter pair.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;
import java.util.List;

public class NBImageInfo {
	public NBImageInfo() {
	}
	
	/**
	 * Created eagerly so the delegating accessors work on a new object. Passing null to
	 * setImageHeader makes all of them throw NullPointerException.
	 */
	public NBImageHeader header = new NBImageHeader();
	public String		retention;
	public String 		networks;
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
	 * Begins empty, not null. setImageContents swaps in the caller's list reference without
	 * copying, and getImageContents hands out that same list, so changes on either side are
	 * shared.
	 */
	public List<NBImageContent> ic = new ArrayList<NBImageContent>();
	/**
	 * Boxed, starting at false. A null passed to setDrsConfigured comes back from isDrsConfigured
	 * unchanged, so callers that unbox it must check for null.
	 */
	public Boolean drsConfigured = false;
	public String vCloudcell;

	/**
	 * Delegates to the header. The setter and the backup time, source client, master, schedule
	 * type and total size accessors follow the same route.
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
	 * Stores the string in the header exactly as given, with no numeric check or unit conversion.
	 */
	public void setTotalSize(String totalSizeKbytes) {
		this.header.setTotalSize(totalSizeKbytes);
	}
	public void setImageContents(List<NBImageContent> x) {
		ic = x;
	}
	public List<NBImageContent> getImageContents() {
		return this.ic;
	}
	public NBImageHeader getImageHeader() {
		return this.header;
	}
	
	/**
	 * Replaces the whole header, so the six delegated values are then read from the new object.
	 * For example, after setBackupid("A") followed by setImageHeader(h), getBackupid returns h's
	 * id rather than "A".
	 */
	public void setImageHeader(NBImageHeader imgheader) {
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
}
