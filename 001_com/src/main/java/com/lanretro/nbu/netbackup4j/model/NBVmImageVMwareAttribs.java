/*
 * Holds a virtual machine's VMware placement and identity attributes as plain string fields, each
 * reachable through a matching getter and setter. No value is parsed or checked, so any string,
 * including null, can be stored. Every field starts as the literal "None" rather than null, so
 * reading an attribute that was never set yields that marker. Code that tests for a missing value
 * must therefore compare against "None" instead of checking for null.
 */
package com.lanretro.nbu.netbackup4j.model;

public class NBVmImageVMwareAttribs {
	
	/**
	 * All attributes default to "None", and none is derived from another. Changing one attribute,
	 * for example the display name, never updates a related one such as the DNS name or the host
	 * name.
	 */
	public String biosuuid = "None";
	public String instanceuuid = "None";
	public String displayName = "None";
	public String dnsName = "None";
	public String template = "None";
	public String vCenter = "None";
	public String dataCenter = "None";
	public String esxCluster = "None";
	public String clusterPath = "None";
	public String esxServer = "None";
	public String vmFolder = "None";
	public String resourcePool = "None";
	public String vApp = "None";
	public String dataStore = "None";
	public String backupReference = "None";
	public String vmHwVer = "None";
	public String networks = "None";
	
	/**
	 * These five attributes follow the same "None" default. Of them, only the proxy has a
	 * counterpart in SourceSummary, where it is named vmwProxy and exposed through getProxy and
	 * setProxy.
	 */
	public String vmwproxy = "None";
	public String transport = "None";
	public String hostname="None";
	public String drsConfigured ="None";
	public String vCloudCell ="None";
	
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
	/**
	 * The lower-case letter after "get" matches the field name vCenter, so JavaBeans introspection
	 * maps this getter to the property vCenter. getvApp and getvCloudCell follow the same pattern.
	 */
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
	public String getClusterPath(){
		return clusterPath;
	}
	/**
	 * Unlike the other setters, this one takes a parameter named path and assigns clusterPath
	 * without this.
	 */
	public void setClusterPath(String path){
		clusterPath = path;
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
	public String getNetworks() {
		return networks;
	}
	public void setNetworks(String networks) {
		this.networks = networks;
	}
	public String getVmwproxy() {
		return vmwproxy;
	}
	public void setVmwproxy(String vmwproxy) {
		this.vmwproxy = vmwproxy;
	}
	public String getTransport() {
		return transport;
	}
	public void setTransport(String transport) {
		this.transport = transport;
	}
	public String getHostname() {
		return hostname;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	public String getDrsConfigured() {
		return drsConfigured;
	}
	public void setDrsConfigured(String drsConfigured) {
		this.drsConfigured = drsConfigured;
	}
	public String getvCloudCell() {
		return vCloudCell;
	}
	public void setvCloudCell(String vCloudCell) {
		this.vCloudCell = vCloudCell;
	}

}
