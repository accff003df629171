/*
 * Answers the vSphere client's data-service requests and UI calls for backup monitoring, disk
 * exclusion, restore and instant recovery. It registers as a property provider for seven inventory
 * types. For each request it points a per-thread vim25 SOAP port at the user's vCenter, setting
 * the endpoint, session cookie and thumbprint, and only then queries it. Monitoring data comes
 * from a VM fetch and an event fetch run in parallel, tallied into counters and newline-delimited
 * text. Calls that go to a master server build a fresh REST service object from stored
 * preferences, and a static block sets process-wide HTTPS defaults once, at class load.
 */
package com.lanretro.nbu.NBUMonitorService;

import com.lanretro.nbu.NBUMonitorService.common.Constants;
import com.lanretro.nbu.NBUMonitorService.common.Logger;
import com.lanretro.nbu.NBUMonitorService.model.AboutInfo;
import com.lanretro.nbu.NBUMonitorService.model.Model;
import com.lanretro.nbu.NBUMonitorService.model.NetBackupEvent;
import com.lanretro.nbu.NBUMonitorService.model.NetBackupRESTService;
import com.lanretro.nbu.NBUMonitorService.model.VMBackupInfo;
import com.lanretro.nbu.NBUMonitorService.model.VMDiskEntry;
import com.lanretro.nbu.NBUMonitorService.model.VMDiskExclusionEntry;
import com.lanretro.nbu.NBUMonitorService.model.VMDiskExclusionResult;
import com.lanretro.nbu.NBUMonitorService.model.VMDiskSet;
import com.lanretro.nbu.NBUMonitorService.model.VMInfo;
import com.lanretro.nbu.NBUMonitorService.model.VMOverwriteSummary;
import com.lanretro.nbu.NBUMonitorService.model.vCenterDataService;
import com.lanretro.nbu.NBUMonitorService.model.vSphereManagedEntity;
import com.lanretro.nbu.NBUMonitorService.util.NetBackupManager;
import com.lanretro.nbu.NBUMonitorService.util.PreferencesManager;
import com.lanretro.nbu.netbackup4j.model.ActiveIRInfo;
import com.lanretro.nbu.netbackup4j.model.ActiveIRListInfo;
import com.lanretro.nbu.netbackup4j.model.ClientInfo;
import com.lanretro.nbu.netbackup4j.model.ExcludedMasterDetails;
import com.lanretro.nbu.netbackup4j.model.IrSummary;
import com.lanretro.nbu.netbackup4j.model.NBActiveIRResp;
import com.lanretro.nbu.netbackup4j.model.NBException;
import com.lanretro.nbu.netbackup4j.model.NBGlobalPref;
import com.lanretro.nbu.netbackup4j.model.NBIRCommandData;
import com.lanretro.nbu.netbackup4j.model.NBIRDestPref;
import com.lanretro.nbu.netbackup4j.model.NBIRImageHeader;
import com.lanretro.nbu.netbackup4j.model.NBIRImageInfo;
import com.lanretro.nbu.netbackup4j.model.NBIRInitSummary;
import com.lanretro.nbu.netbackup4j.model.NBIRListResp;
import com.lanretro.nbu.netbackup4j.model.NBImageContent;
import com.lanretro.nbu.netbackup4j.model.NBImageHeader;
import com.lanretro.nbu.netbackup4j.model.NBImageInfo;
import com.lanretro.nbu.netbackup4j.model.NBMasterServer;
import com.lanretro.nbu.netbackup4j.model.NBMasterServerInfo;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckInstantRestoreValidation;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckRestoreValidationList;
import com.lanretro.nbu.netbackup4j.model.NBPrefAttr;
import com.lanretro.nbu.netbackup4j.model.NBVCenterInfo;
import com.lanretro.nbu.netbackup4j.model.NBVCenterMasterMap;
import com.lanretro.nbu.netbackup4j.model.NBVmImageVMDK;
import com.lanretro.nbu.netbackup4j.model.NBVmwareProxy;
import com.lanretro.nbu.netbackup4j.model.Summary;
import com.lanretro.nbu.ssl.ThumbprintHostNameVerifier;
import com.lanretro.nbu.ssl.ThumbprintTrustManager;
import com.vmware.vim25.DuplicateNameFaultMsg;
import com.vmware.vim25.InvalidPrivilegeFaultMsg;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;
import com.vmware.vise.data.query.DataServiceExtensionRegistry;
import com.vmware.vise.data.query.PropertyProviderAdapter;
import com.vmware.vise.data.query.PropertyRequestSpec;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.TypeInfo;
import com.vmware.vise.security.ClientSessionEndListener;
import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;
import com.vmware.vise.usersession.UserSessionService;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.BindingProvider;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NBUMonitorServiceImpl
implements PropertyProviderAdapter, ClientSessionEndListener, NBUMonitorService {

    /**
     * Property name that is both registered for every supported type and returned in each
     * PropertyValue; the client must request exactly this string.
     */
    private static final String VMDATA_PROPERTY = "symantec:vmNBUData";

    /**
     * Source of the logged-in user's session, whose serversInfo lists each connected vCenter with
     * its GUID, name, URL, session cookie and thumbprint.
     */
    private final UserSessionService _userSessionService;
    /**
     * Turns the client's opaque object references into type, value and server GUID, and builds one
     * back in getRootFolderContextReference.
     */
    private final VimObjectReferenceService _vimObjectReferenceService;
    /**
     * Used as both the type and the value of the moref passed to retrieveServiceContent, the fixed
     * entry point every vCenter exposes.
     */
    private static final String SERVICE_INSTANCE = "ServiceInstance";
    
    // Each thread has a port of its own: getServiceContent puts the endpoint and session cookie of
    // a request's vCenter into the port's request context, and the calls that follow must find them
    // there, not those of a request served at the same time. _vimPort hands each call to the
    // calling thread's port.
    private static final ThreadLocal<VimPortType> _vimPorts = new ThreadLocal<VimPortType>() {
        @Override
        protected VimPortType initialValue() {
            // Runs once per thread, on that thread's first get, so each thread builds one
            // VimService and port and then reuses it for every later request it serves.
            return initializeVimPort();
        }
    };

    /**
     * The proxy implements both VimPortType and BindingProvider, so code can cast _vimPort to
     * BindingProvider and call getRequestContext. That call is also routed to the calling thread's
     * port, which is how getServiceContent's settings land on the right port. A pool thread
     * calling through this proxy would reach its own fresh port, which has no endpoint set.
     */
    private static VimPortType _vimPort = (VimPortType) Proxy.newProxyInstance(VimPortType.class.getClassLoader(),
            new Class<?>[] { VimPortType.class, BindingProvider.class }, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    try {
                        // Calls the method on the real port; reflection wraps any exception the
                        // port throws in InvocationTargetException.
                        return method.invoke(_vimPorts.get(), args);
                    } catch (InvocationTargetException e) {
                        // Rethrows the real cause, so callers see the vim25 fault itself; the
                        // DuplicateNameFaultMsg catches in addCustomMonitoringStatusValue and
                        // setVirtualDiskExclusions depend on this unwrapping.
                        throw e.getCause();
                    }
                }
            });
    
	// Install the default host name verifier and trust manager
    static {

        HostnameVerifier hostNameVerifier = null;
        TrustManager trustManager = null;

        // Check if the thumbprint mechanism is turned ON or OFF
        // If turned ON, the thumbprint from the ssl handshake is checked
        // by the trustmanager, else the JDK's default checks apply.
        boolean bSecureConnect = PreferencesManager.getSecureConnectStatus();
        // The preference is read once, at class load; a later change has no effect on these
        // defaults until the class is loaded again.
        if (bSecureConnect) {
            Logger.debug("Using thumbprint mechanism.");
            hostNameVerifier = new ThumbprintHostNameVerifier();
            trustManager = new ThumbprintTrustManager();
        }
        else {
            Logger.debug("Not using thumbprint mechanism.");
            // Reinstalls the JDK's current default verifier, so host name checking stays as it
            // was.
            hostNameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        }

        // Process-wide setting: it covers every HttpsURLConnection in this JVM that has no
        // verifier of its own, not only the vCenter calls.
        HttpsURLConnection.setDefaultHostnameVerifier(hostNameVerifier);

        // null: the JDK's default trust managers
        TrustManager[] trustManagers = (trustManager == null) ? null : new TrustManager[] { trustManager };

        SSLContext sc = null;
        try {
            // If no TLS provider exists, sc stays null and the block below is skipped, leaving the
            // JDK's default socket factory in force.
            sc = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e);
        }
        if (sc != null) {
            SSLSessionContext sslsc = sc.getServerSessionContext();
            // Under JSSE a timeout of 0 means cached sessions never expire by time; this acts on
            // the server-side session cache of this context.
            sslsc.setSessionTimeout(0);
            try {
                // Null key managers and a null SecureRandom select the provider defaults; only the
                // trust managers are chosen here.
                sc.init(null, trustManagers, null);
            } catch (KeyManagementException e) {
            	Logger.error(e);
            }
            // Replaces the default SSL socket factory for every HttpsURLConnection created
            // afterwards in this JVM.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
    }
    
    /**
     * Builds a new VimService on each call; the only caller is _vimPorts.initialValue, once per
     * thread.
     */
    private static VimPortType initializeVimPort() {
        VimService vimService = new VimService();
    	return vimService.getVimPort();
    }

    /**
     * Registers this object as the data adapter for the types from getProvidedTypeInfos, so from
     * then on the data service sends requests for those types here.
     */
    public NBUMonitorServiceImpl(UserSessionService userSessionService, VimObjectReferenceService vimObjectReferenceService, DataServiceExtensionRegistry dataServiceExtensionRegistry) {
        _userSessionService = userSessionService;
        _vimObjectReferenceService = vimObjectReferenceService;
        dataServiceExtensionRegistry.registerDataAdapter(this, getProvidedTypeInfos());
    }

    /**
     * Builds seven TypeInfo entries, each offering only VMDATA_PROPERTY. This type list must match
     * the one getVmNBUProperties accepts, or requests routed here for an extra type would come
     * back empty.
     */
    private TypeInfo[] getProvidedTypeInfos() {
        TypeInfo vmTypeInfo = new TypeInfo();
        vmTypeInfo.type = "VirtualMachine";
        vmTypeInfo.properties = new String[] { VMDATA_PROPERTY };

        TypeInfo hostTypeInfo = new TypeInfo();
        hostTypeInfo.type = "HostSystem";
        hostTypeInfo.properties = new String[] { VMDATA_PROPERTY };

        TypeInfo clusterTypeInfo = new TypeInfo();
        clusterTypeInfo.type = "ClusterComputeResource";
        clusterTypeInfo.properties = new String[] { VMDATA_PROPERTY };

        TypeInfo datacenterTypeInfo = new TypeInfo();
        datacenterTypeInfo.type = "Datacenter";
        datacenterTypeInfo.properties = new String[] { VMDATA_PROPERTY };

        TypeInfo resourcePoolTypeInfo = new TypeInfo();
        resourcePoolTypeInfo.type = "ResourcePool";
        resourcePoolTypeInfo.properties = new String[] { VMDATA_PROPERTY };

        TypeInfo folderTypeInfo = new TypeInfo();
        folderTypeInfo.type = "Folder";
        folderTypeInfo.properties = new String[] { VMDATA_PROPERTY };

        TypeInfo vAppTypeInfo = new TypeInfo();
        vAppTypeInfo.type = "VirtualApp";
        vAppTypeInfo.properties = new String[] { VMDATA_PROPERTY};

        return new TypeInfo[] {
            vmTypeInfo,
            hostTypeInfo,
            clusterTypeInfo,
            datacenterTypeInfo,
            resourcePoolTypeInfo,
            folderTypeInfo,
            vAppTypeInfo
        };
    }

    /**
     * Only logs the client id; no per-client state is kept, so there is nothing else to release.
     */
    public void sessionEnded(String clientId) {
        // Process client session logout
        Logger.info("Logging out client session - " + clientId);
    }

    /**
     * Serves a data-service property request. A failure is logged and placed in result.error
     * rather than thrown. A null item yields a ResultSet with neither items nor error.
     */
    public ResultSet getProperties(PropertyRequestSpec propertyRequest) {

        // Fetch the VM properties using handlers in Model layer
        Logger.debug("Starting to fetch monitoring information");
        ResultSet result = new ResultSet();

        try {
            List<ResultItem> resultItems = new ArrayList<ResultItem>();
            // Only the first requested object is served; an empty objects array throws here, and
            // the error is reported through result.error.
            Object vmRef = propertyRequest.objects[0];
            // The thread's own port, which the worker threads of getNBUBackupInfo use too.
            ResultItem resultItem = getVmNBUProperties(_vimPorts.get(), vmRef);
            if (null == resultItem) {
                return result;
            }
            resultItems.add(resultItem);
            result.items = resultItems.toArray(new ResultItem[0]);
        } catch (Exception e) {
            Logger.error("getProperties failed to fetch monitoring information", e);
            result.error = e;
        }
        Logger.debug("Completed fetching monitoring information");
        return result;
    }
    
    @Override
    public ResultSet getData(Object objectReference) {
        // Fetch the VM properties using handlers in Model layer
        ResultSet result = new ResultSet();
        try {
            List<ResultItem> resultItems = new ArrayList<ResultItem>();
            // The thread's own port, which the worker threads of getNBUBackupInfo use too.
            ResultItem resultItem = getVmNBUProperties(_vimPorts.get(), objectReference);
            if (null == resultItem) {
                return result;
            }
            resultItems.add(resultItem);
            result.items = resultItems.toArray(new ResultItem[0]);
        } catch (Exception e) {
            Logger.error("getProperties failed to fetch monitoring information", e);
            result.error = e;
        }
        Logger.debug("Completed fetching monitoring information");
        return result;

    }

    /**
     * Turns the client reference into a moref, rejects unsupported types, connects this thread's
     * port to the object's vCenter, gathers the monitoring data and wraps it as one ResultItem
     * holding one PropertyValue. Every failure path returns null, which the callers turn into an
     * empty ResultSet.
     */
    private ResultItem getVmNBUProperties(VimPortType vimPort, Object objRef)
        throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {

        String propertyName = null;
        NBUMonitorData nbuData = null;
        ManagedObjectReference moref = new ManagedObjectReference();
        moref.setType(_vimObjectReferenceService.getResourceObjectType(objRef));
        moref.setValue(_vimObjectReferenceService.getValue(objRef));
        // Same seven types as getProvidedTypeInfos; any other type, such as a datastore, returns
        // null before any vCenter call is made.
        if (
            ( false == "VirtualMachine".equals(moref.getType()) )
                   &&
            ( false == "HostSystem".equals(moref.getType()) )
                   &&
            ( false == "ClusterComputeResource".equals(moref.getType()) )
                   &&
            ( false == "Datacenter".equals(moref.getType()) )
                   &&
            ( false == "ResourcePool".equals(moref.getType()) )
                   &&
            ( false == "Folder".equals(moref.getType()) )
                   &&
            ( false == "VirtualApp".equals(moref.getType()) ) ) {
            return null;
        }
        String serverGuid = _vimObjectReferenceService.getServerGuid(objRef);
        // Must run before any port call. Besides fetching ServiceContent, it sets this thread's
        // port endpoint and cookie to the object's vCenter, and both the later calls and the two
        // worker tasks rely on that.
        ServiceContent service = getServiceContent(serverGuid);
        if (null == service) {
            Logger.fatal("ServiceContent fetched for serverGUID " + serverGuid + " is null.");
            // Return error result.
            return null;
        }
        String vCenterServer = getvCenterNameByServerGuid(serverGuid);
        if (null == vCenterServer) {
            Logger.fatal("vCenter Name fetched for serverGUID " + serverGuid + " is null.");
            // Return error result.
            return null;
        }

        // vimPort is this thread's raw port, already pointed at the vCenter by getServiceContent
        // above. The pool threads inside getNBUBackupInfo use it directly rather than the proxy,
        // which on their threads would reach ports with no endpoint set.
        nbuData = getNBUBackupInfo(vimPort, service, moref, vCenterServer);

        if (null == nbuData) {
            Logger.error("Error retrieving the monitoring information for MOR - " + moref.getType() +
                        " " + moref.getValue() + " " + vCenterDataService.getObjectName(_vimPort, service, moref));
            return null;
        }
        propertyName = VMDATA_PROPERTY;
        // create ResultItem for passed in object ref
        ResultItem ri = new ResultItem();
        // The reference is passed back unchanged on both the item and the property, so the client
        // can match the answer to its request.
        ri.resourceObject = objRef;
        PropertyValue pv = new PropertyValue();
        pv.resourceObject = objRef;
        pv.propertyName = propertyName;
        pv.value = nbuData;
        ri.properties = new PropertyValue[] { pv };
        return ri;
    }

    /**
     * Runs the VM fetch and the event fetch in parallel on two pool threads, waits for both, then
     * folds each list into counters and text. An InterruptedException or ExecutionException from
     * get only leaves that half blank; any other exception from get makes the whole method return
     * null.
     */
    private NBUMonitorData getNBUBackupInfo(VimPortType vimPort, ServiceContent service,
            ManagedObjectReference moref, String vCenterServer) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {

        NBUMonitorData nbuData = new NBUMonitorData();
        NBUCounts counts = new NBUCounts();

        // One Model instance is shared by both tasks.
        Model model = new Model();
        String event_strings = "";
        String vm_info_strings = "";
        ArrayList <NetBackupEvent> nbuEvents = null;
        ArrayList <VMBackupInfo> vmBackupInfoList = null;

        // A new two-thread pool is created for each call. shutdown lets the two submitted tasks
        // finish and then lets the pool's threads end, so nothing outlives this call.
        ExecutorService executor = Executors.newFixedThreadPool(2);
        Future<ArrayList<VMBackupInfo>> fetchVMsResult = executor.submit(
                          new FetchVMs(model, vimPort, service, moref, vCenterServer));
        Future<ArrayList<NetBackupEvent>> fetchEventsResult = executor.submit(
                          new FetchEvents(model, vimPort, service, moref));
        executor.shutdown();

        // Wait until all complete
        while (!executor.isTerminated()) {
        }

        try {
            nbuEvents = fetchEventsResult.get();
        } catch (InterruptedException e) {
            // For an InterruptedException the cause is usually null, so the else branch logs the
            // exception itself; either way nbuEvents stays null and the method goes on.
            Throwable innerException = e.getCause();
            if (innerException != null) {
                // Log inner exception stack trace
                String msg = innerException.getMessage();
                Logger.error(msg, new Exception(innerException));
            }
            else
                Logger.error(e);
        } catch (ExecutionException e) {
            // The cause is whatever FetchEvents.call threw, such as a vim25 fault. It is logged,
            // and the event count fields are then not set by this method.
            Throwable innerException = e.getCause();
            if (innerException != null) {
                // Log inner exception stack trace
                String msg = innerException.getMessage();
                Logger.error(msg, new Exception(innerException));
            }
            else
                Logger.error(e);
        } catch (Exception e) {
            // Reached for unchecked exceptions from get, such as a CancellationException; this is
            // the only event failure that drops the whole result.
            Logger.error("Failed to fetch NetBackup events information for MOR - " + moref.getType() +
                        " " + moref.getValue() + " " + vCenterDataService.getObjectName(_vimPort, service, moref), e);
            return null;
        }
        if (null != nbuEvents) {
            // event_total is the full list size, while the three counters cover only three exact
            // event types. For example, 5 events with 2 "Backup Successful", 1 "Backup Failed" and
            // 2 of other types give total 5, worked 2, failed 1 and snapshot-delete failed 0.
            nbuData.event_total = "" + nbuEvents.size();
            StringBuffer eventsBuffer = new StringBuffer();
            for (NetBackupEvent nbuEvent : nbuEvents) {
                update_event_counts(nbuEvent, counts);
                // Records are appended in the order the list returns them.
                eventsBuffer.append(fmt_nbu_event(nbuEvent));
            }
            event_strings = eventsBuffer.toString();
            nbuData.event_worked = "" + counts.event_worked;
            nbuData.event_failed = "" + counts.event_failed;
            nbuData.event_snap_del_failed = "" + counts.event_snap_del_failed;
        }
        // Set on every path that reaches here, so after a failed fetch event_strings is the empty
        // string rather than unset.
        nbuData.event_strings = event_strings;

        try {
            // Handled like the events result above; a caught failure leaves the VM count fields
            // unset.
            vmBackupInfoList = fetchVMsResult.get();
        } catch (InterruptedException e) {
            Throwable innerException = e.getCause();
            if (innerException != null) {
                // Log inner exception stack trace
                String msg = innerException.getMessage();
                Logger.error(msg, new Exception(innerException));
            }
            else
                Logger.error(e);
        } catch (ExecutionException e) {
            Throwable innerException = e.getCause();
            if (innerException != null) {
                // Log inner exception stack trace
                String msg = innerException.getMessage();
                Logger.error(msg, new Exception(innerException));
            }
            else
                Logger.error(e);
        } catch (Exception e) {
            Logger.error("Failed to fetch VM information for MOR - " + moref.getType() +
                        " " + moref.getValue() + " " + vCenterDataService.getObjectName(_vimPort, service, moref), e);
            return null;
        }
        if (null != vmBackupInfoList) {
            // vm_info_total is the list size, and vm_total below adds one per VM, so the two
            // agree. The status counters can sum to less, because a VM with any other status is
            // counted in vm_total only.
            nbuData.vm_info_total = "" + vmBackupInfoList.size();
            StringBuffer vmBuffer = new StringBuffer();
            for (VMBackupInfo vmInfo : vmBackupInfoList) {
                update_vm_counts(vmInfo, counts);
                vmBuffer.append(fmt_vm_info_(vmInfo));
            }
            vm_info_strings = vmBuffer.toString();
            nbuData.vm_total = "" + counts.vm_total;
            nbuData.vm_worked = "" + counts.vm_worked;
            nbuData.vm_failed = "" + counts.vm_failed;
            nbuData.vm_no_info = "" + counts.vm_no_info;
            nbuData.vm_excluded = "" + counts.vm_excluded;
            // These age fields are cumulative buckets filled by update_vm_counts, not a partition;
            // see the example there.
            nbuData.beyond = "" + counts.beyond;
            nbuData.age_lt_1day = "" + counts.age_lt_1day;
            nbuData.age_lt_1week = "" + counts.age_lt_1week;
            nbuData.age_lt_1month = "" + counts.age_lt_1month;
            nbuData.none = "" + counts.none;
        }

        // Like event_strings, set on every path that returns data.
        nbuData.vm_info_strings = vm_info_strings;
        Logger.debug("Returning monitoring information - " + nbuData.toString());
        return nbuData;
    }

    /**
     * Non-static inner Callable that carries the arguments over to a pool thread; it holds the raw
     * port rather than the proxy, for the reason given in getVmNBUProperties.
     */
    class FetchVMs implements Callable<ArrayList<VMBackupInfo>> {
        private Model model;
        private VimPortType vimPort;
        private ServiceContent service;
        private ManagedObjectReference moref;
        private String vCenterServer;

        public FetchVMs(Model model, VimPortType vimPort, ServiceContent service,
                ManagedObjectReference moref, String vCenterServer) {
            this.model= model;
            this.vimPort = vimPort;
            this.service = service;
            this.moref = moref;
            this.vCenterServer = vCenterServer;
        }

        @Override
        public ArrayList<VMBackupInfo> call() throws Exception {
            // Anything thrown here reaches getNBUBackupInfo as an ExecutionException from get.
            return model.getVMBackupInfo(vimPort, service, moref, vCenterServer);
        }
    }

    /**
     * Counterpart of FetchVMs for the event list; it does not need the vCenter name.
     */
    class FetchEvents implements Callable<ArrayList<NetBackupEvent>> {
        private Model model;
        private VimPortType vimPort;
        private ServiceContent service;
        private ManagedObjectReference moref;

        public FetchEvents(Model model, VimPortType vimPort, ServiceContent service,
                ManagedObjectReference moref) {
            this.model= model;
            this.vimPort = vimPort;
            this.service = service;
            this.moref = moref;
        }

        @Override
        public ArrayList<NetBackupEvent> call() throws Exception {
            return model.getNetBackupEvents(vimPort, service, moref);
        }

    }

    /**
     * Writes one event as fifteen newline-terminated fields followed by an empty line, so records
     * are separated by a blank line and a reader must take the fields by position. Reordering or
     * adding a getter changes that layout, and a null value appears as the text "null".
     */
    private String fmt_nbu_event(NetBackupEvent nbue) {
        String es = "";
        es  += nbue.getVmName() + "\n";
        es  += nbue.getBackupHost() + "\n";
        es  += nbue.getMasterServer() + "\n";
        es  += nbue.getPolicyName() + "\n";
        es  += nbue.getScheduleName() + "\n";
        es  += nbue.getScheduleType() + "\n";
        es  += nbue.getDuration() + "\n";
        es  += nbue.getEventType() + "\n";
        es  += nbue.getEventId() + "\n";
        es  += nbue.getSnapshotName() + "\n";
        es  += nbue.getBackupid() + "\n";
        es  += nbue.getTime() + "\n";
        es  += nbue.getJobId() + "\n";
        es  += nbue.getStatusCode() + "\n";
        es  += nbue.getExpiration() + "\n\n";

        return es;
    }

    /**
     * Matches three event type strings exactly and case-sensitively; any other type adds nothing
     * here but still counts in event_total. The event type must not be null.
     */
    private void update_event_counts(NetBackupEvent nbue, NBUCounts counts) {
        if (nbue.getEventType().equals("Backup Failed")) {
            counts.event_failed++;
        } else if (nbue.getEventType().equals("Snapshot Delete Failed")) {
            counts.event_snap_del_failed++;
        } else if (nbue.getEventType().equals("Backup Successful")) {
            counts.event_worked++;
        }
    }

    /**
     * Counts one VM by its protection status. vm_total grows for every VM, and none counts both
     * VMs with no backup information and failed VMs with no last backup date. The age buckets are
     * cumulative: an age of 1 raises lt_1day, lt_1week and lt_1month; an age of 5 raises lt_1week
     * and lt_1month; an age of 31 raises only beyond. Excluded VMs and unknown statuses touch no
     * age bucket.
     */
    private void update_vm_counts(VMBackupInfo vmBackupInfo, NBUCounts counts) {
        counts.vm_total++;
        if (vmBackupInfo.getProtectionStatus().equals("Excluded from reporting")) {
            counts.vm_excluded++;
        } else if (vmBackupInfo.getProtectionStatus().equals("No Backup Information")) {
            counts.vm_no_info++;
            counts.none++;
        } else if (vmBackupInfo.getProtectionStatus().equals("Backup Failed")) {
            counts.vm_failed++;
            // A failed VM may have no earlier backup; the age is read only when a last backup date
            // exists, and otherwise the VM counts under none.
            if (vmBackupInfo.getLastBackupSimpleDate() != null) {
                long age_days = vmBackupInfo.getBackupAge().getValue().intValue();
                if (age_days > 30)
                    counts.beyond++;
                if (age_days <= 30)
                    counts.age_lt_1month++;
                if (age_days <= 7)
                    counts.age_lt_1week++;
                if (age_days <= 1)
                    counts.age_lt_1day++;
            } else {
                counts.none++;
            }
        } else if (vmBackupInfo.getProtectionStatus().equals("Backup Successful")) {
            counts.vm_worked++;
            // Unlike the failed branch, no date check is made here, so a successful VM must carry
            // a backup age.
            long age_days = vmBackupInfo.getBackupAge().getValue().intValue();
            if (age_days > 30)
                counts.beyond++;
            if (age_days <= 30)
                counts.age_lt_1month++;
            if (age_days <= 7)
                counts.age_lt_1week++;
            if (age_days <= 1)
                counts.age_lt_1day++;
        }
    }

    /**
     * Same positional layout as fmt_nbu_event: fifteen newline-terminated values followed by a
     * blank line. The MOR appears twice, first in the object's own string form and then as just
     * its value, so getMOR must not be null.
     */
    private String fmt_vm_info_(VMBackupInfo vmb) {
        String vs = "";
        vs += vmb.getDisplayName() + "\n";
        vs += vmb.getEsxHost() + "\n";
        vs += vmb.getProtectionStatus() + "\n";
        vs += vmb.getLastBackupTime() + "\n";
        vs += vmb.getMasterServer() + "\n";
        vs += vmb.getPolicy() + "\n";
        vs += vmb.getBackupAge() + "\n";
        vs += vmb.getVmAge() + "\n";
        vs += vmb.getMOR() + "\n";
        vs += vmb.getNoOfConsecutiveFailures() + "\n";
        vs += vmb.isExcludedFromReporting() + "\n";
        vs += vmb.isTemplate() + "\n";
        vs += vmb.getInstanceUuid() + "\n";
        vs += vmb.getMOR().getValue() + "\n";
        vs += vmb.getvCenterServer() + "\n\n";

        return vs;
    }

    /*
     * returns null if not found
     */
    private ServerInfo getServerInfoObject(String serverGuid) {
        UserSession userSession = _userSessionService.getUserSession();
        if (null == serverGuid || null == userSession)
            return null;
            
        for (ServerInfo sinfo : userSession.serversInfo) {
            if (null != sinfo && null != sinfo.serviceGuid) {
                if (sinfo.serviceGuid.equalsIgnoreCase(serverGuid)) {
                    // Found ServerInfo object for requested serverGUID.
                    return sinfo;
                }
            }
            else {
                Logger.debug("Skipping ServerInfo object as object null or serviceGuid null.");
            }
        }
        return null;
    }

    /**
     * Fetches the ServiceContent of one vCenter and, as a side effect, points this thread's port
     * at it. From then on every _vimPort call on this thread goes to that vCenter's URL with its
     * session cookie, until another call here changes it. Returns null when the GUID is unknown or
     * the fetch raises a runtime fault.
     */
    private ServiceContent getServiceContent(String serverGuid) {
    	// The thumbprint is set before each operation.
    	ServerInfo serverInfoObject = getServerInfoObject(serverGuid);
	  	// Runs before the null check, so an unknown server first logs a thumbprint warning and
	  	// then the server warning.
	  	setThumbprint(serverInfoObject);

        if (null == serverInfoObject) {
            Logger.warn("ServerInfo object for server GUID " + serverGuid + " is null.");
            return null;
        }

        String sessionCookie = serverInfoObject.sessionCookie;
        String serviceUrl = serverInfoObject.serviceUrl;
        if (Logger.isDebugEnabled())
            Logger.debug("getServiceContent: serviceUrl= " + serviceUrl);

        //use VC session cookie as web service session cookie
        List<String> values = new ArrayList<String>();
        // Sends the user's existing vCenter session cookie, so the calls run under the user's own
        // login with no separate authentication.
        values.add("vmware_soap_session=" + sessionCookie);
        Map<String, List<String>> reqHeadrs = new HashMap<String, List<String>>();
        reqHeadrs.put("Cookie", values);
        Map<String, Object> reqContext = ((BindingProvider) _vimPort).getRequestContext();
        // These are the standard JAX-WS keys for the endpoint address, session maintenance and
        // extra HTTP request headers. Their values overwrite whatever an earlier vCenter left in
        // this thread's port context.
        reqContext.put("javax.xml.ws.service.endpoint.address", serviceUrl);
        reqContext.put("javax.xml.ws.session.maintain", true);
        reqContext.put("javax.xml.ws.http.request.headers", reqHeadrs);
        ManagedObjectReference svcInstanceRef = new ManagedObjectReference();
        svcInstanceRef.setType(SERVICE_INSTANCE);
        svcInstanceRef.setValue(SERVICE_INSTANCE);

        ServiceContent serviceContent = null;
        try {
            // The first real network call to the vCenter; a wrong URL or an expired cookie shows
            // up here.
            serviceContent = _vimPort.retrieveServiceContent(svcInstanceRef);
        }
        catch (RuntimeFaultFaultMsg e) {
            Logger.error("getServiceContent error: " + e);
            return null;
        }
        return serviceContent;
    }
    
    /**
     * Finds a vCenter by display name, ignoring case. It calls getServiceContent on each server in
     * session order until one matches, so earlier servers are contacted too and the port ends up
     * pointed at the match. With servers A, B and C and the name "b", it contacts A, then B, and
     * returns B's content. With no match it returns null and leaves the port on the last server
     * tried.
     */
    private ServiceContent getServiceContentByName(String vCenterServerName) {
        UserSession userSession = _userSessionService.getUserSession();
        for (ServerInfo sinfo : userSession.serversInfo) {
            ServiceContent sContent = getServiceContent(sinfo.serviceGuid);
            if (null == sContent) {
                Logger.error("Received a null serviceContent for vCenter server "
                        + sinfo.name + " with GUID " + sinfo.serviceGuid);
            } else if (0 == vCenterServerName.compareToIgnoreCase(sinfo.name)) {
                return sContent;
            }
        }
        return null;
    }

    /**
     * Returns the display name that getServiceContentByName and the other name-based methods later
     * match on.
     */
    private String getvCenterNameByServerGuid(String serverGuid) {
        ServerInfo serverInfoObject = getServerInfoObject(serverGuid);
        if (null == serverInfoObject) {
            Logger.warn("ServerInfo object for server GUID " + serverGuid + " is null.");
            return null;
        }
        return serverInfoObject.name;
    }

    // Create a trust manager that will accept all certificates.
    private static class TrustAllTrustManager
    implements TrustManager, X509TrustManager {
        public X509Certificate[] getAcceptedIssuers() {
            return null; // No exceptions.
        }
        public void checkServerTrusted(X509Certificate[] certs, String authType) 
            throws CertificateException {
            // Always trust.
        }
        public void checkClientTrusted(X509Certificate[] certs, String authType)
            throws CertificateException {
            // Always trust.
        }
    }

    /**
     * The reply text depends only on the object type: a single VM gets the singular message and
     * any container type gets the "All the VMs" message, on success and on failure alike.
     */
    @Override
    public String onIncludeVMs(Object objectReference) {

        Logger.debug("Including the VM / VMs from Monitoring");
        try {
            // Sets the monitoring status field to MONITORING_ON on every VM under the object.
            updateMonitoringStatus(objectReference, "include");
            if (!_vimObjectReferenceService.getResourceObjectType(objectReference).equals("VirtualMachine")) {
                return "Successfully Included All the VMs";
            } else {
                return "Successfully Included the VM";
            }
        }catch (Exception e) {
            Logger.error("Failed to include VMs for monitoring", e);
            // The type is looked up again here; if that lookup throws, the exception leaves this
            // method.
            if (_vimObjectReferenceService.getResourceObjectType(objectReference).equals("VirtualMachine")) {
                return "Failed to Include the VM";
            }else {
                return "Failed to Include All the VMs";
            }
        }
    }

    @Override
    public String onExcludeVMs(Object objectReference) {
        Logger.debug("Excluding the VM / VMs from Monitoring");
        try {
            // Turns the field to MONITORING_OFF on every VM under the object; the message rules
            // are the same as in onIncludeVMs.
            updateMonitoringStatus(objectReference, "exclude");
            if (!_vimObjectReferenceService.getResourceObjectType(objectReference).equals("VirtualMachine")) {
                return "Successfully Excluded All the VMs";
            } else {
                return "Successfully Excluded the VM";
            }
        } catch (Exception e) {
            Logger.error("Failed to exclude VMs from monitoring", e);
            if (_vimObjectReferenceService.getResourceObjectType(objectReference).equals("VirtualMachine")) {
                return "Failed to Exclude the VM";
            }else {
                return "Failed to Exclude All the VMs";
            }   	
        }
    }

    /**
     * Resolves the reference to a moref, connects the port to its vCenter, lists the VMs under it
     * and writes the monitoring status custom field on each. It throws when the vCenter cannot be
     * reached, and the callers turn that into a failure message.
     */
    private void updateMonitoringStatus(Object objReference, String operationType)
        throws Exception {

        ManagedObjectReference moref = new ManagedObjectReference();
        moref.setType(_vimObjectReferenceService.getResourceObjectType(objReference));
        moref.setValue(_vimObjectReferenceService.getValue(objReference));

        String serverGuid = _vimObjectReferenceService.getServerGuid(objReference);
        // Must come before the port calls below, because it sets this thread's port to the
        // object's vCenter.
        ServiceContent service = getServiceContent(serverGuid);
        if (null == service) {
            throw new Exception("Service Content is null");
        }
        ManagedObjectReference customFieldMgr = service.getCustomFieldsManager();
        ArrayList<ManagedObjectReference> vmObjectList = vCenterDataService.getVMMorefs(_vimPort, service,
                moref, false);

        // When the object has no VMs under it, no field definition is created and the call still
        // counts as a success.
        if ( vmObjectList.size() > 0) {
            addCustomMonitoringStatusValue(customFieldMgr, vmObjectList, operationType);
        }
    }

    /**
     * Makes sure the NB_BACKUP_MONITORING_STATUS field exists for VirtualMachine objects, then
     * writes it on each VM. A duplicate-name fault means the field already exists and is accepted.
     * Any other fault, including one on a single VM, ends the loop and leaves the VMs before it
     * already updated.
     */
    private void addCustomMonitoringStatusValue(ManagedObjectReference customFieldMgr, ArrayList<ManagedObjectReference> vmObjectlist, String operationType)
        throws RuntimeFaultFaultMsg, InvalidPrivilegeFaultMsg  {
        try {
            _vimPort.addCustomFieldDef(customFieldMgr, "NB_BACKUP_MONITORING_STATUS", "VirtualMachine", null, null);
        } catch(DuplicateNameFaultMsg msg) {
            Logger.info("NB_BACKUP_MONITORING_STATUS already exists. AddCustomFieldDef threw a DuplicateNameFaultMsg exception.");
        }

        for (ManagedObjectReference managedObjectReference : vmObjectlist) {
            // Only the exact string "exclude" turns monitoring off; any other value turns it on.
            if (operationType.equals("exclude")) {
                _vimPort.setCustomValue(managedObjectReference, "NB_BACKUP_MONITORING_STATUS", "MONITORING_OFF");
            } else {
                _vimPort.setCustomValue(managedObjectReference, "NB_BACKUP_MONITORING_STATUS", "MONITORING_ON");
            }	
        }
    }

    /**
     * Lists a VM's virtual disks and flags those named in the VM's custom attribute of the given
     * name. Returns null when the vCenter is not found, the disk list is missing or any step
     * throws.
     */
    @Override
    public VMDiskSet getVirtualDiskDetails(String moref, String vCenterServer, String customAttribute) {
        VMDiskSet diskSet = null;
        try {
            // Picks the vCenter by name, which also points the port at it before the disk query.
            ServiceContent service = getServiceContentByName(vCenterServer);

            if (null == service) {
                throw new Exception("Service Content is null");
            }

            ManagedObjectReference mor = new ManagedObjectReference();
            mor.setType("VirtualMachine");
            mor.setValue(moref);

            ArrayList<VMDiskEntry> disklist = vCenterDataService.getDiskInfo(_vimPort, service, mor);
            if (disklist == null) {
                Logger.error("Failed to retrieve disk information for virtual machine " + mor.getValue());
                return null;
            }
            ArrayList<String> exclusions = vCenterDataService.getCustomAttributeExclusions(_vimPort, service, mor,
                    customAttribute);
            if (exclusions != null && exclusions.size() > 0) {
                for (VMDiskEntry entry : disklist) {
                    for (String s: exclusions) {
                        // A disk is flagged when its target equals one of the stored exclusion
                        // strings exactly. For disks with targets X and Y and exclusions [Y], only
                        // Y gets exclude and defined set, and X keeps its initial values.
                        if (entry.target.equals(s)) {
                            entry.exclude = true;
                            entry.defined = true;
                        }
                    }
                }
            }
            diskSet = new  VMDiskSet();
            diskSet.vmMor = moref;
            diskSet.disks = disklist;
        } catch (Exception e) {
            Logger.error("Failed to populate virtual disk info for VM:" + e);
        }

        return diskSet;
    }

    /**
     * Writes each entry's exclude list to its VM's custom attribute and returns one result per
     * entry, in input order. A failure on one VM is recorded and the loop goes on; null is
     * returned only for bad input, an unknown vCenter or a failed field definition.
     */
    @Override
    public ArrayList<VMDiskExclusionResult> setVirtualDiskExclusions(String vCenterServer, ArrayList<VMDiskExclusionEntry> exclusions)  {
        ArrayList<VMDiskExclusionResult> results;
        if (vCenterServer == null || exclusions == null || exclusions.size() == 0) {
            Logger.error("Invalid parameters");
            return null;
        }
        ServiceContent service = getServiceContentByName(vCenterServer);
        if (service == null) {
            Logger.error("Service content is null");
            return null;
        }
        results = new ArrayList<VMDiskExclusionResult>();
        ManagedObjectReference customFieldMgr = service.getCustomFieldsManager();
        try {
            // The field definition uses the first entry's attribute name only, while the loop
            // writes each entry's own attribute name; entries with any other name rely on that
            // field already existing.
            _vimPort.addCustomFieldDef(customFieldMgr, exclusions.get(0).customAttribute, "VirtualMachine", null, null);

        } catch(DuplicateNameFaultMsg msg) {
            Logger.debug("attribute already exists. AddCustomFieldDef threw a DuplicateNameFaultMsg exception.");
        } catch (Exception e) {
            Logger.error("Failed to add custom field definition");
            return null;
        }
        for (int i =0; i < exclusions.size(); i++) {
            ManagedObjectReference mor = new ManagedObjectReference();
            mor.setType("VirtualMachine");
            mor.setValue(exclusions.get(i).moref);
            VMDiskExclusionResult status = new VMDiskExclusionResult();
            status.displayName = exclusions.get(i).displayName;

            try {
            _vimPort.setCustomValue(mor, exclusions.get(i).customAttribute, exclusions.get(i).excludeList);

            } catch (Exception e) {
                Logger.error("Failed to set virtual disk exclusion");
                status.result = "Failed to set virtual disk exclusions";
                results.add(status);
                continue;
            }
            status.result = "Successfully set virtual disk exclusions";
            results.add(status);
        }
        return results;
    }

    /**
     * Returns the VMs matching the search string, or null when the vCenter is unknown or the query
     * fails; errors are logged, not thrown.
     */
    @Override
    public ArrayList<VMInfo> fetchvCenterServerVms(
            String vCenterServer, String searchString) {
        ArrayList<VMInfo> info = null;
        try {
            ServiceContent service = getServiceContentByName(vCenterServer);
            if (null == service) {
                throw new Exception("Service Content is null");
            }
            info = vCenterDataService.queryvCenterVms(_vimPort, service, searchString);
            if (null == info) {
                Logger.error("Error finding matching virtual machines");
            }
        } catch (Exception e) {
            Logger.error("Failed to fetch virtual machines on vCenter "
                    + vCenterServer + " :" + e);
        }
        return info;
    }

	/**
	 * Builds a REST service object for the master and returns its client list, filtered by the
	 * search string and the vCenter; an unknown master throws from getRESTServiceObj.
	 */
	@Override
	public ArrayList<ClientInfo> getClientInfo(String vCenterServer, String masterServer,
			String clientSearchStr) throws Exception {
		ArrayList<ClientInfo> clientList = null;
		NetBackupRESTService nbRestService = getRESTServiceObj(masterServer);
		if (Logger.isDebugEnabled())
			Logger.debug("getClientInfo: masterServer = " + masterServer);
		clientList = (ArrayList<ClientInfo>)nbRestService.getClientList(clientSearchStr, vCenterServer);
		return clientList;
	}

    /**
     * Reads every META-INF/MANIFEST.MF visible to this class loader and takes the version data
     * from the first one whose Bundle-Name is NBUMonitorService, ignoring case. If none matches,
     * the AboutInfo is returned with its fields unset.
     */
    @Override
    public AboutInfo getAboutInfo() throws IOException {
        AboutInfo aboutInfo = new AboutInfo();
        Enumeration<URL> resources = getClass().getClassLoader().getResources("META-INF/MANIFEST.MF");
        while (resources.hasMoreElements()) {
            InputStream manifestStream = resources.nextElement().openStream();
            Manifest manifest;
            try {
                manifest = new Manifest(manifestStream);
            } finally {
                // The stream is closed whether or not the manifest parses; a parse failure
                // propagates as an IOException.
                manifestStream.close();
            }
            Attributes attributes = manifest.getMainAttributes();
            String bundleName = attributes.getValue("Bundle-Name");
            if (null != bundleName &&
                    0 == bundleName.compareToIgnoreCase("NBUMonitorService")) {
                aboutInfo.version = attributes.getValue("Bundle-Version");
                aboutInfo.internalVersion = attributes.getValue("Implementation-Version");
                aboutInfo.createdDate = attributes.getValue("Created-Date");
                aboutInfo.releaseTag =attributes.getValue("Release-Tag");
                break;
            }
        }
          return aboutInfo;
    }
	   /**
	    * Fetches the latest image for the client reference and expands it with getImageInfo;
	    * returns null when the master reports no latest image.
	    */
	   @Override
	   public ArrayList<Object> getBackupDetails(String clientBackupReference, String masterServer) throws Exception {
	   
	       NetBackupRESTService nbRestService = getRESTServiceObj(masterServer);
	       if (Logger.isDebugEnabled())
	           Logger.debug("getBackupDetails: masterServer = " + masterServer);
	       NBImageHeader imageHeader = nbRestService.getLatestImage(clientBackupReference);
	       if (imageHeader == null) {
	           if (Logger.isDebugEnabled())
	               Logger.debug("getBackupDetails: image Header information is NULL");
	           return null;
	       }
	       return getImageInfo(masterServer, imageHeader, nbRestService);
	   }

	   /**
	    * Returns a four-element list whose order is its contract: the image info, the raw image
	    * content list, the master server record, and the list of each content entry's details.
	    * Returns null if the image info, the contents or the master record is missing.
	    */
	   private ArrayList<Object> getImageInfo(String masterServer, NBImageHeader imageHeader,
				NetBackupRESTService nbRestService) throws Exception {
			ArrayList<Object> imageInfoList = new ArrayList<Object>();
			ArrayList<NBImageContent> vmdkList = null;
			ArrayList<NBVmImageVMDK> imageInfoVMDKList = new ArrayList<NBVmImageVMDK>();
			NBMasterServer masterServerInfo = null;

			NBImageInfo imageInfo = nbRestService.getImageInfo(imageHeader);
			if (imageInfo == null) {
				if (Logger.isDebugEnabled())
					Logger.debug("getImageInfo: image information is NULL");
				return null;
			}
			try {
				vmdkList = (ArrayList<NBImageContent>) nbRestService.getImageFiles(imageHeader);
			} catch (Exception e) {
				// A no-entity error from the master is replaced by a message for the user; every
				// other exception is rethrown unchanged.
				if (e instanceof NBException) {
					if (((NBException)e).getNetbackupErrorCode() == Constants.NB_ERROR_CODE_NO_ENTITY_FOUND) {
						throw new Exception("Please verify that the backup image exists for this client and is usable for FULL VM recovery.  Note:Incremental images can be used only when they are block level incremental backups");
					}
				}
				throw e;
			}
			if (vmdkList == null) {
				if (Logger.isDebugEnabled())
					Logger.debug("getImageInfo: NO VMDK Information");
				return null;
			}
			masterServerInfo = PreferencesManager.getMasterServerInfo(masterServer);
			if (masterServerInfo == null) {
				if (Logger.isDebugEnabled())
					Logger.debug("getImageInfo: No  MasterServer Information");
				return null;
			}
			// Copies each content entry's details into a parallel list, in the same order as
			// vmdkList.
			for (NBImageContent infoVMDK:vmdkList) {
				imageInfoVMDKList.add(infoVMDK.details);
			}
			imageInfoList.add(imageInfo);
			imageInfoList.add(vmdkList);
			imageInfoList.add(masterServerInfo);
			imageInfoList.add(imageInfoVMDKList);
			return imageInfoList;
		}

	   
	   /**
	    * Instant-recovery variant of getImageInfo that returns the image info object itself, with
	    * the contents and the master record set on it. A missing master record only logs, and the
	    * image info is still returned.
	    */
	   private NBIRImageInfo getIRImageInfo(String masterServer, NBIRImageHeader imageHeader,
				NetBackupRESTService nbRestService) throws Exception {
			ArrayList<NBImageContent> vmdkList = null;
			NBMasterServer masterServerInfo = null;
			NBIRImageInfo imageInfo = nbRestService.getIRImageVma(imageHeader);
			if (imageInfo == null) {
				Logger.debug("getImageInfo: image information is NULL");
				return null;
			}
			try {
				vmdkList = (ArrayList<NBImageContent>) nbRestService.getImageFiles(imageHeader);
			} catch (Exception e) {
				if (e instanceof NBException) {
					if (((NBException)e).getNetbackupErrorCode() == Constants.NB_ERROR_CODE_NO_ENTITY_FOUND) {
						throw new Exception("Please verify that the backup image exists for this client and is usable for FULL VM recovery.  Note:Incremental images can be used only when they are block level incremental backups");
					}
				}
				throw e;
			}
			if (vmdkList == null) {
				Logger.debug("getImageInfo: NO VMDK Information");
				return null;
			}
			masterServerInfo = PreferencesManager.getMasterServerInfo(masterServer);
			if (masterServerInfo == null) {
				Logger.debug("getImageInfo: No  MasterServer Information");
			}else {
				imageInfo.setMasterServer(masterServerInfo);
			}
			imageInfo.setImageContents(vmdkList);
			return imageInfo;
		}
		
		
	   /**
	    * Looks up the master's stored name, port and auth token and builds a new REST service
	    * object on every call, with no caching. Throws if the master was never added.
	    */
	   public static NetBackupRESTService getRESTServiceObj(String masterServer) throws Exception{
	       
		   NBMasterServer masterServerInfo = PreferencesManager.getMasterServerInfo(masterServer);
           if (masterServerInfo == null) {
    		   throw new Exception("NetBackup master server " + masterServer + " not found in the list of added master servers.");
           }
	  
    	   return new NetBackupRESTService(masterServerInfo.getName(), masterServerInfo.getPort(), masterServerInfo.getAuthToken());
	  
	   }
	   
		/**
		 * Returns the images of one client between the two dates, as the master lists them.
		 */
		@Override
			public ArrayList<NBImageHeader> getManualSearchImageList(String nbuClientName,
					String masterServer, Date startDate, Date endDate) throws Exception {
				ArrayList<NBImageHeader> vmImageList = null;
				NetBackupRESTService nbRestService = getRESTServiceObj(masterServer);
				
				vmImageList = (ArrayList<NBImageHeader>)nbRestService.getImageList(nbuClientName, startDate, endDate);
				
				return vmImageList;
			}
		
		   
		/**
		 * Instant-recovery counterpart of getManualSearchImageList.
		 */
		@Override
		public ArrayList<NBIRImageHeader> getManualSearchIRImageList(String nbuClientName,
				String masterServer, Date startDate, Date endDate) throws Exception {
			ArrayList<NBIRImageHeader> vmImageList = null;
			NetBackupRESTService nbRestService = getRESTServiceObj(masterServer);
			
			vmImageList = (ArrayList<NBIRImageHeader>)nbRestService.getIRImageList(nbuClientName, startDate, endDate);
			
			return vmImageList;
		}   

		/**
		 * The master server is taken from the header itself, so the caller does not pass it.
		 */
		@Override
		public NBIRImageInfo getIRBackupDetails(NBIRImageHeader imageHeader) throws Exception{
			if (imageHeader == null) {
				Logger.debug("getIRBackupDetails: image Header information is NULL");
				return null;
			}
			NetBackupRESTService nbRestService = getRESTServiceObj(imageHeader.master);
			Logger.debug("getIRBackupDetails: masterServer = " + imageHeader.master);

			return getIRImageInfo(imageHeader.master, imageHeader, nbRestService);
			
		
		}

		/**
		 * Returns one header per client name, in input order. A master error for a client is
		 * stored on a placeholder header as a code and message, so one bad client does not stop
		 * the rest; a header with code 0 and an empty message came back without error. Any other
		 * exception still adds its row in finally and then ends the loop.
		 */
		@Override
		public ArrayList<NBIRImageHeader> getMultiIRBackupHeader(ArrayList<String> nbuClientNameList,String masterServer, Date startDate, Date endDate) throws Exception {
			NetBackupRESTService nbRestService = getRESTServiceObj(masterServer);
			Logger.debug("getMultiIRBackupHeader: masterServer = " + masterServer);
			ArrayList<NBIRImageHeader> irInfoList = new ArrayList<NBIRImageHeader>();
			for (String nbuClientName:nbuClientNameList) {
				NBIRImageHeader imageHeader = null;
				int nbExeption = 0;
				String nbExeMsg = "";
				try {
					imageHeader = nbRestService.getIRLatestImage(nbuClientName, startDate, endDate);
				}catch (NBException e) {
					nbExeption = e.getNetbackupErrorCode();
					nbExeMsg = e.getNetbackupErrMessage();
				}finally {
					// Also covers a null return with no exception, which then looks like a header
					// without an error.
					if(imageHeader == null) {
						imageHeader = new NBIRImageHeader();
					}
					imageHeader.setNbuClientName(nbuClientName);
					imageHeader.setNbExeption(nbExeption);
					imageHeader.setNbExeMsg(nbExeMsg);
					irInfoList.add(imageHeader);
				}	
			}
		
			return irInfoList;
		}
		   
		@Override
	    public ArrayList<String> getMasterServers() {
		   // Names of the masters added through addMasterServer, as PreferencesManager stores
		   // them.
		   return PreferencesManager.getMasterServerList();
	   }
		   
	   @Override
	   public boolean addMasterServer(String masterServer, int portNum, String zipFile, byte[] fileContents) throws Exception {
		   // Passes the master's name, port, and the zip file's name and bytes straight to
		   // PreferencesManager.
		   return PreferencesManager.addMasterServer(masterServer, portNum, zipFile, fileContents);
	   }

	   @Override
	   public boolean removeMasterServer(String masterServer) throws Exception {
   
		   return PreferencesManager.removeMasterServer(masterServer);
	   }
	   
	   @Override
	   public boolean validateMasterServer(String masterServer) throws Exception {
		   return PreferencesManager.validateMasterServer(masterServer);
	   }

	   @Override
	   public String getPreferences() {
		   // The event history length in days, returned as its decimal string.
		   int maxEventHistory = PreferencesManager.getMaxEventHistoryInDays();
		   return (new Integer(maxEventHistory)).toString();
	   }

	   @Override
	   public void setPreferences(int maxEventHistory) throws Exception {
		   // Stores the event history length in days that getPreferences reads back.
		   PreferencesManager.setMaxEventHistoryInDays(maxEventHistory);
	   }
	   
	   /**
	    * Same search as getServiceContentByName, but returns the ServerInfo; it also contacts each
	    * server until the match and leaves the port pointed there.
	    */
	   private ServerInfo getServerInfoforvCenter(String vCenterServerName) {
	        UserSession userSession = _userSessionService.getUserSession();
	        for (ServerInfo sinfo : userSession.serversInfo) {
	            ServiceContent sContent = getServiceContent(sinfo.serviceGuid);
	            if (null == sContent) {
	                Logger.error("Received a null serviceContent for vCenter server "
	                        + sinfo.name + " with GUID " + sinfo.serviceGuid);
	            } else if (0 == vCenterServerName.compareToIgnoreCase(sinfo.name)) {
	                return sinfo;
	            }
	        }
	        return null;
	    }
	   
	   /**
	    * Lists the names of the vCenters on which the user has the recovery privilege, or returns
	    * null when the session has no server list. hasRecoveryPrivileges walks the servers from
	    * the start for each name, so the k-th server costs k service-content calls; three servers
	    * cost 1 + 2 + 3 = 6 calls when all succeed.
	    */
	   @Override
	   public ArrayList<String> getvCenterServers() {
		   ArrayList<String> vCenterServers = new ArrayList<String>();
		   UserSession userSession = _userSessionService.getUserSession();
		   if(userSession.serversInfo == null) {
			   
			   return null;
		   }
		   for (ServerInfo sinfo : userSession.serversInfo) {
			   if ((sinfo.name != null) && (hasRecoveryPrivileges(sinfo.name))) {
				   vCenterServers.add(sinfo.name);
			   }
		   }

		   return vCenterServers;
	   }
		/**
		 * Returns the master's version, or 0 when the master reports an error. The exception for a
		 * master that was never added is not an NBException, so it propagates.
		 */
		@Override
		public int getMasterServerVersion(String masterName) throws Exception {
			try {
				NetBackupRESTService nbRestService = getRESTServiceObj(masterName);
				NBMasterServerInfo masterInfo = nbRestService.getMasterInfoList(masterName);
				return masterInfo.getVersion();
			}catch (NBException e) {
				Logger.error("NBException: " + masterName + ":" + " Error Code-" + e.getNetbackupErrorCode() + "-" +  e.getNetbackupErrMessage());

			}
			return 0;
			
		}
		/**
		 * Matches the vCenters the user may recover on against the vCenters each compatible master
		 * knows, and records the link on both sides. Masters that are below the given version,
		 * unreachable or failing are skipped and explained in the message. For example, with
		 * vCenters vc1 and vc2, master M1 knowing vc1 and master M2 too old, M1 lists vc1, vc1
		 * lists M1, vc2 lists no master, and the message explains M2.
		 */
		@Override
		public NBVCenterMasterMap getVCenterMasterMapping(String version) throws Exception {
			UserSession userSession = _userSessionService.getUserSession();
			ArrayList <NBVCenterInfo> selectVCenters = new ArrayList<NBVCenterInfo>();
			boolean foundMap = false;
			String message = null;
			if(userSession.serversInfo == null) {
				return null;
			}
			for (ServerInfo sinfo : userSession.serversInfo) {
				if ((sinfo.name != null) && (hasRecoveryPrivileges(sinfo.name))) {
					NBVCenterInfo tmpVCenter = new NBVCenterInfo();
					tmpVCenter.setName(sinfo.name);
					selectVCenters.add(tmpVCenter);
				}
			}
			
			ArrayList<String> allMasters = PreferencesManager.getMasterServerList();
			NBVCenterMasterMap map = new NBVCenterMasterMap() ;
			//Remove Non Compliant Masters
			ArrayList <NBMasterServerInfo> selectMasters= new ArrayList<NBMasterServerInfo>(); 
			for (String master:allMasters) {
				try {
					NetBackupRESTService nbRestService = getRESTServiceObj(master);
					NBMasterServerInfo masterInfo = nbRestService.getMasterInfoList(master);
					if (NetBackupManager.validateMaster(version, masterInfo) == false) {
						Logger.error("Version of master server: \"" + master+ "\" is lower than " + version);
						if(message == null) {
							message = "";
						}
						message += "Version of master server: \"" + master + "\" is lower than " + version + "\n\n";
						continue;
					}
					ArrayList<NBVCenterInfo> vCenterList = nbRestService.getVCenterInfoList();
					for (NBVCenterInfo vCenter:selectVCenters) {
						for (NBVCenterInfo vCenterInfo:vCenterList) {
							// Names are compared ignoring case, and the name stored is the one
							// spelled in the user's session.
							if (vCenterInfo.name.equalsIgnoreCase(vCenter.getName())) {
								masterInfo.getVcenters().add(vCenter.getName());
								// One master can link several vCenters; this check keeps it in
								// selectMasters only once.
								if (!selectMasters.contains(masterInfo)) selectMasters.add(masterInfo);
								vCenter.getMasters().add(master);
								foundMap = true;
								// Stops at the first match in this master's list, so a vCenter the
								// master lists twice is linked only once.
								break;
							}
						}
					}
				}catch (NBException e) {
					if(message == null) {
						message = "";
					}
					// A no-entity error here is reported as no vCenter registered on that master.
					if (e.getNetbackupErrorCode() == Constants.NB_ERROR_CODE_NO_ENTITY_FOUND) {	
						message += "Master Server \"" + master + "\"\n" + "No vCenter server is registered.\n\n ";
						Logger.error("NBException: " + master + ":" + " Error Code-" + e.getNetbackupErrorCode());
					}else if (e.getNetbackupErrorCode() == Constants.NB_ERROR_CODE_MASTER_SERVER_COMMUNICATION_ERROR) {	
						message += "Master Server \"" + master + "\"\n" + "Unable to connect with the NetBackup master server."+ "\n\n";
						Logger.error("NBException: " + master + ":" + " Error Code-" + e.getNetbackupErrorCode());
					}else {
						message += "Master Server \"" + master + "\"\n" + e.getNetbackupErrMessage() +  ":"+ e.getNetbackupErrorCode() + "\n\n";

					}	
					Logger.error("NBException: " + master + ":" + " Error Code-" + e.getNetbackupErrorCode() + "-" +  e.getNetbackupErrMessage());
				}catch (Exception exc) {
					if(message == null) {
						message = "";
					}
					message += "Master Server \"" + master + "\"\n" + exc.getMessage() +  "\n\n";
					Logger.error("Exception: " + master + ":" + exc.getMessage());

				}
			}
			
			map.setMaster(selectMasters);
			map.setVc(selectVCenters);
			// nbError is 0 when at least one link was found, and message then holds notes about
			// the other masters or is null. Otherwise nbError is 1 and the message starts with the
			// no-mapping line.
			if(foundMap == true) {
				map.setNbError(0);
				map.setNbMsg(message);
			}else {
				String msg = "No mapping found between vCenter(s) and Master Server(s)\n\n";
				if(message != null) {
					msg += message;
				}
				map.setNbError(1);
				map.setNbMsg(msg);
			}
			return map;
			
		}
		
		/**
		 * Returns the user's permitted vCenters that the master also has registered, in the
		 * master's order and spelled as in the session; null when the session lists no servers.
		 */
		@Override
		public ArrayList<String> getRegisteredVcenterServers(String masterServer) throws Exception {
			ArrayList<String> vCenterNames = new ArrayList<String>();
			ArrayList<String> inventoryVcenters = getvCenterServers();
			if (inventoryVcenters == null) {
				
				return null;
			}
			
			try {
				NetBackupRESTService nbRestService = getRESTServiceObj(masterServer);
				ArrayList<NBVCenterInfo> vcentersInfoList = nbRestService.getVCenterInfoList();
				for (NBVCenterInfo vCenterInfo:vcentersInfoList) {
					for (String vCenter: inventoryVcenters) {
						if (vCenter.equalsIgnoreCase(vCenterInfo.name)) {
							vCenterNames.add(vCenter);
							break;
						}
					}
				}
				return vCenterNames;
	       } catch(NBException e) {
				Logger.error(e);
				Logger.error(e.getMessage());
				throw e;
			}
			
			
		}
		
		/**
		 * Returns a three-element list: the VM display name, the master server from the VM's
		 * custom property, and the vCenter name. A missing service content, VM name or master
		 * throws, while a missing vCenter name returns null.
		 */
		@Override
		public ArrayList<String> getVMnMasterServerName(Object vmReference) throws Exception {
			ManagedObjectReference moref = new ManagedObjectReference();
			moref.setType(_vimObjectReferenceService.getResourceObjectType(vmReference));
			moref.setValue(_vimObjectReferenceService.getValue(vmReference));
			String serverGuid = _vimObjectReferenceService.getServerGuid(vmReference);
			// Points this thread's port at the VM's vCenter before the two lookups below.
			ServiceContent service = getServiceContent(serverGuid);
			if (null == service) {
				if (Logger.isDebugEnabled())
					Logger.debug("getVMnMasterServerName: ServiceContent information is NULL");
				throw new Exception("Service Content is null");
			}
			String vmName = vCenterDataService.getVMName(_vimPort, service, moref);
			if (vmName == null) {
				if (Logger.isDebugEnabled())
					Logger.debug("getVMnMasterServerName: Virtual Machine Name is NULL");
				throw new Exception("VM Display not found");
			}
			String masterServerName = vCenterDataService.getMasterServerFromVMCustomProp(_vimPort,service,moref);
			if (masterServerName == null) {
				if (Logger.isDebugEnabled())
					Logger.debug("getVMnMasterServerName: MasterServer Name is NULL");
				throw new Exception("MasterServer not found");
			}
			
			String vCenterName = getvCenterNameByServerGuid(serverGuid);
			if (null == vCenterName) {
				Logger.fatal("vCenter Name fetched for serverGUID " + serverGuid + " is null.");
				// Return error result.
				return null;
			}
			
			ArrayList<String> vmNMasterName = new ArrayList<String >();
			vmNMasterName.add(vmName);
			vmNMasterName.add(masterServerName);
			vmNMasterName.add(vCenterName);
			return vmNMasterName;
		}

		/**
		 * Checks the recovery privilege on the first server, in session order, whose content could
		 * be fetched and whose name matches ignoring case. Servers with no content are skipped,
		 * and false is returned when no server matches.
		 */
		@Override
		public boolean hasRecoveryPrivileges(String vCenterServerName) {

			UserSession userSession = _userSessionService.getUserSession();
			for (ServerInfo sinfo : userSession.serversInfo) {
				ServiceContent sContent = getServiceContent(sinfo.serviceGuid);
				if (null == sContent) {
					Logger.error("Received a null serviceContent for vCenter server "
							+ sinfo.name + " with GUID " + sinfo.serviceGuid);
				} else if (sinfo.name != null &&
						0 == vCenterServerName.compareToIgnoreCase(sinfo.name)) {
					return vCenterDataService.hasPrivilegeOnServer(_vimPort, sContent, sinfo, Constants.RECOVERYPRIVID);
				}
			}
			return false;
		}
		
		/**
		 * Returns true as soon as any connected vCenter grants the add/remove servers privilege,
		 * contacting each server in turn until then.
		 */
		@Override
		public boolean hasAddRemoveServersPrivileges() {
			UserSession userSession = _userSessionService.getUserSession();

			for (ServerInfo sinfo : userSession.serversInfo) {

				ServiceContent sContent = getServiceContent(sinfo.serviceGuid);
				if (null == sContent) {
					Logger.error("Received a null serviceContent for vCenter server "
							+ sinfo.name + " with GUID " + sinfo.serviceGuid);
				} else if (true == (vCenterDataService.hasPrivilegeOnServer(_vimPort, sContent, sinfo, Constants.ADDREMOVESERVERPRIVID))) {
					return true;
				}
			} 
			return false;
		}
		
		/**
		 * Builds a DOM document with one root element of the given name and one child per entity,
		 * in list order, each child made by the entity's own toXMLElement.
		 */
		private Document convertEntityListtoXML(String rootNodeName, ArrayList<vSphereManagedEntity> entityList)
		throws ParserConfigurationException {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root element
			Document xmlDocument = docBuilder.newDocument();
			Element rootElement = xmlDocument.createElement(rootNodeName);
			xmlDocument.appendChild(rootElement);
			for (vSphereManagedEntity entity : entityList) {
				rootElement.appendChild(entity.toXMLElement(xmlDocument));
			}
			return xmlDocument;
		}

		/**
		 * Serializes the document with a default Transformer, to standard output when fileName is
		 * null and to that file otherwise; a null document does nothing.
		 */
		@SuppressWarnings("unused")
		private void saveXMLDocumentToFile(Document xmlDocument, String fileName) {
			if (null != xmlDocument) {
				try {
					TransformerFactory transformerFactory = TransformerFactory.newInstance();
					Transformer transformer = transformerFactory.newTransformer();
					DOMSource source = new DOMSource(xmlDocument);
					StreamResult result = null;
					if (null == fileName) {
						result =  new StreamResult(System.out);
					}
					else {
						result =  new StreamResult(new File(fileName));
					}
					transformer.transform(source, result);
				}
				catch (TransformerException e) {
				}
			}
		}
	
		/**
		 * Returns the entities under the vCenter's root folder as an XML document, or null when
		 * the vCenter is not found or has no child entities.
		 */
		@Override
		public Document getChildEntitiesforvCenter(String vCenterServerName) throws Exception {
			ArrayList<vSphereManagedEntity> entityList = new ArrayList<vSphereManagedEntity>();
			ServiceContent sContent = getServiceContentByName(vCenterServerName);
			Document xmlEntityList = null;
			if (null != sContent) {
				entityList = vCenterDataService.getChildEntities(_vimPort, sContent, sContent.getRootFolder());
			}
			Logger.debug("Number of child entities returned - " +  entityList.size());
			if (entityList.size() > 0) {
				try {
					xmlEntityList = convertEntityListtoXML("vCenter", entityList);

				} catch (ParserConfigurationException e) {
					String errorMsg = "Failed to fetch inventory tree for vCenter server " + vCenterServerName;
					Logger.error(errorMsg, e);
					throw new Exception(errorMsg);
				}
				Logger.debug(xmlEntityList.toString());
			}
			return xmlEntityList;
		}


		/**
		 * Same query as getChildEntitiesforvCenter, but returns the raw list; null when the
		 * vCenter is unknown.
		 */
		@Override
		public ArrayList<vSphereManagedEntity> getEsxHostList(String vCenterServerName) throws Exception {
			ServiceContent sContent = getServiceContentByName(vCenterServerName);
			if (null != sContent) {
				return vCenterDataService.getChildEntities(_vimPort, sContent, sContent.getRootFolder());
			}else {
				
				Logger.error("Service content is null");
				return null;	
			}
		}
		
		/**
		 * Runs isVMPresent for each name and returns the summaries in input order. A name whose
		 * check returns null fails the whole call with a generic message, and an unknown vCenter
		 * gives an empty list.
		 */
		@Override
		public ArrayList<VMOverwriteSummary> isVirtualMachineExistIR(ArrayList<String> diplayNameArray, String vCenterServerName, String VmFolderPath, String resourcePoolPath, int version) throws Exception {
			ServiceContent sContent = getServiceContentByName(vCenterServerName);
			ArrayList<VMOverwriteSummary> VMExistList = new ArrayList<VMOverwriteSummary>();
			try {
				if (null != sContent) {
					for (int i = 0; i < diplayNameArray.size(); i++) {
						// isVMPresent resolves the vCenter by name again for every VM; sContent
						// here only decides whether the loop runs.
						VMOverwriteSummary summary = isVMPresent(vCenterServerName, version, VmFolderPath, resourcePoolPath, diplayNameArray.get(i));
						if (summary == null) {
							throw new Exception("Failed to retrieve duplicate virtual machine information");
						}
						VMExistList.add(summary);
						logInfo("isVirtualMachineExistIR: " + diplayNameArray.get(i).toString());
					}
				}
				return VMExistList;
			} catch(Exception e) {
				String errorMsg = "Failed to fetch vCenter server ";
				Logger.error(errorMsg, e);
				throw new Exception(errorMsg);
			}	
		}
		
		
		/**
		 * Returns the datastores for the given datacenter and host or cluster as XML, or null when
		 * none are found or the vCenter is unknown.
		 */
		@Override
		public Document getDatastores(String vCenterServerName, String dataCenterPath, String esxHost, boolean restoreToCluster) throws Exception {
			ArrayList<vSphereManagedEntity> entityList = new ArrayList<vSphereManagedEntity>();
			ServiceContent sContent = getServiceContentByName(vCenterServerName);
			Document xmlEntityList = null;
			
			if (null != sContent) {
				entityList = vCenterDataService.getDatastores(_vimPort, sContent, vCenterServerName, dataCenterPath, esxHost, restoreToCluster);
			}
			Logger.debug("Number of child entities returned - " +  entityList.size());
			if (entityList.size() > 0) {
				try {
					xmlEntityList = convertEntityListtoXML("Datastores", entityList); 
				} catch (ParserConfigurationException e) {
					String errorMsg = "Failed to fetch datastores for vCenter server " + vCenterServerName + " ESX host " + esxHost;
					Logger.error(errorMsg, e);
					throw new Exception(errorMsg);
				}
				Logger.debug(xmlEntityList.toString());
			}
			return xmlEntityList;
		}
		
		
		/**
		 * List form of getDatastores; null when the vCenter is unknown.
		 */
		@Override
		public ArrayList<vSphereManagedEntity> getDatastoreList(String vCenterServerName, String dataCenterPath, String esxHost, boolean restoreToCluster) throws Exception {
			
			ServiceContent sContent = getServiceContentByName(vCenterServerName);
			if (null != sContent) {
				return vCenterDataService.getDatastores(_vimPort, sContent, vCenterServerName, dataCenterPath, esxHost, restoreToCluster);
			}else {
				
				Logger.error("Service content is null");
				return null;	
			}
		}
		
		/**
		 * Returns the network list directly; an unknown vCenter gives an empty list, not null.
		 */
		@Override
		public ArrayList<vSphereManagedEntity> getNetworks(String vCenterServerName, String esxHost, boolean restoreToCluster) throws Exception {
			ArrayList<vSphereManagedEntity> entityList = new ArrayList<vSphereManagedEntity>();
			ServiceContent sContent = getServiceContentByName(vCenterServerName);
			
			if (null != sContent) {
				entityList = vCenterDataService.getNetworks(_vimPort, sContent, vCenterServerName, esxHost, restoreToCluster);
			}
			Logger.debug("Number of child entities returned - " +  entityList.size());
			
			return entityList;
		}

		
		/**
		 * Returns the folders of a datacenter as XML, or null when none are found or the vCenter
		 * is unknown.
		 */
		@Override
		public Document getFolders(String vCenterServerName, String dataCenterPath) throws Exception {
			ArrayList<vSphereManagedEntity> entityList = new ArrayList<vSphereManagedEntity>();
			ServiceContent sContent = getServiceContentByName(vCenterServerName);
			if (null != sContent) {
				entityList = vCenterDataService.getFolders(_vimPort, sContent, vCenterServerName, dataCenterPath);
			}
			Logger.debug("Number of child entities returned - " +  entityList.size());
			Document xmlEntityList = null;
			if (entityList.size() > 0) {
				try {
					xmlEntityList = convertEntityListtoXML("Datastores", entityList); 

				} catch (ParserConfigurationException e) {
					String errorMsg = "Failed to fetch folders for datacenter " + dataCenterPath + " on vCenter server " + vCenterServerName;
					Logger.error(errorMsg, e);
					throw new Exception(errorMsg);
				}
				Logger.debug(xmlEntityList.toString());
			}
			return xmlEntityList;
		}


		/**
		 * List form of getFolders; null when the vCenter is unknown.
		 */
		@Override
		public ArrayList<vSphereManagedEntity> getFolderList(String vCenterServerName, String dataCenterPath) throws Exception {
			ServiceContent sContent = getServiceContentByName(vCenterServerName);
			if (null != sContent) {
				return vCenterDataService.getFolders(_vimPort, sContent, vCenterServerName, dataCenterPath);
			}else {
				
				Logger.error("Service content is null");
				return null;	
			}
		}
		
		/**
		 * Returns the resource pools for a host or cluster as XML, or null when none are found.
		 */
		@Override
		public Document getResourcePools(String vCenterServerName, String esxHost, boolean restoreToCluster) throws Exception {
			ArrayList<vSphereManagedEntity> entityList = new ArrayList<vSphereManagedEntity>();
			ServiceContent sContent = getServiceContentByName(vCenterServerName);
			Document xmlEntityList = null;
			
			if (null != sContent) {
				entityList = vCenterDataService.getResourcePools(_vimPort, sContent, vCenterServerName, esxHost, restoreToCluster);
			}
			if (entityList.size() > 0) {
				try {
					xmlEntityList = convertEntityListtoXML("Datastores", entityList);  
				} catch (ParserConfigurationException e) {
					String errorMsg = "Failed to fetch resource pools for ESX host/Cluster " + esxHost + " on vCenter server " + vCenterServerName;
					Logger.error(errorMsg, e);
					throw new Exception(errorMsg);
				}
				Logger.debug(xmlEntityList.toString());
			}
			return xmlEntityList;
		}
		
		/**
		 * List form of getResourcePools; null when the vCenter is unknown.
		 */
		@Override
		public ArrayList<vSphereManagedEntity> getResourcePoolList(String vCenterServerName, String esxHost, boolean restoreToCluster) throws Exception {
			ServiceContent sContent = getServiceContentByName(vCenterServerName);
			if (null != sContent) {
				return vCenterDataService.getResourcePools(_vimPort, sContent, vCenterServerName, esxHost, restoreToCluster);
			}else {
				
				Logger.error("Service content is null");
				return null;	
			}

		}
		
		/**
		 * The backup reference has the form name_seconds and is split at the last underscore, so
		 * the name may itself contain underscores: "vm_a_1000" gives the name "vm_a" and 1000
		 * seconds, that is 1,000,000 ms. The search uses that instant as both start and end and
		 * requires exactly one image.
		 */
		@Override
		public ArrayList<Object> getImageInfoFromBackupTime( String masterServer, String backupReference) throws Exception {
			NetBackupRESTService nbRestService = getRESTServiceObj(masterServer);
			if (backupReference == null)
				throw new Exception("Backup Time is Null");
			String netbackupDisplayName = null;
			// A reference with no underscore makes lastIndexOf return -1, and substring then
			// throws.
			netbackupDisplayName = backupReference.substring(0, backupReference.lastIndexOf("_"));
			Long backupTimeInUnix = Long.valueOf(backupReference.substring(backupReference.lastIndexOf("_") + 1)); 
			Date backupDateTime = new Date(backupTimeInUnix*1000L); // *1000 - convert seconds to milliseconds
			ArrayList<NBImageHeader> vmImageInfo = null;		

			vmImageInfo = getManualSearchImageList(netbackupDisplayName, masterServer, backupDateTime, backupDateTime);
			if (vmImageInfo == null)
				throw new Exception ("No Backup Image found");
			if (vmImageInfo.size() != 1)
				throw new Exception("Multiple Images Received ");
			return getImageInfo(masterServer, vmImageInfo.get(0), nbRestService);
		}
		
		/**
		 * Before posting the job, it adds a mapping from the source datastore to the image's ic
		 * value into the destination's datastore map, so the caller's summary object is changed.
		 */
		@Override
		public int startRestoreOperation(Summary restoreInfo) throws Exception {
			NetBackupRESTService nbRestService = getRESTServiceObj(restoreInfo.sourceSummary.masterServer);
			restoreInfo.destSummary.dataStoreMap.put(restoreInfo.sourceSummary.dataStore, restoreInfo.sourceSummary.imageinfo.ic);
			return nbRestService.postJobs(restoreInfo, false);
		}
		
		/**
		 * Starts instant recovery only if the master's active count plus the number of VMs
		 * requested stays within the configured limit. Result 0 means the jobs were posted, and -1
		 * comes with a message. With a limit of 10, 7 active and 4 requested, 11 exceeds 10 and
		 * the message allows 3; with 12 active, the allowed number is clamped to 0.
		 */
		@Override
		public NBIRInitSummary startInstantRestoreOperation(IrSummary restoreInfo) throws Exception{
			// The first source entry's master is used for the whole request, including the active
			// count.
			NetBackupRESTService nbRestService = getRESTServiceObj(restoreInfo.getSourceSummary().get(0).masterServer);
			NBIRInitSummary iRInitSummary = null;
			int irCount = 0;
			int prefCount = 0;
			
			try {
				irCount = getActiveIRCount(restoreInfo.getSourceSummary().get(0).masterServer);
			}catch (Exception  e) {
				iRInitSummary = new NBIRInitSummary() ;
				String errMsg = "Failed to Start IR. Cannot fetch Active IR count."; 
				iRInitSummary.setResult(-1);
				iRInitSummary.setErrorMsg(errMsg);
				Logger.error(errMsg, e);
				return iRInitSummary;
			}
			
			try {
				// A stored limit that is not an integer makes this throw, and the method returns
				// the -1 summary.
				prefCount = new Integer(PreferencesManager.getMaxVMsForRecovery().getAttrVal());
			}catch (Exception e) {
				iRInitSummary = new NBIRInitSummary() ;
				String errMsg = "Failed to Start IR. Cannot fetch maximum limit for preferred IR per master.";
				iRInitSummary.setResult(-1);
				iRInitSummary.setErrorMsg(errMsg);
				Logger.error(errMsg, e);
				return iRInitSummary;
			}
			
			if (prefCount >= (irCount + restoreInfo.getSourceSummary().size())) { 
				iRInitSummary = nbRestService.postIRJobs(restoreInfo);
				iRInitSummary.setResult(0);
			} else {
				iRInitSummary = new NBIRInitSummary() ;
				int allowedIR = prefCount-irCount;
				if(allowedIR < 0) {
					allowedIR = 0;
				}
				
				String errMsg = "Cannot start instant recovery because allowed instant recovery limit will exceed.\n " +
						"You can initiate only " + allowedIR + " Instant Recovery operation(s)."; 
				Logger.error(errMsg);
				iRInitSummary.setResult(-1);
				iRInitSummary.setErrorMsg(errMsg);
			}
			return iRInitSummary;
		}
		
		/**
		 * Checks whether a VM of that name already exists where it would be restored. Returns null
		 * if the vCenter or the resource pool path is not found or a lookup throws; otherwise
		 * returns a summary with overwriteError or overwriteRequired set as found.
		 */
		@Override
		public VMOverwriteSummary isVMPresent(String vCenterServerName, int version, String folderPath, String resourcePoolPath, String vmDisplayName) throws Exception{
			ServiceContent sContent = getServiceContentByName(vCenterServerName);
			if (null != sContent) {
				try {
					VMOverwriteSummary summary = new VMOverwriteSummary(vmDisplayName, resourcePoolPath);
					String fullSearchPath = folderPath;
					ManagedObjectReference mor =  vCenterDataService.findMorefByInventoryPath(_vimPort, sContent, vCenterServerName, resourcePoolPath);
					if (mor == null) {
						return null;
					}
					// If the parent entity is vApp/resource pool we need to check for vApp/rp level VM names as well.
					if (version >= Constants.NBU_MASTER_VERSION_INT_772 &&
							(mor.getType().equals("VirtualApp") ||
							mor.getType().equals("ResourcePool") && vCenterDataService.isResourcePoolInVapp(_vimPort, sContent, mor))) {
						// The condition above reads as version and (a vApp, or a resource pool
						// inside a vApp), because && binds tighter than ||. Two or more VMs with
						// this name under that parent set overwriteError, and the path search is
						// skipped.
						if (vCenterDataService.findDuplicateDisplayName(_vimPort, sContent, mor, vmDisplayName) >= 2) {
							summary.overwriteError = true;
							return summary;
						}
						// Under a vApp, the VM is searched for below the resource pool path
						// instead of the folder path.
						fullSearchPath = resourcePoolPath;
					}
					// For the folder "/dc/vm" and the name "web1", the path searched is
					// "/dc/vm/web1".
					fullSearchPath = fullSearchPath + "/" + vmDisplayName;
					ManagedObjectReference vmMor = vCenterDataService.findMorefByInventoryPath(_vimPort, sContent, vCenterServerName, fullSearchPath);
					if (vmMor != null) {
						summary.overwriteRequired = true;
						if (version >= Constants.NBU_MASTER_VERSION_INT_772) {
							// A failure here only logs; overwriteRequired stays set.
							if (!vCenterDataService.populateOverwriteSummary(_vimPort, sContent, vmMor, summary)) {
								logWarning ("Error populating virtual machine information");
							}
						}
					}
					return summary;
				} catch (Exception e) {
					Logger.error("Failed to retrieve duplicate virtual machine information", e);
				}
			}
			return null;
		}
			
			/**
			 * Returns the display name of a VM already using the instance UUID, or null when no VM
			 * uses it or the only one has the same display name. For example, a UUID held only by
			 * "a" gives null for the name "a"; held by "b" it gives "b"; held by both "a" and "b"
			 * it gives the first listed and logs a warning.
			 */
			@Override
			public String isInstanceUUIDConflicting(String vCenterServerName,
					String instanceUuid, String vmDisplayName) throws Exception{
				ServiceContent sContent = getServiceContentByName(vCenterServerName);
				if (null != sContent) {
					ArrayList<String> vmList =  vCenterDataService.findVMByUUID(_vimPort, sContent, instanceUuid);
					if (null == vmList || 0 == vmList.size()) {
						return null;
					} 
					else if (1 == vmList.size() && vmDisplayName.equals(vmList.get(0))) {
						return null;
					}
					else {
						if (vmList.size() > 1) {
							logWarning("Found more than one VM with instance uuid" + instanceUuid);
						}
						return (vmList.get(0));
					}
				}
				else {
					return null;
				}
		}
		
		/**
		 * Returns null when the vCenter is unknown; otherwise returns the path from the data
		 * service.
		 */
		@Override
		public String getFullInventoryPath(String vCenterServerName,
				String objectType, String objectMoref) throws Exception {
			ServiceContent sContent = getServiceContentByName(vCenterServerName);
			if (null != sContent) {
				return vCenterDataService.getFullInventoryPath(_vimPort, sContent, objectType, objectMoref);
			}
			return null;
		}
		
		
		/**
		 * Returns null when the vCenter is unknown; otherwise returns the object found at that
		 * path.
		 */
		@Override
		public vSphereManagedEntity findObjectByFullInventoryPath(String vCenterServerName,
				String objectFullInventoryPath) throws Exception {
			ServiceContent sContent = getServiceContentByName(vCenterServerName);
			if (null != sContent) {
				return vCenterDataService.findObjectByInventoryPath(_vimPort, sContent, vCenterServerName, objectFullInventoryPath);
			}
			return null;		
		}
		
		/**
		 * Returns null when the vCenter is unknown; otherwise returns the data service's lookup
		 * within the datacenter.
		 */
		@Override
		public vSphereManagedEntity findESXHostByName(String vCenterServerName, String dataCenterPath, String esxHost) throws Exception{
				
			ServiceContent sContent = getServiceContentByName(vCenterServerName);
			if (null != sContent) {
				return vCenterDataService.findESXHostByName(_vimPort, sContent, vCenterServerName, dataCenterPath, esxHost);
			}
			return null;
		}
			
		/**
		 * Logs and returns null when the vCenter is unknown.
		 */
		@Override
		public String getESXHostVersion(String vCenterServerName, String dataCenterPath, String esxHost) throws Exception{
			ServiceContent sContent = getServiceContentByName(vCenterServerName);
			if (null != sContent) {
				return vCenterDataService.getEsxHostVersion(_vimPort, sContent, vCenterServerName, dataCenterPath, esxHost);
			}
			Logger.error("Exception retriving Service content for getting ESX version");
			return null;
		}
			
		/**
		 * Like startRestoreOperation, it adds to the destination datastore map, but keyed by the
		 * destination datastore or cluster instead of the source datastore.
		 */
		@Override
		public NBPreRecoveryCheckRestoreValidationList preRecoveryCheck(Summary summary) throws Exception {
			NetBackupRESTService nbRestService = getRESTServiceObj(summary.sourceSummary.masterServer);
			summary.destSummary.dataStoreMap.put(summary.destSummary.dataStoreOrCluster, summary.sourceSummary.imageinfo.ic);
			return nbRestService.getPreRecoveryCheckStatus(summary);
		}
		
		
		/**
		 * The vCenter is taken from the first source entry's destination; null when that vCenter
		 * is unknown.
		 */
		@Override
		public NBPreRecoveryCheckInstantRestoreValidation preInstantRecoveryCheck(IrSummary summary) throws Exception{
			NetBackupRESTService nbRestService = getRESTServiceObj(summary.getSourceSummary().get(0).masterServer);
			ServiceContent sContent = getServiceContentByName(summary.getSourceSummary().get(0).getIrDestSummary().getVcenter());
			if (null != sContent) {
				return nbRestService.getPreInstantRecoveryCheckStatus(_vimPort, sContent, summary);
			}
			return null;
			
		}
		
	/**
	 * Returns the proxy hosts the master knows.
	 */
	@Override
	public ArrayList<NBVmwareProxy> getProxyServers(String masterServer) throws Exception {
		NetBackupRESTService nbRestService = getRESTServiceObj(masterServer);
		return (ArrayList<NBVmwareProxy>)nbRestService.getVmwareProxyHosts();
	}
			

	/**
	 * This method and the three below only pass the message to the shared Logger at the matching
	 * level.
	 */
	@Override
	public void logError(String errorMessage) {
		Logger.error(errorMessage);
	}

	@Override
	public void logWarning(String warningMessage) {
		Logger.warn(warningMessage);
	}
	
	@Override
	public void logInfo(String infoMessage) {
		Logger.info(infoMessage);
	}
	
	@Override
	public void logDebug(String debugMessage) {
		Logger.debug(debugMessage);
	}
	
	/**
	 * Returns the VM's display name on the named vCenter. getServerInfoforvCenter has already
	 * fetched that vCenter's content once; the second fetch gives this method its ServiceContent
	 * and keeps the port on the same vCenter.
	 */
	@Override
	public String getNetbackupClientName(String vmMorefValue, String vCenter) throws Exception {
		ManagedObjectReference moref = new ManagedObjectReference();
		moref.setType("VirtualMachine");
		moref.setValue(vmMorefValue);
		ServerInfo sInfo = getServerInfoforvCenter(vCenter);
		if (sInfo == null) {
			throw new Exception("vCenter Match not Found");
		}
		ServiceContent service = getServiceContent(sInfo.serviceGuid);
		if (null == service) {
			if (Logger.isDebugEnabled())
				Logger.debug("getNetbackupClientName: ServiceContent information is NULL");
			throw new Exception("Service Content is null");
		}
		String vmName = vCenterDataService.getVMName(_vimPort, service, moref);
		if (vmName == null) {
			if (Logger.isDebugEnabled())
				Logger.debug("getNetbackupClientName: Virtual Machine Name is NULL");
			throw new Exception("VM Display Name not found");
		}
		return vmName;
	}	
		
	/**
	 * Validates and saves the global preferences against the chosen vCenter. The last argument
	 * tells whether that vCenter is among those with the recovery privilege, and it is false when
	 * either lookup fails. Every failure is rethrown as one generic message, with the cause only
	 * in the log.
	 */
	@Override
	public ArrayList<NBPrefAttr> setAndValidateGlobalPrefs(NBGlobalPref globalPrefs) throws Exception {
		try {
			PreferencesManager prefMgr = new PreferencesManager();
			ServiceContent sContent = null;
			// Runs before the null check, so every server is contacted even when the request is
			// then rejected.
			ArrayList<String> vCenterList = getvCenterServers();
			if(globalPrefs.getVc() == null) {
				String errorMessage = "Received null VC value while setting the global Preferences.";
				Logger.error(errorMessage);
				throw new Exception(errorMessage);		
			}
			// Leaves the port pointed at the chosen vCenter for validateAndSaveGlobalPrefs, which
			// receives both sContent and the port; sContent may be null here.
			sContent = getServiceContentByName(globalPrefs.getVc());
			if ((vCenterList != null) && (sContent != null))  {
				return prefMgr.validateAndSaveGlobalPrefs(globalPrefs, sContent, _vimPort, 
						vCenterList.contains(globalPrefs.getVc()));
			}
			else {
				return prefMgr.validateAndSaveGlobalPrefs(globalPrefs, sContent, _vimPort, false);
			}
		}catch (Exception e) {
			String errorMessage = "Error while setting the global Preferences.";
			Logger.error(errorMessage, e);
			throw new Exception(errorMessage);
		}
	}
		
		
	/**
	 * Same pattern as setAndValidateGlobalPrefs, but the vCenter name comes from the stored
	 * preferences.
	 */
	@Override
	public ArrayList<NBPrefAttr> getAndValidateGlobalPrefs() throws Exception {
		try {
			PreferencesManager prefMgr = new PreferencesManager();
			String vcName = prefMgr.getVCName().getAttrVal();
			ServiceContent sContent = null;
			ArrayList<String> vCenterList = getvCenterServers();
			if (vcName == null) {
				String errorMessage = "Received null VC value while getting the global Preferences.";
				Logger.error(errorMessage);
				throw new Exception(errorMessage);		
			}
			sContent = getServiceContentByName(vcName);
			if ((vCenterList != null) && (sContent != null)) {
				return prefMgr.validateAndGetGlobalPrefs(sContent, _vimPort, vCenterList.contains(vcName));
			}
			else {
				return prefMgr.validateAndGetGlobalPrefs(sContent, _vimPort, false);
			}
		} catch (Exception e) {
			String errorMessage = "Error while getting the global Preferences.";
			Logger.error(errorMessage, e);
			throw new Exception(errorMessage);
		}
	}
	
	/**
	 * Same pattern as setAndValidateGlobalPrefs, for the instant-recovery destination preferences.
	 */
	@Override
	public ArrayList<NBPrefAttr> setAndValidateIRDestPrefs(NBIRDestPref destPrefs) throws Exception {
		try {
			PreferencesManager prefMgr = new PreferencesManager();
			ServiceContent sContent = null;
			ArrayList<String> vCenterList = getvCenterServers();
			if(destPrefs.getVc() == null) {
				Logger.error("Received null VC value while setting the IR Destination Preferences");
				throw new Exception("Received null VC value while setting the IR Destination Preferences");		
			}
			sContent = getServiceContentByName(destPrefs.getVc());
			if ((vCenterList != null) && (sContent != null)) {
				return prefMgr.validateAndSaveIRDestPrefs(destPrefs, sContent, _vimPort, 
															vCenterList.contains(destPrefs.getVc()));
			}
			else {
				return prefMgr.validateAndSaveIRDestPrefs(destPrefs, sContent, _vimPort, false);
			}
		}catch (Exception e) {
			Logger.error("Error while setting  IR Destination Preferences", e);
			throw new Exception("Error while setting  IR Destination Preferences");
		}
	}
		
	/**
	 * Returns a client reference to the root folder of the named vCenter, or of the first server
	 * in the session when no name is given. A name with no match leaves serverGuid at its initial
	 * value, and a null ServiceContent gives null.
	 */
	@Override
	public Object getRootFolderContextReference(String vCenterServerName) throws Exception {	

		try{
			String serverGuid = "";
			if(vCenterServerName == null || vCenterServerName.isEmpty()) {
				serverGuid = _userSessionService.getUserSession().serversInfo[0].serviceGuid;
			}else {
				UserSession userSession = _userSessionService.getUserSession();
				for (ServerInfo sinfo : userSession.serversInfo) {
					if(0 == vCenterServerName.compareToIgnoreCase(sinfo.name)) {
						serverGuid = sinfo.serviceGuid;
						break;
					}	
				}
			}
	
			ServiceContent service = getServiceContent(serverGuid);
			if (null == service) {
				return null;
			}
	        // Builds the reference from the type, the root folder's moref value and the GUID, the
	        // reverse of the lookups in getVmNBUProperties.
	        return _vimObjectReferenceService.getReference("Folder",
	    	service.getRootFolder().getValue(), serverGuid);

		} catch(Exception e) {
			Logger.error("Failed to get Root Folder reference", e);
			throw new Exception("Failed to get Root Folder reference");
		}
	   
	   
	}			
	

	/**
	 * Counts the master's active instant recoveries. A no-entity error means there are none and
	 * gives 0; any other master error propagates.
	 */
	@Override
	public int getActiveIRCount(String masterServer) throws Exception{
		NBIRListResp irList = null;
		int count = 0; 
		try {
			NetBackupRESTService nbRestService = getRESTServiceObj(masterServer);
			irList = nbRestService.fetchInstantRecoveryList();
			if(irList != null) {

				count = irList.getIrList().size();
			}
		}catch (NBException nbe) {
			if(nbe.getNetbackupErrorCode() == Constants.NB_ERROR_CODE_NO_ENTITY_FOUND) {
				Logger.info("No Active Instant Recovery Jobs found");
				count = 0;
			} else {
				throw nbe;
			}
		}
		return count;
	}
	
	/**
	 * Sends one command per entry and returns one code per entry, in input order, with -1 where
	 * the call failed; each entry may name a different master.
	 */
	@Override
	public ArrayList<Integer> instantRecoveryCommand(ArrayList<NBIRCommandData> cleanupPageDataArray, int irCommandType) throws Exception{
		ArrayList<Integer> irResponceCodeArray = new ArrayList<Integer>();
		NBIRCommandData data =  null;
		for (int index = 0; index < cleanupPageDataArray.size(); index++){
			
			try {
				data = cleanupPageDataArray.get(index);
				NetBackupRESTService nbRestService = getRESTServiceObj(data.getMasterServerName());
				int irResponseCode = nbRestService.commandInstantRecovery(data.getVmInstantRecoveryId(),irCommandType);
				// Exactly one element is added per pass, so add(index, …) appends.
				irResponceCodeArray.add(index, new Integer(irResponseCode));
				Logger.info("IR Command type:" + irCommandType +  " Response code:" + irResponseCode + " for Virtual Machine " + data.getVmDisplayName() + " with IR ID "+ data.getVmInstantRecoveryId());
			} catch(NBException nbe) {
				irResponceCodeArray.add(index, new Integer(-1));
				Logger.error("Failed to initiate instant recovery operation of type:" + irCommandType +  " for Virtual Machine " + data.getVmDisplayName() + " with IR ID "+ data.getVmInstantRecoveryId(), nbe);
			}catch (Exception e) {
				irResponceCodeArray.add(index, new Integer(-1));
				Logger.error("Failed to initiate instant recovery operation of type:" + irCommandType +  " for Virtual Machine " + data.getVmDisplayName() + " with IR ID "+ data.getVmInstantRecoveryId(), e);
			}
		}
		return irResponceCodeArray;
	}
	
	/**
	 * Gathers the active instant recoveries from every added master not in the exclude list. Each
	 * entry whose VM server matches a permitted vCenter name, ignoring case, is enriched from that
	 * vCenter; entries for other vCenters are dropped. Masters that fail go into excludedMasters
	 * with their error, next to the ones the caller excluded.
	 */
	@Override
	public ActiveIRListInfo getActiveIRList(ArrayList<ExcludedMasterDetails> excludeMasters)  throws Exception{
		
		ArrayList<String> masterServerList = getMasterServers();
		ArrayList<String> vCenterList = getvCenterServers();
		ActiveIRListInfo activeIRList = new ActiveIRListInfo();
		for (String master:masterServerList) {

			// mark master as excluded and continue further
			boolean isMasterExcluded = false;
			for (ExcludedMasterDetails excludedMasterObj : excludeMasters) {
				if (excludedMasterObj.getExcludedMasterName().equalsIgnoreCase(master)) {
					isMasterExcluded = true;
					// The caller's own exclusion record is passed back unchanged.
					activeIRList.getExcludedMasters().add(excludedMasterObj);
					break;
				}
			}
			if (!isMasterExcluded) {
				NBIRListResp irListFromJson = null;
				try {
					NetBackupRESTService nbRestService = getRESTServiceObj(master);
					irListFromJson = nbRestService.fetchInstantRecoveryListNew();
					if(irListFromJson != null) {
						for (NBActiveIRResp irResp: irListFromJson.getIrList()) {
							Logger.info("IR Response:  " + irResp.toString());
							if(irResp.getVmServer() != null ) {
								for(String strVCName: vCenterList) {
									if (irResp.getVmServer().equalsIgnoreCase(strVCName)) {
										// Resolves the vCenter again for each entry, which also
										// re-points the port before getActiveIRInfoForVM.
										ServiceContent sContent = getServiceContentByName(strVCName);
										if(sContent != null) {
											ActiveIRInfo activeIrInfo = new ActiveIRInfo(irResp, master);
											vCenterDataService.getActiveIRInfoForVM(_vimPort, sContent, null, irResp.getVmUuid(), activeIrInfo);
											activeIRList.getIrList().add(activeIrInfo);
											// Only the first matching vCenter name is used for an
											// entry.
											break;
										}else {
											Logger.error("SCONTENT IS NULL");
											break;
										}
									}
								}
							}else {
								Logger.error("Received null VC value while setting the IR Destination Preferences");
							}
						}
					}else {
						Logger.error("JSON NULL");
					} 
				} catch(NBException nbe) {
				
					// A no-entity error means this master has no active recoveries and is not
					// treated as an error.
					if(nbe.getNetbackupErrorCode() == Constants.NB_ERROR_CODE_NO_ENTITY_FOUND) {
						Logger.info("No Active Instant Recovery Jobs foundOn Master:" + master);
					}else {
						String netBackupErrMsg = nbe.getNetbackupErrMessage() + ":" + nbe.getNetbackupErrorCode();
						ExcludedMasterDetails excludeMaster = new ExcludedMasterDetails(master, netBackupErrMsg);
						activeIRList.getExcludedMasters().add(excludeMaster);
						Logger.error("Failed to fetch list of active Instant Recovery jobs.From Master:" + master, nbe);	
					}
				}catch (Exception e) {
					ExcludedMasterDetails excludeMaster = new ExcludedMasterDetails(master, e.getMessage());
					activeIRList.getExcludedMasters().add(excludeMaster);
					Logger.error("Failed to fetch list of active Instant Recovery jobs.From Master:" + master, e);
				}
			}
		}
	
		return activeIRList;
	}
	
	/**
	 * Strips the colons from the server's certificate thumbprint, lowercases it and adds it to
	 * ThumbprintTrustManager; for example "AB:CD:12" becomes "abcd12". getServiceContent calls
	 * this each time, so the thumbprint is added before the port call that follows.
	 */
	private void setThumbprint(ServerInfo sinfo) {
		String thumbprint = (sinfo == null) ? null : sinfo.thumbprint;
		if (null != thumbprint) {
			thumbprint = thumbprint.replaceAll(":", "");
			thumbprint = thumbprint.toLowerCase();
			ThumbprintTrustManager.addThumbprint(thumbprint);
		} else {
			Logger.warn("The thumbprint fetched is null, cannot save the thumbprint.");
		}
	}
	
}
