/*
 * Acts as a plain carrier for one instant recovery target, filled by the wizard and read by the
 * service, with no logic beyond accessors and a log string. Most options are Strings that can be
 * null. retainNetwork is a primitive boolean and so is always either true or false. The two
 * collections start empty and non-null; their setters replace them by reference.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Destination of one instant recovery, as the wizard sends it. powerOnVM holds "1" or "0";
 * retainHwver and retainTagAssociations hold "true", "false" or null (not asked). A blank
 * recoveryHost is replaced by the backup's VM proxy. dataStoreMap (datastore -> its VMDKs) is
 * filled by the service.
 */
public class IrDestinationSummary {
	public String vcenter;
	public String esxServer;
	public String dataStoreOrCluster;
	public String dataCenter;
	public String vmFolder;
	public String resourcePool;
	public String displayName;
	public String powerOnVM;
	public String recoveryHost;
	/**
	 * Unlike the text options around it, this cannot be unset: it is false unless set, and its
	 * getter is named isRetainNetwork.
	 */
	public boolean retainNetwork;
	public String retainHwver;
	public String retainTagAssociations;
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
	 * HashMap keeps no key order, so the datastores come out in no fixed order when iterated.
	 */
	public Map<String, List<NBImageContent>> dataStoreMap = new HashMap<String, List<NBImageContent>>();

	/**
	 * Leaves every String null, retainNetwork false and nbMasterVersion 0; only the two
	 * collections are created, by their initialisers.
	 */
	public IrDestinationSummary() {

	}

	public String getVcenter() {
		return vcenter;
	}

	public void setVcenter(String vcenter) {
		this.vcenter = vcenter;
	}

	public String getEsxServer() {
		return esxServer;
	}

	public void setEsxServer(String esxServer) {
		this.esxServer = esxServer;
	}

	public String getDataStoreOrCluster() {
		return dataStoreOrCluster;
	}

	public void setDataStoreOrCluster(String dataStoreOrCluster) {
		this.dataStoreOrCluster = dataStoreOrCluster;
	}

	public String getDataCenter() {
		return dataCenter;
	}

	public void setDataCenter(String dataCenter) {
		this.dataCenter = dataCenter;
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

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPowerOnVM() {
		return powerOnVM;
	}

	public void setPowerOnVM(String powerOnVM) {
		this.powerOnVM = powerOnVM;
	}

	public String getRecoveryHost() {
		return recoveryHost;
	}

	public void setRecoveryHost(String recoveryHost) {
		this.recoveryHost = recoveryHost;
	}

	public boolean isRetainNetwork() {
		return retainNetwork;
	}

	public void setRetainNetwork(boolean retainNetwork) {
		this.retainNetwork = retainNetwork;
	}

	public String getRetainHwver() {
		return retainHwver;
	}

	public void setRetainHwver(String retainHwver) {
		this.retainHwver = retainHwver;
	}

	public String getRetainTagAssociations() {
		return retainTagAssociations;
	}

	public void setRetainTagAssociations(String retainTagAssociations) {
		this.retainTagAssociations = retainTagAssociations;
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
	 * Prints eleven values: the nine text fields up to recoveryHost, retainNetwork and vmdks. It
	 * leaves out retainHwver, retainTagAssociations, nbMasterVersion and dataStoreMap, so a log
	 * line alone does not show those.
	 */
	@Override
	public String toString() {
		return "IrDestinationSummary [vcenter=" + vcenter + ", esxServer=" + esxServer
				+ ", dataStoreOrCluster=" + dataStoreOrCluster + ", dataCenter=" + dataCenter
				+ ", vmFolder=" + vmFolder + ", resourcePool=" + resourcePool + ", displayName="
				+ displayName + ", powerOnVM=" + powerOnVM + ", recoveryHost=" + recoveryHost
				+ ", retainNetwork=" + retainNetwork + ", vmdks=" + vmdks + "]";
	}
}
