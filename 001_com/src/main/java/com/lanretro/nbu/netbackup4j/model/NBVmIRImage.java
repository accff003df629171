/*
 * Extends the image record with storageType. It can be filled from a header object or by copying
 * another image, and both ways leave storageType blank.
 */
package com.lanretro.nbu.netbackup4j.model;

public class NBVmIRImage extends NBVmImage {
	public String storageType = "";
	
	public NBVmIRImage() {
		super();
	}
	
	public NBVmIRImage(NBIRImageHeader hdr) {
		this.backupCopy = "";
		this.backupId = hdr.backupid;
		this.clientName = hdr.sourceClient;
		this.scheduleType = hdr.schedType;
		// Keeps only the first whitespace-separated token of totalSize, so "2048 KB" becomes
		// "2048"; totalSize must be non-null. backupCopy and hwSnap are set blank.
		String[] size = hdr.totalSize.split("\\s+");
		this.imageSizeKbytes = size[0];
		this.backupTime = hdr.backuptime;
		this.master = hdr.master;
		this.policyType = hdr.policyType;
		this.policyName = hdr.policyName;
		this.imageType = hdr.imageType;
		this.hwSnap = "";
		this.storageType = "";
	}
	
	/**
	 * Copies all eleven inherited fields by reference and resets storageType.
	 */
	public NBVmIRImage(NBVmImage img) {
		this.backupCopy = img.backupCopy;
		this.backupId = img.backupId;
		this.clientName = img.clientName;
		this.scheduleType = img.scheduleType;
		this.imageSizeKbytes = img.imageSizeKbytes;
		this.backupTime = img.backupTime;
		this.master = img.master;
		this.policyType = img.policyType;
		this.policyName = img.policyName;
		this.imageType = img.imageType;
		this.hwSnap = img.hwSnap;
		this.storageType = "";
	}

	public String getStorageType() {
		return storageType;
	}

	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}
}
