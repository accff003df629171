package com.lanretro.nbu.NBUMonitorService.model;

import com.lanretro.nbu.NBUMonitorService.common.Constants;
import com.lanretro.nbu.NBUMonitorService.util.SimpleDate;
import com.lanretro.nbu.NBUMonitorService.util.SimpleInteger;
import com.vmware.vim25.ManagedObjectReference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Model object for holding backup information of a VM accessed by MVC Controller
 *
 */

public class VMBackupInfo {
	/**
	 * The no-argument constructor fills these with "-" placeholders. isTemplate and
	 * timezoneIncluded start false.
	 */
	String  displayName;
	String  esxHost;
	String  protectionStatus;
	SimpleDate  lastBackupSimpleDate;
	String 	masterServer;
	String 	policy;
	SimpleInteger	backupAge;
	SimpleInteger vmAge;
	ManagedObjectReference moref;
	SimpleInteger noOfConsecutiveFailures;
	boolean excludedFromReporting;
	boolean isTemplate;
	boolean timezoneIncluded;
	String instanceUuid;
	String vCenterServer;
	
	public boolean isTemplate() {
		return isTemplate;
	}



	public void setTemplate(boolean isTemplate) {
		this.isTemplate = isTemplate;
	}



	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		// Decode only the percent sequences for backslash, forward slash and percent;
		// other characters are kept as given.
		String decodedName = displayName;
		// The replacement "\\\\" yields one backslash, because a backslash is an escape in both
		// the Java literal and the regex replacement string. A null name throws
		// NullPointerException.
		decodedName = decodedName.replaceAll("%5c|%5C", "\\\\"); // replacing % sequence of backslash, if it has from client
		decodedName = decodedName.replaceAll("%2f|%2F", "/");	// replacing % sequence of forward slash, if it has from client
		// %25 is decoded last so that an encoded percent is not decoded twice. For example,
		// "a%255Cb" becomes "a%5Cb", not "a\b".
		decodedName = decodedName.replaceAll("%25", "%"); // content associated with %25 is % itself

		this.displayName = decodedName;
	}

	
	
	public String getInstanceUuid() {
		return instanceUuid;
	}



	public void setInstanceUuid(String instanceUuid) {
		this.instanceUuid = instanceUuid;
	}



	public String getEsxHost() {
		return esxHost;
	}

	public void setEsxHost(String esxHost) {
		this.esxHost = esxHost;
	}

	
	
	public String getvCenterServer() {
		return vCenterServer;
	}



	public void setvCenterServer(String vCenterServer) {
		this.vCenterServer = vCenterServer;
	}



	/**
	 * Reference fields are assigned, not cloned, so the copy shares its SimpleDate, SimpleInteger
	 * and moref objects with the source.
	 */
	public VMBackupInfo(VMBackupInfo info) {
		displayName = info.displayName;
		esxHost = info.esxHost;
		protectionStatus = info.protectionStatus;
		lastBackupSimpleDate = info.lastBackupSimpleDate;
		masterServer = info.masterServer;
		policy = info.policy;
		backupAge = info.backupAge;
		vmAge = info.vmAge;
		moref = info.moref;
		noOfConsecutiveFailures = info.noOfConsecutiveFailures;
		excludedFromReporting = info.excludedFromReporting;
		isTemplate = info.isTemplate;
		timezoneIncluded = info.timezoneIncluded;
		instanceUuid = info.instanceUuid;
		vCenterServer = info.vCenterServer;
	}

	public VMBackupInfo() {
		displayName = "-";
		esxHost = "-";
		// This text equals the English value of msg.notBackedUp.
		protectionStatus = "No Backup Information";
		lastBackupSimpleDate =null;
		masterServer = "-";
		policy = "-";
		backupAge = new SimpleInteger();
		vmAge = new SimpleInteger();
		moref = null;
		noOfConsecutiveFailures = new SimpleInteger();
		excludedFromReporting = false;
		isTemplate = false;
		timezoneIncluded=false;
		instanceUuid = null;
		vCenterServer = null;
	}

	public String getProtectionStatus() {
		return protectionStatus;
	}

	public void setProtectionStatus(String protectionStatus) {
		this.protectionStatus = protectionStatus;
	}

	public String getLastBackupTime() {
		if(lastBackupSimpleDate!=null) {
		    SimpleDateFormat dateFormat = null;
		    
		    // Include the time zone in the output only if the parsed time string had one.
		    if(timezoneIncluded) {
		    	// A new formatter is made on each call because SimpleDateFormat keeps mutable
		    	// state. The output uses the JVM default time zone, for example "Thu Oct 11
		    	// 16:41:38 2018".
		    	dateFormat = new SimpleDateFormat ("EEE MMM d HH:mm:ss yyyy z", Locale.ENGLISH);
		    }else {
		    	dateFormat = new SimpleDateFormat ("EEE MMM d HH:mm:ss yyyy",Locale.ENGLISH);
		    }
		    
		    
			return dateFormat.format(lastBackupSimpleDate);
		}
		else {
			// "-" is returned when there is no backup date, matching the placeholders used
			// elsewhere.
			return new String("-");
		}	
	}

	public void setLastBackupTime(String lastBackupTime) throws ParseException {
		// example Thu October 11 16:41:38 2018
		Date lastBackupDate = null;

		// Try the format with a time zone first, then fall back to the one without
		try {
			  // If either parse fails, no field is changed, because the date, flag and age are
			  // assigned only after a successful parse.
			  lastBackupDate = new SimpleDateFormat ("EEE MMMM d H:m:s yyyy Z",Locale.ENGLISH).parse(lastBackupTime);
			  timezoneIncluded=true;
		} catch (ParseException e) {			
			// A ParseException from this second pattern reaches the caller. A time without a zone
			// is read in the JVM default time zone.
			lastBackupDate =	new SimpleDateFormat ("EEE MMMM d H:m:s yyyy",Locale.ENGLISH).parse(lastBackupTime);
			timezoneIncluded=false;
		}		
		

		SimpleDate sDate = new SimpleDate(lastBackupDate.getTime());
		this.lastBackupSimpleDate = sDate;
		// backupAge is computed once here and does not advance as the clock moves on.
		setBackupAge();
	}

	
	
	public SimpleDate getLastBackupSimpleDate() {
		return lastBackupSimpleDate;
	}
	
	

	

	public void setLastBackupSimpleDate(SimpleDate lastBackupSimpleDate) {
		this.lastBackupSimpleDate = lastBackupSimpleDate;
		// A SimpleDate is an absolute instant, so the time zone is always shown for it.
		this.timezoneIncluded=true;
		setBackupAge();
	}



	public String getMasterServer() {
		return masterServer;
	}

	public void setMasterServer(String masterServer) {
		this.masterServer = masterServer;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}


	public SimpleInteger getBackupAge() {
		return backupAge;
	}



	private void setBackupAge() {
		backupAge = new SimpleInteger(calculateBackupAge());
	}



	public SimpleInteger getVmAge() {
		return vmAge;
	}

	public void setVmAge(int vmAge) {
		this.vmAge = new SimpleInteger(vmAge);
	}
	public void setVmAge(SimpleInteger vmAge) {
		this.vmAge = vmAge;
	}

	public ManagedObjectReference getMOR() {
		return moref;
	}

	public void setMOR(ManagedObjectReference mor) {
		this.moref = mor;
	}

	public SimpleInteger getNoOfConsecutiveFailures() {
		return noOfConsecutiveFailures;
	}

	public void setNoOfConsecutiveFailures(SimpleInteger noOfConsecutiveFailures) {
		this.noOfConsecutiveFailures = noOfConsecutiveFailures;
	}

	public boolean isExcludedFromReporting() {
		return excludedFromReporting;
	}

	public void setExcludedFromReporting(boolean excludedFromReporting) {
		this.excludedFromReporting = excludedFromReporting;
	}

	/**
	 * Calculates age in days for the VM relative to its last backup. The 
	 * floor of the age is addressed.
	 * 
	 * @return age returns the age in days of the current VMBackupInfo record.
	 * A value of 0 means that the backup happened today.
	 */
	public int calculateBackupAge() {
		long ageInDays = 0;

		// there may be no backups on this entity; lastBackupSimpleDate will be left 
		// uninitialized in that case
		if (lastBackupSimpleDate != null) {
			long lastBackupInMsec = lastBackupSimpleDate.getTime();
			long currentTimeMilliSecs = System.currentTimeMillis();
			// 86400000 ms is one day. Integer division counts whole 24-hour periods, not calendar
			// days: 36 hours gives 1, and 2 hours back across midnight gives 0. A future date
			// yields 0 or a negative number.
			ageInDays = Long.valueOf((currentTimeMilliSecs - lastBackupInMsec) / Constants.MILLISECS_IN_DAY);
		}
		return (int) ageInDays;
	}

	public void setDefaultsForRestoreEvent() {
		// Some of the fields are not present.. so making them "empty"
		this.lastBackupSimpleDate= null;
		// The date is cleared, so getLastBackupTime returns "-" whatever timezoneIncluded holds.
		masterServer = "-";
		policy = "-";
		backupAge = new SimpleInteger();
	}
	
	  /**
	   * @return String that notes the contents of this data object.
	   */
	  @Override
	  public String toString () {
	    return  "VMBackupInfo: displayName=<" + displayName + ">, " +
	            "esxHost=<" + esxHost + ">, " +
	            "protectionStatus=<" + protectionStatus + ">, " +
	            "lastBackupSimpleDate=<" + lastBackupSimpleDate + ">, " +
	            "masterServer=<" + masterServer + ">, " +
	            "policy=<" + policy + ">, " +
	            "backupAge=<" + backupAge + ">, " +
	            "vmAge=<" + vmAge + ">, " +
	            "moref=<" + moref + ">, " +
	            "noOfConsecutiveFailures=<" + noOfConsecutiveFailures + ">, " +
	            "excludedFromReporting=<" + excludedFromReporting + ">, " +
	            "isTemplate=<" + isTemplate + ">, " +
	            "instanceUuid=<" + instanceUuid + ">\n";
	  }
}
