package com.lanretro.nbu.netbackup4j.model;

/**
 * One file (VMDK) of a backup image as the recovery wizard lists it. fileSize is in bytes,
 * lastModifiedTime in epoch seconds and lastModified the same time formatted for display;
 * timeZoneOffset is the master's offset in seconds. details keeps the master's full VMDK entry,
 * which the restore request sends back as its file entry.
 */
public class NBImageContent {
	public String backupId;
	public String fileName;
	public Long fileSize;
	public String backupTime;
	public Long lastModifiedTime;
	public String lastModified;
	public Long timeZoneOffset;
	public NBVmImageVMDK details;

	public String getBackupId() {
		return backupId;
	}

	public void setBackupId(String backupId) {
		this.backupId = backupId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public String getBackupTime() {
		return backupTime;
	}

	public void setBackupTime(String backupTime) {
		this.backupTime = backupTime;
	}

	public Long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public void setLastModifiedTime(Long lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public Long getTimeZoneOffset() {
		return timeZoneOffset;
	}

	public void setTimeZoneOffset(Long timeZoneOffset) {
		this.timeZoneOffset = timeZoneOffset;
	}

	/**
	 * Not a bean getter, so JSON carries the entry once, under the field name "details".
	 */
	public NBVmImageVMDK details() {
		return details;
	}

	public void setDetails(NBVmImageVMDK details) {
		this.details = details;
	}

	@Override
	public String toString() {
		return "NBImageContent [backupId=" + backupId + ", fileName=" + fileName
				+ ", fileSize=" + fileSize + ", backupTime=" + backupTime
				+ ", lastModified=" + lastModified + "]";
	}
}
