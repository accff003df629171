/*
 * Turns NetBackup REST calls, made through one NBRestClient built in the constructor, into the
 * header, info, client and validation objects the monitor service uses, and turns restore and
 * instant recovery summaries back into request objects. Image listings pass each library image
 * through getImageHeader, which adds the master's timezone offset and a formatted backup time;
 * detail lookups then start from those headers. Instant recovery and its pre-check first load
 * image info and VMDK contents per source VM and fill the destination's recovery host and
 * datastore map, and only then build and post requests.
 */
package com.lanretro.nbu.NBUMonitorService.model;

import com.lanretro.nbu.NBUMonitorService.common.Constants;
import com.lanretro.nbu.NBUMonitorService.common.Logger;
import com.lanretro.nbu.NBUMonitorService.util.PreferencesManager;
import com.lanretro.nbu.netbackup4j.client.NBRestClient;
import com.lanretro.nbu.netbackup4j.common.Util;
import com.lanretro.nbu.netbackup4j.model.ClientInfo;
import com.lanretro.nbu.netbackup4j.model.IrDestinationSummary;
import com.lanretro.nbu.netbackup4j.model.IrSourceSummary;
import com.lanretro.nbu.netbackup4j.model.IrSummary;
import com.lanretro.nbu.netbackup4j.model.NBActiveIRResp;
import com.lanretro.nbu.netbackup4j.model.NBException;
import com.lanretro.nbu.netbackup4j.model.NBIRCommandRequest;
import com.lanretro.nbu.netbackup4j.model.NBIRImageHeader;
import com.lanretro.nbu.netbackup4j.model.NBIRImageInfo;
import com.lanretro.nbu.netbackup4j.model.NBIRInitSummary;
import com.lanretro.nbu.netbackup4j.model.NBIRJobInfo;
import com.lanretro.nbu.netbackup4j.model.NBIRListResp;
import com.lanretro.nbu.netbackup4j.model.NBImageContent;
import com.lanretro.nbu.netbackup4j.model.NBImageHeader;
import com.lanretro.nbu.netbackup4j.model.NBImageInfo;
import com.lanretro.nbu.netbackup4j.model.NBInstantRecoveryListReq;
import com.lanretro.nbu.netbackup4j.model.NBInstantRestoreVMReq;
import com.lanretro.nbu.netbackup4j.model.NBMasterServerInfo;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckIRValidationList;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckInstantRestoreValidation;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckReq;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckRestoreValidation;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckRestoreValidationList;
import com.lanretro.nbu.netbackup4j.model.NBRenameFileMapping;
import com.lanretro.nbu.netbackup4j.model.NBRestoreVMReq;
import com.lanretro.nbu.netbackup4j.model.NBVCenterInfo;
import com.lanretro.nbu.netbackup4j.model.NBVmIRImage;
import com.lanretro.nbu.netbackup4j.model.NBVmIRImageList;
import com.lanretro.nbu.netbackup4j.model.NBVmImage;
import com.lanretro.nbu.netbackup4j.model.NBVmImageList;
import com.lanretro.nbu.netbackup4j.model.NBVmImageVMDK;
import com.lanretro.nbu.netbackup4j.model.NBVmImageVMDKList;
import com.lanretro.nbu.netbackup4j.model.NBVmImageVMwareAttribs;
import com.lanretro.nbu.netbackup4j.model.NBVmwareProxy;
import com.lanretro.nbu.netbackup4j.model.NBVmwareProxyList;
import com.lanretro.nbu.netbackup4j.model.Summary;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class NetBackupRESTService {

	/**
	 * Sole connection to the master server; every public method goes through its server, image or
	 * job facade.
	 */
	private NBRestClient nbRestClient = null;

	/**
	 * The master server, port and certificate go straight to the client; no request is made here.
	 */
	public NetBackupRESTService(String masterServer, int port, String certificate) {
		this.nbRestClient = new NBRestClient(masterServer, port, certificate);
	}

    /**
     * Returns the proxy list exactly as the server facade reports it, without mapping.
     */
    public List<NBVmwareProxy> getVmwareProxyHosts() throws Exception {
        NBVmwareProxyList list = nbRestClient.getServerFacade()
                .getVmwareProxyList();
        return list.getServerlist();
    }
	/**
	 * Each image in the date range becomes a header via getImageHeader, which makes one
	 * timezone-offset call per image, so a listing of n images costs n+1 REST calls.
	 */
	public List<NBImageHeader> getImageList(String client, Date stDate,
			Date enDate) throws Exception {
		NBVmImageList list = nbRestClient.getImageFacade().getVmImageList(
				client, stDate, enDate);

		List<NBImageHeader> infolist = new ArrayList<NBImageHeader>();

		for (NBVmImage img : list.getList()) {
			infolist.add(this.getImageHeader(img));
		}

		return infolist;
	}

	/**
	 * Same as getImageList, but each plain header is then wrapped into an instant recovery header
	 * carrying the storage type and age.
	 */
	public List<NBIRImageHeader> getIRImageList(String client, Date stDate,
			Date enDate) throws Exception {
		NBVmIRImageList list = nbRestClient.getImageFacade().getVmIRImageList(
				client, stDate, enDate);

		List<NBIRImageHeader> infolist = new ArrayList<NBIRImageHeader>();

		for (NBVmIRImage img : list.getList()) {
			NBImageHeader imgHdr = this.getImageHeader(img);
			NBIRImageHeader imgIRHdr = getIRImageHeaderProp(imgHdr, img);
			infolist.add(imgIRHdr);
		}

		return infolist;
	}

	/**
	 * Start and end are both the backup time, so the query asks for the single image taken at that
	 * second; exactly one result is required, and zero or several both throw.
	 */
	public NBVmImage getNBVmImage(String client, Long backupTime)
			throws Exception {
		NBVmImageList images = nbRestClient.getImageFacade().getVmImageList(
				client, backupTime, backupTime);
		if (images.getList().size() > 1)
			throw new Exception(
					"Multiple Images Received when queried for client:"
							+ client + " backupTime=" + backupTime);
		if (images.getList().isEmpty())
			throw new Exception("Could not find image for client:" + client
					+ " backuptime=" + backupTime);

		return images.getList().get(0);
	}

	/**
	 * Copies the library image fields into a header; the size becomes text with a " kbytes"
	 * suffix, so 2048 becomes "2048 kbytes".
	 */
	private NBImageHeader getImageHeader(NBVmImage img) throws Exception {
		NBImageHeader info = new NBImageHeader();
		info.setBackupid(img.getBackupId());
		info.setMaster(img.getMaster());
		info.setSourceClient(img.getClientName());
		info.setSchedType(img.getScheduleType());
		info.setTotalSize(img.getImageSizeKbytes() + " kbytes");
		info.setPolicyType(img.getPolicyType());
		info.setPolicyName(img.getPolicyName());
		info.setBackuptime(img.getBackupTime());
		info.setImageType(img.getImageType());

		// The offset is fetched from the master for every header and stored both raw and as a
		// formatted time, so later calls such as getImageFiles can reuse it without another
		// request.
		Long offset = this.getMasterServerTimezoneOffset();
		info.setTimezoneOffset(offset);
		// The backup time must be a decimal seconds value; a non-numeric string makes
		// Long.parseLong throw NumberFormatException.
		info.setAdjustedBackupTime(this.getFormattedTime(
				Long.parseLong(img.getBackupTime()), offset));

		return info;
	}

	/**
	 * Builds the IR header from the already filled plain header, then adds the storage type and
	 * lets the header compute its own age.
	 */
	private NBIRImageHeader getIRImageHeaderProp(NBImageHeader info,
			NBVmIRImage img) {

		NBIRImageHeader irInfo = new NBIRImageHeader(info);
		irInfo.setStorageType(img.getStorageType());
		irInfo.setAge();
		return irInfo;
	}

	/**
	 * Both branches negate the offset: a positive value is multiplied by -1, a negative one
	 * divided by -1, and zero stays zero. The result is backupTime minus the original offset, in
	 * seconds.
	 */
	private String getFormattedTime(Long backupTime, Long offsetFromGMT) {
		if (offsetFromGMT > 0)
			offsetFromGMT = offsetFromGMT * -1;
		else
			offsetFromGMT = offsetFromGMT / -1;
		// Example: backupTime 100000 with offset 3600 gives 96400; with offset -3600 it gives
		// 103600.
		Long ts = backupTime + offsetFromGMT;
		// Seconds become milliseconds for Date, and the formatter is pinned to GMT so the shift
		// above is the only timezone adjustment applied, not the JVM's local zone.
		Date date = new Date(ts * 1000);
		SimpleDateFormat formatter = new SimpleDateFormat(
				"EEE, dd MMM yyyy, hh:mm:ss a");
		TimeZone gmt = TimeZone.getTimeZone("GMT");
		formatter.setTimeZone(gmt);
		return formatter.format(date);

	}

	/**
	 * Resolves a header back to its library image by client name and backup time, so it inherits
	 * the exactly-one-match rule of the public overload.
	 */
	private NBVmImage getNBVmImage(NBImageHeader header) throws Exception {
		return getNBVmImage(header.getSourceClient(),
				Long.parseLong(header.getBackuptime()));
	}

	/**
	 * Looks the image up again rather than reusing the header, then reads its VMware attributes;
	 * the nested image header is rebuilt from the fetched image, which costs one more
	 * timezone-offset call.
	 */
	public NBImageInfo getImageInfo(NBImageHeader header) throws Exception {
		NBVmImage image = getNBVmImage(header);
		NBVmImageVMwareAttribs vma = nbRestClient.getImageFacade()
				.getVMwareAttributes(image);
		NBImageInfo inf = new NBImageInfo();
		inf.setBackupReference(vma.getBackupReference());
		inf.setBiosuuid(vma.getBiosuuid());
		inf.setDataCenter(vma.getDataCenter());
		inf.setDataStore(vma.getDataStore());
		inf.setDisplayName(vma.getDisplayName());
		inf.setDnsName(vma.getDnsName());
		inf.setEsxCluster(vma.getEsxCluster());
		inf.setClusterPath(vma.getClusterPath());
		inf.setEsxServer(vma.getEsxServer());
		inf.setResourcePool(vma.getResourcePool());
		inf.setVmFolder(vma.getVmFolder());
		inf.setImageHeader(getImageHeader(image));
		inf.setVmProxy(vma.getVmwproxy());
		inf.setTransport(vma.getTransport());
		inf.setVmHwVer(vma.getVmHwVer());
		inf.setInstanceuuid(vma.getInstanceuuid());
		inf.setBiosuuid(vma.getBiosuuid());
		inf.setHostName(vma.getHostname());
		inf.setTemplate(vma.getTemplate());
		inf.setvCenter(vma.getvCenter());
		inf.setvApp(vma.getvApp());
		// DRS counts as configured only for the exact lowercase string "true"; a null value throws
		// NullPointerException here.
		inf.setDrsConfigured(vma.getDrsConfigured().equals("true"));
		inf.setvCloudcell(vma.getvCloudCell());
		return inf;
	}

	/**
	 * Unlike getImageInfo, no image lookup happens: the IR image is built from the header itself
	 * and the caller's header object is stored as-is.
	 */
	public NBIRImageInfo getIRImageVma(NBIRImageHeader header) throws Exception {
		NBVmIRImage image = new NBVmIRImage(header);
		NBVmImageVMwareAttribs vma = nbRestClient.getImageFacade()
				.getVMwareAttributes(image);
		NBIRImageInfo inf = new NBIRImageInfo();
		inf.setBackupReference(vma.getBackupReference());
		inf.setBiosuuid(vma.getBiosuuid());
		inf.setDataCenter(vma.getDataCenter());
		inf.setDataStore(vma.getDataStore());
		inf.setDisplayName(vma.getDisplayName());
		inf.setDnsName(vma.getDnsName());
		inf.setEsxCluster(vma.getEsxCluster());
		inf.setClusterPath(vma.getClusterPath());
		inf.setEsxServer(vma.getEsxServer());
		inf.setResourcePool(vma.getResourcePool());
		inf.setVmFolder(vma.getVmFolder());
		inf.setImageHeader(header);
		inf.setVmProxy(vma.getVmwproxy());
		inf.setTransport(vma.getTransport());
		inf.setVmHwVer(vma.getVmHwVer());
		inf.setInstanceuuid(vma.getInstanceuuid());
		inf.setBiosuuid(vma.getBiosuuid());
		inf.setHostName(vma.getHostname());
		inf.setTemplate(vma.getTemplate());
		inf.setvCenter(vma.getvCenter());
		inf.setvApp(vma.getvApp());
		inf.setDrsConfigured(vma.getDrsConfigured().equals("true"));
		inf.setvCloudcell(vma.getvCloudCell());
		return inf;
	}

	/**
	 * A minimal image carrying only backup id, client and backup time is enough for the VMDK
	 * query. The header must carry a timezone offset, as headers from getImageHeader do, because
	 * each file's last-modified time is formatted with it.
	 */
	public List<NBImageContent> getImageFiles(NBImageHeader header)
			throws Exception {

		NBVmImage image = new NBVmImage();
		image.setBackupId(header.getBackupid());
		image.setClientName(header.getSourceClient());
		image.setBackupTime(header.getBackuptime());
		NBVmImageVMDKList vmdks = nbRestClient.getImageFacade().getVMDKs(image);

		List<NBImageContent> imc = new ArrayList<NBImageContent>();
		for (NBVmImageVMDK vmdk : vmdks.getList()) {
			NBImageContent ic = new NBImageContent();
			ic.setBackupId(header.getBackupid());
			ic.setFileName(vmdk.getFileName());
			ic.setFileSize(vmdk.getFileSize());
			ic.setBackupTime(header.getBackuptime());
			// Last-modified is parsed as seconds, kept raw, and also formatted with the same shift
			// used for backup times.
			Long modified = Long.parseLong(vmdk.getLastModified());
			ic.setLastModifiedTime(modified);
			ic.setLastModified(getFormattedTime(modified,
					header.getTimezoneOffset()));
			ic.setTimeZoneOffset(header.getTimezoneOffset());
			imc.add(ic);
			// Setting details after the add still affects the listed element, since the list holds
			// the same object.
			ic.setDetails(vmdk);
		}

		return imc;
	}

    /**
     * Converts the facade's latest image through getImageHeader, so the result has the same
     * timezone fields as list entries.
     */
    public NBImageHeader getLatestImage(String client) throws Exception {
        return this.getImageHeader(nbRestClient.getImageFacade()
                .getLatestImage(client));
    }

    /**
     * Latest IR image within the range, given the plain header fields first and then the
     * IR-specific ones.
     */
    public NBIRImageHeader getIRLatestImage(String client, Date stDate,
			Date enDate) throws Exception {
		NBVmIRImage irVmImage = nbRestClient.getImageFacade()
				.getIRLatestImage(client, stDate, enDate);
		NBImageHeader imageHeader = this.getImageHeader(irVmImage);
		return getIRImageHeaderProp(imageHeader, irVmImage);
	}

	/**
	 * Each VMware attribute record matching the filter and vCenter becomes one ClientInfo via
	 * getClientInfo, in the facade's order.
	 */
	public List<ClientInfo> getClientList(String filter, String vCenter)
			throws Exception {
		List<NBVmImageVMwareAttribs> vmimages = nbRestClient.getImageFacade()
				.getVmClientList(filter, vCenter);
		List<ClientInfo> clientInfo = new ArrayList<ClientInfo>();
		for (NBVmImageVMwareAttribs img : vmimages)
			clientInfo.add(getClientInfo(img));

		return clientInfo;
	}

	/**
	 * Same mapping as getClientList, but the facade selects records by instance UUID.
	 */
	public List<ClientInfo> getClientsByInstanceUUID(String instanceuuid,
			String vCenter) throws Exception {
		List<ClientInfo> clients = new ArrayList<ClientInfo>();
		List<NBVmImageVMwareAttribs> vmimages = nbRestClient.getImageFacade()
				.getVmClientsByInstanceUUID(instanceuuid, vCenter);
		for (NBVmImageVMwareAttribs atr : vmimages) {
			clients.add(this.getClientInfo(atr));
		}
		return clients;
	}

	/**
	 * Copies the identifying and placement fields of a VM; image data such as backup time is not
	 * carried over.
	 */
	private ClientInfo getClientInfo(NBVmImageVMwareAttribs img) {
		ClientInfo ci = new ClientInfo();
		ci.setDatacenter(img.getDataCenter());
		ci.setEsx(img.getEsxServer());
		ci.setInstanceUUID(img.getInstanceuuid());
		ci.setName(img.getDisplayName());
		ci.setvCenter(img.getvCenter());
		ci.setBiosuuid(img.getBiosuuid());
		ci.setDnsName(img.getDnsName());
		ci.setHostname(img.getHostname());
		ci.setBackupReference(img.getBackupReference());
		ci.setCluster(img.getEsxCluster());

		return ci;
	}

	private String getId(NBVmImageVMwareAttribs img) {
		String hash = "";
		hash += img.getvCenter() + img.getInstanceuuid()
				+ img.getDisplayName() + img.getDnsName() + img.getHostname()
				+ img.getBiosuuid();
		return hash;
	}

	/**
	 * The returned int is whatever postRestoreJob returns for the request built from the summary.
	 */
	public int postJobs(Summary summary, Boolean onlyValidate) throws Exception {
		return nbRestClient.getJobFacade().postRestoreJob(getNBRestoreReq(summary));
	}

	/**
	 * Processes each source VM independently; a failure for one VM records job id -1 for it and
	 * moves on, while the overall result stays 0 with an empty error message.
	 */
	public NBIRInitSummary postIRJobs(IrSummary irSummary) throws Exception {
		NBIRInitSummary irInitSummary = new NBIRInitSummary();
		irInitSummary.setResult(0);
		irInitSummary.setErrorMsg("");
		for (IrSourceSummary irSourceSummary : irSummary.iRsourceSummary) {
			ArrayList<NBImageContent> vmdkList = null;
			int jobid = -1;
			NBIRJobInfo jobInfo = new NBIRJobInfo();
			Boolean errorFlag = false;

			// Backup time and policy type are copied from the image header first because
			// getNBIRRestoreReq reads them from the source summary, not the header.
			irSourceSummary.setBackupTime(irSourceSummary.imageHeader
					.getBackuptime());
			irSourceSummary.setPolicyType(irSourceSummary.imageHeader
					.getPolicyType());

			try {
				// Image info is loaded into the source summary itself; the VMDK list, recovery
				// host and datastore map below all hang off it, so this must succeed before they
				// run.
				irSourceSummary.imageinfo = getIRImageVma(irSourceSummary.imageHeader);
				if (irSourceSummary.imageinfo == null) {
					Logger.error(irSourceSummary.getSourceVM() + "-"
							+ "Failed to fetch image info.");
					errorFlag = true;
				}
			} catch (Exception e) {
				Logger.error(irSourceSummary.getSourceVM() + "-"
						+ "Failed to fetch image info.");
				errorFlag = true;
			}
			try {
				// The cast holds because getImageFiles builds an ArrayList.
				if (!errorFlag)
					vmdkList = (ArrayList<NBImageContent>) getImageFiles(irSourceSummary.imageHeader);
			} catch (Exception e) {
				// A not-found NetBackup error means the catalog has no VMDK entries and is logged
				// as such; other NetBackup errors set the flag without a log line, while
				// non-NetBackup exceptions are logged with their stack.
				if (e instanceof NBException) {
					if (((NBException) e).getNetbackupErrorCode() == Constants.NB_ERROR_CODE_NO_ENTITY_FOUND) {
						Logger.error(irSourceSummary.getSourceVM() + "-"
								+ "VMDK List is not available in Netbackup catlog.");
					}
				} else {
					Logger.error(irSourceSummary.getSourceVM() + "-"
							+ "Failed to fetch VMDK List.");
					Logger.error(e);
				}
				errorFlag = true;
			}

			if (!errorFlag) {
				irSourceSummary.imageinfo.setImageContents(vmdkList);
	
				IrDestinationSummary destOptions = irSourceSummary
						.getIrDestSummary();
	
				// An empty or missing recovery host falls back to the proxy recorded with the
				// backup.
				if (destOptions.getRecoveryHost() == null
						|| destOptions.getRecoveryHost().isEmpty())
					destOptions.setRecoveryHost(irSourceSummary.imageinfo
							.getVmProxy());
	
				// Keys the image info's ic value by the target datastore, the same preparation the
				// IR pre-check does before summing VMDK sizes from this map.
				destOptions.dataStoreMap.put(destOptions.dataStoreOrCluster,
						irSourceSummary.imageinfo.ic);
				try {
					// A posting failure is logged and leaves -1, the same marker used when image
					// info or VMDKs could not be fetched.
					jobid = nbRestClient.getJobFacade().postInstantRestoreJob(
							getNBIRRestoreReq(irSourceSummary));
					
				} catch (Exception e) {
					Logger.error(
							"Initiation of Instant Recovery failed for Virtual Machine "
									+ irSourceSummary.getSourceVM()
									+ " with backup image time "
									+ irSourceSummary.getBackupTime(), e);
					jobid = -1;
				}
			}

			// Every source VM gets exactly one job entry, in input order, whether or not a job was
			// started.
			jobInfo.setJobId(jobid);
			jobInfo.setSourceVM(irSourceSummary.getSourceVM());
			jobInfo.setDisplayName(irSourceSummary.getIrDestSummary()
					.getDisplayName());

			irInitSummary.getJobInfo().add(jobInfo);
		}

		return irInitSummary;
	}

	/**
	 * Builds a full VM restore request. Hardware version, overwrite, power-on and UUID restore
	 * count as set only when their string equals "1"; restore instance UUID and strip tags use
	 * "true" and are skipped when null.
	 */
	private NBRestoreVMReq getNBRestoreReq(Summary summary) {

		NBRestoreVMReq request = new NBRestoreVMReq();

		request.setBackupTime(summary.getSourceSummary().getBackupTime());
		request.setPolicyType(summary.getSourceSummary().getPolicyType());
		request.setClientName(summary.getSourceSummary().getSourceVM());

		setDiskOption(request, summary);

		request.setVMDRS(summary.getDestSummary().getRestoreDrsConfig());
		request.setVMPDRS(summary.getDestSummary().getPdrs());
		request.setVMKEEPHV(summary.getDestSummary().getRetainHwver()
				.equals("1"));

		request.setOverwrite(summary.getDestSummary().getOverWriteVM()
				.equals("1"));

		request.setVMPO(summary.getDestSummary().getPowerOnVM().equals("1"));
		request.setVMID(summary.getDestSummary().getRestoreUuid().equals("1"));

		if (summary.getDestSummary().getRestoreInstanceUuid() != null)
			request.setVmInstanceUuidRestore(summary.getDestSummary()
					.getRestoreInstanceUuid().equals("true"));

		request.setVMRB(summary.getDestSummary().getRemoveBackingInfo());
		request.setVMTransportMode(summary.getDestSummary().getTransportModes());
		request.setVMProxy(summary.getDestSummary().getRecoveryHost());

		if (summary.getDestSummary().getStripTagMetadata() != null)
			request.setVMST(summary.getDestSummary().getStripTagMetadata()
					.equals("true"));

		request.setVMServer(summary.getDestSummary().getVcenter());

		// Rename lines are appended in a fixed order: the network line if any, then vmname,
		// datacenter, datastore, esxhost, folder, resourcepool, then one per VMDK.
		setNetwork(request, summary);

		setDestination(request, summary);
		setFileList(request, summary);

		return request;
	}

	/**
	 * Builds an instant recovery activation request. Overwrite is always false, and the network
	 * and tag flags are inverted from the destination's retain options: retaining networks sets
	 * VMSN false, and retainTagAssociations "true" sets VMST false.
	 */
	private NBInstantRestoreVMReq getNBIRRestoreReq(
			IrSourceSummary summaryOptions) {
		NBInstantRestoreVMReq request = new NBInstantRestoreVMReq();

		request.setOperation("InstantRecovery");
		request.setBackupTime(summaryOptions.getBackupTime());
		request.setPolicyType(summaryOptions.getPolicyType());
		request.setClientName(summaryOptions.getImageHeader().getNbuClientName());
		request.setWriteDatastore(summaryOptions.getIrDestSummary()
				.getDataStoreOrCluster());
		request.setOverwrite(false);
		request.setVMPO(summaryOptions.getIrDestSummary().getPowerOnVM()
				.equals("1"));
		request.setVMProxy(summaryOptions.getIrDestSummary().getRecoveryHost());
		request.setVMServer(summaryOptions.getIrDestSummary().getVcenter());
		request.setVMSN(!summaryOptions.getIrDestSummary().isRetainNetwork());
		request.setKeyword("");
		request.setInstantRecoveryCommand("ir_activate");

		// Here hardware version retention is compared with "true", while the full restore path
		// compares with "1"; null leaves the flag unset.
		if (summaryOptions.getIrDestSummary().getRetainHwver() != null)
			request.setVMKEEPHV(summaryOptions.getIrDestSummary()
					.getRetainHwver().equals("true"));

		if (summaryOptions.getIrDestSummary().getRetainTagAssociations() != null) {
			request.setVMST(!summaryOptions.getIrDestSummary()
					.getRetainTagAssociations().equals("true"));
		}

		setIrDestination(request, summaryOptions);
		return request;
	}

	private void setFileList(NBRestoreVMReq request, Summary summary) {
		List<NBVmImageVMDK> list = new ArrayList<NBVmImageVMDK>();
		// Only the first image content's details go into the file list; an empty contents list
		// makes get(0) throw IndexOutOfBoundsException.
		NBImageContent ic0 = summary.getSourceSummary().getImageInfo()
				.getImageContents().get(0);
		list.add(ic0.details());
		request.setFileEntryInfoList(list);
	}

	/**
	 * Matching is exact and case-sensitive; any other text sets none of the three disk flags.
	 */
	private void setDiskOption(NBRestoreVMReq request, Summary summary) {
		String diskOpt = summary.getDestSummary().getDiskOption();

		if (diskOpt.equals("Thick Provision Lazy Zeroed"))
			request.setVMFD(true);
		else if (diskOpt.equals("Thick Provision Eager Zeroed"))
			request.setVMBZ(true);
		else if (diskOpt.equals("Thin Provision"))
			request.setVMTD(true);
	}

	/**
	 * An empty destination network list sets VMSN instead of adding a network rename line;
	 * otherwise a single "network" line maps source networks to destination networks.
	 */
	private void setNetwork(NBRestoreVMReq request, Summary summary) {
		if (summary.getDestSummary().getNetWorks().isEmpty())
			request.setVMSN(true);
		else {
			NBRenameFileMapping network = new NBRenameFileMapping(summary
					.getSourceSummary().getNetworks(), summary.getDestSummary()
					.getNetWorks());
			request.getRenameFileList().add(network.getRenameline("network"));
		}

	}

	/**
	 * Each placement property becomes a source-to-destination rename line tagged vmname,
	 * datacenter, datastore, esxhost, folder or resourcepool; the datastore target is the
	 * destination's datastore or cluster.
	 */
	private void setDestination(NBRestoreVMReq request, Summary summary) {
		NBRenameFileMapping displayName = new NBRenameFileMapping(summary
				.getSourceSummary().getDisplayName(), summary.getDestSummary()
				.getDisplayName());
		request.getRenameFileList().add(displayName.getRenameline("vmname"));

		NBRenameFileMapping datacenter = new NBRenameFileMapping(summary
				.getSourceSummary().getDataCenter(), summary.getDestSummary()
				.getDataCenter());
		request.getRenameFileList().add(datacenter.getRenameline("datacenter"));

		NBRenameFileMapping datastore = new NBRenameFileMapping(summary
				.getSourceSummary().getDataStore(), summary.getDestSummary()
				.getDataStoreOrCluster());
		request.getRenameFileList().add(datastore.getRenameline("datastore"));

		NBRenameFileMapping esx = new NBRenameFileMapping(summary
				.getSourceSummary().getEsxServer(), summary.getDestSummary()
				.getEsxServer());
		request.getRenameFileList().add(esx.getRenameline("esxhost"));

		NBRenameFileMapping folder = new NBRenameFileMapping(summary
				.getSourceSummary().getVmFolder(), summary.getDestSummary()
				.getVmFolder());
		request.getRenameFileList().add(folder.getRenameline("folder"));

		NBRenameFileMapping resourcePool = new NBRenameFileMapping(summary
				.getSourceSummary().getResourcePool(), summary.getDestSummary()
				.getResourcePool());
		request.getRenameFileList().add(
				resourcePool.getRenameline("resourcepool"));

		// VMDK mappings are percent-encoded in place on the summary's own entries, so building a
		// second request from the same summary would encode already encoded values.
		for (NBRenameFileMapping entry : summary.getDestSummary().getVmdks()) {
			entry.setSource(Util.percentEncodeDatastore(entry.getSource()));
			entry.setDestination(Util.percentEncodeDatastore(entry
					.getDestination()));
			request.getRenameFileList().add(entry.getRenameline());
		}
	}

	/**
	 * Same rename sequence as setDestination, but the source side comes from the IR source summary
	 * and the target from its IR destination summary.
	 */
	private void setIrDestination(NBInstantRestoreVMReq request,
			IrSourceSummary summary) {
		NBRenameFileMapping displayName = new NBRenameFileMapping(
				summary.getDisplayName(), summary.getIrDestSummary()
						.getDisplayName());
		request.getRenameFileList().add(displayName.getRenameline("vmname"));

		NBRenameFileMapping datacenter = new NBRenameFileMapping(
				summary.getDataCenter(), summary.getIrDestSummary()
						.getDataCenter());
		request.getRenameFileList().add(datacenter.getRenameline("datacenter"));

		NBRenameFileMapping datastore = new NBRenameFileMapping(
				summary.getDataStore(), summary.getIrDestSummary()
						.getDataStoreOrCluster());
		request.getRenameFileList().add(datastore.getRenameline("datastore"));

		NBRenameFileMapping esx = new NBRenameFileMapping(
				summary.getEsxServer(), summary.getIrDestSummary()
						.getEsxServer());
		request.getRenameFileList().add(esx.getRenameline("esxhost"));

		NBRenameFileMapping folder = new NBRenameFileMapping(
				summary.getVmFolder(), summary.getIrDestSummary().getVmFolder());
		request.getRenameFileList().add(folder.getRenameline("folder"));

		NBRenameFileMapping resourcePool = new NBRenameFileMapping(
				summary.getResourcePool(), summary.getIrDestSummary()
						.getResourcePool());
		request.getRenameFileList().add(
				resourcePool.getRenameline("resourcepool"));

		// As in setDestination, these entries are rewritten in place before their rename lines are
		// added.
		for (NBRenameFileMapping entry : summary.getIrDestSummary().getVmdks()) {
			entry.setSource(Util.percentEncodeDatastore(entry.getSource()));
			entry.setDestination(Util.percentEncodeDatastore(entry
					.getDestination()));
			request.getRenameFileList().add(entry.getRenameline());
		}
	}

	/**
	 * Sends one pre-recovery check for a full restore and returns the server's validation list
	 * unchanged.
	 */
	public NBPreRecoveryCheckRestoreValidationList getPreRecoveryCheckStatus(
			Summary summary) throws Exception {

		// The instance UUID is preferred; the BIOS UUID is used only when the instance UUID is
		// null.
		String vmUuid = summary.getSourceSummary().getInstanceuuid();

		if (vmUuid == null)
			vmUuid = summary.sourceSummary.getBiosuuid();

		// Masters below NBU_MASTER_VERSION_INT_771 get null for the BIOS UUID parameter, and those
		// below NBU_MASTER_VERSION_INT_812 get null for restore-to-cluster.
		String biosUuidParam = null;
		if (summary.getDestSummary().getNbMasterVersion() >= Constants.NBU_MASTER_VERSION_INT_771)
			biosUuidParam = summary.sourceSummary.getBiosuuid();

        Boolean restoreToCluster = null;
        if (summary.getDestSummary().getNbMasterVersion() >= Constants.NBU_MASTER_VERSION_INT_812)
            restoreToCluster = summary.getDestSummary().getRestoreToCluster();

        // Overwrite and UUID restore follow the same "1" string convention as getNBRestoreReq.
        NBPreRecoveryCheckReq prc = NBPreRecoveryCheckReq
                .newPreRecoveryCheckReq(
                        summary.getDestSummary().getVcenter(),
                        summary.getDestSummary().getRecoveryHost(),
                        summary.getDestSummary().getDisplayName(), summary
                                .getDestSummary().getEsxServer(), summary
                                .getDestSummary().getDataCenter(), summary
                                .getDestSummary().getDataStoreOrCluster(),
                        summary.getDestSummary().getVmFolder(), summary
                                .getDestSummary().getResourcePool(),
                        summary.getDestSummary().getOverWriteVM()
                                .equals("1"),
                        summary.getDestSummary().getRestoreUuid()
                                .equals("1"), vmUuid, summary.getDestSummary()
                                .getTransportModes(), summary.getDestSummary()
                                .getNetWorks(), biosUuidParam, restoreToCluster);

		addDataStores(prc, summary);// Uses the required DataStores parameter

		return nbRestClient.getJobFacade().postPreRecoveryCheckReq(prc);
	}

	/**
	 * For each destination datastore, every VMDK is added with its size in whole megabytes and the
	 * datastore gets the sum. Example: sizes 1,572,864 and 3,145,728 become 1 and 3, a total of 4;
	 * truncation happens per file before summing.
	 */
	private void addDataStores(NBPreRecoveryCheckReq pi, Summary summary) {
		Map<String, List<NBImageContent>> dataStoreMap = summary
				.getDestSummary().getDataStoreMap();

		for (Map.Entry<String, List<NBImageContent>> dsMap : dataStoreMap
				.entrySet()) {
			Long total = new Long(0);

			for (NBImageContent ic : dsMap.getValue()) {
				String vmdkPath = ic.getFileName(), vmdkPath1 = vmdkPath;
				// A leading slash is dropped from the VMDK path, so "/vm/disk.vmdk" is sent as
				// "vm/disk.vmdk".
				if (vmdkPath.startsWith("/"))
					vmdkPath1 = vmdkPath.substring(1);
				Long mbs = ic.getFileSize() / (1024 * 1024);

				pi.addVmdk(vmdkPath1, mbs);
				total += mbs;
			}
			pi.addDatastore(dsMap.getKey(), total);
		}
	}

	/**
	 * Identical to addDataStores, reading the map from the IR destination summary that the IR
	 * pre-check fills just before calling it.
	 */
	private void addDataStoresForIR(NBPreRecoveryCheckReq pi,
			IrSourceSummary irSummary) {
		Map<String, List<NBImageContent>> dataStoreMap = irSummary
				.getIrDestSummary().getDataStoreMap();

		for (Map.Entry<String, List<NBImageContent>> dsMap : dataStoreMap
				.entrySet()) {
			Long total = new Long(0);

			for (NBImageContent ic : dsMap.getValue()) {
				String vmdkPath = ic.getFileName(), vmdkPath1 = vmdkPath;

				if (vmdkPath.startsWith("/"))
					vmdkPath1 = vmdkPath.substring(1);
				Long mbs = ic.getFileSize() / (1024 * 1024);

				pi.addVmdk(vmdkPath1, mbs);
				total += mbs;
			}
			pi.addDatastore(dsMap.getKey(), total);
		}
	}

	/**
	 * Each call goes to the server; no value is cached here.
	 */
	public Long getMasterServerTimezoneOffset() throws Exception {
		return nbRestClient.getServerFacade().getMasterTimeZoneOffset();
	}

	public String getClusterName() throws Exception {
		return nbRestClient.getServerFacade().getClusterName();
	}

	public ArrayList<NBVCenterInfo> getVCenterInfoList() throws Exception {
		return nbRestClient.getImageFacade().getVCenterList();
	}

	/**
	 * Returns the first master whose name is a prefix of the requested name, so "nbm1" matches
	 * "nbm1-a"; if none matches, the first listed master is used. Either way its name is
	 * overwritten with the requested one on the object from the facade's list. An empty list makes
	 * get(0) throw IndexOutOfBoundsException.
	 */
	public NBMasterServerInfo getMasterInfoList(String master) throws Exception {
		NBMasterServerInfo masterInfo = null;
		ArrayList<NBMasterServerInfo> masterList = nbRestClient
				.getImageFacade().getMasterList();

		/*
		 * If masterList is null, return null instead of failing with a
		 * NullPointerException.
		 */
		if (masterList == null) {
			Logger.error("Received null masterList while validating master: "+master);
			return null;
		}

		for (NBMasterServerInfo masterInfoLocal : masterList)
			if (master.startsWith(masterInfoLocal.getName())) {
				masterInfo = masterInfoLocal;
				masterInfo.setName(master);
				return masterInfo;
			}
		// No name matched; fall back to the first master in the list
		masterInfo = masterList.get(0);
		masterInfo.setName(master);
		return masterInfo;
	}

	/**
	 * Marks a VM's pre-check result as -1 and appends a failing entry with id "1003", creating the
	 * list first if it is null; the same object is returned so callers can add it inline.
	 */
	NBPreRecoveryCheckIRValidationList setFatalErrorPreRecoveryForVM(
			NBPreRecoveryCheckIRValidationList preRecEntry) {

		if (preRecEntry.getList() == null)
			preRecEntry.list = new ArrayList<NBPreRecoveryCheckRestoreValidation>();

		preRecEntry.setResult(-1);
		NBPreRecoveryCheckRestoreValidation preRecFail = new NBPreRecoveryCheckRestoreValidation();
		preRecFail.setId("1003");
		preRecFail.setBaseDescription("Failed to fetch pre-recovery check information");
		preRecFail.setResult("fail");

		preRecEntry.getList().add(preRecFail);
		return preRecEntry;
	}

	/**
	 * Runs instant recovery pre-checks for each source VM plus one global limit check. The active
	 * IR list is fetched once up front; irCount is the number of active recoveries, 0 when the
	 * server reports none, and -1 when the list could not be read, which suppresses the global
	 * check.
	 */
	public NBPreRecoveryCheckInstantRestoreValidation getPreInstantRecoveryCheckStatus(
			VimPortType vimPort, ServiceContent serviceContent,
			IrSummary irSummary) throws Exception {
		ArrayList<NBPreRecoveryCheckIRValidationList> preRecCheckList = new ArrayList<NBPreRecoveryCheckIRValidationList>();
		NBPreRecoveryCheckInstantRestoreValidation preRecCheckGlobal = new NBPreRecoveryCheckInstantRestoreValidation();
		NBInstantRecoveryListReq req = new NBInstantRecoveryListReq();
		NBIRListResp irList = null;
		ArrayList<NBPreRecoveryCheckRestoreValidation> glbList = new ArrayList<NBPreRecoveryCheckRestoreValidation>();

		int irCount = 0;

		try {
			irList = nbRestClient.getJobFacade().postIRListReq(req);
			// A null response leaves irCount at 0, treated as no active recoveries.
			if (irList != null)
				irCount = irList.getIrList().size();
		} catch (NBException nbe) {
			if (nbe.getNetbackupErrorCode() == Constants.NB_ERROR_CODE_NO_ENTITY_FOUND) {
				Logger.error("No Active Instant Recovery Jobs found");
				irList = null;
				irCount = 0;
			} else {
				Logger.error(
						"Failed to fetch list of active Instant Recovery jobs.",
						nbe);
				irCount = -1;
			}
		} catch (Exception e) {
			Logger.error("Failed to fetch list of active Instant Recovery jobs.",
					e);
			irList = null;
			irCount = -1;
		}

		// Each VM gets one validation entry in input order; a failed image-info, VMDK or pre-check
		// call records the fatal entry and skips the remaining steps for that VM only.
		for (IrSourceSummary irSourceSummary : irSummary.iRsourceSummary) {
			NBPreRecoveryCheckIRValidationList preIRCheck = new NBPreRecoveryCheckIRValidationList();
			preIRCheck.setSourceVM(irSourceSummary.getSourceVM());
			preIRCheck.setDisplayName(irSourceSummary.getIrDestSummary()
					.getDisplayName());
			preIRCheck.setResult(0);

			ArrayList<NBImageContent> vmdkList = null;

			try {
				irSourceSummary.imageinfo = getIRImageVma(irSourceSummary.imageHeader);

				if (irSourceSummary.imageinfo == null) {
					Logger.error(irSourceSummary.getSourceVM() + "-"
							+ "Failed to fetch image info.");
					preRecCheckList
							.add(setFatalErrorPreRecoveryForVM(preIRCheck));
					continue;
				}
			} catch (Exception e) {
				Logger.error(irSourceSummary.getSourceVM() + "-"
						+ "Failed to fetch image info.");
				Logger.error(e);
				preRecCheckList.add(setFatalErrorPreRecoveryForVM(preIRCheck));
				continue;
			}

			try {
				vmdkList = (ArrayList<NBImageContent>) getImageFiles(irSourceSummary.imageHeader);
			} catch (Exception e) {
				// Not-found errors get an extra catalog log line, but every failure here ends the
				// same way, with the fatal entry.
				if (e instanceof NBException
						&& ((NBException) e).getNetbackupErrorCode() == Constants.NB_ERROR_CODE_NO_ENTITY_FOUND) {
					Logger.error(irSourceSummary.getSourceVM() + "-"
							+ "VMDK List is not available in Netbackup catlog.");
				}
				Logger.error(irSourceSummary.getSourceVM() + "-"
						+ "Failed to fetch VMDK List.");
				Logger.error(e);
				preRecCheckList.add(setFatalErrorPreRecoveryForVM(preIRCheck));
				continue;
			}

			irSourceSummary.imageinfo.setImageContents(vmdkList);

			IrDestinationSummary destOptions = irSourceSummary
					.getIrDestSummary();

			// Same preparation as postIRJobs: default the recovery host to the backup's proxy and
			// key the image info's ic value by the target datastore, which addDataStoresForIR then
			// sums.
			if (destOptions.getRecoveryHost() == null
					|| destOptions.getRecoveryHost().isEmpty())
				destOptions.setRecoveryHost(irSourceSummary.imageinfo
						.getVmProxy());

			destOptions.dataStoreMap.put(destOptions.dataStoreOrCluster,
					irSourceSummary.imageinfo.ic);

			// Instant recovery never restores to a cluster; masters at or above the 812 threshold
			// are told so explicitly, older ones get null.
			Boolean restoreToCluster = null;
			if (destOptions.getNbMasterVersion() >= Constants.NBU_MASTER_VERSION_INT_812)
				restoreToCluster = false;

			// Overwrite false, UUID restore true, vmUuid "1", transport "nbd", empty networks and
			// no BIOS UUID are fixed for instant recovery; only placement comes from the
			// destination.
			NBPreRecoveryCheckReq prc = NBPreRecoveryCheckReq
					.newPreRecoveryCheckReq(irSourceSummary
							.getIrDestSummary().getVcenter(),
							destOptions.getRecoveryHost(),
							destOptions.getDisplayName(),
							destOptions.getEsxServer(),
							destOptions.getDataCenter(),
							destOptions.getDataStoreOrCluster(),
							destOptions.getVmFolder(),
							destOptions.getResourcePool(), false, true, "1",
							"nbd", "", null, restoreToCluster);
			addDataStoresForIR(prc, irSourceSummary);

			NBPreRecoveryCheckRestoreValidationList preRecCheck = null;
			try {
				preRecCheck = nbRestClient.getJobFacade()
						.postPreRecoveryCheckReq(prc);
			} catch (Exception e) {
				Logger.error(irSourceSummary.getSourceVM() + "-"
						+ "Error occured while running pre-recovery test.");
				Logger.error(e);
				preRecCheckList.add(setFatalErrorPreRecoveryForVM(preIRCheck));
				continue;
			}

			if (preRecCheck != null) {
				NBPreRecoveryCheckRestoreValidation nbuValidationTest = null;

				// Entries with ids "6" and "5" get descriptions suited to instant recovery, and id
				// "9" is remembered for replacement below.
				for (NBPreRecoveryCheckRestoreValidation listEntry : preRecCheck
						.getList()) {
					if (listEntry.getId().equals("6"))
						listEntry
								.setBaseDescription("Datastore connectivity and space availability for configuration file");
					if (listEntry.getId().equals("5"))
						listEntry
								.setBaseDescription("Validation of unique VM display name and VMDK file name");

					if (listEntry.getId().equals("9"))
						nbuValidationTest = listEntry;
				}

				// Only a passing id "9" entry is replaced: it is removed and entries "1001" (NFS
				// mount capacity) and "1002" (image not already in an active recovery) are added
				// in its place. A failing or absent id "9" stays as the server returned it.
				if (nbuValidationTest != null
						&& nbuValidationTest.getResult().equalsIgnoreCase(
								"pass")) {
					preRecCheck.getList().remove(nbuValidationTest);
					try {
						int availableNFSMounts = vCenterDataService
								.getAvailableNFSMountsForESX(vimPort,
										serviceContent,
										destOptions.getVcenter(),
										destOptions.getDataCenter(),
										destOptions.getEsxServer());
						NBPreRecoveryCheckRestoreValidation nfsValidation = new NBPreRecoveryCheckRestoreValidation();
						nfsValidation.setId("1001");
						nfsValidation
								.setBaseDescription("New NFS Volume allowed on ESX host");
						// At least one free NFS mount on the target ESX host is needed to pass; if
						// the lookup throws, no 1001 entry is added at all.
						if (availableNFSMounts > 0)
							nfsValidation.setResult("pass");
						else
							nfsValidation.setResult("fail");

						preRecCheck.getList().add(nfsValidation);
					} catch (Exception e) {
						Logger.error(
								"Error while checking available NFS Mounts in pre-recovery check for instant recovery.",
								e);
					}

					NBPreRecoveryCheckRestoreValidation irBackupIdValidation = new NBPreRecoveryCheckRestoreValidation();
					irBackupIdValidation.setId("1002");
					irBackupIdValidation
							.setBaseDescription("Backup image available for Instant Recovery");
					irBackupIdValidation.setResult("pass");

					// The image fails 1002 when its backup id already appears in the active IR
					// list; with no list, it passes.
					if (irList != null) {
						for (NBActiveIRResp irEntry : irList.getIrList()) {
							if (irEntry.getBackupId().equals(
									irSourceSummary.imageHeader.getBackupid())) {
								irBackupIdValidation.setResult("fail");
								break;
							}
						}

					}
					preRecCheck.getList().add(irBackupIdValidation);
				}
				// The VM's entry takes the server's list as modified above; a null server response
				// leaves the entry's list unset with result 0.
				preIRCheck.setList(preRecCheck.getList());
			}
			preRecCheckList.add(preIRCheck);
		}

		// global validation check
		preRecCheckGlobal.setPreRecChk(preRecCheckList);

		// Example: a limit of 10 with 7 active recoveries passes for 3 new VMs (10 >= 7 + 3) and
		// fails for 4. The new count is the size of getSourceSummary(), and any exception while
		// reading or parsing the preference is logged and leaves the global list unset.
		if (irCount >= 0) {
			try {
				int prefCount = new Integer(PreferencesManager
						.getMaxVMsForRecovery().getAttrVal());
				NBPreRecoveryCheckRestoreValidation irActiveIRValidity = new NBPreRecoveryCheckRestoreValidation();
				irActiveIRValidity.setId("1004");

				if (prefCount >= irCount + irSummary.getSourceSummary().size()) {
					irActiveIRValidity
							.setBaseDescription("Allowed to start instant recovery because preferred limit per master will not exceed");
					irActiveIRValidity.setResult("pass");
				} else {
					irActiveIRValidity
							.setBaseDescription("Instant Recovery will fail for all virtual machines because active Instant Recovery limit for master server is exceeded.");
					irActiveIRValidity.setResult("fail");
					Logger.error("Cannot start instant recovery because allowed instant recovery limit will exceed. Maximum allowed IRs:"
							+ prefCount
							+ ", Running IRs:"
							+ irCount
							+ ", Newly requested IRs:"
							+ irSummary.getSourceSummary().size());
				}

				glbList.add(irActiveIRValidity);
				preRecCheckGlobal.setGlobalValiationList(glbList);
			} catch (Exception e) {
				Logger.error(
						"Failed to vaidate allowed Instant Recovery jobs.", e);
			}
		}

		return preRecCheckGlobal;
	}

	/**
	 * Posts an empty list request; fetchInstantRecoveryListNew sends the same request through
	 * getIRListReq instead.
	 */
	public NBIRListResp fetchInstantRecoveryList() throws Exception {
		NBInstantRecoveryListReq req = new NBInstantRecoveryListReq();
		return nbRestClient.getJobFacade().postIRListReq(req);
    }

	public NBIRListResp fetchInstantRecoveryListNew() throws Exception {
		NBInstantRecoveryListReq req = new NBInstantRecoveryListReq();
		return nbRestClient.getJobFacade().getIRListReq(req);
	}

    /**
     * Sends one command of the given type for one instant recovery id and returns the facade's
     * integer result unchanged.
     */
    public int commandInstantRecovery(int instantRecoveryID, int commandType)
            throws Exception {
        NBIRCommandRequest req = new NBIRCommandRequest();
        req.setIrID(instantRecoveryID);
        req.setInstantRecoveryCommand(commandType);
        return nbRestClient.getJobFacade().postIRCommandReq(req);
    }
}
