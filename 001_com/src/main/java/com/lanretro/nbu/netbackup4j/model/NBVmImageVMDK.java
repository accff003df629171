/*
 * Describes one virtual disk file inside a backup image as a Jackson 1.x bean. Public fields with
 * defaults hold the values, and annotated accessors choose the capitalised JSON names such as
 * FileSize, DeviceNumber and BackupTimeRangeStartDate. Three getters emit fixed values that have
 * no backing field, and two accessors are marked ignored for Jackson. toString prints every stored
 * field.
 */
package com.lanretro.nbu.netbackup4j.model;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * With ignoreUnknown set, Jackson skips keys in the incoming JSON that match no property instead
 * of failing, so extra fields in the input do not stop the object from being read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NBVmImageVMDK {
	
	/**
	 * Fields start as an empty string or zero, so a fresh instance prints and serialises without
	 * nulls. fileSize is a boxed Long, so setFileSize(null) can still make it null.
	 */
	public String fileName="";
	public Long fileSize=0L;

	public String lastModified = "";
	public long rawPartitionSizeGig = 0;
	public long rawPartitionSize = 0;
	public int deviceNumber = 0;
	public long fileNumber = 0;
	public long backupEndTime = 0;
	public long backupStartTime = 0;
    public long blockNumber = 0;
    public long inImage = 0;

	@Override
	public String toString()
	{
		return "NBVmImageVMDK [fileName=" + fileName + ", fileSize=" + fileSize
				+ ", lastModified=" + lastModified + ", rawPartitionSizeGig="
				+ rawPartitionSizeGig  + ", rawPartitionSize="
				+ rawPartitionSize + ", deviceNumber=" + deviceNumber
				+ ", fileNumber=" + fileNumber + ", backupEndTime="
				+ backupEndTime + ", backupStartTime=" + backupStartTime
				+ ", blockNumber=" + blockNumber + ", inImage=" + inImage
				+ "]";
	}
	
	@JsonIgnore
	public String getFileName() {
		return fileName;
	}
	
    /**
     * No field backs this getter: every instance reports Path as "/", and the two compressed-size
     * getters below always report 0, whatever the other values are.
     */
    @JsonProperty("Path")
    public String getRootPath() {
        return "/";
    }

    @JsonProperty("CompressedSizeGigabytes")
    public int getCompressedSizeGb() {
        return 0;
    }

    @JsonProperty("CompressedSize")
    public int getCompressedSize() {
        return 0;
    }

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@JsonProperty("FileSize")
	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	@JsonIgnore
	public String getLastModified() {
		return lastModified;
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public long getRawPartitionSizeGig() {
		return rawPartitionSizeGig;
	}

	/**
	 * The JSON name is placed on the setter, not the getter, so an input key
	 * RawPartitionSizeGigabytes is written through this method.
	 */
	@JsonProperty("RawPartitionSizeGigabytes")
	public void setRawPartitionSizeGig(long rawPartitionSizeGig) {
		this.rawPartitionSizeGig = rawPartitionSizeGig;
	}

	@JsonProperty("RawPartitionSize")
	public long getRawPartitionSize() {
		return rawPartitionSize;
	}

	public void setRawPartitionSize(long rawPartitionSize) {
		this.rawPartitionSize = rawPartitionSize;
	}

	@JsonProperty("DeviceNumber")
	public int getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(int deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	@JsonProperty("FileNumber")
	public long getFileNumber() {
		return fileNumber;
	}

	public void setFileNumber(long fileNumber) {
		this.fileNumber = fileNumber;
	}

	@JsonProperty("BackupTimeRangeEndDate")
	public long getBackupEndTime() {
		return backupEndTime;
	}

	public void setBackupEndTime(long backupEndTime) {
		this.backupEndTime = backupEndTime;
	}

	@JsonProperty("BackupTimeRangeStartDate")
	public long getBackupStartTime() {
		return backupStartTime;
	}

	public void setBackupStartTime(long backupStartTime) {
		this.backupStartTime = backupStartTime;
	}

	@JsonProperty("BlockNumber")
	public long getBlockNumber() {
		return blockNumber;
	}

	public void setBlockNumber(long blockNumber) {
		this.blockNumber = blockNumber;
	}

	@JsonProperty("InImage")
	public long getInImage() {
		return inImage;
	}

	public void setInImage(long inImage) {
		this.inImage = inImage;
	}
}
