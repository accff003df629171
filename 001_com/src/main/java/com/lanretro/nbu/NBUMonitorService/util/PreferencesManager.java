/*
 * Keeps the plug-in settings in a static Properties map that is mirrored to a settings.properties
 * file in a data folder chosen by OS and user, and hands them out as NBPrefAttr records. Static
 * getters load the file once through initializeSettings, while the master-server list and the
 * secure-connect value are cached beside the map and rebuilt from it after each load and save.
 * Writes go through savePreferences, which stores the whole map, so callers first edit _properties
 * (directly, or by turning the caches back into properties) and then save. Instance methods
 * validate a preference set one field at a time, and any failure clears a shared validationFlag;
 * the save methods write only when every field passed. Master servers are added, removed and
 * checked by pairing catalog changes here with calls into NetBackupManager.
 */
package com.lanretro.nbu.NBUMonitorService.util;

import com.lanretro.nbu.NBUMonitorService.common.Constants;
import com.lanretro.nbu.NBUMonitorService.common.Logger;
import com.lanretro.nbu.netbackup4j.model.NBGlobalPref;
import com.lanretro.nbu.netbackup4j.model.NBIRDestPref;
import com.lanretro.nbu.netbackup4j.model.NBMasterServer;
import com.lanretro.nbu.netbackup4j.model.NBPrefAttr;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Every field except validationFlag is static and shared by all instances. Static synchronized
 * methods lock the class, and synchronized instance methods lock the object, so the two kinds use
 * different monitors.
 */
public class PreferencesManager 
{
	public static final String MAXEVENTSHISTORY = "MaxEventHistory";
	public static final String MAXVMSPERRECOVERY = "MaxVMsPerRecovery";

	public static final String MASTERSERVERS = "MasterServers";
	public static final String VCNAME = "vCenter";
	public static final String ESX = "ESX";
	public static final String ESX_CLUSTER = "esxParentCluster";
	public static final String DATASTORE= "Datastore";
	public static final String RESOURCE = "Resource";
	public static final String VMFOLDER = "VMFolder";
	public static final String HOSTFOLDER = "HostFolder";
	public static final String VIRTUALIZATION_HOSTS_SECURE_CONNECT_ENABLED = "VIRTUALIZATION_HOSTS_SECURE_CONNECT_ENABLED";

	/**
	 * Acceptable values for VIRTUALIZATION_HOSTS_SECURE_CONNECT_ENABLED
	 */
	public enum SECURE_CONNECT_VALUES {
		YES,
		NO
	}

	/**
	 * Holds the result of the last validation pass on this instance. Each validateAndSave or
	 * validateAndGet method sets it true first, and any validator that reports attrErrorCode 1
	 * sets it false. The save methods write only while it is still true.
	 */
	private boolean validationFlag = true;
	
	/**
	 * Static fields initialize in textual order, so this must stay above SETTINGS_FILE_PATH and
	 * _persistentSettings, which are built from it. getDataFolder runs exactly once, at class
	 * load.
	 */
	private static final String SETTINGS_DIR_PATH = getDataFolder();
	private static final String SETTINGS_PROPERTIES = "settings.properties";
	private static final String SETTINGS_FILE_PATH = SETTINGS_DIR_PATH + "/" + SETTINGS_PROPERTIES;

	/**
	 * The in-memory copy of every setting, and the only source savePreferences writes. The whole
	 * map is stored on each save, so any key missing here when a save runs is dropped from the
	 * file.
	 */
	private static Properties  _properties = new Properties();
	private static File _persistentSettings = new File(SETTINGS_FILE_PATH);

	/**
	 * Set only after a successful load. While it is false, every getter retries
	 * initializeSettings, and validateAndGetGlobalPrefs resets it to force a reload from disk.
	 */
	private static boolean _initialized = false;

	/**
	 * Trimmed, uppercased cache of the secure-connect property, filled only from loaded or saved
	 * properties. Nothing here sets it back to null, so it outlives _properties.clear().
	 */
	private static String _secureConnectValue = null;

	/**
	 * Holds one NBMasterServer per name:port token of the MasterServers property. Each entry
	 * carries the authentication token that was fetched when the list was built.
	 */
	private static ArrayList<NBMasterServer> _masterServerList = new ArrayList<NBMasterServer>();
	public static final int PREF_SAVE_SUCCESS = 0;
	public static final int PREF_SAVE_FAILURE = 1;

	/**
	 * Returns the folder computed at class load and does not create it.
	 */
	public static String getDataFolderName() {
		return SETTINGS_DIR_PATH;
	}

	/**
	 * Runs only when the folder already exists. FileOutputStream truncates the file, or creates it
	 * if it is missing, and the single zero byte written in finally is its whole content until the
	 * next savePreferences overwrites it. If the open fails, the error is logged and rethrown, and
	 * writer stays null so finally writes nothing.
	 */
	private static synchronized void clearPreferences() throws Exception 
	{
		File dir = new File (SETTINGS_DIR_PATH);
		FileOutputStream  writer = null;
		if (dir.exists())
		{
			try {
				writer = new FileOutputStream( SETTINGS_FILE_PATH );
			} catch (Exception e) {
				String errorMsg = "Could not open file " + SETTINGS_FILE_PATH + " due to " + e.getMessage();
				Logger.error(errorMsg, e);
				throw e;
			} finally {
				if (writer != null) {
					writer.write(0);
					writer.close();	
				}				
			}
		} 
	}

	/**
	 * Makes sure the folder and file exist, writes all of _properties under a header comment, then
	 * rebuilds _masterServerList and _secureConnectValue from what was just written so the caches
	 * match the file. Any failure, including one from those rebuild steps, is logged and rethrown
	 * as a save error; a failed close is only logged.
	 */
	private static synchronized void savePreferences() throws Exception {
        // The folder and file are created only when the file is missing. Both mkdirs returning
        // false and a SecurityException become an Exception that names the folder.
        if (!_persistentSettings.exists()) {
            File dir = new File(SETTINGS_DIR_PATH);
            if (!dir.exists()) {
            	try {
            		if (!dir.mkdirs()) {
            			String errorMsg = "Could not create directory " + SETTINGS_DIR_PATH 
            					+ ", check the write permission of the Virgo process.";
            			Logger.error(errorMsg);
            			throw new Exception(errorMsg);
            		}
            	}
            	catch (SecurityException e) {
            		String errorMsg = "Could not create directory " + SETTINGS_DIR_PATH + " due to " + e.getMessage();
            		Logger.error(errorMsg, e);
            		throw new Exception(errorMsg, e);
            	}
            }
            
            try {
            	_persistentSettings.createNewFile();
            } catch (IOException e) {
            	String errorMsg = "Could not create file " + SETTINGS_FILE_PATH;
        		Logger.error(errorMsg, e);
        		throw new Exception(errorMsg, e);
            }
        }

        OutputStream out = null;
        try {
            // FileOutputStream truncates the file, so after store the file holds exactly the
            // current map and nothing older.
            out = new FileOutputStream(_persistentSettings);
            _properties.store(out, "Settings for the NetBackup plug-in for VMware vSphere Web Client. Please do not "
                    + "modify this file.");    
            // Runs after store inside the same try. An error while fetching a token or parsing a
            // port is therefore reported as a failed save, even though the file has already been
            // written.
            updateMasterServerList();
			updateSecureConnectValue();
		} catch (Exception e) {
			String errorMsg = "Error while saving settings in " + SETTINGS_FILE_PATH;
			Logger.error(errorMsg, e);
			throw new Exception(errorMsg, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.error(e);
				}
			}
		}
    }

    /**
     * Parses MasterServers, a whitespace-separated list of name:port tokens, into new
     * NBMasterServer objects. For example "hostA:1556 hostB:443" gives two entries, hostA on port
     * 1556 and hostB on 443, each with the value NetBackupManager.getAuthenticationToken returns
     * for its name. A missing or empty property leaves the list empty. The list is cleared first,
     * so a token with no colon (ArrayIndexOutOfBoundsException) or a non-numeric port
     * (NumberFormatException) stops the rebuild with only the earlier entries present.
     */
    private static synchronized void updateMasterServerList() throws Exception 
    {
    	_masterServerList.clear();
    		
    	String serversInfo = _properties.getProperty(MASTERSERVERS);
    	if (serversInfo != null && serversInfo.length() > 0) 
    	{
    		StringTokenizer  st = new StringTokenizer(serversInfo);
    		while (st.hasMoreTokens())
    		{
    			String[] serverInfo = st.nextToken().split(":");
    			String authenticationToken = NetBackupManager.getAuthenticationToken(serverInfo[0]);
    			_masterServerList.add(new NBMasterServer(serverInfo[0], Integer.parseInt(serverInfo[1]), authenticationToken));
    		}
    	}
    }

    /**
     * Does the inverse of updateMasterServerList: it joins the cached entries as name:port
     * separated by single spaces, e.g. hostA:1556 hostB:443. An empty list stores an empty string
     * rather than removing the key. Only _properties changes; nothing reaches disk until
     * savePreferences.
     */
    private static synchronized void updatePropertyFromMasterServerList() throws Exception 
    {
    	StringBuffer  masterServerBuffer = new StringBuffer();
    	for (NBMasterServer nbMaster : _masterServerList)
    	{
    		if (masterServerBuffer.length() != 0)
    			masterServerBuffer.append(" ");
    		
    		masterServerBuffer.append(nbMaster.getName() + ":" + nbMaster.getPort());
    	}
    	
		_properties.setProperty(PreferencesManager.MASTERSERVERS, masterServerBuffer.toString());
    }
    
    /**
     * Finds the cached entry for a name. It tries a case-insensitive match first and, failing
     * that, resolves the given name through NetBackupManager.getFQDN and compares again.
     * Resolution is repeated for each entry that does not match by name, and an
     * UnknownHostException is logged before the loop moves on. Returns the first match, or null
     * when nothing matches or the list is empty. It does not call initializeSettings, so it sees
     * only what is already loaded.
     */
    public static synchronized NBMasterServer getMasterServerInfo(String masterServer)
    {
    	NBMasterServer nbReturnMaster = null;
    	for (NBMasterServer nbMaster : _masterServerList)
    	{ 
    		try
    		{
    			if (0 == masterServer.compareToIgnoreCase(nbMaster.getName())) {
    				nbReturnMaster = nbMaster;
    				break;
    			} else {
    				String fqdn = NetBackupManager.getFQDN(masterServer);
    				if (0 == fqdn.compareToIgnoreCase(nbMaster.getName())) {
    					nbReturnMaster = nbMaster;
    					break;
    				}
    			}
    		}catch(UnknownHostException e)
    		{
    			Logger.error(  "Master Server : "+masterServer+" "+e.getMessage());
    			e.printStackTrace();
    		}
    	}
    	
    	return nbReturnMaster;
    }
    
	/**
	 * Loads the settings file into _properties once, then fills the master-server and
	 * secure-connect caches from it. If the folder cannot be created or the file is missing, it
	 * returns early with _initialized still false, so the next getter tries again. A load or cache
	 * failure is logged rather than thrown and also leaves the flag false. Properties.load adds
	 * keys to the existing map instead of replacing it, so keys re-seeded by
	 * validateAndGetGlobalPrefs survive unless the file holds the same key.
	 */
	private static synchronized void initializeSettings() {
		if (_initialized) {
			return;
		}

		File settingsDir = new File(SETTINGS_DIR_PATH);
		if (!settingsDir.isDirectory()) {
			try {
				if (!settingsDir.mkdirs()) {
					String errorMsg = "Could not create directory " + SETTINGS_DIR_PATH
							+ ", check the write permission of the Virgo process.";
					Logger.error(errorMsg);
					return;
				}
			} catch (SecurityException e) {
				String errorMsg = "Could not create directory " + SETTINGS_DIR_PATH + " due to " + e.getMessage();
				Logger.error(errorMsg, e);
				return;
			}
		}

		InputStream in = null;
		try {
			in = new FileInputStream(_persistentSettings);
		} catch (FileNotFoundException e) {
			// No settings file yet.
			return;
		}

		try 
		{
			_properties.load(in);
			updateMasterServerList();
			updateSecureConnectValue();
			// Reached only if the load and both cache rebuilds succeed.
			_initialized = true;
        } catch (Exception e) 
        {
        	Logger.error(e);
    	} finally 
    	{
			if (in != null) 
			{
				try 
				{
					in.close();
				} catch (IOException e) {
					Logger.error(e);
				}
			}
		}
	}

	/**
	 * Chooses the settings folder from the OS name and the JVM user name. On Windows the base is
	 * the PROGRAMDATA environment variable, then TEMP, then C:\temp, with one of two subpaths
	 * added depending on whether user.name, trimmed and compared ignoring case, equals a fixed
	 * service user name. On other systems the same test picks one of two fixed /storage paths.
	 * This runs during class initialization, so the user name is logged once, when the class
	 * loads.
	 */
	private static String getDataFolder() 
	{
		String user = System.getProperties().getProperty("user.name");
		Logger.info("User: " + user);
		
		if (System.getProperties().getProperty("os.name").toLowerCase().contains("windows")) 
		{
			String folderName;
			
			folderName = System.getenv("PROGRAMDATA");
			if (folderName == null) {
				folderName = System.getenv("TEMP");
				if (folderName == null) {
					folderName = "C:\\temp";
				}
			}
			if( user.trim().equalsIgnoreCase("vsphere-ui" )) {
				return folderName + "\\VMware\\vSphere-ui\\netbackup";
			} else {
				return folderName + "\\VMware\\vSphere Web Client\\netbackup";
			}
		}
		else
		{
			if( user.trim().equalsIgnoreCase("vsphere-ui" )) {
				return "/storage/vsphere-ui/netbackup";
			} else {
				return "/storage/vsphere-client/netbackup";
			}

		}
	}

	/**
	 * Reads MaxEventHistory as a number of days. A missing, empty or zero value gives 365:
	 * MaxEventHistory=30 returns 30, while MaxEventHistory=0 returns 365. Any other number,
	 * negative included, is returned unchanged. Non-numeric text makes Integer.parseInt throw
	 * NumberFormatException to the caller.
	 */
	public static synchronized int getMaxEventHistoryInDays() {
		initializeSettings();
		String maxEventsString = _properties.getProperty(MAXEVENTSHISTORY);
		if (maxEventsString != null && maxEventsString.length() > 0) 
		{
			int maxEventsInt = Integer.parseInt(maxEventsString);
			if (maxEventsInt != 0) 
			{
				return maxEventsInt;
			}
		}

		return 365;
	}

    /**
     * Wraps getMaxEventHistoryInDays in a numeric NBPrefAttr with zero bounds and no error. The
     * value is always the effective number and never empty.
     */
    public static synchronized NBPrefAttr getMaxEventHistory() 
    {
    	initializeSettings();
    	NBPrefAttr prefAttr = new NBPrefAttr();
    	prefAttr.attrKey = MAXEVENTSHISTORY;
    	prefAttr.attrMaxVal = 0;
    	prefAttr.attrMinVal = 0;
    	prefAttr.attrValType = 0;// It is a numberic value 
    	prefAttr.attrErrorCode = 0;// No Error
    	prefAttr.attrVal = Integer.toString(PreferencesManager.getMaxEventHistoryInDays());
    	return prefAttr;
    }

    /**
     * Works like getMaxEventHistory, but for MaxVMsPerRecovery, with
     * Constants.DEFAULT_VMS_PER_RECOVERY as the default for a missing, empty or zero value. A
     * non-zero value is returned as the stored text rather than the reparsed number, so 05 stays
     * 05. Non-numeric text throws NumberFormatException.
     */
    public static synchronized NBPrefAttr getMaxVMsForRecovery() 
    {
    	initializeSettings();
    	NBPrefAttr prefAttr = new NBPrefAttr();
    	prefAttr.attrKey = MAXVMSPERRECOVERY;
    	prefAttr.attrMaxVal = 0;
    	prefAttr.attrMinVal = 0;
    	prefAttr.attrValType = 0;// It is a numberic 
    	prefAttr.attrErrorCode = 0;// No Error
    	prefAttr.attrVal = "";
    	
    	final int defaultMaxVMsPerRecovery = Constants.DEFAULT_VMS_PER_RECOVERY;

		String maxEventsString = _properties.getProperty(MAXVMSPERRECOVERY);
    	if (maxEventsString != null && maxEventsString.length() > 0) {
    		int maxEventsInt = Integer.parseInt(maxEventsString);
    		if (maxEventsInt != 0) {
    			prefAttr.attrVal = maxEventsString;
            	return prefAttr;
    		}
    	}

        prefAttr.attrVal = Integer.toString(defaultMaxVMsPerRecovery);
    	return prefAttr;
    }

    /**
     * This is the only instance getter; the others are static. Like each string getter below, it
     * sets attrVal to the stored text, or to an empty string (never null) when the key is missing
     * or empty, with attrValType 1 and no error.
     */
    public synchronized NBPrefAttr getVCName() 
    {
    	initializeSettings();
    	NBPrefAttr prefAttr = new NBPrefAttr();
    	prefAttr.attrKey = VCNAME;
    	prefAttr.attrMaxVal = 0;
    	prefAttr.attrMinVal = 0;
    	prefAttr.attrValType = 1;// It is a byte value 
    	prefAttr.attrErrorCode = 0;// No Error
    	prefAttr.attrVal = "";
    	String vcName = _properties.getProperty(VCNAME);
		if (vcName != null && vcName.length() > 0) 
		{
			prefAttr.attrVal = vcName;
        	return prefAttr;
		} 

    	return prefAttr;
    }

    /**
     * Returns the ESX text without parsing it. The datacenter/host form is checked only in
     * validateESX.
     */
    public static synchronized NBPrefAttr getESX() 
    {
    	initializeSettings();
    	NBPrefAttr prefAttr = new NBPrefAttr();
    	prefAttr.attrKey = ESX;
    	prefAttr.attrMaxVal = 0;
    	prefAttr.attrMinVal = 0;
    	prefAttr.attrValType = 1;// It is a byte value 
    	prefAttr.attrErrorCode = 0;// No Error
    	prefAttr.attrVal = "";
    	
		String esx = _properties.getProperty(ESX);
		if (esx != null && esx.length() > 0) 
		{
			prefAttr.attrVal = esx;
        	return prefAttr;
		} 

    	return prefAttr;
    }
    
    /**
     * Follows the same pattern for esxParentCluster: the stored text, or an empty string.
     */
    public static synchronized NBPrefAttr getESXCluster() 
    {
    	initializeSettings();
    	NBPrefAttr prefAttr = new NBPrefAttr();
    	prefAttr.attrKey = ESX_CLUSTER;
    	prefAttr.attrMaxVal = 0;
    	prefAttr.attrMinVal = 0;
    	prefAttr.attrValType = 1;// It is a byte value 
    	prefAttr.attrErrorCode = 0;// No Error
    	prefAttr.attrVal = "";
    	
		String esxCluster = _properties.getProperty(ESX_CLUSTER);
		if (esxCluster != null && esxCluster.length() > 0) 
		{
			prefAttr.attrVal = esxCluster;
        	return prefAttr;
		} 

    	return prefAttr;
    }
    
	/**
	 * Follows the same pattern for Datastore. It does not check that an ESX value is also stored.
	 */
	public static synchronized NBPrefAttr getDatastore() 
	{
    	initializeSettings();
    	NBPrefAttr prefAttr = new NBPrefAttr();
    	prefAttr.attrKey = DATASTORE;
    	prefAttr.attrMaxVal = 0;
    	prefAttr.attrMinVal = 0;
    	prefAttr.attrValType = 1;// It is a byte value 
    	prefAttr.attrErrorCode = 0;// No Error
    	prefAttr.attrVal = "";
    	
		String datastore = _properties.getProperty(DATASTORE);
		if (datastore != null && datastore.length() > 0) 
		{
			prefAttr.attrVal = datastore;
        	return prefAttr;
		} 

    	return prefAttr;
	}

    /**
     * Follows the same pattern for Resource.
     */
    public static synchronized NBPrefAttr getResource() 
    {
    	initializeSettings();
    	NBPrefAttr prefAttr = new NBPrefAttr();
    	prefAttr.attrKey = RESOURCE;
    	prefAttr.attrMaxVal = 0;
    	prefAttr.attrMinVal = 0;
    	prefAttr.attrValType = 1;// It is a byte value 
    	prefAttr.attrErrorCode = 0;// No Error
    	prefAttr.attrVal = "";
    	
		String resource = _properties.getProperty(RESOURCE);
		if (resource != null && resource.length() > 0) 
		{
			prefAttr.attrVal = resource;
        	return prefAttr;
		} 

    	return prefAttr;
    }

    /**
     * Follows the same pattern for VMFolder.
     */
    public static synchronized NBPrefAttr getVMFolder() 
    {
    	initializeSettings();
    	NBPrefAttr prefAttr = new NBPrefAttr();
    	prefAttr.attrKey = VMFOLDER;
    	prefAttr.attrMaxVal = 0;
    	prefAttr.attrMinVal = 0;
    	prefAttr.attrValType = 1;// It is a byte value 
    	prefAttr.attrErrorCode = 0;// No Error
    	prefAttr.attrVal = "";
    	String vmFolder = _properties.getProperty(VMFOLDER);
		if (vmFolder != null && vmFolder.length() > 0) 
		{
			prefAttr.attrVal = vmFolder;
        	return prefAttr;
		} 

    	return prefAttr;
    }
    
    /**
     * Follows the same pattern for HostFolder, which only the destination save flow writes.
     */
    public static synchronized NBPrefAttr getHostFolder() 
    {
    	initializeSettings();
    	NBPrefAttr prefAttr = new NBPrefAttr();
    	prefAttr.attrKey = HOSTFOLDER;
    	prefAttr.attrMaxVal = 0;
    	prefAttr.attrMinVal = 0;
    	prefAttr.attrValType = 1;// It is a byte value 
    	prefAttr.attrErrorCode = 0;// No Error
    	prefAttr.attrVal = "";
    	String hostFolder = _properties.getProperty(HOSTFOLDER);
		if (hostFolder != null && hostFolder.length() > 0) 
		{
			prefAttr.attrVal = hostFolder;
        	return prefAttr;
		} 

    	return prefAttr;
    }

    /**
     * Rejects a value outside the Constants bounds before touching _properties, then stores it and
     * saves the whole map in one call. A failed save is logged with its cause and rethrown with
     * the message only, and the new value stays in _properties.
     */
    public static synchronized void setMaxEventHistoryInDays(int maxEventHistory) throws Exception {
    	if (maxEventHistory < Constants.MIN_EVENT_HISTORY_IN_DAYS || maxEventHistory > Constants.MAX_EVENT_HISTORY_IN_DAYS) {
    		String exception = "The value entered is out of range. The range for maximum event history in days is 1 to 365";
			Logger.debug(exception);    			
    		throw new Exception(exception);
    	}
		_properties.setProperty(MAXEVENTSHISTORY,new Integer(maxEventHistory).toString());
		try {
			savePreferences();
		} catch (Exception e) {
			String errorMessage = "Failed to update the maximum event history in days to " + maxEventHistory;
			Logger.error(errorMessage, e);
			throw new Exception(errorMessage);
		}
    }
  
    /**
     * Builds a numeric NBPrefAttr that carries the allowed bounds and the submitted value as text.
     * An out-of-range value sets attrErrorCode 1 and clears validationFlag, but the value is still
     * echoed so the caller can show it.
     */
    public NBPrefAttr validateMaxEventHistoryInDays(int maxEventHistory) {
    	NBPrefAttr prefAttr = new NBPrefAttr();    	
    	prefAttr.attrKey = MAXEVENTSHISTORY;
    	prefAttr.attrMaxVal = Constants.MAX_EVENT_HISTORY_IN_DAYS;
    	prefAttr.attrMinVal = Constants.MIN_EVENT_HISTORY_IN_DAYS;
    	prefAttr.attrValType = 0; // Numeric
    	prefAttr.attrErrorCode = 0;// No Error
    	prefAttr.attrVal = "";
    	
    	if (maxEventHistory < Constants.MIN_EVENT_HISTORY_IN_DAYS || maxEventHistory > Constants.MAX_EVENT_HISTORY_IN_DAYS) {
    		String errMsg = "The value entered is out of range. The range for maximum event history in days is 1 to 365";
			Logger.debug(errMsg);    			
			prefAttr.attrErrorCode = 1;
			this.validationFlag = false;
			prefAttr.attrVal = new Integer(maxEventHistory).toString();
			return prefAttr;
    	}
    	
    	prefAttr.attrVal = new Integer(maxEventHistory).toString();
    	return  prefAttr;
    }
    
    /**
     * Applies the same checks as validateMaxEventHistoryInDays, using the MIN_VMS_PER_RECOVERY and
     * MAX_VMS_PER_RECOVERY bounds. An error still echoes the value.
     */
    public synchronized NBPrefAttr validateMaxVMsForRecovery(int maxVMsForRecovery) {
    	NBPrefAttr prefAttr = new NBPrefAttr();    	
    	prefAttr.attrKey = MAXVMSPERRECOVERY;
    	prefAttr.attrMaxVal = Constants.MAX_VMS_PER_RECOVERY;
    	prefAttr.attrMinVal = Constants.MIN_VMS_PER_RECOVERY;
    	prefAttr.attrValType = 0; //Numeric
    	prefAttr.attrErrorCode = 0;// No Error
    	prefAttr.attrVal = "";
    	 
    	if (maxVMsForRecovery < Constants.MIN_VMS_PER_RECOVERY || maxVMsForRecovery > Constants.MAX_VMS_PER_RECOVERY) {
    		String errMsg = "The value entered is out of range. The range for maximum VMs per recovery to 10";
			Logger.debug(errMsg);    			
			prefAttr.attrErrorCode = 1;
			this.validationFlag = false;
			prefAttr.attrVal = new Integer(maxVMsForRecovery).toString();
			return prefAttr;
    	}
    	
    	prefAttr.attrVal = new Integer(maxVMsForRecovery).toString();
    	return  prefAttr;
    }

    /**
     * Only null is an error, and an empty name passes with attrVal empty. The callers replace an
     * unusable vCenter with null before calling, which is how a bad connection shows up as this
     * field's error.
     */
    public synchronized NBPrefAttr validateVCenterName(String vcName) {
    	NBPrefAttr prefAttr = new NBPrefAttr();    	
    	prefAttr.attrKey = VCNAME;
    	prefAttr.attrMaxVal = 0;
    	prefAttr.attrMinVal = 0;
    	prefAttr.attrValType = 1;// It is a byte value 
    	prefAttr.attrErrorCode = 0;// No Error
    	prefAttr.attrVal = "";
    	
    	if (vcName == null) {
    		prefAttr.attrErrorCode = 1;
    		this.validationFlag = false;
    		return prefAttr;
    	} else {   		
    		prefAttr.attrVal = vcName;
    	}
    	return prefAttr;
    }
    
    /**
     * Checks a plain inventory value such as a resource, VM folder or host folder. Null always
     * fails, and a non-empty value fails when vcName or sContent is null. An empty value always
     * passes. On error attrVal stays empty; otherwise it holds keyValue.
     */
    public synchronized NBPrefAttr validateInventoryItem(String keyType, String keyValue, 
    			ServiceContent sContent, VimPortType _vimPort, String vcName) {
    	NBPrefAttr prefAttr = new NBPrefAttr();    	
    	prefAttr.attrKey = keyType;
    	prefAttr.attrMaxVal = 0;
    	prefAttr.attrMinVal = 0;
    	prefAttr.attrValType = 1;// It is a byte value 
    	prefAttr.attrErrorCode = 0;// No Error
    	prefAttr.attrVal = "";
    	
    	if (keyValue == null) {
    		prefAttr.attrErrorCode = 1;
    		this.validationFlag = false;
    	} else if( vcName == null && !keyValue.isEmpty() )
    	{
    		prefAttr.attrErrorCode = 1;
    		this.validationFlag = false;
		} else if ( !keyValue.isEmpty() && sContent == null ) {
			prefAttr.attrErrorCode = 1;
    		this.validationFlag = false;
		}
    	if ( prefAttr.attrErrorCode == 0 ) { 		
    		prefAttr.attrVal = keyValue;
    	}
    	return  prefAttr;
    } 
    
    /**
     * Splits an ESX path on slashes into a datacenter and a host. DC1/host1 gives [DC1, host1].
     * /DC1/host1 splits into three parts with an empty first one and gives the same pair, and
     * a/b/c likewise takes its last two parts. host1, /host1, DC1/ (split drops the trailing empty
     * part) and any path of four or more parts all return null.
     */
    private String[] parseDatacenterAndESXString (String esxString) {
    	String[] parsedContents = new String[2];
    	String datacenter;
    	String esxName;
    	String[] keyTokens = esxString.split("/");
        if(!keyTokens[0].isEmpty() && keyTokens.length == 2) {
        	datacenter = keyTokens[0];
        	esxName = keyTokens[1];
        } else if( keyTokens.length == 3) {
        	datacenter = keyTokens[1];
        	esxName = keyTokens[2];
        } else {
        	return null;
        }
        parsedContents[0] = datacenter;
        parsedContents[1] = esxName;
        return parsedContents;
    }
    
	/**
	 * Validates the ESX field. Null fails, a non-empty value fails without vcName or sContent, and
	 * otherwise it must parse with parseDatacenterAndESXString. An empty value passes. The callers
	 * turn this result's error code into isValidESX, which then gates validateDatastore.
	 */
	public synchronized NBPrefAttr validateESX(String keyType, String keyValue, 
			ServiceContent sContent, VimPortType _vimPort, String vcName) {
		NBPrefAttr prefAttr = new NBPrefAttr();
		prefAttr.attrKey = keyType;
		prefAttr.attrMaxVal = 0;
		prefAttr.attrMinVal = 0;
		prefAttr.attrValType = 1;// It is a byte value 
		prefAttr.attrErrorCode = 0;// No Error
		prefAttr.attrVal = "";

		if (keyValue == null) {
			prefAttr.attrErrorCode = 1;
			this.validationFlag = false;
		} else if (vcName == null && !keyValue.isEmpty()) {
			prefAttr.attrErrorCode = 1;
			this.validationFlag = false;
		} else if (!keyValue.isEmpty()) {
			if (sContent != null) {
				String[] parsedContents = parseDatacenterAndESXString(keyValue);
				if (parsedContents == null || parsedContents.length != 2) {
					Logger.error("Error while validating datastore, Datacenter or ESX cannot be empty");
					prefAttr.attrErrorCode = 1;
		    		this.validationFlag = false;
				}
			} else {
				prefAttr.attrErrorCode = 1;
		    	this.validationFlag = false;
			}
		}
		if ( prefAttr.attrErrorCode == 0 ) {
			prefAttr.attrVal = keyValue;
		}
		return prefAttr;
	}          

	/**
	 * Checks less than the other validators: only null, or a non-empty value without vcName,
	 * fails, and sContent is not consulted. attrVal is set to keyValue up front, so it is echoed
	 * even on error, null included.
	 */
	public synchronized NBPrefAttr validateEsxCluster(String keyType, String keyValue,
			ServiceContent sContent, VimPortType _vimPort, String vcName) {
    	NBPrefAttr prefAttr = new NBPrefAttr();    	
    	prefAttr.attrKey = keyType;
    	prefAttr.attrMaxVal = 0;
    	prefAttr.attrMinVal = 0;
    	prefAttr.attrValType = 1;// It is a byte value 
    	prefAttr.attrErrorCode = 0;// No Error
    	prefAttr.attrVal = keyValue;
    	
    	if (keyValue == null) {
    		prefAttr.attrErrorCode = 1;
    		this.validationFlag = false;
    	} else if( vcName == null && !keyValue.isEmpty() )
    	{
    		prefAttr.attrErrorCode = 1;
    		this.validationFlag = false;
		}  	
    	return  prefAttr;
	}

	/**
	 * Validates Datastore against the ESX result already computed. If isValidESX is false, the
	 * datastore fails even when it is empty, so one bad ESX marks both fields. Otherwise null
	 * fails, a non-empty value without vcName fails, and a non-empty value also needs sContent
	 * plus a non-empty esx that parses. For example, datastore ds1 passes with esx DC1/host1 but
	 * fails with an empty esx.
	 */
	public synchronized NBPrefAttr validateDatastore(String esx, String keyValue,
			ServiceContent sContent, VimPortType _vimPort,
			String vcName, boolean isValidESX) {
		NBPrefAttr prefAttr = new NBPrefAttr();
		prefAttr.attrKey = DATASTORE;
		prefAttr.attrMaxVal = 0;
		prefAttr.attrMinVal = 0;
		prefAttr.attrValType = 1;// It is a byte value 
		prefAttr.attrErrorCode = 0;// No Error
		prefAttr.attrVal = "";
		
		if (! isValidESX ) {
			prefAttr.attrErrorCode = 1;
			this.validationFlag = false;
		} else if (keyValue == null) {
			prefAttr.attrErrorCode = 1;
			this.validationFlag = false;
		} else if (vcName == null && !keyValue.isEmpty()) {
			prefAttr.attrErrorCode = 1;
			this.validationFlag = false;
		} else if (!keyValue.isEmpty()) {
			if (sContent != null && esx != null && !esx.isEmpty()) {
				String[] parsedContents = parseDatacenterAndESXString(esx);
				if (parsedContents == null || parsedContents.length != 2) {
					Logger.error("Error while validating datastore, Datacenter or ESX cannot be empty");
					prefAttr.attrErrorCode = 1;
					this.validationFlag = false;
				}
			} else {
				prefAttr.attrErrorCode = 1;
				this.validationFlag = false;
			}
		}
		if (prefAttr.attrErrorCode == 0) {
			prefAttr.attrVal = keyValue;
		}

		return prefAttr;
	}

    /**
     * Loads settings first, unlike getMasterServerInfo. It returns a new list holding only the
     * cached names, so changing that list does not affect _masterServerList.
     */
    public static synchronized ArrayList<String> getMasterServerList()
	{
    	initializeSettings();
    	ArrayList<String> serverList = new ArrayList<String>();
    	for (NBMasterServer nbMaster : _masterServerList)
    	{
    		serverList.add(nbMaster.getName());
    	}  	
		return serverList;
	}
    
    /**
     * Names over 253 characters (the DNS name limit) and ports above 65535 are rejected before any
     * side effect, then duplicates are checked. The server is registered with NetBackupManager
     * before the catalog is saved, and that registration and the cached entry are removed if the
     * save fails.
     */
    public static synchronized boolean addMasterServer(String masterServer, int portNum, String zipFile, 
    		byte[] fileContents) throws Exception
	{
    	if (masterServer.length() > Constants.MAX_DNS_NAME_LENGTH) {
    		String errorMessage = "Master server name exceeded character limit of domain name. Failed to save " 
					+ "the NetBackup master server into the catalog.";
			Logger.error(errorMessage);
    		throw new Exception(errorMessage); 
    	} if (portNum > Constants.MAX_TCP_PORT_NUM) {
    		String errorMessage = "Invalid Port Number. Failed to save " 
					+ "the NetBackup master server into the catalog.";
			Logger.error(errorMessage);
			throw new Exception(errorMessage);
    	}
    	// The duplicate check gets its names from getMasterServerList, which also loads the
    	// settings file if needed. The check runs before anything is registered.
    	NetBackupManager.checkDuplicateServer(masterServer,getMasterServerList());
    	NetBackupManager.addMasterServer(masterServer,portNum,zipFile,fileContents);
    	NBMasterServer nbMaster = new NBMasterServer(masterServer, portNum, 
    			NetBackupManager.getAuthenticationToken(masterServer));
    	// The cached entry and the MasterServers property are updated before saving.
    	// savePreferences then rebuilds the list from the property, replacing this object with a
    	// fresh one.
    	_masterServerList.add(nbMaster);
    	updatePropertyFromMasterServerList();
    	try {
			savePreferences();
		} catch (Exception e) {
			String errorMessage = "Failed to save the NetBackup master server " + masterServer 
					+ " into the catalog.";
			Logger.error(errorMessage, e);
			NetBackupManager.removeMasterServer(masterServer);
			_masterServerList.remove(nbMaster);
			updatePropertyFromMasterServerList();
			throw new Exception(errorMessage);
		}
		return true;
	}

    /**
     * Looks the server up by name or resolved FQDN, then deregisters and removes it under the name
     * stored in the catalog. An unknown name throws before anything changes.
     */
    public static synchronized boolean removeMasterServer(String masterServer) throws Exception
	{
    	NBMasterServer nbMaster = getMasterServerInfo(masterServer);
    	if (nbMaster == null) {
    		String errorMessage = "Failed to find NetBackup master server information in the catalog for " + masterServer + ".";
			Logger.error(errorMessage);
			throw new Exception(errorMessage);
    	}
    	// The catalog's name, which may differ from the given one (a short name, FQDN or address).
    	NetBackupManager.removeMasterServer(nbMaster.getName());
    	int masterCount = _masterServerList.size();
    	// Removes the first cached entry whose name matches, ignoring case. Entries are compared
    	// by name rather than by object, and the loop stops after one removal.
    	for ( int masterPosition=0; masterPosition < masterCount; masterPosition++ )
    	{
    		if (0 == nbMaster.getName().compareToIgnoreCase(_masterServerList.get(masterPosition).getName())) {
    			_masterServerList.remove(masterPosition);
    			break;
    		}
    	}
    	// Rewrites MasterServers from the shortened list before saving. If the save fails, the
    	// cache and the property already lack the server, and the exception carries only the
    	// message.
    	updatePropertyFromMasterServerList();
        try {
			savePreferences();
		} catch (Exception e) {
			String errorMessage = "Failed to remove the NetBackup master server " + masterServer 
					+ " from the catalog.";
			Logger.error(errorMessage, e);
			throw new Exception(errorMessage);
		}
		return true;
	}

    /**
     * Resolves the name to a cached entry, as removeMasterServer does, and passes the stored name
     * and port to NetBackupManager.validateMasterServer. An unknown server throws before that
     * call. Returns true whenever no exception escapes.
     */
    public static synchronized boolean validateMasterServer(String masterServer) throws Exception
	{
    	NBMasterServer nbMaster = getMasterServerInfo(masterServer);
    	if (nbMaster == null) {
    		String errorMessage = "Failed to find NetBackup master server information in the catalog for " + masterServer + ".";
			Logger.error(errorMessage);
			throw new Exception(errorMessage);
    	}
    	NetBackupManager.validateMasterServer(nbMaster.getName(), nbMaster.getPort());
		return true;
	}

	/**
	 * Returns true in every case; no setting or environment value is read.
	 */
	public static boolean isDevelopmentEnvironment() {
		return true;
	}
	
	/**
	 * Validates each field of a submitted global preference set, adding one NBPrefAttr per field
	 * in a fixed order, and saves only if none failed. Every validator runs even after a failure,
	 * so the caller gets a status for every field.
	 */
	public synchronized ArrayList<NBPrefAttr> validateAndSaveGlobalPrefs(NBGlobalPref globalPrefs,
			ServiceContent sContent, VimPortType _vimPort, boolean validVC) throws Exception {
		this.validationFlag = true;
		boolean isValidESX = false;
		ArrayList<NBPrefAttr> prefAttrArray = new ArrayList<NBPrefAttr>();
		NBPrefAttr prefAttr;
		
		prefAttr = validateMaxEventHistoryInDays(globalPrefs.getMaxEventHistory());
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
    	}
    	
		prefAttr = validateMaxVMsForRecovery(globalPrefs.getMaxVMsForRecovery());
    	if (prefAttr != null) {
    		prefAttrArray.add(prefAttr);
    	}

		// A non-empty vCenter is replaced by null when validVC is false or sContent is null.
		// validateVCenterName then fails it, and the null vCenter also fails any later non-empty
		// ESX, ESX cluster, datastore, resource or VM folder. For example, vc1 with validVC false
		// blocks the save. An empty vCenter is kept and passes.
		if (!validVC && !globalPrefs.getVc().isEmpty()) {
			globalPrefs.setVc(null);
		} else if (sContent == null && !globalPrefs.getVc().isEmpty()) {
			globalPrefs.setVc(null);
		}
		prefAttr = validateVCenterName(globalPrefs.getVc());
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}
		
		prefAttr = validateESX(ESX, globalPrefs.getEsx(), sContent, _vimPort, globalPrefs.getVc());
		if (prefAttr != null) {
			// isValidESX records whether ESX passed, because validateDatastore needs it to judge
			// the datastore.
			if (prefAttr.getAttrErrorCode() == 0) {
				isValidESX = true;
			}
			prefAttrArray.add(prefAttr);
		}

		prefAttr = validateEsxCluster(ESX_CLUSTER, globalPrefs.getEsxParentCluster(), sContent, _vimPort,
				globalPrefs.getVc());
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}
		
		prefAttr = validateDatastore(globalPrefs.getEsx(), globalPrefs.getDatastore(), sContent, _vimPort, 
					globalPrefs.getVc(), isValidESX);
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}
		prefAttr = validateInventoryItem(RESOURCE, globalPrefs.getResource(), sContent, _vimPort, 
				globalPrefs.getVc());
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}
		
		prefAttr = validateInventoryItem(VMFOLDER, globalPrefs.getVmFolder(), sContent, _vimPort, 
				globalPrefs.getVc());
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}
		// If there are no errors go ahead and save them
		if (this.validationFlag) {
			// Rebuilds the map from scratch: the file is truncated, _properties is cleared, and
			// the master servers and secure-connect value are put back from their caches before
			// the submitted values. Empty fields are left out instead of stored as empty keys, so
			// their getters return empty strings. HostFolder is not part of this set, so the clear
			// drops it.
			try {
					clearPreferences();
					_properties.clear();
					updatePropertyFromMasterServerList();
					updatePropertyFromSecureConnectValue();
					_properties.setProperty(MAXEVENTSHISTORY,new Integer(globalPrefs.getMaxEventHistory()).toString());
					_properties.setProperty(MAXVMSPERRECOVERY,new Integer(globalPrefs.getMaxVMsForRecovery()).toString());
					// getVc is non-null here because a null vCenter fails validateVCenterName,
					// which would have blocked the save.
					if (!globalPrefs.getVc().isEmpty() ) {
						_properties.setProperty(VCNAME,globalPrefs.getVc());
					}
					if (!globalPrefs.getEsx().isEmpty() ) {
						_properties.setProperty(ESX,globalPrefs.getEsx());
					}
					if (!globalPrefs.getEsxParentCluster().isEmpty() ) {
						_properties.setProperty(ESX_CLUSTER,globalPrefs.getEsxParentCluster());
					}
					if (!globalPrefs.getDatastore().isEmpty() ) {
						_properties.setProperty(DATASTORE,globalPrefs.getDatastore());
					}
					if (!globalPrefs.getResource().isEmpty() ) {
						_properties.setProperty(RESOURCE,globalPrefs.getResource());
					}
					if (!globalPrefs.getVmFolder().isEmpty() ) {
						_properties.setProperty(VMFOLDER,globalPrefs.getVmFolder());
					}
					savePreferences();
				} catch (Exception e) {
					String errorMessage = "Failed to update the preferred settings.";
					Logger.error(errorMessage, e);
					throw new Exception(errorMessage);
				}		
			
		}

		return prefAttrArray;
	}

	/**
	 * Follows the same flow as validateAndSaveGlobalPrefs for the NBIRDestPref fields. It adds
	 * HostFolder and leaves out the two numeric limits.
	 */
	public synchronized ArrayList<NBPrefAttr> validateAndSaveIRDestPrefs(NBIRDestPref destPrefs,
			ServiceContent sContent,  VimPortType _vimPort, boolean validVC) throws Exception {
		this.validationFlag = true;
		boolean isValidESX = false;
		ArrayList<NBPrefAttr> prefAttrArray = new ArrayList<NBPrefAttr>();
		NBPrefAttr prefAttr;

		if (!validVC && !destPrefs.getVc().isEmpty()) {
			destPrefs.setVc(null);
		} else if (sContent == null && !destPrefs.getVc().isEmpty()) {
			destPrefs.setVc(null);
		}
		prefAttr = validateVCenterName(destPrefs.getVc());
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}
		
		prefAttr = validateESX(ESX, destPrefs.getEsx(), sContent, _vimPort, destPrefs.getVc());
		if (prefAttr != null) {
			if (prefAttr.getAttrErrorCode() == 0) {
				isValidESX = true;
			}
			prefAttrArray.add(prefAttr);
		}

		prefAttr = validateEsxCluster(ESX_CLUSTER, destPrefs.getEsxParentCluster(),
				sContent, _vimPort, destPrefs.getVc());
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}

		prefAttr = validateDatastore(destPrefs.getEsx(), destPrefs.getDatastore(),
				sContent, _vimPort, destPrefs.getVc(), isValidESX);
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}

		prefAttr = validateInventoryItem(RESOURCE, destPrefs.getResource(),
				sContent, _vimPort, destPrefs.getVc());
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}

		prefAttr = validateInventoryItem(VMFOLDER, destPrefs.getVmFolder(),
				sContent, _vimPort, destPrefs.getVc());
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}

		prefAttr = validateInventoryItem(HOSTFOLDER, destPrefs.getHostFolder(),
				sContent, _vimPort, destPrefs.getVc());
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}

		// If there are no errors go ahead and save them
		if (this.validationFlag) {
			try {
				// Unlike the global save, _properties is not cleared. Only the seven inventory
				// keys are removed, so master servers, event history, the VM limit and secure
				// connect carry over into the rewritten file.
				clearPreferences();
				cleanIRDestProperties();

				if (destPrefs.getVc() != null && !destPrefs.getVc().isEmpty()) {
					_properties.setProperty(VCNAME, destPrefs.getVc());
				}
				if (!destPrefs.getEsx().isEmpty()) {
					_properties.setProperty(ESX, destPrefs.getEsx());
				}
				if (!destPrefs.getEsxParentCluster().isEmpty()) {
					_properties.setProperty(ESX_CLUSTER, destPrefs.getEsxParentCluster());
				}
				if (!destPrefs.getDatastore().isEmpty()) {
					_properties.setProperty(DATASTORE, destPrefs.getDatastore());
				}
				if (!destPrefs.getResource().isEmpty()) {
					_properties.setProperty(RESOURCE, destPrefs.getResource());
				}
				if (!destPrefs.getVmFolder().isEmpty()) {
					_properties.setProperty(VMFOLDER, destPrefs.getVmFolder());
				}
				if (!destPrefs.getHostFolder().isEmpty()) {
					_properties.setProperty(HOSTFOLDER, destPrefs.getHostFolder());
				}

				savePreferences();
			} catch (Exception e) {
				String errorMessage = "Failed to update the preferred IR Destination settings";
				Logger.error(errorMessage, e);
				throw new Exception(errorMessage);
			}
		}
		return prefAttrArray;
	}

	/**
	 * Removes only the inventory keys that the save flows can set; Properties.remove ignores a key
	 * that is absent.
	 */
	private void cleanIRDestProperties() {
		_properties.remove(VCNAME);
		_properties.remove(ESX);
		_properties.remove(ESX_CLUSTER);
		_properties.remove(DATASTORE);
		_properties.remove(RESOURCE);
		_properties.remove(VMFOLDER);
		_properties.remove(HOSTFOLDER);
	}

	/**
	 * Reads the stored preferences back from disk and runs them through the same validators,
	 * returning one NBPrefAttr per field without saving. Clearing the map and resetting
	 * _initialized makes the first getter reload the file. The cached master servers and
	 * secure-connect value are put back first, so they survive even if the file cannot be read.
	 */
	public synchronized ArrayList<NBPrefAttr> validateAndGetGlobalPrefs(
			ServiceContent sContent, VimPortType _vimPort, boolean validVC) throws Exception {
		this.validationFlag = true;
		boolean isValidESX = false;
		// The settings are static: they are cleared and refilled under the class lock that the static
		// getters and savePreferences hold.
		synchronized (PreferencesManager.class) {
			_initialized = false;
			_properties.clear();
			updatePropertyFromMasterServerList();
			updatePropertyFromSecureConnectValue();
		}
		ArrayList<NBPrefAttr> prefAttrArray = new ArrayList<NBPrefAttr>();
		NBPrefAttr prefAttr;

		// getMaxEventHistory returns a number whenever it returns at all. A stored value outside
		// the Constants range comes back with attrErrorCode 1 rather than being corrected.
		prefAttr = validateMaxEventHistoryInDays(new Integer(
				PreferencesManager.getMaxEventHistory().getAttrVal()));
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}

		prefAttr = validateMaxVMsForRecovery( new Integer(PreferencesManager.getMaxVMsForRecovery().getAttrVal()) );
		if( prefAttr != null)
		{
			prefAttrArray.add(prefAttr);
		}

		// Applies the same vCenter screening as the save flows, but to a local copy, so the stored
		// value is left unchanged.
		String vcName = getVCName().getAttrVal();
		if (!validVC && !vcName.isEmpty() ) {
			vcName = null;
		} else if (sContent == null && !vcName.isEmpty() ) {
			vcName = null;
		}
		prefAttr = validateVCenterName( vcName );
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}
		
		prefAttr = validateESX(ESX, PreferencesManager.getESX().getAttrVal(), 
					sContent, _vimPort, vcName);
		if (prefAttr != null) {
			if (prefAttr.getAttrErrorCode() == 0) {
				isValidESX = true;
			}
			prefAttrArray.add(prefAttr);
		}
		
		prefAttr = validateEsxCluster(PreferencesManager.ESX_CLUSTER,
				PreferencesManager.getESXCluster().getAttrVal(), sContent, _vimPort, vcName);
		if ( prefAttr != null ) {
			prefAttrArray.add(prefAttr);
		}

		// ESX is read again here instead of reusing the earlier value; both reads come from the
		// same loaded map.
		prefAttr = validateDatastore(PreferencesManager.getESX().getAttrVal(),
				PreferencesManager.getDatastore().getAttrVal(), sContent, _vimPort, vcName,
				isValidESX);
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}
		prefAttr = validateInventoryItem(PreferencesManager.RESOURCE,
				PreferencesManager.getResource().getAttrVal(), sContent, _vimPort, vcName);
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}
		
		prefAttr = validateInventoryItem(PreferencesManager.VMFOLDER,
				PreferencesManager.getVMFolder().getAttrVal(), sContent, _vimPort, vcName);
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}
		
		prefAttr = validateInventoryItem(PreferencesManager.HOSTFOLDER,
				PreferencesManager.getHostFolder().getAttrVal(), sContent, _vimPort, vcName);
		if (prefAttr != null) {
			prefAttrArray.add(prefAttr);
		}

		return prefAttrArray;
	}

	/**
	 * Returns whether secure connect to virtualization hosts is enabled, based on the
	 * cached value of VIRTUALIZATION_HOSTS_SECURE_CONNECT_ENABLED.
	 * @return true for YES, false for NO; the default from Constants if no value is set
	 * 			or the value is not one of the accepted values.
	 */
	public static synchronized boolean getSecureConnectStatus() {
		initializeSettings();

		if (_secureConnectValue != null && _secureConnectValue.length() > 0) {
			try {
				// valueOf is case-sensitive, which works because updateSecureConnectValue stores
				// the value uppercased. A file value of " yes " becomes YES and returns true,
				// while TRUE throws IllegalArgumentException and falls through to the default.
				switch (SECURE_CONNECT_VALUES.valueOf(_secureConnectValue)) {
					case YES:
						return true;
					case NO:
						return false;
				}
			} catch (IllegalArgumentException e) {
				String errorMsg = "Unexpected value detected for property: VIRTUALIZATION_HOSTS_SECURE_CONNECT_ENABLED = " +
						_secureConnectValue;
				Logger.error(errorMsg, e);
				Logger.warn("Using default value for secure connect: " +
						Constants.DEFAULT_VIRTUALIZATION_HOSTS_SECURE_CONNECT_VALUE.toString());
			}
		}

		return Constants.DEFAULT_VIRTUALIZATION_HOSTS_SECURE_CONNECT_VALUE;
	}

	/**
	 * Updates the properties object with the cached value from local variable: _secureConnectValue.
	 * NOTE: Updating updatePropertyFromSecureConnectValue() does not commit the updated
	 * properties to disk.
	 */
	public static synchronized void updatePropertyFromSecureConnectValue() {
		// This is how the secure-connect setting survives the _properties.clear() calls in the
		// global save and in validateAndGetGlobalPrefs. A cache that was never filled leaves the
		// key absent.
		if (_secureConnectValue != null && _secureConnectValue.length() > 0) {
			_properties.setProperty(PreferencesManager.VIRTUALIZATION_HOSTS_SECURE_CONNECT_ENABLED,
					_secureConnectValue);
		}
	}

	/**
	 * This method updates the local cached copy of value for: VIRTUALIZATION_HOSTS_SECURE_CONNECT_ENABLED
	 * from the loaded properties. The cached value is left unchanged if the property is missing or blank.
	 * NOTE: Updating the server connect string to the preferences file will take
	 * place in a separate step
	 */
	public static synchronized void updateSecureConnectValue() {
		String secureConnectValueString =
				_properties.getProperty(PreferencesManager.VIRTUALIZATION_HOSTS_SECURE_CONNECT_ENABLED);

		if (secureConnectValueString != null && secureConnectValueString.trim().length() > 0) {
			_secureConnectValue = secureConnectValueString.trim().toUpperCase();
		}
	}
}
