/*
 * Acts as a plain carrier that the recovery wizard fills and the service reads, with no logic
 * beyond accessors and a toString for logs. Options are kept as text or as Boolean objects, so
 * each one can also be absent (null) rather than forced to a default. The two collections start as
 * empty, non-null containers, and their setters replace them outright rather than merging.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents the destination and the options of a full VM restore, as the recovery
 * wizard sends them. retainHwver, overWriteVM, powerOnVM and restoreUuid hold "1" or "0";
 * restoreInstanceUuid and stripTagMetadata hold "true", "false" or null (not asked). diskOption
 * is one of "Thick Provision Lazy Zeroed", "Thick Provision Eager Zeroed", "Thin Provision" or
 * any other text for the original format. netWorks is empty to leave the networks out.
 * dataStoreMap (datastore -> its VMDKs) is filled by the service before the pre-check.
 */
public class DestinationSummary {
	public String vcenter;
	public String recoveryHost;
	public String transportModes;
	public String displayName;
	public String dataCenter;
	public String dataStoreOrCluster;
	public String esxServer;
	public String vmFolder;
	public String resourcePool;
	/**
	 * null and empty are different values here; this class never turns null into empty.
	 */
	public String netWorks;
	public String diskOption;
	/**
	 * These are kept as the Strings "1" and "0" rather than booleans; nothing here parses them, so
	 * any other text is stored as given.
	 */
	public String retainHwver;
	public String overWriteVM;
	public String powerOnVM;
	public String restoreUuid;
	public String restoreInstanceUuid;
	public String stripTagMetadata;
	/**
	 * These four are Boolean wrappers rather than primitives, so null stays distinct from false; a
	 * reader must check for null before unboxing one, or a NullPointerException results.
	 */
	public Boolean restoreDrsConfig;
	public Boolean pdrs;
	public Boolean removeBackingInfo;
	public Boolean restoreToCluster;
	/**
	 * A primitive int, so it reads 0 when never set.
	 */
	public int nbMasterVersion;
	/**
	 * Starts as an empty ArrayList, so callers can add to it without a null check unless setVmdks
	 * has stored null.
	 */
	public List<NBRenameFileMapping> vmdks = new ArrayList<NBRenameFileMapping>();
	/**
	 * HashMap keeps no key order, so iterating it yields the datastores in no fixed order.
	 */
	public Map<String, List<NBImageContent>> dataStoreMap = new HashMap<String, List<NBImageContent>>();

	/**
	 * Leaves every String and Boolean null and nbMasterVersion 0; only the two collections are
	 * created, by their initialisers.
	 */
	public DestinationSummary() {

	}

	public String getVcenter() {
		return vcenter;
	}

	public void setVcenter(String vcenter) {
		this.vcenter = vcenter;
	}

	public String getRecoveryHost() {
		return recoveryHost;
	}

	public void setRecoveryHost(String recoveryHost) {
		this.recoveryHost = recoveryHost;
	}

	public String getTransportModes() {
		return transportModes;
	}

	public void setTransportModes(String transportModes) {
		this.transportModes = transportModes;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDataCenter() {
		return dataCenter;
	}

	public void setDataCenter(String dataCenter) {
		this.dataCenter = dataCenter;
	}

	public String getDataStoreOrCluster() {
		return dataStoreOrCluster;
	}

	public void setDataStoreOrCluster(String dataStoreOrCluster) {
		this.dataStoreOrCluster = dataStoreOrCluster;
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

	public String getNetWorks() {
		return netWorks;
	}

	public void setNetWorks(String netWorks) {
		this.netWorks = netWorks;
	}

	public String getDiskOption() {
		return diskOption;
	}

	public void setDiskOption(String diskOption) {
		this.diskOption = diskOption;
	}

	public String getRetainHwver() {
		return retainHwver;
	}

	public void setRetainHwver(String retainHwver) {
		this.retainHwver = retainHwver;
	}

	public String getOverWriteVM() {
		return overWriteVM;
	}

	public void setOverWriteVM(String overWriteVM) {
		this.overWriteVM = overWriteVM;
	}

	public String getPowerOnVM() {
		return powerOnVM;
	}

	public void setPowerOnVM(String powerOnVM) {
		this.powerOnVM = powerOnVM;
	}

	public String getRestoreUuid() {
		return restoreUuid;
	}

	public void setRestoreUuid(String restoreUuid) {
		this.restoreUuid = restoreUuid;
	}

	public String getRestoreInstanceUuid() {
		return restoreInstanceUuid;
	}

	public void setRestoreInstanceUuid(String restoreInstanceUuid) {
		this.restoreInstanceUuid = restoreInstanceUuid;
	}

	public String getStripTagMetadata() {
		return stripTagMetadata;
	}

	public void setStripTagMetadata(String stripTagMetadata) {
		this.stripTagMetadata = stripTagMetadata;
	}

	public Boolean getRestoreDrsConfig() {
		return restoreDrsConfig;
	}

	public void setRestoreDrsConfig(Boolean restoreDrsConfig) {
		this.restoreDrsConfig = restoreDrsConfig;
	}

	public Boolean getPdrs() {
		return pdrs;
	}

	public void setPdrs(Boolean pdrs) {
		this.pdrs = pdrs;
	}

	public Boolean getRemoveBackingInfo() {
		return removeBackingInfo;
	}

	public void setRemoveBackingInfo(Boolean removeBackingInfo) {
		this.removeBackingInfo = removeBackingInfo;
	}

	public Boolean getRestoreToCluster() {
		return restoreToCluster;
	}

	public void setRestoreToCluster(Boolean restoreToCluster) {
		this.restoreToCluster = restoreToCluster;
	}

	public int getNbMasterVersion() {
		return nbMasterVersion;
	}

	public void setNbMasterVersion(int nbMasterVersion) {
		this.nbMasterVersion = nbMasterVersion;
	}

	public List<NBRenameFileMapping> getVmdks() {
		return vmdks;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show here too.
	 */
	public void setVmdks(List<NBRenameFileMapping> vmdks) {
		this.vmdks = vmdks;
	}

	public Map<String, List<NBImageContent>> getDataStoreMap() {
		return dataStoreMap;
	}

	/**
	 * Stores the caller's map reference, replacing the initial empty map rather than adding to it.
	 */
	public void setDataStoreMap(Map<String, List<NBImageContent>> dataStoreMap) {
		this.dataStoreMap = dataStoreMap;
	}

	/**
	 * Joins the fields by string concatenation, so null fields print as "null". vmdks prints
	 * through each NBRenameFileMapping.toString; for the default ArrayList that gives, e.g.,
	 * [NBRenameFileMapping [source=a, destination=b]].
	 */
	@Override
	public String toString() {
		// Leaves out dataStoreMap.
		return "DestinationSummary [vcenter=" + vcenter + ", recoveryHost=" + recoveryHost
				+ ", transportModes=" + transportModes + ", displayName=" + displayName
				+ ", dataCenter=" + dataCenter + ", dataStoreOrCluster=" + dataStoreOrCluster
				+ ", esxServer=" + esxServer + ", vmFolder=" + vmFolder + ", resourcePool="
				+ resourcePool + ", netWorks=" + netWorks + ", diskOption=" + diskOption
				+ ", retainHwver=" + retainHwver + ", overWriteVM=" + overWriteVM
				+ ", powerOnVM=" + powerOnVM + ", restoreUuid=" + restoreUuid
				+ ", restoreInstanceUuid=" + restoreInstanceUuid + ", stripTagMetadata="
				+ stripTagMetadata + ", restoreDrsConfig=" + restoreDrsConfig + ", pdrs=" + pdrs
				+ ", removeBackingInfo=" + removeBackingInfo + ", restoreToCluster="
				+ restoreToCluster + ", nbMasterVersion=" + nbMasterVersion + ", vmdks=" + vmdks
				+ "]";
	}
}
