/*
 * Collects the details of one backed-up source machine into a single mutable holder. It covers the
 * machine's VMware attributes, its backup time strings, the policy type and the master server.
 * Most values are plain strings that start as null. The master server object and the image info
 * object are created eagerly, so their getters return an object even on a fresh instance. Three
 * fields are reached through accessors whose names differ from the field names, which affects how
 * bean-based tools name those properties.
 */
package com.lanretro.nbu.netbackup4j.model;

/**
 * This class represents the source VM attributes
 *
 */
public class SourceSummary {

	public String sourceVM;
	/**
	 * Created eagerly so getMaster never returns null on a new instance. setMaster can still
	 * replace it with null.
	 */
	public NBMasterServer master = new NBMasterServer();
	public String backupTime;
	/**
	 * The field is spelled backupTimeStamp, but its accessors are getBackupTimestamp and
	 * setBackupTimestamp. As a result, bean introspection names the property backupTimestamp, with
	 * a lower-case s.
	 */
	public String backupTimeStamp;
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
	 * Exposed only through getProxy and setProxy, so bean introspection names this property proxy,
	 * not vmwProxy.
	 */
	public String vmwProxy;
	public String policyType;
	/**
	 * This string is stored separately from the master object above. Setting one never updates the
	 * other, so each must be set on its own.
	 */
	public String masterServer;
	/**
	 * Like master, this is created eagerly so getImageInfo returns an object by default. Its
	 * accessors are spelled imageInfo, with a capital I.
	 */
	public NBImageInfo imageinfo = new NBImageInfo();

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
		this.master = master;
	}

	public void setBackupTime(String backupTime) {
		this.backupTime = backupTime;
	}

	public void setBackupTimestamp(String backupTimestamp) {
		backupTimeStamp = backupTimestamp;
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

	public String getProxy() {
		return vmwProxy;
	}

	public void setProxy(String proxy) {
		vmwProxy = proxy;
	}

	/**
	 * The output covers every VM attribute, backup time and proxy, and the master object is
	 * included through string conversion. policyType, masterServer and imageinfo do not appear.
	 */
	@Override
	public String toString() {
		return "SourceSummary [sourceVM=" + sourceVM + ", master=" + master
				+ ", backupTime=" + backupTime + ", backupTimeStamp="
				+ backupTimeStamp + ", biosuuid=" + biosuuid
				+ ", instanceuuid=" + instanceuuid + ", displayName="
				+ displayName + ", dnsName=" + dnsName + ", template="
				+ template + ", vCenter=" + vCenter + ", dataCenter="
				+ dataCenter + ", esxCluster=" + esxCluster + ", esxServer="
				+ esxServer + ", vmFolder=" + vmFolder + ", resourcePool="
				+ resourcePool + ", vApp=" + vApp + ", dataStore=" + dataStore
				+ ", backupReference=" + backupReference + ", vmHwVer="
				+ vmHwVer + ", networks=" + networks + "vmproxy" + vmwProxy
				+ "]";
	}

	public String getPolicyType() {
		return policyType;
	}

	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}

	public String getMasterServer() {
		return masterServer;
	}

	public void setMasterServer(String masterServer) {
		this.masterServer = masterServer;
	}

	public NBImageInfo getImageInfo() {
		return imageinfo;
	}

	public void setImageInfo(NBImageInfo imageInfo) {
		imageinfo = imageInfo;
	}

}
