package com.lanretro.nbu.NBUMonitorService;

import com.lanretro.nbu.NBUMonitorService.model.AboutInfo;
import com.lanretro.nbu.NBUMonitorService.model.VMDiskExclusionEntry;
import com.lanretro.nbu.NBUMonitorService.model.VMDiskExclusionResult;
import com.lanretro.nbu.NBUMonitorService.model.VMDiskSet;
import com.lanretro.nbu.NBUMonitorService.model.VMInfo;
import com.lanretro.nbu.NBUMonitorService.model.VMOverwriteSummary;
import com.lanretro.nbu.NBUMonitorService.model.vSphereManagedEntity;
import com.lanretro.nbu.netbackup4j.model.ActiveIRListInfo;
import com.lanretro.nbu.netbackup4j.model.ClientInfo;
import com.lanretro.nbu.netbackup4j.model.ExcludedMasterDetails;
import com.lanretro.nbu.netbackup4j.model.IrSummary;
import com.lanretro.nbu.netbackup4j.model.NBGlobalPref;
import com.lanretro.nbu.netbackup4j.model.NBIRCommandData;
import com.lanretro.nbu.netbackup4j.model.NBIRDestPref;
import com.lanretro.nbu.netbackup4j.model.NBIRImageHeader;
import com.lanretro.nbu.netbackup4j.model.NBIRImageInfo;
import com.lanretro.nbu.netbackup4j.model.NBIRInitSummary;
import com.lanretro.nbu.netbackup4j.model.NBImageHeader;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckInstantRestoreValidation;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckRestoreValidationList;
import com.lanretro.nbu.netbackup4j.model.NBPrefAttr;
import com.lanretro.nbu.netbackup4j.model.NBVCenterMasterMap;
import com.lanretro.nbu.netbackup4j.model.NBVmwareProxy;
import com.lanretro.nbu.netbackup4j.model.Summary;
import com.vmware.vise.data.query.ResultSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The interface between NBUPlugin and the Service.
 */
public interface NBUMonitorService {

	/**
	 * Used to get data.
	 * 
	 * @param request a data request
	 * @return a resultset with data in the specified format
	 */
	ResultSet getData(Object request);
	
	// Logging APIS
	/**
	 * Logs an error message in to the log file.
	 * @param errMessage
	 */
	void logError(String errMessage);
	
	/**
	 * Logs a warning message in to the log file.
	 * @param warnMessage
	 */
	void logWarning(String warnMessage);
	
	/**
	 * Logs an info message in to the log file
	 * @param infoMessage
	 */
	void logInfo(String infoMessage);
	
	/**
	 * Logs a debug message in to the log file.
	 * @param debugMessage
	 */
	void logDebug(String debugMessage);


	 /** 
	  * To include VM for NBU protection.
	  * @param vMRequest
	  * @return
	  */
   	String onIncludeVMs(Object vMRequest);
	
	/**
	 *To exclude VM from NBU.
	 * @param vMRequest
	 * @return
	 */
	String onExcludeVMs(Object vMRequest);
	
	/**
	 * To exclude and include disk on a virtual machine.
	 * @param vcenter
	 * @param vmDiskExclusionArray
	 * @return
	 */
	ArrayList<VMDiskExclusionResult> setVirtualDiskExclusions(String vcenter, ArrayList<VMDiskExclusionEntry> vmDiskExclusionArray);
	
	/**
	 * To get virtual disk details.
	 * @param moref
	 * @param vCenterServer
	 * @param customAttribute
	 * @return
	 */
	VMDiskSet getVirtualDiskDetails(String moref, String vCenterServer, String customAttribute);

     /**
     * Fetches VMs based on vCenter servers
     * @param vcenter
     * @param searchString
     * @return array list of vmInfo all VMs with details
     */
   	ArrayList<VMInfo> fetchvCenterServerVms( String vcenter, String searchString);
   	
   	/**
   	 * To fetch client name.
   	 * @param vmMorefValue
   	 * @param vCenter
   	 * @return
   	 * @throws Exception
   	 */
   	String getNetbackupClientName(String vmMorefValue, String vCenter)
			throws Exception;
	
   	/**
	 * Retrieves the master server name for the VM
	 * @param vmRequest
	 * @return name of master server
	 * @throws Exception
	 */
	ArrayList<String> getVMnMasterServerName(Object vmRequest)
			throws Exception;
	
	/**
	 * Retrieves the client info for the client name
	 * @param vCenterServer
	 * @param masterServer
	 * @param clientSearchStr
	 * @return clientInfo
	 * @throws Exception
	 */
	ArrayList<ClientInfo> getClientInfo(String vCenterServer, String masterServer, String clientSearchStr)
			throws Exception;
	
	/**
	 * get all Details
	 * 
	 * @return
	 */
	AboutInfo getAboutInfo() throws IOException;

	
	/**
	 * Returns backup details for the vm
	 * 
	 * @param clientBackupReference
	 * @param masterServer
	 * @return
	 * @throws Exception
	 */
	ArrayList<Object> getBackupDetails(String clientBackupReference, String masterServer)
			throws Exception;
	
	
	/**
	 * Takes one instant-recovery image header, such as those returned by getMultiIRBackupHeader or
	 * getManualSearchIRImageList, and returns that image's info.
	 */
	NBIRImageInfo getIRBackupDetails(NBIRImageHeader nbirImage)
			throws Exception;

	/**
	 * Queries several clients on one master server in a single call. The same pair of Dates bounds
	 * the backup time window for every client in the list.
	 */
	ArrayList<NBIRImageHeader> getMultiIRBackupHeader(ArrayList<String> clientNameArray,
			String masterServerName, Date backupStartTime, Date backupEndTime)
			throws Exception;
	
	/**
	 * Returns regular image headers for one client. getManualSearchIRImageList takes the same
	 * arguments but returns instant-recovery headers instead.
	 */
	ArrayList<NBImageHeader> getManualSearchImageList(String client,
			String masterserver, Date startDate, Date endDate) throws Exception;
	
	ArrayList<NBIRImageHeader> getManualSearchIRImageList(String client, String masterserver, Date startDate, Date endDate) throws Exception;
	
	/**
	 * Returns backup details for the vm
	 * 
	 * @param masterServerName
	 * @param backupID
	 * @return
	 * @throws Exception
	 */
	ArrayList<Object> getImageInfoFromBackupTime(String masterServerName, String backupID)
			throws Exception;
	
	/**
	 * Return the vCenterServer List 
	 * 
	 * @return vCenterServerList
	 */
	ArrayList<String> getvCenterServers ();
	
	
	/**
	 * Return the masterserver List
	 * 
	 * @return masterServerList
	 */
	ArrayList<String> getMasterServers ();
	
	/**
	 * Looks up the mapping for the masters of the given version. Unlike getvCenterServers, it declares a
	 * checked Exception that callers must handle.
	 */
	NBVCenterMasterMap getVCenterMasterMapping (String version ) throws Exception;
	/**
	 * return the registed vc  for cutom agent
	 * @param masterServer 
	 * @return
	 * @throws Exception 
	 */
	ArrayList<String> getRegisteredVcenterServers(String masterServer) throws Exception;
	
	/**
	 * This method will get the proxy servers from NBU using API like getvCenterServers();
	 * @param masterServer
	 * @return : ArrayList<NBVmwareProxy>
	 * @throws Exception 
	 */
	ArrayList<NBVmwareProxy> getProxyServers(String masterServer) throws Exception;
	
	/**
	 * This method will add the vc to given master server.
	 * @param masterServer
	 * @param portNum
	 * @param zipFile
	 * @param fileContents
	 * @return: true : If vc gets added successfully to master server, otherwise false
	 * @throws Exception 
	 */
	boolean addMasterServer(String masterServer, int portNum, String zipFile, byte [] fileContents) throws Exception;
	
	/**
	 * This method will remove the vc from given master server.
	 * @param masterServer:
	 * @return: true : If vc gets removed successfully from master server, otherwise false
	 * @throws Exception 
	 */
	boolean removeMasterServer(String masterServer) throws Exception;
	
	/**
	 * This method will validate MasterServer Name.
	 * @param masterServer
	 * @return
	 * @throws Exception
	 */
	boolean validateMasterServer(String masterServer) throws Exception;
	
	/**
	 * Preferences are read back as one String but set through a single int. maxEventHistory is
	 * therefore the only value this interface can change.
	 */
	String getPreferences(); 	
	
    void setPreferences(int maxEventHistory) throws Exception;

	/**
	 * Takes the vCenter server name to check, whereas hasAddRemoveServersPrivileges takes no user
	 * argument at all.
	 */
	boolean hasRecoveryPrivileges(String vCenterServerName);
	
	boolean hasAddRemoveServersPrivileges();

	/**
	 * A plain restore returns an int, while the instant variant below returns an NBIRInitSummary.
	 * The two also take different summary types, Summary and IrSummary.
	 */
	int startRestoreOperation(Summary summary) throws Exception;

	 NBIRInitSummary startInstantRestoreOperation(IrSummary summary) throws Exception;
	
    /**
     * Checks one VM and returns a VMOverwriteSummary. isVirtualMachineExistIR checks a whole list
     * of names for instant recovery.
     */
    VMOverwriteSummary isVMPresent(String vCenterServerName, int version,  String folderPath, String resourcePoolPath, String vmDisplayName) throws Exception;
	
    String isInstanceUUIDConflicting(String vcenterContext, String instanceUuid, String vmDisplayName) throws Exception;
	
    /**
     * Returns a W3C DOM Document. getEsxHostList, getDatastoreList, getFolderList and
     * getResourcePoolList return typed vSphereManagedEntity lists instead.
     */
    org.w3c.dom.Document getChildEntitiesforvCenter(String vCenterName) throws Exception;
	
	ArrayList<vSphereManagedEntity> getEsxHostList(String vCenterName ) throws Exception;

	org.w3c.dom.Document getDatastores(String vCenter, String datacenter, String esxHost, boolean restoreToCluster) throws Exception;
	ArrayList<vSphereManagedEntity> getDatastoreList(String vCenterName, String datacenterName, String esxHost, boolean restoreToCluster) throws Exception;
	
	org.w3c.dom.Document getFolders(String vCenterName, String datacenterName) throws Exception;

	ArrayList<vSphereManagedEntity> getFolderList(String vCenterName, String datacenterName) throws Exception;

	org.w3c.dom.Document getResourcePools(String vCenterName, String esxHost, boolean restoreToCluster) throws Exception;
	ArrayList<vSphereManagedEntity> getResourcePoolList(String vCenterName, String esxHost, boolean restoreToCluster) throws Exception;
	
	ArrayList<vSphereManagedEntity> getNetworks (String vcenterContext, String esxHost, boolean restoreToCluster) throws Exception;
	
	/**
	 * Builds a path from datacenter and container names. findObjectByFullInventoryPath turns such
	 * a path back into an entity.
	 */
	String getFullInventoryPath(String vCenterName, String objectType, String objectMoref) throws Exception;
	vSphereManagedEntity findObjectByFullInventoryPath(String vcenterContext, String fullInventoryPath)  throws Exception;
	/**
	 * Both the host lookup and getESXHostVersion need the datacenter as well as the host name.
	 */
	vSphereManagedEntity findESXHostByName(String vcenterContext, String dc, String esxName) throws Exception;
	String getESXHostVersion(String vcenterContext, String dc, String esxName) throws Exception;	
	/**
	 * public is implicit on interface methods, so these three have the same access as the rest.
	 * The set methods return the same NBPrefAttr list type as the get method, so callers can
	 * handle the results alike.
	 */
	public ArrayList<NBPrefAttr> getAndValidateGlobalPrefs() throws Exception;
	public ArrayList<NBPrefAttr> setAndValidateGlobalPrefs(NBGlobalPref nbGlobalPref) throws Exception;
	public ArrayList<NBPrefAttr> setAndValidateIRDestPrefs(NBIRDestPref nbirDestPref) throws Exception;
	/**
	 * Checks a batch of VM names against one vCenter, VM folder and resource pool.
	 */
	ArrayList<VMOverwriteSummary> isVirtualMachineExistIR(ArrayList<String> vmNames,
			String vcenterName, String vmFolderPath, String resourcePoolPath, int version) throws Exception;

	/**
	 * This method will perform pre recovery validation. Pre recovery validation will validate following points:
	 * 1. Access to Recovery host using given credentials
	 * 2. Port availibility on Recovery host.
	 * 3. Destination ESX Host availibility.
	 * 4. Destination Datastore availibility.
	 * 5. Transport mode availibility.
	 * 6. Data size in the given datastore.
	 * 
	 * This method will be called once user clicks on Recover or Restore button.
	 * @param summary
	 * @return  nbPrerecoveryCheckRestoreValidationList
	 */
	public NBPreRecoveryCheckRestoreValidationList preRecoveryCheck(Summary summary) throws Exception;
	
	/**
	 * This method will perform pre instant recovery validation. Pre recovery validation will validate following points:
	 * 1. Access to Recovery host using given credentials
	 * 2. Port availibility on Recovery host.
	 * 3. Destination ESX Host availibility.
	 * 4. Destination Datastore availibility.
	 * 5. Transport mode availibility.
	 * 6. Check for Netbackup plugin on ESX host.
	 * 7. Check for instant access proxy.
	 * 
	 * @param summary
	 * @return NBPreRecoveryCheckInstantRestoreValidation
	 * @throws Exception
	 */
	NBPreRecoveryCheckInstantRestoreValidation preInstantRecoveryCheck(IrSummary summary) throws Exception;
	
	/**
	 * This method will return the rootfolde context for given vcenter name.
	 * @param vCenterName
	 * @return
	 * @throws Exception
	 */
	public Object getRootFolderContextReference(String vCenterName) throws Exception;
	
	/**
	 * This method will provide active instant recovery count for given master server name.
	 * @param nbuMasterServerName
	 * @return
	 * @throws Exception
	 */
	int getActiveIRCount(String nbuMasterServerName) throws Exception;
	
	/**
	 * This method will perform instant recovery operation. 
	 * This method will return instant recovery jobids in the same order as passed in NBIRCommandData.
	 * @param nbirCommandDataList
	 * @param irCommandType
	 * @return
	 * @throws Exception
	 */
	ArrayList<Integer> instantRecoveryCommand(ArrayList<NBIRCommandData> nbirCommandDataList, int irCommandType) throws Exception;
	
	/**
	 * This method will provide active instant recovery items for list of master servers.
	 * @param excludeMasters
	 * @return
	 * @throws Exception
	 */
	ActiveIRListInfo getActiveIRList(ArrayList<ExcludedMasterDetails> excludeMasters) throws Exception;
	
	/**
	 * The version is returned as an int rather than a String, so callers can compare it
	 * numerically.
	 */
	int getMasterServerVersion(String masterServer) throws Exception;
	}
