/*
 * Supplies the English (US) display strings for the monitor UI as a ListResourceBundle. Each row
 * of the contents table pairs a lookup key with its text, and ResourceBundle lookups for the en_US
 * locale read that table through getContents.
 */
package com.lanretro.nbu.NBUMonitorService.i18n;

import java.util.ListResourceBundle;

public class Messages_en_US extends ListResourceBundle {

    /**
     * Each row must hold exactly two elements, the key and then its value, and keys must be unique
     * within the table; a key not listed here is not found in this bundle.
     */
    static final Object[][] contents = {
        {"msg.all", "All"},
        {"msg.backupSucceeded", "Backup Successful"},
        {"msg.backupFailed", "Backup Failed"},
        {"msg.snapshotDeleteFailed", "Snapshot Delete Failed"},
        {"msg.notBackedUp", "No Backup Information"},
        {"msg.success", "Success"},
        {"msg.failed", "Failed"},
        {"msg.summary", "Summary"},
        {"msg.virtualMachines", "Virtual Machines"},
        {"msg.events", "Events"},
        {"msg.name", "Name"},
        {"msg.policy", "Policy"},
        {"msg.master", "Master"},
        {"msg.currentBackupStatus", "Current Backup Status"},
        {"msg.lastSuccessfulBackupAt", "Last Successful Backup at"},
        {"msg.backupCoverage", "Backup Coverage"},
        {"msg.totalNumberOfVms", "Total number of VMs"},
        {"msg.vmBackupStatus", "VM Backup Status"},
        {"msg.protectionStatus", "protectionStatus"},
        {"msg.excluded", "Excluded from reporting"},
        {"msg.RecoveryPortal", "Failed to get RecoveryPortal URL"},
        {"msg.noBackupId", "Launching recovery from this event version(master server version) is not supported"},
        {"msg.noMultipleRecoveries", "Multiple events selected.Please select a single event to launch recovery"},
        {"msg.allTime", "All time"},
        {"msg.last1Hour", "Last 1 Hour"},
        {"msg.last12Hours", "Last 12 hours"},
        {"msg.last24Hours", "Last 24 hours"},
        {"msg.last2Days", "Last 2 days"},
        {"msg.last7Days", "Last 7 days"},
        {"msg.last30Days", "Last 30 days"},
        {"msg.last3Months", "Last 3 months"},
     };

     @Override
     public Object[][] getContents() {
         // Returns the shared static array itself, so one table backs every instance;
         // ListResourceBundle reads it once to build its lookup map.
         return contents;
     }
}
