/*
 * Holds the fixed values the service shares: event type IDs for backup, snapshot, restore and
 * VM-creation outcomes, custom attribute names and values, user-facing status and error texts,
 * icon numbers, inventory type and property names, limits and ranges, and the IDs and messages of
 * restore pre-checks. Every public member is static final, so callers read the values straight off
 * the class without making an instance. Several texts start or end with a space or a colon so that
 * a caller can join them to a name, time or count.
 */
package com.lanretro.nbu.NBUMonitorService.common;

public class Constants {
    
    /**
     * Each ID here has a twin in the _NB group below that differs only in the "com.gartedor"
     * prefix. Keep the two groups in step when adding an event kind.
     */
    public static final String EVENT_ID_BACKUP_FAILURE = "com.lanretro.netbackup.backup.failure";
    public static final String EVENT_ID_BACKUP_SUCCESS = "com.lanretro.netbackup.backup.success";
    public static final String EVENT_ID_BACKUP_SUCCESS_V1 = "com.lanretro.netbackup.backup.success.v1";
    public static final String EVENT_ID_BACKUP_SUCCESS_V2 = "com.lanretro.netbackup.backup.success.v2";
    public static final String EVENT_ID_CREATE_SNAPSHOT_FAILURE = "com.lanretro.netbackup.create.snapshot.failure";
    public static final String EVENT_ID_DELETE_SNAPSHOT_FAILURE = "com.lanretro.netbackup.delete.snapshot.failure";
    public static final String EVENT_ID_RESTORE_SUCCESS = "com.lanretro.netbackup.restore.success";
    public static final String EVENT_ID_RESTORE_FAILURE = "com.lanretro.netbackup.restore.failure";
    
    /**
     * Same suffixes as the group above, in the same order, under the other prefix.
     */
    public static final String EVENT_ID_BACKUP_FAILURE_NB = "com.gartedor.netbackup.backup.failure";
    public static final String EVENT_ID_BACKUP_SUCCESS_NB = "com.gartedor.netbackup.backup.success";
    public static final String EVENT_ID_BACKUP_SUCCESS_V1_NB = "com.gartedor.netbackup.backup.success.v1";
    public static final String EVENT_ID_BACKUP_SUCCESS_V2_NB = "com.gartedor.netbackup.backup.success.v2";
    public static final String EVENT_ID_CREATE_SNAPSHOT_FAILURE_NB = "com.gartedor.netbackup.create.snapshot.failure";
    public static final String EVENT_ID_DELETE_SNAPSHOT_FAILURE_NB = "com.gartedor.netbackup.delete.snapshot.failure";
    public static final String EVENT_ID_RESTORE_SUCCESS_NB = "com.gartedor.netbackup.restore.success";
    public static final String EVENT_ID_RESTORE_FAILURE_NB = "com.gartedor.netbackup.restore.failure";
    
    /**
     * VM-creation event IDs use the event model's dotted type-name form rather than the lowercase
     * dotted form of the backup and restore IDs above.
     */
    public static final String EVENT_ID_VM_CREATED = "vim.event.VmCreatedEvent";
    public static final String EVENT_ID_VM_BEING_DEPLOYED = "vim.event.VmBeingDeployedEvent";
    public static final String EVENT_ID_VM_REGISTERED = "vim.event.VmRegisteredEvent";
    public static final String EVENT_ID_VM_CLONED = "vim.event.VmClonedEvent";
    
    /**
     * Names of the two custom attributes; MONITORING_ON and MONITORING_OFF are the two values
     * declared beside the monitoring status attribute.
     */
    public static final String CUSTOM_ATTRIBUTE_LAST_BACKUP = "NB_LAST_BACKUP";
    public static final String CUSTOM_ATTRIBUTE_BACKUP_MONITORING_STATUS = "NB_BACKUP_MONITORING_STATUS";
    public static final String MONITORING_ON = "MONITORING_ON";
    public static final String MONITORING_OFF = "MONITORING_OFF";
    
    /**
     * Per-VM backup status labels, one for each of the four states that also have a template icon
     * and a VM icon below.
     */
    public static final String BACKUP_SUCCESS = "Backup Successful";
    public static final String BACKUP_FAILED = "Backup Failed";
    public static final String NO_BACKUP_INFO = "No Backup Information";
    public static final String EXCLUDED_FROM_MONITORING = "Excluded from reporting";
    
    /**
     * The first two hold exactly the same text as BACKUP_SUCCESS and BACKUP_FAILED, so a string
     * comparison cannot tell a status label from an event label.
     */
    public static final String BACKUP_SUCCESS_EVENT = "Backup Successful";
    public static final String BACKUP_FAILED_EVENT = "Backup Failed";
    public static final String SNAPSHOT_DELETE_EVENT = "Snapshot Delete Failed";
    
    /**
     * Age labels run ONE_DAY, ONE_WEEK, ONE_MONTH, then MORE_THAN_A_MONTH from shortest to
     * longest, with NONE outside that scale.
     */
    public static final String NONE = "None";
    public static final String MORE_THAN_A_MONTH ="Beyond";
    public static final String ONE_MONTH = "30 days";
    public static final String ONE_WEEK = "7 days";
    public static final String ONE_DAY = "1 day";
    
    public static final String LAST_DAY = "Last Day";
    public static final String LAST_7_DAYS = "Last 7 Days";
    public static final String LAST_30_DAYS = "Last 30 Days";
    
    /**
     * Lowercase action words; each has a success and a failure message for one VM and a matching
     * pair for all VMs below.
     */
    public static final String EXCLUDE = "exclude";
    public static final String INCLUDE = "include";
    
    public static final String EXCLUDE_SUCCESS = "Successfully Excluded the VM";
    public static final String INCLUDE_SUCCESS = "Successfully Included the VM";
    public static final String EXCLUDE_FAILURE = "Failed to Exclude the VM";
    public static final String INCLUDE_FAILURE = "Failed to Include the VM";
    
    public static final String EXCLUDE_SUCCESS_All = "Successfully Excluded All the VMs";
    public static final String INCLUDE_SUCCESS_All = "Successfully Included All the VMs";
    public static final String EXCLUDE_FAILURE_All = "Failed to Exclude All the VMs";
    public static final String INCLUDE_FAILURE_All = "Failed to Include All the VMs";

    public static final String VMDK_SET_SUCCESS = "Successfully set virtual disk exclusions";
    public static final String VMDK_SET_FAILURE = "Failed to set virtual disk exclusions";
    
    public static final String NULL_VC_IR_DEST_PREF = "Received null VC value while setting the IR Destination Preferences";
    public static final String ERROR_IR_DEST_PREF = "Error while setting  IR Destination Preferences";
    public static final String FAIL_IR_DEST_PREF = "Failed to update the preferred IR Destination settings";
    public static final String ERROR_ROOTFOLDER_CONTEXT_REF = "Failed to get Root Folder reference";

    public static final String INFO_NO_ACTIVE_IR_FOUND = "No Active Instant Recovery Jobs found";
    public static final String ERROR_FETCH_ACTIVE_IR_LIST = "Failed to fetch list of active Instant Recovery jobs.";
    public static final String ERROR_FETCH_IMAGE_INFO = "Failed to fetch image info.";
    public static final String ERROR_VMDK_LIST_NOT_AVAILABLE = "VMDK List is not available in Netbackup catlog.";
    public static final String ERROR_FETCH_VMDK_LIST = "Failed to fetch VMDK List.";
    public static final String ERROR_FETCH_PRE_RECOVERY_INFO = "Error occured while running pre-recovery test.";
    public static final String ERROR_ACTIVE_IR_LIMIT_REACHED = "Cannot start instant recovery because allowed instant recovery limit will exceed.";
	/**
	 * This piece has a space at each end and the next has one at the start, so they can wrap a
	 * count after ERROR_ACTIVE_IR_LIMIT_REACHED: with a count of 3 the joined text reads "...limit
	 * will exceed. You can initiate only 3 Instant Recovery operation(s)."
	 */
	public static final String ERROR_ACTIVE_IR_LIMIT_ALLOWED_ONLY = " You can initiate only ";
	public static final String ERROR_ACTIVE_IR_LIMIT_IR_OP = " Instant Recovery operation(s).";
    public static final String ERROR_ACTIVE_IR_PREREC_CHECK = "Failed to vaidate allowed Instant Recovery jobs.";
    public static final String ERROR_START_IR_FETCH_ACTIVE_IR_FAIL = "Failed to Start IR. Cannot fetch Active IR count.";
	public static final String ERROR_START_IR_FETCH_PREFERRED_IR_FAIL = "Failed to Start IR. Cannot fetch maximum limit for preferred IR per master.";
    
    
    /**
     * Ends with a space to take the VM name, and the next text has spaces at both ends to sit
     * between that name and the image time, giving "...for Virtual Machine vm01 with backup image
     * time <time>".
     */
    public static final String ERROR_START_IR_FAIL = "Initiation of Instant Recovery failed for Virtual Machine ";
    public static final String ERROR_START_IR_FAIL_WITH_BKP = " with backup image time ";
    public static final String ERROR_IR_COMMAND_FAIL = "Failed to initiate instant recovery operation";
    public static final String ERROR_IR_UNABLE_TO_CONNECT = "Unable to connect with the NetBackup master server.";
    public static final String FAIL_ADD_MASTER_LONG_NAME = "Master server name exceeded character limit of domain name. Failed to save the NetBackup master server into the catalog.";
    public static final String FAIL_ADD_MASTER_INVALID_PORT = "Invalid Port Number. Failed to save the NetBackup master server into the catalog.";
    
    public static final String FAIL_FETCH_VM_INFO = "Failed to fetch VM Information";
    public static final String INFO_FETCH_NUMBER_OF_VM = "Total number of VMs fetched - ";
    
    public static final String FAIL_RETRIEVE_PROPERTIES = "Failed to retrieve results for given property filter";
    /**
     * Texts ending in ": " are meant to have the thumbprint or count appended after the colon.
     */
    public static final String FAIL_THUMBPRINT_VALIDATION = "Server certificate chain is not trusted and thumbprint doesn't match. Thumbprint: ";
    public static final String FAIL_THUMBPRINT_GENERATION = "Failed to generate thumbprint for peer certificate.";
    public static final String DEBUG_THUMBPRINT_TRUSTED = "Thumbprint already trusted: ";
    public static final String DEBUG_TRUSTING_THUMBPRINT = "New thumbprint detected, adding as trusted: ";
    public static final String DEBUG_TRUSTED_THUMBPRINT_COUNT = "Number of trusted thumbprints: ";
    public static final String DEBUG_PEER_CERTIFICATES_LENGTH = "Number of peer certificates: ";
    public static final String WARN_THUMBPRINT_NULL_CANNOT_SAVE = "The thumbprint fetched is null, cannot save the thumbprint.";
    public static final String DEBUG_USING_THUMBPRINT = "Using thumbprint mechanism.";
    public static final String DEBUG_NOT_USING_THUMBPRINT = "Not using thumbprint mechanism.";
    
    public static final String ERROR_UNEXPECTED_PROPERTY_VALUE = "Unexpected value detected for property: ";
    public static final String WARN_USING_DEFAULT_SECURE_CONNECT_VALUE = "Using default value for secure connect: ";
    /**
     * A boxed Boolean rather than a primitive; autoboxing makes it Boolean.TRUE, and
     * WARN_USING_DEFAULT_SECURE_CONNECT_VALUE ends in ": " so this value can follow it.
     */
    public static final Boolean DEFAULT_VIRTUALIZATION_HOSTS_SECURE_CONNECT_VALUE = true;
    public static final String PROTOCOL_TLS = "TLS";
    
    public static final String DEBUG_SKIPPING_SERVERINFO_OBJECT = "Skipping ServerInfo object as object null or serviceGuid null.";
    
    public static final String SCHEDULE_TYPE_FULL = "Full";
    public static final String SCHEDULE_TYPE_DIFF = "Differential";
    public static final String SCHEDULE_TYPE_CINC = "Cumulative";
    
    public static final String LOG4J_PROPERTIES_FILE = "/WEB-INF/log4j.properties";
    
    /**
     * Fifteen threads at most.
     */
    public static final int MAX_THREADS = 15;
    
    /**
     * Upper bounds from the DNS and TCP standards: a full domain name has at most 253 characters
     * and a port is a 16-bit number, so 65535 is the highest; the texts of
     * FAIL_ADD_MASTER_LONG_NAME and FAIL_ADD_MASTER_INVALID_PORT describe exceeding these two
     * limits.
     */
    public static final int MAX_DNS_NAME_LENGTH = 253;
    public static final int MAX_TCP_PORT_NUM = 65535;
    
    /**
     * Template icons take 3 to 6, VM icons 7 to 10 and event icons 0 to 2, so the three sets never
     * overlap; each VM icon is its template icon plus 4, e.g. NO_BACKUP_INFO 3 maps to 7 and
     * EXCLUDED 6 to 10.
     */
    public static final int ICON_TEMPLATE_NO_BACKUP_INFO= 3;
    public static final int ICON_TEMPLATE_BACKUP_SUCCESS= 4;
    public static final int ICON_TEMPLATE_BACKUP_FAILED= 5;
    public static final int ICON_TEMPLATE_EXCLUDED= 6;
    
    //VM Icon
    public static final int ICON_VM_NO_BACKUP_INFO= 7;
    public static final int ICON_VM_BACKUP_SUCCESS= 8;
    public static final int ICON_VM_BACKUP_FAILED= 9;
    public static final int ICON_VM_EXCLUDED= 10;
    
    // Event Icon
    public static final int ICON_SUCCESS_EVENT= 0;
    public static final int ICON_FAILED_EVENT= 1;
    public static final int ICON_WARNING_EVENT= 2;
    
    /**
     * Inventory object type names kept as plain strings, so a change to one is not checked by the
     * compiler.
     */
    public static final String VM_TYPE = "VirtualMachine";
    public static final String HOST_TYPE = "HostSystem";
    public static final String CLUSTER_TYPE = "ClusterComputeResource";
    public static final String DATACENTER_TYPE = "Datacenter";
    public static final String RESOURCEPOOL_TYPE = "ResourcePool";
    public static final String FOLDER_TYPE = "Folder";
    public static final String VAPP_TYPE = "VirtualApp";
    public static final String DATASTORE_TYPE = "Datastore";
    public static final String STORAGEPOD_TYPE = "StoragePod";
    public static final String COMPUTE_RESOURCE_TYPE = "ComputeResource";
    public static final String NETWORK_TYPE = "Network";
    public static final String DVPORTGROUP_TYPE = "DistributedVirtualPortgroup";

    /**
     * A full page holds up to 1000 events; a page of one holds a single event.
     */
    public static final int MAX_EVENTS_PAGE_SIZE = 1000;
    public static final int LAST_EVENT_PAGE_SIZE = 1;

    /**
     * VM_FIELD_PARENT and FIELD_PARENT both hold "parent", and VM_FIELD_SUMMARY and ESX_SUMMARY
     * both hold "summary", so either name yields the same key.
     */
    public static final String VM_FIELD_CUSTOM_VALUE = "value";
    public static final String VM_FIELD_AVAILABLE_FIELD = "availableField";
    public static final String VM_CUSTOM_FIELD_VALUE = "customValue";
    public static final String VM_FIELD_SUMMARY = "summary";
    public static final String VM_FIELD_CONFIG = "config" ;
    public static final String VM_FIELD_NAME = "name";
    public static final String VM_FIELD_PARENT = "parent";
    public static final String VM_FIELD_SNAPSHOT = "snapshot";
    public static final String ESX_SUMMARY = "summary";
    public static final String HOST_CONFIG_SUMMARY = "config";
    public static final String FIELD_ROLE_LIST = "roleList";
    public static final String FIELD_EFFECTIVE_ROLE = "effectiveRole";
    public static final String FIELD_CHILD_ENTITY = "childEntity";
    public static final String FIELD_HOST_FOLDER = "hostFolder";
    public static final String FIELD_DATASTORE_FOLDER = "datastoreFolder";
    public static final String FIELD_NETWORK = "network";
    public static final String FIELD_DATASTORE = "datastore";
    public static final String FIELD_HOST = "host";
    public static final String FIELD_VM_FOLDER = "vmFolder";
    public static final String FIELD_RESOURCE_POOL = "resourcePool";
    public static final String FIELD_PARENT = "parent";
    public static final String FIELD_TAG = "tag";
    public static final String FIELD_NFS_MAX_VOLUMES = "NFS.MaxVolumes";
    public static final String FIELD_RUNTIME = "runtime";
    public static final String FIELD_VM = "vm";
    
    /**
     * Inclusive range of 1 to 365 days; because MILLISECS_IN_DAY is a long, 365 * MILLISECS_IN_DAY
     * is computed in long arithmetic and gives 31,536,000,000 without overflow.
     */
    public static final int MAX_EVENT_HISTORY_IN_DAYS = 365;
    public static final int MIN_EVENT_HISTORY_IN_DAYS = 1;
    
    /**
     * Inclusive range of 1 to 10 VMs per recovery, with the default of 5 inside it.
     */
    public static final int MAX_VMS_PER_RECOVERY = 10;
    public static final int MIN_VMS_PER_RECOVERY = 1;
    public static final int DEFAULT_VMS_PER_RECOVERY = 5;
    
    /**
     * The product is computed in int and then widened: 24*60*60*1000 = 86,400,000 fits under the
     * int limit of 2,147,483,647, but the same form for 30 days (2,592,000,000) would overflow
     * before widening.
     */
    public static final long MILLISECS_IN_DAY = 24*60*60*1000;
    public static final long MILLISECS_IN_HOUR = 60*60*1000;
    
    /**
     * Empty text.
     */
    public static final String NOT_AVAILABLE = "";
    
    /**
     * Disk provisioning labels.
     */
    public static final String THICK = "Thick Provision Lazy Zeroed";
    public static final String EAGERZEROTHICK = "Thick Provision Eager Zeroed";
    public static final String THIN = "Thin Provision";
    

    /**
     * Not final, so the two IDs below are not compile-time constants and are built when the class
     * initializes; it must stay declared above them, since a forward reference to it by simple
     * name in their initializers would not compile.
     */
    private static String PRIVGROUPNAME = "NetBackup";
    
    public static final String RECOVERYPRIVID = PRIVGROUPNAME + ".VMRecovery";
    public static final String ADDREMOVESERVERPRIVID = PRIVGROUPNAME + ".AddRemoveServer";
    
    /**
     * Lowercase keys; RENAME_VMFOLDER is "folder", not "vmfolder", and RENAME_NETWORK and
     * RENAME_DATASTORE have the same text as FIELD_NETWORK and FIELD_DATASTORE.
     */
    public static final String RENAME_NETWORK = "network";
    public static final String RENAME_VMNAME = "vmname";
    public static final String RENAME_DATACENTER = "datacenter";
    public static final String RENAME_DATASTORE = "datastore";
    public static final String RENAME_ESXHOST = "esxhost";
    public static final String RENAME_VMFOLDER = "folder";
    public static final String RENAME_RESOURCEPOOL = "resourcepool";
    
    public static final String TAG_UPLINK = "SYSTEM/DVS.UPLINKPG";
    
    public static final String MOUNT_TYPE_NFS = "NFS";
    
    public static final int NB_ERROR_CODE_NO_ENTITY_FOUND = 227;
    public static final int NB_ERROR_CODE_MASTER_SERVER_COMMUNICATION_ERROR = 25;
    /**
     * Each version value is the named digits times 1000, so plain int comparison orders them:
     * 771000 < 772000 < 812000.
     */
    public static final int NBU_MASTER_VERSION_INT_771 = 771000;
    public static final int NBU_MASTER_VERSION_INT_772 = 772000;
    public static final int NBU_MASTER_VERSION_INT_812 = 812000;

    
    /**
     * Each command has an int code (0, 1, 2) and a string form; keep each pair in step when adding
     * one.
     */
    public static final int IR_COMMAND_TYPE_DONE = 0;
    public static final String IR_COMMAND_STRING_DONE = "ir_done";
    public static final int IR_COMMAND_TYPE_REACTIVATE = 1;
    public static final String IR_COMMAND_STRING_REACTIVATE = "ir_reactivate";
    public static final int IR_COMMAND_TYPE_DEACTIVATE = 2;
    public static final String IR_COMMAND_STRING_DEACTIVATE = "ir_deactivate";

    /**
     * Pre-check result words.
     */
    public static final String RESTORE_VALIDATION_RESULT_PASS = "pass";
    public static final String RESTORE_VALIDATION_RESULT_FAIL = "fail";
    /**
     * Check IDs are strings, so they compare with equals and sort as text, where "1001" comes
     * before "5"; 5, 6 and 9 sit apart from the 1001 to 1004 group.
     */
    public static final String RESTORE_VALIDATION_ID_VM_OVERWRITE_EXISTS =
                                                                    "5";
    public static final String RESTORE_VALIDATION_ID_DATASTORE_CONFIG_FILE =
                                                                    "6";
    public static final String RESTORE_VALIDATION_ID_NBU_TEST_COMPLETE =
                                                                    "9";

    public static final String RESTORE_VALIDATION_ID_NFS_INFO =
                                                                    "1001";
    public static final String RESTORE_VALIDATION_ID_IR_BACKUPID =
                                                                    "1002";
    public static final String RESTORE_VALIDATION_ID_PREREC_FAILED =
                                                                    "1003";
    public static final String RESTORE_VALIDATION_ID_IR_ALLOWED_NEW_JOBS =
                                                                    "1004";
    
    /**
     * Most check IDs above have a message here; the NBU_TEST_COMPLETE ID has none, and
     * IR_ALLOWED_NEW_JOBS has a pass and a fail text.
     */
    public static final String RESTORE_VALIDATION_MSG_NFS_INFO =
            "New NFS Volume allowed on ESX host";
    /**
     * Split literals are joined at compile time, and the trailing space in each piece is what
     * separates the words.
     */
    public static final String RESTORE_VALIDATION_EXCEPTION_NFS_INFO =
            "Error while checking available NFS Mounts in pre-recovery " +
            "check for instant recovery.";
    
    public static final String RESTORE_VALIDATION_MSG_IR_ALLOWED_NEW_JOBS_PASS =
            "Allowed to start instant recovery because " +
            "preferred limit per master will not exceed";
    public static final String RESTORE_VALIDATION_MSG_IR_ALLOWED_NEW_JOBS_FAIL =
            "Instant Recovery will fail for all virtual machines " +
            "because active Instant Recovery limit for master server is exceeded.";
    
    public static final String RESTORE_VALIDATION_MSG_IR_BACKUPID =
                    "Backup image available for Instant Recovery";
    public static final String RESTORE_VALIDATION_MSG_PREREC_FAILED =
            "Failed to fetch pre-recovery check information";
    public static final String RESTORE_VALIDATION_MSG_IR_DATASTORE =
                                "Datastore connectivity and space " + 
                                "availability for configuration file";
    public static final String RESTORE_VALIDATION_MSG_IR_VM_OVERWRITE_EXISTS =
                                "Validation of unique VM display name and VMDK file name";
    
    /**
     * Short location phrases.
     */
    public static final String INFO_STRING_ON_MASTER = "On Master";
    public static final String INFO_STRING_FROM_MASTER = "From Master";
}
