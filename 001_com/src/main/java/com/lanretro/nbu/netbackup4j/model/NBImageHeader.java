/*
 * Holds the summary attributes of a backup image: backup id and time, schedule type, source
 * client, master, total size, policy type and name, timezone offset, adjusted backup time and
 * image type. Every value except timezoneOffset is kept as an unparsed string, and nothing here
 * converts, validates or links them. Callers use the getters and setters or write the public
 * fields directly.
 */
package com.lanretro.nbu.netbackup4j.model;

public class NBImageHeader {
	public NBImageHeader() {
	    // Intentionally empty
	}
	
	public String backupid;
	public String backuptime;
	public String schedType;
	public String sourceClient;
	public String master;
	public String totalSize;
	public String policyType;
	public String policyName;
	/**
	 * Boxed Long, so it is null until set, and unboxing it to a primitive while unset throws
	 * NullPointerException.
	 */
	public Long timezoneOffset;
	/**
	 * Stored independently. Nothing here derives it from backuptime and timezoneOffset; it holds
	 * whatever the caller sets.
	 */
	public String adjustedBackupTime;
	public String imageType;


	public String getBackupid() {
		return backupid;
	}
	public void setBackupid(String backupid) {
		this.backupid = backupid;
	}
	public String getBackuptime() {
		return backuptime;
	}
	public void setBackuptime(String backuptime) {
		this.backuptime = backuptime;
	}
	public String getSchedType() {
		return schedType;
	}
	public void setSchedType(String schedType) {
		this.schedType = schedType;
	}
	public String getSourceClient() {
		return sourceClient;
	}
	public void setSourceClient(String sourceClient) {
		this.sourceClient = sourceClient;
	}
	public String getMaster() {
		return master;
	}
	public void setMaster(String master) {
		this.master = master;
	}
	public String getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(String totalSize) {
		this.totalSize = totalSize;
	}
	
	public String getPolicyType() {
		return policyType;
	}
	
	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}
	
	public String getPolicyName() {
		return policyName;
	}
	
	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}
	
	public Long getTimezoneOffset() {
		return timezoneOffset;
	}
	
	public void setTimezoneOffset(Long timezoneOffset) {
		this.timezoneOffset = timezoneOffset;
	}
	
	public String getAdjustedBackupTime() {
		return adjustedBackupTime;
	}
	
	public void setAdjustedBackupTime(String adjustedBackupTime) {
		this.adjustedBackupTime = adjustedBackupTime;
	}
	
	public String getImageType() {
		return imageType;
	}
	
	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

}
