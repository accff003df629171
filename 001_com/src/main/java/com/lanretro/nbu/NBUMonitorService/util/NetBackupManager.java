package com.lanretro.nbu.NBUMonitorService.util;

import com.lanretro.nbu.NBUMonitorService.common.Logger;
import com.lanretro.nbu.NBUMonitorService.model.NetBackupRESTService;
import com.lanretro.nbu.netbackup4j.model.NBException;
import com.lanretro.nbu.netbackup4j.model.NBMasterServerInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.stream.FileImageInputStream;

/**
 * Manager for netbackup operations
 * - Add/Remove NetBackup Master Servers
 * - Validate Master Servers
 *
 */
public class NetBackupManager {
	
	/**
	 * Map keys for the files returned by extractFiles.
	 */
	static private int CA_FILE = 0;
	static private int AUTHTOKEN_FILE = 1;

	/**
	 * Get the Fully Qualified domain name for the server
	 * 
	 * @param server
	 * @return the fully qualified name for the server
	 * @throws UnknownHostException
	 */
	public static String getFQDN(String server)  throws UnknownHostException {
			InetAddress ip = InetAddress.getByName(server);
			// If reverse lookup fails, Java returns the address text instead of a name.
			String serverFQDN = ip.getCanonicalHostName();

			Logger.info("FQDN for server being added: " + serverFQDN);
			// The result is lowercased, and validateClusterName relies on that when comparing.
			return serverFQDN.toLowerCase();
	}
	
	/**
	 * Get the short name for the server
	 * 
	 * @param server
	 * @return the short name for the server
	 */
	private static String getShortName(String server){

		// "host.example.com" gives "host". A name without dots is returned unchanged.
		String shortName = server;
		if (server.contains(".")) {
			String[] tokens = server.split("\\.");
			shortName = tokens[0]; 
		}
		return shortName;
	}


	/**
	 * Get the IP corresponding to the server name
	 * 
	 * @param server
	 * @return the IP corresponding to the hostname
	 * @throws UnknownHostException
	 */
	private static String getIP(String server)  throws UnknownHostException {
			// An IP literal is returned as given, with no DNS lookup.
			InetAddress ip = InetAddress.getByName(server);

			Logger.info("IP for server being added: " + ip.getHostAddress());
			return ip.getHostAddress();
	}

	/**
	 * Checks whether a server already exists with the same name, short name,
	 * FQDN or IP as the user supplied name
	 * @param masterServer
	 * @param masterServerList
	 * @throws Exception throws an exception if a duplicate server name is found
	 */
	public static void checkDuplicateServer(String masterServer, ArrayList<String> masterServerList) throws Exception{

		HashMap<String, String> serverMap = new HashMap<String, String>();
		for (String master : masterServerList) {
			serverMap.put(master.toLowerCase(),"");
		}
	
		// Verify if we have a server already existing with the same name
		if (serverMap.containsKey(masterServer.toLowerCase())) {
			String msg = "NetBackup master server " + masterServer + " already exists." +
					" Please remove it before re-adding.";
			Logger.debug(msg);
			throw new Exception(msg);
		}
		
		// Verify if we have a server already existing with the same short name
		String shortName = getShortName(masterServer);
		if (serverMap.containsKey(shortName.toLowerCase())) {
			String msg = "NetBackup master server " + masterServer + " already" +
					" exists with short name " + shortName+ ". Please remove it before re-adding.";
			Logger.debug(msg);
			throw new Exception(msg);
		}
			
		// Verify if we have a server already existing with the same fully qualified name
		String FQDN = null;
		try {
			FQDN = getFQDN(masterServer);
			// This exception is not an UnknownHostException, so it passes through the catch below
			// to the caller.
			if (serverMap.containsKey(FQDN.toLowerCase())) {
				String msg = "NetBackup master server " + masterServer + " already exists with fully qualified" +
						" domain name " + FQDN + ". Please remove it before re-adding.";
				Logger.debug(msg);
				throw new Exception(msg);
			}
		} catch (UnknownHostException e) {
			Logger.debug("NetBackup master server " + masterServer + " does not have a duplicate server with FQDN.");
		}

		// Verify if we have a server already existing with the same ip
		try {
			String IP = getIP(masterServer);
			if (serverMap.containsKey(IP)) {
				String msg = "NetBackup master server " + masterServer + " already " +
						"exists with IP " + IP + ". Please remove it before re-adding";
				Logger.debug(msg);
				throw new Exception(msg);
			}
		} catch (UnknownHostException e) {
			Logger.debug("Server " + masterServer + " does not have a duplicate server with IP. " + e.getMessage());
		}
	}

	/**
	 * Extracts the certificates from the zip file contents
	 * Returns a map of file handles keyed by file type
	 * @param fileContents
	 * @return HashMap of file handles
	 * @throws Exception throws exception
	 */
	private static  HashMap<Integer,File> extractFiles(byte[] fileContents) throws Exception {
		File authTokenFile = null;
		File caFile = null;
		HashMap<Integer, File> filesUnzipped = new HashMap<Integer, File>();
		ZipInputStream zipinputstream = null;
		FileOutputStream fileoutputstream = null;
		try {
			zipinputstream = new ZipInputStream(new ByteArrayInputStream(fileContents));
			// Entries whose name contains "WSL.pem" become the CA file, and every other entry
			// becomes the token file. A later entry of the same kind replaces the earlier one in
			// the map.
			for (ZipEntry zipentry=zipinputstream.getNextEntry(); zipentry!=null; zipentry=zipinputstream.getNextEntry())
			{      // iterates over entries
				String entryName = zipentry.getName();
				if (entryName.contains("WSL.pem")) {
					caFile = File.createTempFile(entryName, ".extractedFile");
					fileoutputstream = new FileOutputStream(caFile.getAbsolutePath());
					filesUnzipped.put(CA_FILE, caFile);
				} else {
					authTokenFile = File.createTempFile(entryName, ".extractedFile");
					fileoutputstream = new FileOutputStream(authTokenFile.getAbsolutePath());
					filesUnzipped.put(AUTHTOKEN_FILE, authTokenFile);
				}
				int bytesRead = 0;
				byte[] readBuffer = new byte[1024];
				// read returns -1 at the end of the current entry, not the end of the whole
				// archive.
				while((bytesRead = zipinputstream.read(readBuffer, 0, 1024 )) > -1) {
					fileoutputstream.write(readBuffer, 0, bytesRead);
				}

				//Close entry and output stream
				fileoutputstream.close();
				zipinputstream.closeEntry();
			}
		} finally {
			if (fileoutputstream != null) {
				fileoutputstream.close();
			}
			if (zipinputstream != null) {
				zipinputstream.close();
			}
		}
		return  filesUnzipped;
	}

	/**
	 * Returns the authentication token which is stored in a file on the file system
	 * @param masterServer
	 * @return authentication token
	 * @throws Exception throws an exception
	 */
	public static String getAuthenticationToken(String masterServer) throws Exception {
		String certificateFileName = getMasterCertificateFileName(masterServer);
		File authenticationTokenFile = new File(certificateFileName);

		return getAuthenticationToken(authenticationTokenFile);
	}

	/**
	 * Gets the authentication token from the file
	 * The contents of the file are newline delimited. To get the complete
	 * string from the file, we have to substitute "\n" with "\t"
	 * @param authenticationTokenFile
	 * @return authentication token
	 * @throws Exception throws an exception
	 */
	private static String getAuthenticationToken(File authenticationTokenFile) throws Exception {
		// The size is capped before the buffer is allocated, so the long-to-int cast below cannot
		// overflow.
		if (authenticationTokenFile.length() > (40960)) {
			Exception e = new Exception("File size for authentication token file is too big. Invalid authentication token file.");
			Logger.error(e);
			throw e;
		}
		FileImageInputStream fis = null;
		try {
			fis = new FileImageInputStream(authenticationTokenFile);
			byte[] authTokenBytes = new byte[(int) authenticationTokenFile.length()];

			// A single read may return fewer bytes than requested. The shortfall is only logged,
			// and the unread tail stays zero bytes.
			int bytesRead = fis.read(authTokenBytes);
			if (bytesRead != authenticationTokenFile.length()) {
				Logger.warn("Expected " + authenticationTokenFile.length() + " bytes, actually read " + bytesRead + " bytes.");
			}
			String tokenRaw = new String(authTokenBytes);
			// CR is dropped and LF becomes a tab, so "a\r\nb\n" becomes "a\tb\t".
			return tokenRaw.replaceAll("\r", "").replaceAll("\n", "\t");
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * Verifies if the cluster name generated is valid
	 * @param clusterName
	 * @param userInputServerName server name entered by user
	 * @return boolean indicating valid cluster name
	 * @throws Exception throws an exception
	 */
	private static boolean validateClusterName(String clusterName, String userInputServerName) throws Exception {
		Boolean validClusterName = false;
		// The first test ignores case. The later tests compare the cluster name exactly as
		// returned. UnknownHostException from any lookup propagates to the caller.
		if (clusterName.toLowerCase().equals(userInputServerName.toLowerCase())) {
			validClusterName = true;
		} else if ( getFQDN(userInputServerName).toLowerCase().equals(clusterName) ) {
			validClusterName = true;
		} else if ( getShortName(userInputServerName).toLowerCase().equals(clusterName) ) {
			validClusterName = true;
		} else if ( getIP(clusterName).toLowerCase().equals(userInputServerName) ) {
			validClusterName = true;
		} else if ( getIP(userInputServerName).toLowerCase().equals(clusterName) ) {
			validClusterName = true;
		}
		return validClusterName;
	}

	/**
	 * Gets the absolute file name for the certificate file
	 * @param serverName
	 * @return name of the certificate file
	 */
	private static String getMasterCertificateFileName (String serverName) {
		// The canonical-path check rejects names that resolve outside the data folder, such as
		// ones containing "..". A failure surfaces as IllegalArgumentException.
		String dataFolderName = PreferencesManager.getDataFolderName();
		String certificateFileName = dataFolderName + "/" + serverName  + ".cert";
		try {
			String basePath = new File(dataFolderName + "/").getCanonicalPath();
			String filePath = new File(certificateFileName).getCanonicalPath();
			// The trailing separator keeps a sibling folder such as "data2" from matching the base
			// "data".
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!filePath.startsWith(prefix)) {
				throw new IllegalArgumentException("Invalid NetBackup master server name: " + serverName);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid NetBackup master server name: " + serverName, e);
		}
		return certificateFileName;
	}

	/**
	 * Adds a netbackup master server
	 * @param masterServer
	 * @param portNum
	 * @param zipFile
	 * @param fileContents
	 * @return boolean indicating successful add
	 * @throws Exception throws an exception
	 */
	public static boolean addMasterServer(String masterServer, int portNum, String zipFile, byte[] fileContents) throws Exception{

		File authenticationTokenFile = null;
		File certFile = null;

		HashMap<Integer, File> filesUnzipped = null;
		NetBackupRESTService nbRestService = null;
		try {
			// Steps run in this order: unzip, install the CA, prove the token with a live call,
			// check the cluster name, then move the token into place. Every failure after the CA
			// is added removes the certificate before throwing.
			filesUnzipped = extractFiles(fileContents);
		} catch (Exception e) {
			String errorMessage = "Failed to unzip " + zipFile + " containing the "
					+ "certificates for NetBackup master server " + masterServer + ".";
			Logger.error(errorMessage, e);
			throw new Exception(errorMessage);
		}
		authenticationTokenFile = filesUnzipped.get(AUTHTOKEN_FILE);
		String authenticationToken;
		File caCertFile = filesUnzipped.get(CA_FILE);
		try {
			CertificateManager.addCertificate(masterServer, caCertFile);
			authenticationToken="";
		} catch (Exception e) {
				String errorMessage = "Failed to add certificate for NetBackup  master server - " + masterServer + ".";
				Logger.error(errorMessage, e);
				throw new Exception(errorMessage);
		}
		String clusterName="";
		// If the zip held no token entry, the token file is null. The resulting
		// NullPointerException is reported here as a communication failure.
		try {
			authenticationToken = getAuthenticationToken(authenticationTokenFile);
			nbRestService = new NetBackupRESTService(masterServer, portNum, authenticationToken);
			nbRestService.getMasterServerTimezoneOffset();
		} catch (Exception e) {
			String errorMessage = "Failed to communicate with NetBackup master server " + masterServer + " on port " + portNum
				+ " with the supplied authentication token.";
			errorMessage = errorMessage + " Please verify that NetBackup master server name, port and authentication token are valid.";
			Logger.error(errorMessage, e);
			try {
				CertificateManager.removeCertificate(masterServer);
			} catch (Exception e1) {
				Logger.error("Failed to remove the certificate with NetBackup master " + masterServer + " on port " + portNum, e1);
			}
			throw new Exception(errorMessage);
		}
		try {
			clusterName = nbRestService.getClusterName();
		} catch (Exception e) {
			String errorMessage = "Failed to validate cluster name for NetBackup master " + masterServer + ".";
			if (e instanceof NBException) {
				errorMessage = errorMessage + " " + e.getMessage();
			}				
			Logger.error(errorMessage, e);
			try {
				CertificateManager.removeCertificate(masterServer);
			} catch (Exception e1) {
				Logger.error("Failed to remove the certificate with NetBackup master " + masterServer + " on port " + portNum, e1);
			}
			throw new Exception(errorMessage);
		}
		// An empty cluster name means the server is not clustered, so no name check is done.
		if (!clusterName.isEmpty()) {
			if (false == validateClusterName(clusterName, masterServer)) {
				try {
					CertificateManager.removeCertificate(masterServer);
				} catch (Exception e1) {
					Logger.error("Failed to remove the certificate with NetBackup master server " + masterServer + " on port " + portNum, e1);
				}
				Exception e = new Exception("NetBackup master server " + masterServer + " " +
						"is clustered. Please verify that you are adding the server using its cluster name " + clusterName);
				Logger.error(e);
				throw e;
			}
		}
		certFile = new File(getMasterCertificateFileName(masterServer));
		// The token is stored as "<data folder>/<server>.cert", the file
		// getAuthenticationToken(String) reads. The move copies it when the temp folder is on
		// another file system; if it fails, the certificate is removed and the add fails.
		try {
			Files.move(authenticationTokenFile.toPath(), certFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			Logger.error("Failed to store token file for master server " + masterServer, e);
			CertificateManager.removeCertificate(masterServer);
			throw e;
		}

		return true;
	}

	/**
	 * Validates the added master server by communicating with it
	 * @param masterServer
	 * @param port 
	 * @return boolean indicating valid masterserver
	 * @throws Exception throws an exception
	 */
	public static boolean validateMasterServer(String masterServer, int port) throws Exception {
		String errorMessage="";
		String authenticationToken;
		try {
			authenticationToken = getAuthenticationToken(masterServer);
		} catch (Exception e) {
			errorMessage = "Failed to get authentication token for NetBackup master server " +
					masterServer + " on port " + port + ".";
			Logger.error(errorMessage);
			throw new Exception(errorMessage);
		}
		try {
			NetBackupRESTService nbRestService = new NetBackupRESTService(masterServer, port, authenticationToken);
			nbRestService.getVmwareProxyHosts();
			return true;
		} catch (NBException nbe) {
			errorMessage = "NetBackup Exception: Error Code - "+ nbe.getNetbackupErrorCode()
			+ "-" + nbe.getNetbackupErrMessage();
			Logger.error(errorMessage);
			throw nbe;
		} catch(Exception e) {
			errorMessage = "Failed to communicate with NetBackup master server " +
					masterServer + " on port " + port + ".";
			Logger.error(errorMessage);
			throw new Exception(errorMessage);
		}
	}

	/**
	 * Removes the netbackup master server
	 * @param masterServer
	 * @return boolean indicating successful removal
	 * @throws Exception throws an exception
	 */
	public static boolean removeMasterServer(String masterServer) throws Exception {
		//Remove the certificate
		try {
			// If certificate removal fails, the token file is left in place. A failed token delete
			// is only logged.
			CertificateManager.removeCertificate(masterServer);
		} catch (Exception e) {
			String errorMessage = "Failed to remove certificate for NetBackup master server "+ 
					masterServer + ".";
			Logger.error(errorMessage, e);
			throw new Exception(errorMessage);
		}

		String certificateFileName = getMasterCertificateFileName(masterServer);
		File authenticationTokenFile = new File(certificateFileName);
		if (!authenticationTokenFile.delete()) {
			Logger.warn("Failed to delete token file for master server " + masterServer);
		}

		return true;
	}

	/**
	 * Verifies if the version present on master is greater than or equal to the version provided as parameter
	 * @param version{X.X.X.X}
	 * @param masterInfo
	 * @return true if version on master greater than or equal to the version provided, otherwise false
	 */
	public static boolean validateMaster(String version, NBMasterServerInfo masterInfo) {

		/* verMultiplier is used for calculating version number equivalent of string version.
		 * For example, version 7.0.0.1 would be 7*100000 + 0*10000 + 0*1000 + 1*100 = 700100
		 */
		int[] verMultiplier = {100000, 10000,1000, 100, 10, 1};
		int reqVersion = 0;
		
		if (version == null || masterInfo == null) {		
			return false;
		}
			
		String[] versionInfo = version.split("\\.");
		// More than six parts cannot be weighted by verMultiplier.
		if (versionInfo.length > 6){
			Logger.error("Requested Invalid version number for validation of master: " + masterInfo.getName());
			return false;
		}
		for (int i = 0; i < versionInfo.length ; i++){
			// An empty part still uses up its position. For example, "7..1" gives 7*100000 +
			// 1*1000 = 701000, and "7.5" gives 750000.
			if(versionInfo[i].equals("")){
				continue;
			}
			// A non-numeric part throws NumberFormatException.
			reqVersion += (Integer.parseInt(versionInfo[i])) * (verMultiplier[i]);
		}
		if (masterInfo.getVersion() >= reqVersion) {
			return true;
		}
		
		return false;
    }
	
}
