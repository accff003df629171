/*
 * Wraps the image resource of one master server. Each public method builds a request URL, fetches
 * the body through an NBHttpClient that carries the master's auth token, and hands the JSON text
 * to streaming Jackson readers that fill model objects. A reader taking a String opens a
 * JsonParser, looks for the named wrapper field and passes the parser to a list reader. The list
 * reader calls an object reader for each START_OBJECT it meets. Each object reader consumes tokens
 * through its own END_OBJECT, which is what lets the enclosing list loop resume at the right
 * place. The master field is the only state shared between calls, and nothing is cached.
 */
package com.lanretro.nbu.netbackup4j.nbfacade;

import com.lanretro.nbu.NBUMonitorService.common.Logger;
import com.lanretro.nbu.netbackup4j.api.NBImageResourceApi;
import com.lanretro.nbu.netbackup4j.common.Util;
import com.lanretro.nbu.netbackup4j.http.NBHttpClient;
import com.lanretro.nbu.netbackup4j.model.NBMasterServer;
import com.lanretro.nbu.netbackup4j.model.NBMasterServerInfo;
import com.lanretro.nbu.netbackup4j.model.NBVCenterInfo;
import com.lanretro.nbu.netbackup4j.model.NBVmIRImage;
import com.lanretro.nbu.netbackup4j.model.NBVmIRImageList;
import com.lanretro.nbu.netbackup4j.model.NBVmImage;
import com.lanretro.nbu.netbackup4j.model.NBVmImageList;
import com.lanretro.nbu.netbackup4j.model.NBVmImageVMDK;
import com.lanretro.nbu.netbackup4j.model.NBVmImageVMDKList;
import com.lanretro.nbu.netbackup4j.model.NBVmImageVMwareAttribs;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NBImageFacade implements NBImageResourceApi {
	/**
	 * Server whose auth token, base URL and name feed every request and every parsed image; it is
	 * set by the constructor and read by all the URL builders.
	 */
	NBMasterServer master = null;
	/**
	 * First path segment after the base URL, so image URLs have the form base/image/<resource
	 * name> with an optional query.
	 */
	private static final String resource = "image";

	public NBImageFacade(NBMasterServer svr_) {
		master = svr_;
	}

	/**
	 * Converts millisecond Dates to whole epoch seconds by integer division, which drops any
	 * fraction: 5,999 ms becomes 5. It then delegates to the Long overload. A null Date throws on
	 * getTime.
	 */
	public NBVmImageList getVmImageList(String client, Date start, Date end)
			throws Exception {
		long startTime = start.getTime() / 1000;
		long endTime = end.getTime() / 1000;
		return getVmImageList(client, startTime, endTime);
	}
        
        /**
         * Uses the same seconds conversion as the full-VM list, but the Long overload asks only
         * for IR-ready images.
         */
        public NBVmIRImageList getVmIRImageList(String client, Date start, Date end)
			throws Exception {
		long startTime = start.getTime() / 1000;
		long endTime = end.getTime() / 1000;
		return getVmIRImageList(client, startTime, endTime);
	}
        
        /**
         * The URL carries both ironly=1 and latestonly=1, and the response is read as a single
         * object rather than a list, so at most one image's fields are returned.
         */
        public NBVmIRImage getIRLatestImage(String client, Date start, Date end)
			throws Exception {
                NBHttpClient hc = new NBHttpClient(master.getAuthToken());
                long startTime = start.getTime() / 1000;
		long endTime = end.getTime() / 1000;
                URL url = getIRLatestImageUrl(client, startTime, endTime);
                Logger.info("Getting IR Ready latest image:" + url.toString());
	        return getIRLatestVmImage(hc.get(url.toURI()));
        }

	/**
	 * Passing false to getImageListUrl adds vmtype=fullvm, and the response is searched for the
	 * VmImageList field.
	 */
	public NBVmImageList getVmImageList(String client, Long start, Long end)
			throws Exception {
		NBHttpClient hc = new NBHttpClient(master.getAuthToken());
		URL url = getImageListUrl(client, start, end,false);
		return getVmImageList(hc.get(url.toURI()));
	}
        
        public NBVmIRImageList getVmIRImageList(String client, Long start, Long end)
			throws Exception {
		NBHttpClient hc = new NBHttpClient(master.getAuthToken());
		URL url = getImageListUrl(client, start, end, true);
		return getVmIRImageList(hc.get(url.toURI()));
	}

	/**
	 * The irImage flag picks exactly one extra parameter: true appends ironly=1 and false appends
	 * vmtype=fullvm, so the two filters are never sent together. For example, start 100, end 200
	 * and false give client=<encoded client>&start=100&end=200&vmtype=fullvm. A null Boolean
	 * throws when the if statement unboxes it.
	 */
	private URL getImageListUrl(String client, Long startTime, Long endTime , Boolean irImage)
			throws Exception {
		NBImageResourceApi.ImageResourceType type = NBImageResourceApi.ImageResourceType.VMIMAGELIST;

		// Only the client name is percent-encoded; the numeric bounds go in as plain decimal text.
		String query = "client=" + Util.percentEncode(client) + "&"
				+ "start=" + startTime + "&" + "end=" + endTime;
                if (irImage)
			query += "&" + "ironly=1";
		else
                        query += "&" + "vmtype=fullvm";
                
		return new URL(Util.getBaseURL(master) + "/" + resource + "/" + type.getResourceName()
				+ "?" + query);
	}
        
            /**
             * Unlike getImageListUrl, this always sends ironly=1 together with latestonly=1, under
             * the same VMIMAGELIST resource name.
             */
            private URL getIRLatestImageUrl(String client, Long startTime, Long endTime)
			throws Exception {
		NBImageResourceApi.ImageResourceType type = NBImageResourceApi.ImageResourceType.VMIMAGELIST;
		
		String query = "client=" + Util.percentEncode(client) + "&"
				+ "start=" + startTime + "&" + "end=" + endTime + "&"
				+ "ironly=1" + "&" + "latestonly=1";

		return new URL(Util.getBaseURL(master) + "/" + resource + "/" + type.getResourceName()
				+ "?" + query);
	}

	/**
	 * Reads tokens until the first END_OBJECT, looking for the VmImageList field; once it is
	 * found, the list reader takes over from the field-name token. If the field never appears, an
	 * empty list is returned. The finally block closes the parser on the return path and on the
	 * exception path alike.
	 */
	private NBVmImageList getVmImageList(String json) throws Exception {
		JsonFactory f = new JsonFactory();
		JsonParser jp = f.createJsonParser(json);

		try {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String fieldname = jp.getCurrentName();
				if ("VmImageList".equals(fieldname)) {
					return getVmImageList(jp);
				}

			}
		} finally {
			jp.close();
		}
		return new NBVmImageList();
	}
        
        /**
         * Same scan as the VM list, but keyed on VmIrImageList with a lower-case r; a response
         * that spells the key differently yields an empty list.
         */
        private NBVmIRImageList getVmIRImageList(String json) throws Exception {
		JsonFactory f = new JsonFactory();
		JsonParser jp = f.createJsonParser(json);

		try {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String fieldname = jp.getCurrentName();
				if ("VmIrImageList".equals(fieldname)) {
					return getIRVmImageList(jp);
				}

			}
		} finally {
			jp.close();
		}
		return new NBVmIRImageList();
	}
        
        /**
         * Hands the parser straight to getVmImage without looking for any wrapper field. That
         * reader skips tokens that have no name and stops at the first END_OBJECT it meets, so
         * only fields seen before that point are recorded.
         */
        private NBVmImage getLatestVmImage(String json) throws Exception {
		JsonFactory f = new JsonFactory();
		JsonParser jp = f.createJsonParser(json);
                try {
                    return getVmImage(jp);
                }
                finally {
                    jp.close();
                }
        }
        
        /**
         * Mirrors getLatestVmImage for the IR model, with the same first-END_OBJECT stop.
         */
        private NBVmIRImage getIRLatestVmImage(String json) throws Exception {
		JsonFactory f = new JsonFactory();
		JsonParser jp = f.createJsonParser(json);
                try {
                    return getVmIRImage(jp);
                }
                finally {
                    jp.close();
                }
        }

	/**
	 * Entered just after the wrapper field name, so the next tokens are START_ARRAY and then one
	 * START_OBJECT per image. Each START_OBJECT is handed to getVmImage, which consumes through
	 * that object's END_OBJECT. Because of that, this loop's END_OBJECT test fires only when the
	 * enclosing object closes, after END_ARRAY. An empty array gives an empty list.
	 */
	private NBVmImageList getVmImageList(JsonParser jp) throws Exception {
		NBVmImageList vmimagelist = new NBVmImageList();

		while (jp.nextToken() != JsonToken.END_OBJECT) {
			if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
				vmimagelist.getList().add(getVmImage(jp));
			}
		}
		return vmimagelist;
	}
        
        /**
         * Same array walk as getVmImageList(JsonParser), but it builds IR images through
         * getVmIRImage.
         */
        private NBVmIRImageList getIRVmImageList(JsonParser jp) throws Exception {
		NBVmIRImageList vmimagelist = new NBVmIRImageList();

		while (jp.nextToken() != JsonToken.END_OBJECT) {
			if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
				vmimagelist.getList().add(getVmIRImage(jp));
			}
		}
		return vmimagelist;
	}

	/**
	 * Stamps the master name before reading, so each image records the server it came from. For a
	 * matched field name, nextToken moves onto the value and getText stores it as a string; this
	 * holds even for the size and the backup time. The continue then lets the loop step on to the
	 * next field name. Unmatched fields are passed over because their value token carries the same
	 * current name, which matches no branch.
	 */
	private NBVmImage getVmImage(JsonParser jp) throws Exception {
		NBVmImage image = new NBVmImage();
                image.setMaster(master.getName());
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String namefield = jp.getCurrentName();
			// Tokens with no current name, such as the opening START_OBJECT, carry no field and
			// are skipped.
			if (namefield == null) {
				continue;
			}
			if ("BackupCopy".equals(namefield)) {
				jp.nextToken();
				image.setBackupCopy(jp.getText());
				continue;
			}
			if ("BackupId".equals(namefield)) {
				jp.nextToken();
				image.setBackupId(jp.getText());
				continue;
			}
			if ("ClientName".equals(namefield)) {
				jp.nextToken();
				image.setClientName(jp.getText());
				continue;
			}
			if ("ScheduleType".equals(namefield)) {
				jp.nextToken();
				image.setScheduleType(jp.getText());
				continue;
			}
			if ("PolicyType".equals(namefield)) {
				jp.nextToken();
				image.setPolicyType(jp.getText());
				continue;
			}
			if ("SizeOfImageInKbytes".equals(namefield)) {
				jp.nextToken();
				image.setImageSizeKbytes(jp.getText());
				continue;
			}
			if ("BackupTime".equals(namefield)) {
				jp.nextToken();
				image.setBackupTime(jp.getText());
				continue;
			}
			if ("PolicyName".equals(namefield)) {
				jp.nextToken();
				image.setPolicyName(jp.getText());
				continue;
			}
			if ("PfiType".equals(namefield)) {
				jp.nextToken();
				image.setImageType(jp.getText());
				continue;
			}

			
		}
		return image;
	}
        
        	/**
        	 * Reads the same nine fields as getVmImage plus StorageType; a field added to one
        	 * reader has to be added to the other for the two models to stay in step.
        	 */
        	private NBVmIRImage getVmIRImage(JsonParser jp) throws Exception {
		NBVmIRImage image = new NBVmIRImage();
                image.setMaster(master.getName());
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String namefield = jp.getCurrentName();
			if (namefield == null) {
				continue;
			}
			if ("BackupCopy".equals(namefield)) {
				jp.nextToken();
				image.setBackupCopy(jp.getText());
				continue;
			}
			if ("BackupId".equals(namefield)) {
				jp.nextToken();
				image.setBackupId(jp.getText());
				continue;
			}
			if ("ClientName".equals(namefield)) {
				jp.nextToken();
				image.setClientName(jp.getText());
				continue;
			}
			if ("ScheduleType".equals(namefield)) {
				jp.nextToken();
				image.setScheduleType(jp.getText());
				continue;
			}
			if ("PolicyType".equals(namefield)) {
				jp.nextToken();
				image.setPolicyType(jp.getText());
				continue;
			}
			if ("SizeOfImageInKbytes".equals(namefield)) {
				jp.nextToken();
				image.setImageSizeKbytes(jp.getText());
				continue;
			}
			if ("BackupTime".equals(namefield)) {
				jp.nextToken();
				image.setBackupTime(jp.getText());
				continue;
			}
			if ("PolicyName".equals(namefield)) {
				jp.nextToken();
				image.setPolicyName(jp.getText());
				continue;
			}
			if ("PfiType".equals(namefield)) {
				jp.nextToken();
				image.setImageType(jp.getText());
				continue;
			}
			if ("StorageType".equals(namefield)) {
				jp.nextToken();
				image.setStorageType(jp.getText());
				continue;
			}

			
		}
		return image;
	}

	/**
	 * Looks up attributes by the image's backup id, so the image must already have BackupId
	 * filled, for example by getVmImageList.
	 */
	public NBVmImageVMwareAttribs getVMwareAttributes(NBVmImage image)
			throws Exception {
		NBHttpClient hc = new NBHttpClient(master.getAuthToken());
		URL url = getImageAttribUrl(image.getBackupId());
		URI uri = url.toURI();
		return getVmAttribs(hc.get(uri));
	}

	/**
	 * The percent-encoded backup id is passed into getResourceName, which places it inside the
	 * path rather than in a query string.
	 */
	private URL getImageAttribUrl(String backupid) throws Exception {
		NBImageResourceApi.ImageResourceType type = NBImageResourceApi.ImageResourceType.VMATTRIBUTES;
		return new URL(Util.getBaseURL(master) + "/" + resource + "/"
				+ type.getResourceName(Util.percentEncode(backupid)));
	}

	/**
	 * Parses the whole response with getVmAttribs directly; no wrapper field is searched for.
	 */
	private NBVmImageVMwareAttribs getVmAttribs(String json) throws Exception {
		JsonFactory f = new JsonFactory();
		JsonParser jp = f.createJsonParser(json);

		try {
			return getVmAttribs(jp);

		} finally {
			jp.close();
		}

	}

	/**
	 * Several attributes accept either of two field names, such as DisplayName or VmDisplayName.
	 * If both appear, the setter runs once for each, and the one later in the object is the last
	 * value passed. Only VmNetwork1 is read for networks. Every value is taken as text.
	 * getVmClientList also uses this reader for each client entry.
	 */
	private NBVmImageVMwareAttribs getVmAttribs(JsonParser jp) throws Exception {
		NBVmImageVMwareAttribs attr = new NBVmImageVMwareAttribs();

		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String namefield = jp.getCurrentName();
			if (namefield == null) {
				continue;
			}

			if ("DataCenter".equals(namefield)) {
				jp.nextToken();
				attr.setDataCenter(jp.getText());
				continue;
			}
			if ("DisplayName".equals(namefield)
					|| "VmDisplayName".equals(namefield)) {
				jp.nextToken();
				attr.setDisplayName(jp.getText());
				continue;
			}
                        if ("EsxHost".equals(namefield) || "EsxServer".equals(namefield)) {
				jp.nextToken();
				attr.setEsxServer(jp.getText());
				continue;
			}
			if ("Folder".equals(namefield)) {
				jp.nextToken();
				attr.setVmFolder(jp.getText());
				continue;
			}
			if ("ClientName".equals(namefield)
					|| "VmClient".equals(namefield)) {
				jp.nextToken();
				attr.setBackupReference(jp.getText());
				continue;
			}

			if ("VmGuid".equals(namefield) || "NBiosUUID".equals(namefield)) {
				jp.nextToken();
				attr.setBiosuuid(jp.getText());
				continue;
			}
			if ("InstanceUUID".equals(namefield)
					|| "VmUuid".equals(namefield)) {
				jp.nextToken();
				attr.setInstanceuuid(jp.getText());
				continue;
			}
			if ("VmNetwork1".equals(namefield)) {
				jp.nextToken();
				attr.setNetworks(jp.getText());
				continue;
			}
			if ("VmProxy".equals(namefield)) {
				jp.nextToken();
				attr.setVmwproxy(jp.getText());
				continue;
			}
			if ("VmResourcePool".equals(namefield)
					|| "ResourcePool".equals(namefield)) {
				jp.nextToken();
				attr.setResourcePool(jp.getText());
				continue;
			}
			if ("VmVersion".equals(namefield)) {
				jp.nextToken();
				attr.setVmHwVer(jp.getText());
				continue;
			}
			if ("VmServer".equals(namefield)
					|| "VcenterServer".equals(namefield)) {
				jp.nextToken();
				attr.setvCenter(jp.getText());
				continue;
			}
			if ("VmxDir".equals(namefield)) {
				jp.nextToken();
				attr.setDataStore(jp.getText());
				continue;
			}
			if ("TransportMode".equals(namefield)) {
				jp.nextToken();
				attr.setTransport(jp.getText());
				continue;
			}
			if ("VmHostName".equals(namefield)) {
				jp.nextToken();
				attr.setHostname(jp.getText());
				continue;
			}
			if ("VmDnsName".equals(namefield)) {
				jp.nextToken();
				attr.setDnsName(jp.getText());
				continue;
			}
			if ("VmCluster".equals(namefield)) {
				jp.nextToken();
				attr.setEsxCluster(jp.getText());
				continue;
			}
			if ("VmClusterPath".equals(namefield)) {
				jp.nextToken();
				attr.setClusterPath(jp.getText());
				continue;
			}
			if ("VappName".equals(namefield)) {
				jp.nextToken();
				attr.setvApp(jp.getText());
				continue;
			}
			if ("VmTemplate".equals(namefield)) {
				jp.nextToken();
				attr.setTemplate(jp.getText());
				continue;
			}
			if ("DRSConfigured".equals(namefield)) {
				jp.nextToken();
				attr.setDrsConfigured(jp.getText());
				continue;
			}
			if ("VCloudCell".equals(namefield)) {
				jp.nextToken();
				attr.setvCloudCell(jp.getText());
				continue;
			}

		}
		return attr;
	}

	/**
	 * Each VMDK gets both its start and end time from the parent image's BackupTime string, parsed
	 * as a long. A null or non-numeric backup time makes Long.parseLong throw
	 * NumberFormatException.
	 */
	@Override
	public NBVmImageVMDKList getVMDKs(NBVmImage image) throws Exception {
		NBHttpClient hc = new NBHttpClient(master.getAuthToken());
		URL url = getVMDKListUrl(image.getBackupId());
		NBVmImageVMDKList vmdks = getVMDKList(hc.get(url.toURI()));
		for(NBVmImageVMDK entry: vmdks.getList()){
			entry.setBackupStartTime(Long.parseLong(image.getBackupTime()));
			entry.setBackupEndTime(Long.parseLong(image.getBackupTime()));
			
		}
		return vmdks;
		
	}

	/**
	 * Builds base/image/<VMDKLIST resource name> with the percent-encoded backup id placed by
	 * getResourceName.
	 */
	private URL getVMDKListUrl(String backupid) throws Exception {
		NBImageResourceApi.ImageResourceType type = NBImageResourceApi.ImageResourceType.VMDKLIST;
		return new URL(Util.getBaseURL(master) + "/" + resource + "/"
				+ type.getResourceName(Util.percentEncode(backupid)));
	}

	/**
	 * Scans for the VmdkList field; if it is absent, the result is an empty list.
	 */
	private NBVmImageVMDKList getVMDKList(String json) throws Exception {
		JsonFactory f = new JsonFactory();
		JsonParser jp = f.createJsonParser(json);

		try {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String fieldname = jp.getCurrentName();
				if ("VmdkList".equals(fieldname)) {
					return getVMDKList(jp);
				}

			}
		} finally {
			jp.close();
		}
		return new NBVmImageVMDKList();
	}

	private NBVmImageVMDKList getVMDKList(JsonParser jp) throws Exception {
		NBVmImageVMDKList vmdklist = new NBVmImageVMDKList();

		while (jp.nextToken() != JsonToken.END_OBJECT) {
			if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
				vmdklist.getList().add(getVMDK(jp));
			}
		}
		return vmdklist;
	}

	/**
	 * Filesize, Gigabytes, RawPartitionSize, FileNumber, BlockNumber and InImage are read with
	 * getLongValue, and DeviceNumber with getIntValue; these need a numeric value token. Path and
	 * ModificationTime stay as text. Unlike the image readers, this one stamps no master name.
	 */
	private NBVmImageVMDK getVMDK(JsonParser jp) throws Exception {
		NBVmImageVMDK vmdk = new NBVmImageVMDK();
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String namefield = jp.getCurrentName();
			if (namefield == null) {
				continue;
			}

			
			if ("Filesize".equals(namefield)) {
				jp.nextToken();
				vmdk.setFileSize(jp.getLongValue());
				continue;
			}
			if ("Path".equals(namefield)) {
				jp.nextToken();
				vmdk.setFileName(jp.getText());
				continue;
			}
			if ("ModificationTime".equals(namefield)) {
				jp.nextToken();
				vmdk.setLastModified(jp.getText());
				continue;
			}
			if ("Gigabytes".equals(namefield)) {
				jp.nextToken();
				vmdk.setRawPartitionSizeGig(jp.getLongValue());
				continue;
			}     
			
			if ("RawPartitionSize".equals(namefield)) {
				jp.nextToken();
				vmdk.setRawPartitionSize(jp.getLongValue());
				continue;
			}
			if ("DeviceNumber".equals(namefield)) {
				jp.nextToken();
				vmdk.setDeviceNumber(jp.getIntValue());
				continue;
			}
			if ("FileNumber".equals(namefield)) {
				jp.nextToken();
				vmdk.setFileNumber(jp.getLongValue());
				continue;
			}
			if ("BlockNumber".equals(namefield)) {
				jp.nextToken();
				vmdk.setBlockNumber(jp.getLongValue());
				continue;
			}
			if ("InImage".equals(namefield)) {
				jp.nextToken();
				vmdk.setInImage(jp.getLongValue());
				continue;
			}

			
		}
		return vmdk;
	}

        /**
         * Logs the URL through commons logging under NBHttpClient's category rather than the
         * project Logger.
         */
        @Override
	public NBVmImage getLatestImage(String client) throws Exception {
		NBHttpClient hc = new NBHttpClient(master.getAuthToken());
		URL url = getLatestImageUrl(client);
                LogFactory.getLog(NBHttpClient.class).info("Getting latest image" + url.toString());
		return getLatestVmImage(hc.get(url.toURI()));
        }
        
        /**
         * Sends no start or end bounds, only latestonly=1 with vmtype=fullvm.
         */
        private URL getLatestImageUrl(String client) throws Exception {
		NBImageResourceApi.ImageResourceType type = NBImageResourceApi.ImageResourceType.VMIMAGELIST;
		
                
		String query = "client=" + Util.percentEncode(client) + "&"
				+ "latestonly=1" + "&" + "vmtype=fullvm";

		return new URL(Util.getBaseURL(master) + "/" + resource + "/" + type.getResourceName()
				+ "?" + query);
	}
        /* This function returns the list of clients matching the input filter pattern and optionally the vCenter */
        public List<NBVmImageVMwareAttribs> getVmClientList(String clientFilter,String vCenter) throws Exception {
		NBHttpClient hc = new NBHttpClient(master.getAuthToken());
		URL url = getClientListUrl(clientFilter, vCenter);
                System.out.println("Getting VMList");
                System.out.println("List is " + getVmClienteList(hc.get(url.toURI())));
                // The list comes from the VmClientList field of the response, and is empty if that
                // field is absent.
                return getVmClienteList(hc.get(url.toURI()));
	}
        
                /**
                 * Same fetch and parsing as getVmClientList, but the filter matches only the
                 * instance UUID.
                 */
                public List<NBVmImageVMwareAttribs> getVmClientsByInstanceUUID(String instanceuuid, String vCenter) throws Exception {
                NBHttpClient hc = new NBHttpClient(master.getAuthToken());
                URL url = getClientByUUIDUrl(instanceuuid,vCenter);
                return getVmClienteList(hc.get(url.toURI()));
            }
                
                /**
                 * Builds the filter (instanceuuid contains 'X') and adds AND vcenterserver eq 'Y'
                 * only for a non-empty vCenter. The whole expression is percent-encoded as a
                 * single value after filter=. For example, uuid ab'c with an empty vCenter gives
                 * (instanceuuid contains 'ab''c') before encoding. vCenter must be non-null,
                 * because isEmpty is called on it.
                 */
                private URL getClientByUUIDUrl(String instanceuuid, String vCenter) throws Exception {
		NBImageResourceApi.ImageResourceType type = NBImageResourceApi.ImageResourceType.VMCLIENTLIST;
                String ncwsKey = "filter=";
		String query = "(instanceuuid contains '" + quoteFilterLiteral(instanceuuid) + "'" + ")";
                
                if (!vCenter.isEmpty())
                    query += " AND vcenterserver eq '" + quoteFilterLiteral(vCenter)+"'";

		String squery = ncwsKey + Util.percentEncode(query);

		return new URL(Util.getBaseURL(master) + "/" + resource + "/" + type.getResourceName()
				+ "?" + squery);
	}
        
        /**
         * The same quoted pattern is tested with contains against five fields joined by OR, all
         * inside parentheses, so the optional vCenter clause applies to the whole group. For
         * example, filter web with vCenter vc1 gives (vmdisplayname contains 'web' OR ... OR
         * instanceuuid contains 'web') AND vcenterserver eq 'vc1' before encoding.
         */
        private URL getClientListUrl(String clientFilter, String vCenter) throws Exception {
		NBImageResourceApi.ImageResourceType type = NBImageResourceApi.ImageResourceType.VMCLIENTLIST;
                String quot = "'";
                String ncwsKey = "filter=";
                String filter = quoteFilterLiteral(clientFilter);
		String query = "(vmdisplayname contains " + quot + filter +quot + 
                        " OR " + "vmhostname contains " + quot + filter + quot +
                        " OR " + "vmdnsname contains " + quot + filter + quot +
                        " OR " + "biosuuid contains " + quot + filter + quot +
                        " OR " + "instanceuuid contains " + quot + filter + quot +
                        ")";
                
                if (!vCenter.isEmpty())
                    query += " AND vcenterserver eq " + quot + quoteFilterLiteral(vCenter)+quot;

		String squery = ncwsKey + Util.percentEncode(query);

		return new URL(Util.getBaseURL(master) + "/" + resource + "/" + type.getResourceName()
				+ "?" + squery);
	}
        /**
         * Doubles each single quote so that a value cannot end the quoted literal early: O'Neil
         * becomes O''Neil. A null value returns null, which the callers' string concatenation
         * writes as the text null.
         */
        private static String quoteFilterLiteral(String value) {
                return value == null ? null : value.replace("'", "''");
        }

                /**
                 * Scans for VmClientList and reuses getVmAttribs for each client entry; if the
                 * field is missing, the result is an empty list.
                 */
                private List<NBVmImageVMwareAttribs> getVmClienteList(String json) throws Exception {
		JsonFactory f = new JsonFactory();
		JsonParser jp = f.createJsonParser(json);

		try {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String fieldname = jp.getCurrentName();
				if ("VmClientList".equals(fieldname)) {
					return getVmClientList(jp);
				}

			}
		} finally {
			jp.close();
		}
		return new ArrayList<NBVmImageVMwareAttribs>();
	}

	/**
	 * Same array walk as the other list readers; it relies on getVmAttribs consuming each entry's
	 * END_OBJECT.
	 */
	private List<NBVmImageVMwareAttribs> getVmClientList(JsonParser jp) throws Exception {
		List<NBVmImageVMwareAttribs> vmattriblist = new ArrayList<NBVmImageVMwareAttribs>();

		while (jp.nextToken() != JsonToken.END_OBJECT) {
			if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
				vmattriblist.add(getVmAttribs(jp));
			}
		}
		return vmattriblist;
	}

        /*=====================MASTERLIST & VCENTER LIST======================*/
        private NBMasterServerInfo getMaster(JsonParser jp) throws Exception {
            // This local master shadows the field, so the server this facade talks to is
            // untouched. MachineName is stored as text, and NetBackupVersion is converted from its
            // value token with getValueAsInt.
            NBMasterServerInfo master = new NBMasterServerInfo();
            while (jp.nextToken() != JsonToken.END_OBJECT) {
			String namefield = jp.getCurrentName();
			if (namefield == null) {
				continue;
			}
                    if ("MachineName".equals(namefield)) {
    				jp.nextToken();
    				master.setName(jp.getText());
    				continue;
			}
                    if ("NetBackupVersion".equals(namefield)) {
    				jp.nextToken();
    				master.setVersion(jp.getValueAsInt());
                    }
            }
            return master;
        }
        
        /**
         * Only AppServerName is read; every other field of a vCenter entry is passed over.
         */
        private NBVCenterInfo getVCenter(JsonParser jp) throws Exception {
            NBVCenterInfo vcenter = new NBVCenterInfo();
            while (jp.nextToken() != JsonToken.END_OBJECT) {
			String namefield = jp.getCurrentName();
			if (namefield == null) {
				continue;
			}
                    if ("AppServerName".equals(namefield)) {
    				jp.nextToken();
    				vcenter.setName(jp.getText());
    				continue;
			}
            }
            return vcenter;
        }
        
        /**
         * Depends on getMaster consuming each entry's END_OBJECT, as the image list readers do.
         */
        private ArrayList<NBMasterServerInfo> getMasterList(JsonParser jp) throws Exception {
		ArrayList<NBMasterServerInfo> masterlist = new ArrayList<NBMasterServerInfo>();

		while (jp.nextToken() != JsonToken.END_OBJECT) {
			if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
				masterlist.add(getMaster(jp));
			}
		}
		return masterlist;
	}
        
        private ArrayList<NBVCenterInfo> getVCenterList(JsonParser jp) throws Exception {
		ArrayList<NBVCenterInfo> vcenterlist = new ArrayList<NBVCenterInfo>();

		while (jp.nextToken() != JsonToken.END_OBJECT) {
			if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
				vcenterlist.add(getVCenter(jp));
			}
		}
		return vcenterlist;
	}
        
        /**
         * Scans for the MasterServerList field and returns an empty list if it is absent.
         */
        private ArrayList<NBMasterServerInfo> getMasterList(String json) throws Exception {
		JsonFactory f = new JsonFactory();
		JsonParser jp = f.createJsonParser(json);

		try {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String fieldname = jp.getCurrentName();
				if ("MasterServerList".equals(fieldname)) {
					return getMasterList(jp);
				}

			}
		} finally {
			jp.close();
		}
		return new ArrayList<NBMasterServerInfo>();
	}
        
        /**
         * Scans for the VcenterServerList field and returns an empty list if it is absent.
         */
        private ArrayList<NBVCenterInfo> getVCenterList(String json) throws Exception {
		JsonFactory f = new JsonFactory();
		JsonParser jp = f.createJsonParser(json);

		try {
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String fieldname = jp.getCurrentName();
				if ("VcenterServerList".equals(fieldname)) {
					return getVCenterList(jp);
				}

			}
		} finally {
			jp.close();
		}
		return new ArrayList<NBVCenterInfo>();
	}
        
        /**
         * These URLs sit directly under the base URL, outside the image segment:
         * base/server/masterlist and base/server/vcenterlist.
         */
        private URL getMasterListUrl() throws Exception {
		
                String query = "server/masterlist";
		return new URL(Util.getBaseURL(master) + "/" + query);
	}
        
        	private URL getVCenterListUrl() throws Exception {
		
                String query = "server/vcenterlist";
		return new URL(Util.getBaseURL(master) + "/" + query);
	}
        
        
        
        /**
         * Each call sends a new request with a new client; no result is kept between calls.
         */
        public ArrayList<NBMasterServerInfo> getMasterList() throws Exception {
            NBHttpClient hc = new NBHttpClient(master.getAuthToken());
            URL url = getMasterListUrl();
            return getMasterList(hc.get(url.toURI()));
        }
        
        public ArrayList<NBVCenterInfo> getVCenterList() throws Exception {
            NBHttpClient hc = new NBHttpClient(master.getAuthToken());
            URL url = getVCenterListUrl();
            return getVCenterList(hc.get(url.toURI()));
        }

}
