/*
 * Mutable holder for one source machine's backup and placement details: identity and location
 * strings plus four nested model objects. Every field is public and also has an accessor pair, so
 * callers can read or write it either way. The setters only assign, with no checks or copying. The
 * nested objects start as fresh default instances, so their getters return non-null until a setter
 * stores null.
 */
package com.lanretro.nbu.netbackup4j.model;

public class IrSourceSummary {

	public String sourceVM;
	/**
	 * Starts as an empty instance rather than null. It is held apart from the masterServer string
	 * below, and nothing here keeps the two in step.
	 */
	public NBMasterServer master = new NBMasterServer();
	public String backupTime;
	/**
	 * The accessors spell this name backupTimestamp, with a lower-case s, but they read and write
	 * this same field.
	 */
	public String backupTimeStamp;;
	public String biosuuid;
	public String instanceuuid;
	public String displayName;
	public String dnsName;
	public String template;
	public String vCenter;
	public String dataCenter;
	public String esxCluster;
	public String esxServer;
	public String vmFolder;
	public String resourcePool;
	public String vApp;
	public String dataStore;
	public String backupReference;
	public String vmHwVer;
	public String networks;
	/**
	 * Reached through getProxy/setProxy rather than accessors named after the field.
	 */
	public String vmwProxy;
	public String policyType;
	/**
	 * A plain string kept separately from the master object above; setting one does not change the
	 * other.
	 */
	public String masterServer;
	/**
	 * Replaced wholesale by setImageHeader. This default instance is what a caller gets if no
	 * header was ever set.
	 */
	public NBIRImageHeader imageHeader = new NBIRImageHeader();;
	/**
	 * Reached via getImageInfo/setImageInfo, which capitalise Info, unlike the field name.
	 */
	public NBIRImageInfo imageinfo = new NBIRImageInfo();;
	/**
	 * Reached via getIrDestSummary/setIrDestSummary rather than accessors named after the field.
	 */
	public IrDestinationSummary destinationOptions = new IrDestinationSummary();
	
	
	/**
	 * @return the imageHeader
	 */
	public NBIRImageHeader getImageHeader() {
		return imageHeader;
	}
	/**
	 * @param imageHeader the imageHeader to set
	 */
	public void setImageHeader(NBIRImageHeader imageHeader) {
		// Stores the reference as given, so later changes to the passed header show through this
		// summary. Null is accepted.
		this.imageHeader = imageHeader;
	}
	public String getSourceVM() {
		return sourceVM;
	}
	
	public NBMasterServer getMaster() {
		return master;
	}	
	
	public String getBackupTime() {
		return backupTime;
	}
	
	public String getBackupTimestamp() {
		return backupTimeStamp;
	}
	

	public String getBiosuuid() {
		return biosuuid;
	}
	public String getInstanceuuid() {
		return instanceuuid;
	}
	public String getDisplayName() {
		return displayName;
	}
	public String getDnsName() {
		return dnsName;
	}
	public String getTemplate() {
		return template;
	}
	public String getvCenter() {
		return vCenter;
	}
	public String getDataCenter() {
		return dataCenter;
	}
	public String getEsxCluster() {
		return esxCluster;
	}
	public String getEsxServer() {
		return esxServer;
	}
	public String getVmFolder() {
		return vmFolder;
	}
	public String getResourcePool() {
		return resourcePool;
	}
	public String getvApp() {
		return vApp;
	}
	public String getDataStore() {
		return dataStore;
	}
	public String getBackupReference() {
		return backupReference;
	}
	public String getVmHwVer() {
		return vmHwVer;
	}
	public String getNetworks() {
		return networks;
	}
	public void setSourceVM(String sourceVM) {
		this.sourceVM = sourceVM;
	}
	public void setMaster(NBMasterServer master) {
		// Replaces the default instance; passing null makes getMaster return null.
		this.master = master;
	}
	public void setBackupTime(String backupTime) {
		this.backupTime = backupTime;
	}
	public void setBackupTimestamp(String backupTimestamp) {
		this.backupTimeStamp = backupTimestamp;
	}
	public void setBiosuuid(String biosuuid) {
		this.biosuuid = biosuuid;
	}
	public void setInstanceuuid(String instanceuuid) {
		this.instanceuuid = instanceuuid;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public void setDnsName(String dnsName) {
		this.dnsName = dnsName;
	}
	public void setTemplate(String template) {
		this.template = template;
	}
	public void setvCenter(String vCenter) {
		this.vCenter = vCenter;
	}
	public void setDataCenter(String dataCenter) {
		this.dataCenter = dataCenter;
	}
	public void setEsxCluster(String esxCluster) {
		this.esxCluster = esxCluster;
	}
	public void setEsxServer(String esxServer) {
		this.esxServer = esxServer;
	}
	public void setVmFolder(String vmFolder) {
		this.vmFolder = vmFolder;
	}
	public void setResourcePool(String resourcePool) {
		this.resourcePool = resourcePool;
	}
	public void setvApp(String vApp) {
		this.vApp = vApp;
	}
	public void setDataStore(String dataStore) {
		this.dataStore = dataStore;
	}
	public void setBackupReference(String backupReference) {
		this.backupReference = backupReference;
	}
	public void setVmHwVer(String vmHwVer) {
		this.vmHwVer = vmHwVer;
	}
	public void setNetworks(String networks) {
		this.networks = networks;
	}
	
	public String getProxy()
	{
		return vmwProxy;
	}
	/**
	 * Writes vmwProxy, which toString prints after networks.
	 */
	public void setProxy(String vmwproxy)
	{
		this.vmwProxy = vmwproxy;
	}
	
	@Override
	public String toString() {
		// Builds a one-line dump labelled SourceSummary from the scalar fields and the master
		// object's own toString. It leaves out policyType, masterServer, imageHeader, imageinfo
		// and destinationOptions, and a null field prints as the text null.
		return "SourceSummary [sourceVM=" + sourceVM + ", master=" + master
				+ ", backupTime=" + backupTime + ", backupTimeStamp="
				+ backupTimeStamp + ", biosuuid=" + biosuuid + ", instanceuuid="
				+ instanceuuid + ", displayName=" + displayName + ", dnsName="
				+ dnsName + ", template=" + template + ", vCenter=" + vCenter
				+ ", dataCenter=" + dataCenter + ", esxCluster=" + esxCluster
				+ ", esxServer=" + esxServer + ", vmFolder=" + vmFolder
				+ ", resourcePool=" + resourcePool + ", vApp=" + vApp
				+ ", dataStore=" + dataStore + ", backupReference="
				+ backupReference + ", vmHwVer=" + vmHwVer + ", networks="
				+ networks + "vmproxy" + vmwProxy +"]";
	}
	/**
	 * @return the policyType
	 */
	public String getPolicyType() {
		return policyType;
	}
	/**
	 * @param policyType the policyType to set
	 */
	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}
	
	/**
	 * @return the masterServer
	 */
	public String getMasterServer() {
		return masterServer;
	}
	/**
	 * @param masterServer the masterServer to set
	 */
	public void setMasterServer(String masterServer) {
		this.masterServer = masterServer;
	}
	
	 
	/**
	 * @return the imageinfo
	 */
	public NBIRImageInfo getImageInfo() {
		return imageinfo;
	}
	/**
	 * @param info the image info to set
	 */
	public void setImageInfo(NBIRImageInfo info) {
		this.imageinfo = info;
	}
	/**
	 * @return the irDestSummary
	 */
	public IrDestinationSummary getIrDestSummary() {
		return destinationOptions;
	}
	/**
	 * @param irDestSummary the irDestSummary to set
	 */
	public void setIrDestSummary(IrDestinationSummary irDestSummary) {
		this.destinationOptions = irDestSummary;
	}
	
	
}
