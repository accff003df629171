/*
 * Runs an end-to-end instant recovery check against a NetBackup master server and a vCenter, with
 * most settings read from a properties file named on the command line. main reads a token file
 * through getAuthToken. It then lists normal and instant-recovery-ready images for one client in a
 * date range and expands the latest one through getIRImageInfo. Next it logs into vCenter over
 * SOAP, reads and saves preferences, queries active recovery state, runs a pre-check and posts a
 * recovery job. Finally it polls for the active recovery list, sends commands coded 1, 0 and 2 to
 * each listed recovery and to a configured invalid ID, then logs out.
 */
package com.lanretro.nbu.netbackup4j.test;

import com.lanretro.nbu.NBUMonitorService.common.Constants;
import com.lanretro.nbu.NBUMonitorService.common.Logger;
import com.lanretro.nbu.NBUMonitorService.model.NetBackupRESTService;
import com.lanretro.nbu.NBUMonitorService.model.vCenterDataService;
import com.lanretro.nbu.NBUMonitorService.util.NetBackupManager;
import com.lanretro.nbu.NBUMonitorService.util.PreferencesManager;
import com.lanretro.nbu.netbackup4j.model.ActiveIRInfo;
import com.lanretro.nbu.netbackup4j.model.IrSourceSummary;
import com.lanretro.nbu.netbackup4j.model.IrSummary;
import com.lanretro.nbu.netbackup4j.model.NBActiveIRResp;
import com.lanretro.nbu.netbackup4j.model.NBException;
import com.lanretro.nbu.netbackup4j.model.NBGlobalPref;
import com.lanretro.nbu.netbackup4j.model.NBIRDestPref;
import com.lanretro.nbu.netbackup4j.model.NBIRImageHeader;
import com.lanretro.nbu.netbackup4j.model.NBIRImageInfo;
import com.lanretro.nbu.netbackup4j.model.NBIRInitSummary;
import com.lanretro.nbu.netbackup4j.model.NBIRListResp;
import com.lanretro.nbu.netbackup4j.model.NBImageContent;
import com.lanretro.nbu.netbackup4j.model.NBImageHeader;
import com.lanretro.nbu.netbackup4j.model.NBMasterServer;
import com.lanretro.nbu.netbackup4j.model.NBMasterServerInfo;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckInstantRestoreValidation;
import com.lanretro.nbu.netbackup4j.model.NBPrefAttr;
import com.lanretro.nbu.netbackup4j.model.NBVCenterInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.imageio.stream.FileImageInputStream;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.TrustManager;
import javax.xml.ws.BindingProvider;

/**
 * Has only static members: main is the entry point, and getIRImageInfo and getAuthToken are
 * helpers it calls once each.
 */
public class TestIR {
    
        // Accepts every certificate chain presented by the vCenter server
        private static class TrustAllTrustManager     
        implements javax.net.ssl.TrustManager,javax.net.ssl.X509TrustManager  {       

        public java.security.cert.X509Certificate[] getAcceptedIssuers() {          
            return null;    
        }

        public void checkServerTrusted(    
            java.security.cert.X509Certificate[] certs, String authType)    
            throws java.security.cert.CertificateException   {            
            return;   
        }

        public void checkClientTrusted(    
            java.security.cert.X509Certificate[] certs, String authType)    
        throws java.security.cert.CertificateException {        
            return;    
        }
    }
    
    /**
     * Builds full image details in three lookups: the image record, its file list and the stored
     * master server entry. Returns null when either of the first two is missing. A missing master
     * entry is only logged, and the image info is still returned without a master attached.
     */
    private static NBIRImageInfo getIRImageInfo(String masterServer, NBIRImageHeader imageHeader, NetBackupRESTService nbRestService) throws Exception {

        ArrayList<NBImageContent> vmdkList = null;
        NBMasterServer masterServerInfo = null;
        // A null reply ends the method here, before the file listing is requested.
        NBIRImageInfo imageInfo = nbRestService.getIRImageVma(imageHeader);

        if(imageInfo == null)
        {
            if(Logger.isDebugEnabled()) {
                Logger.debug("getImageInfo: image information is NULL");
            }
            return null;  
        }
        try {
            // The cast assumes getImageFiles hands back an ArrayList. Any other list type fails
            // with ClassCastException, which the catch below rethrows unchanged because it is not
            // an NBException.
            vmdkList = (ArrayList<NBImageContent>) nbRestService.getImageFiles(imageHeader);
        } catch (Exception e) {
            // Only the no-entity NetBackup code is turned into a readable message about unusable
            // images. Every other failure propagates as thrown.
            if (e instanceof NBException && ((NBException) e).getNetbackupErrorCode() == Constants.NB_ERROR_CODE_NO_ENTITY_FOUND){
                throw new Exception("Please verify that the backup image exists for this client and is usable for FULL VM recovery.  Note:Incremental images can be used only when they are block level incremental backups");
            } else {
                throw e;
            }
        }
        
        if(vmdkList == null)
        {
            if(Logger.isDebugEnabled()) {
                Logger.debug("getImageInfo: NO VMDK Information");
            }
            return null;
        }
           
        // Looked up by the master name the caller passes in, not by the REST service's own
        // connection details.
        masterServerInfo = PreferencesManager.getMasterServerInfo(masterServer );
        
        if(masterServerInfo == null)
        {
            if(Logger.isDebugEnabled()) {
                Logger.debug("getImageInfo: No  MasterServer Information");
            }
        }
        else {
            imageInfo.setMasterServer(masterServerInfo);
        }
        // The contents are set even when the master lookup failed, so callers must allow a null
        // master.
        imageInfo.setImageContents(vmdkList);
        return imageInfo;
    }

    
    public static void main(String[] args) {
        // Exactly one argument is required: the path of the properties file. Any other count
        // prints a usage line and exits.
        if(args.length != 1)
        {
            System.out.println("Need Configuration File Name as Command-Line Argument.");
            return;
        }
        


        System.out.println("Starting the program");
        
        Properties prop = new Properties();
        InputStream input = null;      
        try {
            // A missing file raises FileNotFoundException, which the outer IOException handler
            // prints. Nothing else runs in that case.
            input = new FileInputStream(args[0]);
            
            // load a properties file
            prop.load(input);
            String authToken = "";
            String authTokenPath = prop.getProperty("authToken");
            String masterServerFQN = prop.getProperty("masterServer");
            String minMasterVersion = prop.getProperty("minMasterVersion");
            
            
            try {
                System.out.println("Before Authentication");
                // Any failure here is printed and main returns before any network call is made.
                // This includes a missing authToken property, because new File(null) throws a
                // NullPointerException.
                authToken = getAuthToken(new File(authTokenPath));
                System.out.println("Got AuthToken:\n" + authToken);
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
            // The port is fixed at 8443. Only the host name comes from the properties file.
            NBMasterServer master = new NBMasterServer(masterServerFQN,8443, authToken);
            System.out.println("Authenticated and Added");

            // All later NetBackup REST calls go through this one client, built from the master's
            // name, port and token.
            NetBackupRESTService nbRestService = new NetBackupRESTService(master.getName(),master.getPort(), master.getAuthToken());

            try {
                // get date, client
                
                SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
                String startDateStr = prop.getProperty("startDate");
                String endDateStr = prop.getProperty("endDate");
                // Dates must be written month-day-year with dashes. A missing or malformed value
                // throws, and the exception is printed by the catch at the end of this block,
                // skipping every later step.
                Date startDate = df.parse(startDateStr);
                Date endDate = df.parse(endDateStr);
                
                String nbuClientName = prop.getProperty("clientName");
                ArrayList<NBImageHeader> ImageList = null;
                // Both image lists are fetched only to print their sizes. The recovery below uses
                // the single latest image instead.
                ImageList = (ArrayList<NBImageHeader>) nbRestService.getImageList(nbuClientName, startDate, endDate);
                System.out.println("Got Normal ImageList from " + startDateStr + " to " + endDateStr);
                System.out.println("Normal Images: " + ImageList.size());
                
                
                ArrayList<NBIRImageHeader> ImageListIR = null;
                ImageListIR = (ArrayList<NBIRImageHeader>) nbRestService.getIRImageList(nbuClientName, startDate, endDate);
                System.out.println("Got IR Ready ImageList from " + startDateStr + " to " + endDateStr);
                System.out.println("IR Ready Images: " + ImageListIR.size());
                System.out.println(ImageListIR);
                
                // This header is the one expanded next, and it is later attached to the recovery
                // source summary.
                NBIRImageHeader imageHeader = nbRestService.getIRLatestImage(nbuClientName, startDate, endDate);
                System.out.println("Got Latest IR Ready Image from " + startDateStr + " to " + endDateStr);
                System.out.println("IR Ready Latest Image Bkp ID: " + imageHeader.backupid);
                System.out.println(imageHeader);

                // The result may be null (see getIRImageInfo). It is only printed, and the test
                // continues either way.
                NBIRImageInfo info = getIRImageInfo(master.getName(), imageHeader, nbRestService);
                System.out.println("Got Latest IR Ready Image Info -------");
                System.out.println(info);
                
                ArrayList<NBVCenterInfo> vCenterList = nbRestService.getVCenterInfoList();
                System.out.println("Got vCenter Info from Master:" + master.getName());
                System.out.println(vCenterList);
                
                
                NBMasterServerInfo masterInfo = nbRestService.getMasterInfoList(master.getName());
                System.out.println("Got Master Info:");
                System.out.println(masterInfo);
                
                // The boolean is printed but does not gate anything. The remaining steps run even
                // when the master fails validation.
                boolean result = NetBackupManager.validateMaster(minMasterVersion, masterInfo);
                System.out.println("Validated Master Version of: " + masterInfo);
                System.out.println(result);
                
                    String serverName = prop.getProperty("preferredVCenter");
                    String userName = prop.getProperty("vCenterUserName");
                    String password = prop.getProperty("vCenterPassword");
                    // Builds the vCenter SOAP endpoint from the preferredVCenter host.
                    String url = "https://" + serverName + "/sdk/vimService";
                    
                    // Declarations
                    ManagedObjectReference SVC_INST_REF = new ManagedObjectReference();
                    
                    // vCenter Connection    
                    {
                        
                        HostnameVerifier hv = new HostnameVerifier() {
                            public boolean verify(String urlHostName, SSLSession session) {
                                return true;
                            }
                        };
                        javax.net.ssl.TrustManager[] trustAllCerts = new javax.net.ssl.TrustManager[1];
                        
                        TrustManager tm = new TrustAllTrustManager();
                        trustAllCerts[0] = tm;

                        // These settings become process-wide defaults for HttpsURLConnection.
                        // Every later HTTPS connection opened that way in this JVM uses this
                        // socket factory and host name verifier, not only the vCenter one.
                        SSLContext sc = SSLContext.getInstance("SSL");    
                        SSLSessionContext sslsc = sc.getServerSessionContext();    
                        // A timeout of 0 removes the time limit on cached server sessions in this
                        // context.
                        sslsc.setSessionTimeout(0); 

                        sc.init(null, trustAllCerts, null);
                        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                        javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(hv);                
                    }
                    
                    // The ServiceInstance reference is the fixed root object from which
                    // retrieveServiceContent returns the session manager and other service
                    // handles.
                    SVC_INST_REF.setType("ServiceInstance");
                    SVC_INST_REF.setValue("ServiceInstance");
                    
                    VimService vimService = new VimService();
                    VimPortType vimPort = vimService.getVimPort();
                    Map<String, Object> ctxt = ( (BindingProvider) vimPort).getRequestContext();

                    ctxt.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
                    // Keeping the session makes the port resend the login session, so calls after
                    // login on vimPort run as the logged-in user.
                    ctxt.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
                    ServiceContent serviceContent = vimPort.retrieveServiceContent(SVC_INST_REF);
                    // The final null leaves the locale argument unset.
                    vimPort.login(serviceContent.getSessionManager(),
                            userName,
                            password,
                            null);
                    
                    PreferencesManager prefMgr = new PreferencesManager();
                    
                    
                    // A missing or non-numeric value throws NumberFormatException. The exception
                    // is printed by the enclosing catch, and the vCenter session is not logged
                    // out.
                    int maxEventHistory = Integer.parseInt(prop.getProperty("preferredEventHistoryDays"));
                    int maxVMsForRecovery = Integer.parseInt(prop.getProperty("preferredMaxVMsForIR"));
                    
                    String vc = serverName;
                    String esx = prop.getProperty("preferredESX");
                    String esxCluster = prop.getProperty("preferredESXCluster");
                    String datastore = prop.getProperty("preferredDatastore");
                    // The resource pool and VM folder keys are read with exactly these spellings,
                    // so the properties file must use the same keys.
                    String resource = prop.getProperty("prefferedResourcePool");
                    String vmFolder = prop.getProperty("prefferedVMFolder");
                    String datacenter = prop.getProperty("preferredDataCenter");
                    String hostFolder = "";
                                     
                        // The same host, cluster, datastore, pool and folder values feed both
                        // preference objects. The IR destination one also takes hostFolder.
                        NBGlobalPref globalPrefs = new NBGlobalPref(
                                maxEventHistory, 
                                maxVMsForRecovery, 
                                vc,
                                esx, 
                                esxCluster, 
                                datastore, 
                                resource, 
                                vmFolder);
                        
                        NBIRDestPref iRDestPrefs = new NBIRDestPref(
                                vc,
                                esx, 
                                esxCluster, 
                                datastore, 
                                resource, 
                                vmFolder,
                                hostFolder);
                    // The sequence is read, save global, read, save IR destination, read. Each
                    // re-read shows what the previous save actually stored.
                    ArrayList<NBPrefAttr> getAttr = prefMgr.validateAndGetGlobalPrefs(serviceContent, vimPort, false);
                    System.out.println("Get Default/Existing Preferences");
                    System.out.println(getAttr);
                    
                    ArrayList<NBPrefAttr> attr = prefMgr.validateAndSaveGlobalPrefs(globalPrefs, serviceContent, vimPort, true);
                    System.out.println("Set Global Preferences");
                    System.out.println(attr);
                    
                    getAttr = prefMgr.validateAndGetGlobalPrefs(serviceContent, vimPort, false);
                    System.out.println("Get Saved Preferences");
                    System.out.println(getAttr);
                    
                    ArrayList<NBPrefAttr> irAttr = prefMgr.validateAndSaveIRDestPrefs(iRDestPrefs, serviceContent, vimPort, true);
                    System.out.println("Set IR Destination Preferences");
                    System.out.println(irAttr);
                    
                    getAttr = prefMgr.validateAndGetGlobalPrefs(serviceContent, vimPort, false);
                    System.out.println("Get Saved Preferences");
                    System.out.println(getAttr);
                    
                    // Reads the same key as datacenter above. This copy goes into the destination
                    // summary; the other feeds the NFS mount and ESX version queries.
                    String dataCenter = prop.getProperty("preferredDataCenter");
                    String 	vmDisplayName = prop.getProperty("vmDisplayName");
                    String instanceUUID = prop.getProperty("instanceUUID"); 
                    String NBUDatastore = prop.getProperty("NbuDatastore");
                    
                    IrSummary summary = new IrSummary();
                    IrSourceSummary irSrcSummary = new IrSourceSummary();
                    // Sets the client name on the shared header object, so the later recovery
                    // request carries the configured client.
                    imageHeader.setNbuClientName(nbuClientName);
                    irSrcSummary.setImageHeader(imageHeader);

                    irSrcSummary.setSourceVM(nbuClientName);
                    irSrcSummary.getIrDestSummary().setVcenter(vc);
                    irSrcSummary.getIrDestSummary().setEsxServer(esx);
                    irSrcSummary.getIrDestSummary().setDataStoreOrCluster(datastore);
                    irSrcSummary.getIrDestSummary().setDataCenter(dataCenter);
                    irSrcSummary.getIrDestSummary().setVmFolder(vmFolder);
                    irSrcSummary.getIrDestSummary().setResourcePool(resource);
                    irSrcSummary.getIrDestSummary().setDisplayName(vmDisplayName);
                    irSrcSummary.getIrDestSummary().setPowerOnVM("0");
                    // The summary holds exactly one source VM, and that summary is what the
                    // pre-check and the job post both receive.
                    summary.getSourceSummary().add(irSrcSummary);
                    ActiveIRInfo activeIrInfo = new ActiveIRInfo();
                    activeIrInfo.setVmDisplayName(vmDisplayName);
                    activeIrInfo.setNbuDatastoreName(NBUDatastore);
                    // activeIrInfo is passed in with only the name and datastore set. Its ESX
                    // server, duration and vMotion status are then read back from the same object.
                    vCenterDataService.getActiveIRInfoForVM(vimPort, serviceContent, null, instanceUUID, activeIrInfo);
                    System.out.println("Active IR Info: ");
                    System.out.println("VM name: " + vmDisplayName + 
                            " ESX: " + activeIrInfo.getEsxServer() +
                            " Active IR Duration(milisecs): " + activeIrInfo.getActiveDuration() +
                    " vMotion Status: " + activeIrInfo.getVmotionStatus());
                    
                    int availableNFSMounts = vCenterDataService.getAvailableNFSMountsForESX(vimPort, serviceContent, vc, datacenter, esx);
                    System.out.println("TestIR : Available NFS Mounts = " + availableNFSMounts);
                    // The pre-check result is only printed. The recovery job is posted next
                    // whatever the result says.
                    NBPreRecoveryCheckInstantRestoreValidation preRecChkGlobal = nbRestService.getPreInstantRecoveryCheckStatus(vimPort, serviceContent, summary);
                    System.out.println("Got Result of Presecovery Check:");
                    System.out.println(preRecChkGlobal);
                   
                    NBIRInitSummary irStatus = nbRestService.postIRJobs(summary);
                    
                    System.out.println("Got Result of Initiate Instant Recovery Job:");
                    System.out.println(irStatus);
                    // poll until the active instant recovery list is returned
                    NBIRListResp irList = null;
                    int count = 0;
                    int maxLoopCnt = 6;
                    int loopCnt = 0;
                    // Polls at most six times with a 10-second sleep before each fetch, so it
                    // waits between 10 and 60 seconds. It stops at the first non-null list. If
                    // every try fails, irList stays null and count stays 0.
                    do {
                        Thread.sleep(10 * 1000);
                        try {
                            irList = nbRestService.fetchInstantRecoveryList();
                            if(irList != null) {
                                count = irList.getIrList().size();
                                break;
                            }
                        } catch (NBException nbe) {
                            // NBExceptions with any other code are also swallowed and retried.
                            // Non-NetBackup exceptions leave the loop and end the test.
                            if (nbe.getNetbackupErrorCode() == Constants.NB_ERROR_CODE_NO_ENTITY_FOUND) {
                                count = 0;
                            }
                        }
                        System.out.println("Iteration:(" + loopCnt +") Trying to get Active IR List"); 
                        loopCnt++;
                    }while(loopCnt < maxLoopCnt);
                    System.out.println("Got Active IR List:");
                    System.out.println(irList);
                    System.out.println("Active IR Count:" + count);
                    
                    // Each command phase fetches a fresh list. Unlike the polling loop, these
                    // fetches are not wrapped, so an exception here skips every later step,
                    // including logout.
                    irList = nbRestService.fetchInstantRecoveryList();
                    for (int i = 0; irList != null && i < irList.getIrList().size(); i++) {
                        NBActiveIRResp item = irList.irList.get(i);
                        // The recovery ID arrives as a string and is parsed here. A non-numeric ID
                        // throws NumberFormatException and ends the test.
                        int reactivateID = Integer.parseInt(item.getVmInstantRecoveryId());
                        int reactivateCode = nbRestService.commandInstantRecovery(reactivateID, 1);
                        System.out.println("Initiated re-activate for " + reactivateID + " status code " + reactivateCode);  
                    }

                    // Sends the same command to the ID from invalidInstantRecoveryID and prints
                    // whatever status code comes back.
                    int reactivateInvalidID = Integer.parseInt(prop.getProperty("invalidInstantRecoveryID"));
                    int reactivateCode = nbRestService.commandInstantRecovery(reactivateInvalidID, 1);
                    System.out.println("Initiated re-activate for ID " + reactivateInvalidID + " status code " + reactivateCode);  
                    
                    // Second phase: command code 0, printed as ir_done, for every recovery still
                    // listed.
                    irList = nbRestService.fetchInstantRecoveryList();
                    for (int i = 0; irList != null && i < irList.getIrList().size(); i++) {
                        NBActiveIRResp item = irList.irList.get(i);
                        int irDoneID = Integer.parseInt(item.getVmInstantRecoveryId());
                        int irDoneCode = nbRestService.commandInstantRecovery(irDoneID, 0);
                        System.out.println("Initiated ir_done for " + irDoneID + " status code " + irDoneCode);  
                    }
                    
                    int irDoneInvalidID = Integer.parseInt(prop.getProperty("invalidInstantRecoveryID"));
                    int irDoneCode = nbRestService.commandInstantRecovery(reactivateInvalidID, 0);
                    System.out.println("Initiated ir_done for ID " + irDoneInvalidID + " status code " + irDoneCode);  
                    
                    
                    // Only this fetch treats the no-entity code as an empty result. Any other
                    // NBException is rethrown to the outer handler.
                    try {
                        irList = nbRestService.fetchInstantRecoveryList();
                    } catch (NBException nbe) {
                        if (nbe.getNetbackupErrorCode() != Constants.NB_ERROR_CODE_NO_ENTITY_FOUND) throw nbe;
                        irList.irList.clear(); // ir_done ended every instant recovery: none left to deactivate
                    }
                    // Third phase: command code 2, printed as deactivation, for whatever
                    // recoveries remain.
                    for (int i = 0; irList != null && i < irList.getIrList().size(); i++) {
                        NBActiveIRResp item = irList.irList.get(i);
                        int ID = Integer.parseInt(item.getVmInstantRecoveryId());
                        int code = nbRestService.commandInstantRecovery(ID, 2);
                        System.out.println("deactivation initiated for ID " + ID + " status code " + code);  
                    }
                    int invalidID = Integer.parseInt(prop.getProperty("invalidInstantRecoveryID"));
                    int code = nbRestService.commandInstantRecovery(invalidID, 2);
                    System.out.println("deactivation initiated for ID " + invalidID + " status code " + code);  

                    // Queried after all recovery commands, using the same vCenter, data center and
                    // host as the NFS mount count.
                    String esxVersion = vCenterDataService.getEsxHostVersion(vimPort, serviceContent, vc, datacenter, esx);
                    System.out.println("TestIR : ESX = " + esx + " has version "+ esxVersion);

                    // Reached only when every earlier step succeeded. Any exception skips straight
                    // to the print below with the session still open.
                    vimPort.logout(serviceContent.getSessionManager());
                    System.out.println("Done testing...");
            } catch (Exception e) {
                // Any failure after the REST client was built lands here. The trace is printed and
                // main ends normally.
                e.printStackTrace();
            }


        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every path out of the outer try, including the early return after a token
            // failure.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Reads the whole token file into memory and returns it as one string with each newline
     * replaced by a tab.
     */
    private static String getAuthToken(File authToken) throws Exception {
        // The limit is 20 × 1024 × 1024 = 20,971,520 bytes. It also keeps the length small enough
        // for the int cast below.
        if (authToken.length() > 20 * 1024 * 1024) {
            throw new Exception("File size for auth token is too big.Invalid auth token.");
        }

        FileImageInputStream fis = null;
        try {
            String token;
            fis = new FileImageInputStream(authToken);

            // The buffer is sized from the file length taken at this moment.
            byte[] b = new byte[(int) authToken.length()];
            // A single read call is made. A short read is only reported, and the unread tail of
            // the buffer stays zero bytes and ends up in the token.
            int bytesRead = fis.read(b);
            if (bytesRead != authToken.length()) {
                System.out.print("Expect " + authToken.length() + " bytes, " + "actually read " + bytesRead + " bytes.");
            }

            // Decoded with the platform default charset, so the result depends on the JVM's
            // default encoding.
            token = new String(b, Charset.defaultCharset());
            // Only "\n" is replaced, so "abc\r\ndef\n" becomes "abc\r\tdef\t" and carriage returns
            // are kept.
            return token.replaceAll("\n", "\t");

        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }
    

}
