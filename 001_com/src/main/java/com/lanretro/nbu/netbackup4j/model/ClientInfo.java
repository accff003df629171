/*
 * Carries one VM client's name and location values as plain Strings, with no logic. Nothing is
 * validated or derived, so each getter returns exactly what its setter or a direct field write
 * last stored.
 */
package com.lanretro.nbu.netbackup4j.model;

/**
 * A VM client found on the master server (one entry of the "VmClientList" reply), as the client
 * search shows it. Every field starts null.
 */
public class ClientInfo {
	public String name;
	public String datacenter;
	public String esx;
	public String cluster;
	/**
	 * The accessors are getvCenter and setvCenter, keeping the field's lower-case v.
	 */
	public String vCenter;
	public String instanceUUID;
	/**
	 * biosuuid and instanceUUID are separate fields with no link between them; setting one leaves
	 * the other as it was.
	 */
	public String biosuuid;
	public String dnsName;
	public String hostname;
	/**
	 * Stored as given; nothing here checks it against name or any other field.
	 */
	public String backupReference;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDatacenter() {
		return datacenter;
	}

	public void setDatacenter(String datacenter) {
		this.datacenter = datacenter;
	}

	public String getEsx() {
		return esx;
	}

	public void setEsx(String esx) {
		this.esx = esx;
	}

	public String getCluster() {
		return cluster;
	}

	public void setCluster(String cluster) {
		this.cluster = cluster;
	}

	public String getvCenter() {
		return vCenter;
	}

	public void setvCenter(String vCenter) {
		this.vCenter = vCenter;
	}

	public String getInstanceUUID() {
		return instanceUUID;
	}

	public void setInstanceUUID(String instanceUUID) {
		this.instanceUUID = instanceUUID;
	}

	public String getBiosuuid() {
		return biosuuid;
	}

	public void setBiosuuid(String biosuuid) {
		this.biosuuid = biosuuid;
	}

	public String getDnsName() {
		return dnsName;
	}

	public void setDnsName(String dnsName) {
		this.dnsName = dnsName;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getBackupReference() {
		return backupReference;
	}

	public void setBackupReference(String backupReference) {
		this.backupReference = backupReference;
	}
}
