package com.lanretro.nbu.NBUMonitorService.model;

import com.lanretro.nbu.NBUMonitorService.util.SimpleDate;
import com.lanretro.nbu.NBUMonitorService.util.SimpleInteger;

import java.util.Comparator;

/**
 * Class to describe an instance of a NetBackup vEvent message.
 */
public class NetBackupEvent implements Comparable<NetBackupEvent>, Comparator<NetBackupEvent> {
    /**
     * Text fields start as "-" so the UI and toString show a placeholder until a value is set.
     * time starts null. Both compareTo and compare look only at vmName, so a sorted set keyed on
     * these events keeps one event per VM name.
     */
    SimpleInteger jobId = new SimpleInteger();
    SimpleInteger statusCode = new SimpleInteger();
    String vmName = "-";
    String backupHost = "-";
    String masterServer = "-";
    String policyName = "-";
    String scheduleName = "-";
    String scheduleType = "-";
    String duration = "-";
    String eventType = "-";
    String eventId = "-";
    String snapshotName = "-";
    String backupid = "-";
    SimpleDate time = null;
    String expiration = "-";

    /**
     * Get the job Id associated with the NetBackup event.
     * 
     * @return the job Id
     */
    public SimpleInteger getJobId() {
        return jobId;
    }

    /**
     * Set the job Id to associate with the NetBackup event.
     * 
     * @param jobId the job Id
     */
    public void setJobId(int jobId) {
        // Each call stores a new wrapper, so a SimpleInteger returned earlier by getJobId is not
        // changed by it.
        this.jobId = new SimpleInteger(jobId);
    }

    /**
     * Get the status code associated with the NetBackup event.
     * 
     * @return the status code
     */
    public SimpleInteger getStatusCode() {
        return statusCode;
    }

    /**
     * Set the status code to associate with the NetBackup event.
     * 
     * @param statusCode the status code
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = new SimpleInteger(statusCode);
    }

    /**
     * Get the virtual machine name associated with the NetBackup event.
     * 
     * @return the VM name
     */
    public String getVmName() {
        return vmName;
    }

    /**
     * Set the virtual machine name associated with the NetBackup event. 
     * This is the name of the backed up virtual machine.
     * 
     * @param vmName the VM name
     */
    public void setVmName(String vmName) {
        this.vmName = vmName;
    }

    /**
     * Get the name of the NetBackup backup host associated with the NetBackup 
     * event. 
     * 
     * @return the backup host
     */
    public String getBackupHost() {
        return backupHost;
    }

    /**
     * Set the name of the NetBackup backup host associated with the NetBackup
     * event.
     * 
     * @param backupHost the backup host
     */
    public void setBackupHost(String backupHost) {
        this.backupHost = backupHost;
    }

    /**
     * Get the master server associated with the NetBackup event.
     * 
     * @return the master server
     */
    public String getMasterServer() {
        return masterServer;
    }

    /**
     * Set the master server associated with the NetBackup event.
     * 
     * @param masterServer the master server
     */
    public void setMasterServer(String masterServer) {
        this.masterServer = masterServer;
    }

    /**
     * Get the policy name associated with the NetBackup event.
     * 
     * @return the policy name
     */
    public String getPolicyName() {
        return policyName;
    }

    /**
     * Set the policy name associated with the NetBackup event.
     * 
     * @param policyName the policy name
     */
    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    /**
     * Get the schedule name associated with the NetBackup event.
     * 
     * @return the schedule name
     */
    public String getScheduleName() {
        return scheduleName;
    }

    /**
     * Set the schedule name associated with the NetBackup event.
     * 
     * @param scheduleName the schedule name
     */
    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    /**
     * Get the schedule type associated with the NetBackup event.
     * 
     * @return the schedule type
     */
    public String getScheduleType() {
        return scheduleType;
    }

    /**
     * Set the schedule type associated with the NetBackup event.
     * 
     * @param scheduleType the schedule type
     */
    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    /**
     * Get the duration of the backup.
     * 
     * @return the duration
     */
    public String getDuration() {
        return duration;
    }

    /**
     * Set the duration of the backup.
     * 
     * @param duration the duration
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Get the type of event associated with the NetBackup event: backup successful,
     * backup failed, etc.
     * 
     * @return the event type
     */
    public String getEventType() {
        return eventType;
    }
    
    /**
     * Set the event type associated with the NetBackup event: backup successful, 
     * backup failed, etc.
     * 
     * @param type the event type
     */
    private void setEventType(String type) {
        // This is private so the event type stays tied to the event Id; only setEventId sets it.
        this.eventType = type;
    }

    /**
     * Get the snapshot name associated with the backup.
     * 
     * @return the snapshot name
     */
    public String getSnapshotName() {
        return snapshotName;
    }

    /**
     * Set the snapshot name associated with the backup.
     * 
     * @param snapshotName the snapshot name
     */
    public void setSnapshotName(String snapshotName) {
        this.snapshotName = snapshotName;
    }

    /**
     * Get the time of the backup.
     * 
     * @return the backup time
     */
    public SimpleDate getTime() {
        return time;
    }

    /**
     * Set the time of the backup
     * 
     * @param time the backup time
     */
    public void setTime(SimpleDate time) {
        this.time=time;
    }

    /**
     * Get the event Id associated with the NetBackup event.
     * 
     * @return the event id
     */
    public String getEventId() {
        return eventId;
    }

    /**
     * Set the event Id associated with the NetBackup event and derive the
     * event type from it.
     * 
     * @param eventId the event id
     */
    public void setEventId(String eventId) {
        // The Id is stored before matching, so an unknown Id is still kept even though its type
        // becomes "Unknown event type". A null Id throws NullPointerException at the first equals
        // call.
        this.eventId = eventId;

        // Matching is exact and case-sensitive, with no prefix matching, so a new suffix such as
        // ".v3" falls through to "Unknown event type". Symantec and Veritas Ids map to the same
        // types.
        if (eventId.equals("com.lanretro.netbackup.backup.success") || 
            eventId.equals("com.lanretro.netbackup.backup.success.v1") ||
            eventId.equals("com.lanretro.netbackup.backup.success.v2") ||
            eventId.equals("com.gartedor.netbackup.backup.success") ||
            eventId.equals("com.gartedor.netbackup.backup.success.v1") ||
            eventId.equals("com.gartedor.netbackup.backup.success.v2")) {      
            // These type strings equal the English texts of msg.backupSucceeded, msg.backupFailed
            // and msg.snapshotDeleteFailed.
            setEventType("Backup Successful");
        } else if (eventId.equals("com.lanretro.netbackup.backup.failure") || 
                   eventId.equals("com.lanretro.netbackup.create.snapshot.failure") ||
                   eventId.equals("com.gartedor.netbackup.backup.failure") ||
                   eventId.equals("com.gartedor.netbackup.create.snapshot.failure")) {        
            // A failure to create a snapshot is reported as a failed backup, not as a separate
            // type.
            setEventType("Backup Failed");
        } else if (eventId.equals("com.lanretro.netbackup.delete.snapshot.failure") ||
                eventId.equals("com.gartedor.netbackup.delete.snapshot.failure")) {            
            setEventType("Snapshot Delete Failed");
        } else {
            setEventType("Unknown event type");
        }
    }

    /**
     * Get the backup id associated with the NetBackup event.
     * 
     * @return the backup id
     */
    public String getBackupid() {
        return backupid;
    }

    /**
     * Set the backup id associated with the NetBackup event.
     * 
     * @param backupid the backup id
     */
    public void setBackupid(String backupid) {
        this.backupid = backupid;
    }

    /**
     * Get the expiration date and time of the backup job.
     * 
     * @return the expiration date and time of the backup job.
     */
    public String getExpiration() {
        return this.expiration;
    }

    /**
     * Set the expiration date and time of the backup job.
     * 
     * @param expiration time of expiration of the backup job.
     */
    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    /**
     * Order this event relative to another one by VM name.
     * 
     * @param nbev the NetBackupEvent object to compare to
     * 
     */
    public int compareTo(NetBackupEvent nbev) {
        // String.compareTo orders case-sensitively by UTF-16 code unit, so "Zeta" sorts before
        // "alpha". A null vmName on either side throws NullPointerException.
        return vmName.compareTo(nbev.getVmName());
    }

    /**
     * Compare two NetBackupEvent objects for equality. Two events are considered
     * equal if they have the same VM name.
     * 
     * @param nbEvent the NetBackupEvent object to compare to
     * 
     */    
    @Override
    public boolean equals(Object nbEvent) {
        // Only vmName is compared; an object that is not a NetBackupEvent, null included, is not equal.
        return (nbEvent instanceof NetBackupEvent) && (vmName.equals(((NetBackupEvent) nbEvent).getVmName()));
    }

    @Override
    public int hashCode() {
        return (vmName == null) ? 0 : vmName.hashCode();
    }

    /**
     * Order two NetBackupEvent objects by VM name.
     * 
     * @param nbev1 the first NetBackupEvent
     * @param nbev2 the second NetBackupEvent
     * 
     */    
    public int compare(NetBackupEvent nbev1, NetBackupEvent nbev2) {
      return nbev1.getVmName().compareTo(nbev2.getVmName());
    }

  /**
   * @return String that notes the contents of this data object.
   */
  @Override
  public String toString () {
    return  "NetBackupEvent: vm name=<" + vmName + ">, " +
            "backupHost=<" + backupHost + ">, " +
            "masterServer=<" + masterServer + ">, " +
            "policyName=<" + policyName + ">, " +
            "scheduleName=<" + scheduleName + ">, " +
            "scheduleType=<" + scheduleType + ">, " +
            "duration=<" + duration + ">, " +
            "eventType=<" + eventType + ">, " +
            "eventId=<" + eventId + ">, " +
            "snapshotName=<" + snapshotName + ">, " +
            "backupid=<" + backupid + ">, " +
            "time=<" + time + ">";
  }
}
