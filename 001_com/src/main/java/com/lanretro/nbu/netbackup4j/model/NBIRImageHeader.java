package com.lanretro.nbu.netbackup4j.model;

import com.lanretro.nbu.NBUMonitorService.common.Constants;

import java.util.Date;

/**
 * Extends the base image header with instant recovery fields plus an error code (nbExeption) and
 * an error message (nbExeMsg).
 */
public class NBIRImageHeader extends NBImageHeader{
	
	public String storageType;
	public String nbuClientName;
	public String age;
	public String vCenter;
	public int nbExeption;
	public String nbExeMsg; //error message
	
	/**
	 * @return the exeption
	 */
	public int getNbExeption() {
		return nbExeption;
	}
	/**
	 * @param exeption the nbExeption to set
	 */
	public void setNbExeption(int exeption) {
		this.nbExeption = exeption;
	}
	/**
	 * @return the nbExeMsg
	 */
	public String getNbExeMsg() {
		return nbExeMsg;
	}
	/**
	 * @param nbExeMsg the nbExeMsg to set
	 */
	public void setNbExeMsg(String nbExeMsg) {
		this.nbExeMsg = nbExeMsg;
	}
	
	
	/**
	 * @return the vCenter
	 */
	public String getvCenter() {
		return vCenter;
	}
	/**
	 * @param vCenter the vCenter to set
	 */
	public void setvCenter(String vCenter) {
		this.vCenter = vCenter;
	}
	/**
	 * @return the age
	 */
	public String getAge() {
		return age;
	}
	/**
	 * @param age the age to set
	 */
	public void setAge(String age) {
		this.age = age;
	}

	/**
	 * Derives a readable age from backuptime, read as epoch seconds in a decimal string. Whole
	 * days win over hours: 30 hours gives "1 Day(s)", 90 minutes gives "1 Hour(s)" and 20 minutes
	 * gives "< 1 Hour". A null, zero or negative backuptime leaves age empty. A backup time later
	 * than now also gives "< 1 Hour". Text that is not a number makes parseLong throw
	 * NumberFormatException before age changes.
	 */
	public void setAge() {

		/* Multiply by 1000 because backup time is in seconds and we need  milli seconds*/
		String age2 = "";
		if(backuptime != null) {
		Long backupMs = Long.parseLong(backuptime) * 1000;
		
		if(backupMs > 0)
		 {
			 Long currentMs = (new Date()).getTime();
			 Long ageMs = (currentMs - backupMs); //age in milli seconds

			Long a_days = (ageMs / Constants.MILLISECS_IN_DAY);
			 if(a_days > 0)
			 {
				 age2 = Long.toString(a_days) + " Day(s)";

			 }
			 else 
			 {
				 Long a_hours = ((ageMs - (a_days * Constants.MILLISECS_IN_DAY)) / Constants.MILLISECS_IN_HOUR);
				 if(a_hours > 0)
				 {
					 age2 = Long.toString(a_hours) + " Hour(s)";
				 }
				 else {
					 age2 = "< 1 Hour";
				 }
				 
			 }

		 }
		}
		
		 this.age = age2;
		
	}
	
	/**
	 * @return the nbuClientName
	 */
	public String getNbuClientName() {
		return nbuClientName;
	}
	/**
	 * @param nbuClientName the nbuClientName to set
	 */
	public void setNbuClientName(String nbuClientName) {
		this.nbuClientName = nbuClientName;
	}

	public NBIRImageHeader() {
	}
	
	/**
	 * Copies only the base header fields. storageType becomes empty, while nbuClientName, age,
	 * vCenter and the error fields stay unset; call setAge() afterwards to fill age.
	 */
	public NBIRImageHeader(NBImageHeader imageHdr) {
		 this.backupid = imageHdr.backupid;
		 this.backuptime = imageHdr.backuptime;
		 this.schedType = imageHdr.schedType;
		 this.sourceClient = imageHdr.sourceClient;
		 this.master = imageHdr.master;
		 this.totalSize = imageHdr.totalSize;
		 this.policyType = imageHdr.policyType;
		 this.policyName = imageHdr.policyName;
		 this.timezoneOffset = imageHdr.timezoneOffset;
		 this.adjustedBackupTime = imageHdr.adjustedBackupTime;
		 this.imageType = imageHdr.imageType;
		 
		 this.storageType="";
		 
	}
	
	/**
	 * @return the storageType
	 */
	public String getStorageType() {
		return storageType;
	}
	/**
	 * @param storageType the storageType to set
	 */
	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}
	@Override
	public String toString() {
		// Leaves out vCenter, nbExeption and nbExeMsg.
		return "NBIRImageHeader [storageType=" + storageType
				+ ", nbuClientName=" + nbuClientName + ", age=" + age
				+ ", backupid=" + backupid + ", backuptime=" + backuptime
				+ ", schedType=" + schedType + ", sourceClient=" + sourceClient
				+ ", master=" + master + ", totalSize=" + totalSize
				+ ", policyType=" + policyType + ", policyName=" + policyName
				+ ", timezoneOffset=" + timezoneOffset
				+ ", adjustedBackupTime=" + adjustedBackupTime + ", imageType="
				+ imageType + "]";
		
	}
	
	
 
}
