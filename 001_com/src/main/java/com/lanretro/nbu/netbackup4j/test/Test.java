/*
 * Runs one restore from start to finish against a master server, printing progress along the way.
 * It builds an NBMasterServer, wraps it in an NBRestClient, and then uses the server, image and
 * job facades in order: proxy list, matching VMware clients, master timezone offset, images in a
 * date range, the latest image's attributes and VMDKs, a pre-recovery check, and finally a restore
 * job whose ID is printed. Each list is read at index 0 without a size check. If any list is
 * empty, the outer catch prints the exception and main ends. getAuthToken reads a token file into
 * a String.
 */
package com.lanretro.nbu.netbackup4j.test;

import com.lanretro.nbu.netbackup4j.client.NBRestClient;
import com.lanretro.nbu.netbackup4j.model.NBMasterServer;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckReq;
import com.lanretro.nbu.netbackup4j.model.NBRestoreVMReq;
import com.lanretro.nbu.netbackup4j.model.NBVmImage;
import com.lanretro.nbu.netbackup4j.model.NBVmImageList;
import com.lanretro.nbu.netbackup4j.model.NBVmImageVMDK;
import com.lanretro.nbu.netbackup4j.model.NBVmImageVMDKList;
import com.lanretro.nbu.netbackup4j.model.NBVmImageVMwareAttribs;
import com.lanretro.nbu.netbackup4j.model.NBVmwareProxy;
import com.lanretro.nbu.netbackup4j.model.NBVmwareProxyList;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.imageio.stream.FileImageInputStream;

public class Test {

  public Test() {}

  public static void main(String[] args) {
    System.out.println("Starting the program");
    // The try block below only prints and assigns nothing, so the token given to NBMasterServer is
    // the value set here.
    String authToken = "";
    try {
      System.out.println("Before Authentication");
      System.out.println("Got AuthToken");
    } catch (Exception e1) {
      e1.printStackTrace();
    }

    // Adding the master server
    NBMasterServer master = new NBMasterServer("master1.example", 8443, authToken);
    System.out.println("Authenticated and Added");
    NBRestClient client = new NBRestClient(master.getName(), master.getPort(), master.getAuthToken());

    try {
      System.out.println("Masters Server name is " + master.getName());
      System.out.println("Port is " + master.getPort());
      // Only whether a token is present is printed, never its value; null and empty both count as
      // not set.
      System.out.println("Auth is "
          + (master.getAuthToken() == null || master.getAuthToken().isEmpty() ? "not set" : "set"));
      // If the lookup fails, the inner catch only prints and proxies stays null. The later
      // setVMProxy call then throws a NullPointerException, which the outer catch reports.
      NBVmwareProxyList proxies = null;
      try {
        System.out.println("Get the Proxy List");
        proxies = client.getServerFacade().getVmwareProxyList();
        System.out.println("List of Proxies is " + proxies);
      } catch (Exception e) {
        System.out.print("Failed to get client list: " + e.toString());
      }
      System.out.println("Got the list of Proxies, Now get Clientfilter");

      String clientfilter = "test";
      System.out.println("Client Filter:" + clientfilter);
      String vc = "vcenter1.example";
      System.out.println("Before getting the clientlist");
      System.out.println();
      // The attributes object is newly constructed, so this prints whatever biosuuid it holds
      // before any data is loaded into it.
      NBVmImageVMwareAttribs mynb = new NBVmImageVMwareAttribs();
      String Bios = mynb.getBiosuuid();
      System.out.println("UUID is :" + Bios);
      List<NBVmImageVMwareAttribs> clientlist =
          client.getImageFacade().getVmClientList(clientfilter, vc);
      System.out.println("Got clientlist");
      // NB Client list
      System.out.print("Images: " + clientlist.size());

      // If the filter matched nothing, get(0) throws IndexOutOfBoundsException before any image is
      // queried.
      String clientName = clientlist.get(0).getBackupReference();

      // Getting instanceuuid
      String instanceuuid = clientlist.get(0).getInstanceuuid();
      List<NBVmImageVMwareAttribs> atrl =
          client.getImageFacade().getVmClientsByInstanceUUID(instanceuuid, vc);
      NBVmImageVMwareAttribs atr = atrl.get(0);
      // vc is replaced by the vCenter recorded on the first instance-UUID match, and the
      // pre-recovery check below uses that value.
      vc = atr.getvCenter();
      Long offset = client.getServerFacade().getMasterTimeZoneOffset();
      System.out.print("Master Timezone Offset = " + offset);

      // Start of the image date range
      Calendar xmas = new GregorianCalendar(1998, 11, 25);
      // Calendar months are zero-based, so the argument 11 selects the twelfth month; this date is
      // the lower bound of the image query.
      Date xmas98 = xmas.getTime();

      // Now!
      Date now = new Date();

      // List of images for this vmclient
      NBVmImageList vmimagelist = client.getImageFacade().getVmImageList(clientName, xmas98, now);

      System.out.print("Images: " + vmimagelist.getList().size());

      // print image list
      for (NBVmImage im : vmimagelist.getList()) {
        System.out.print("BackupId: " + im.getBackupId());
      }

      // Pick the first image
      NBVmImage img = vmimagelist.getList().get(0);

      // VMware attributes of the first image
      NBVmImageVMwareAttribs attr = client.getImageFacade().getVMwareAttributes(img);

      System.out.print("DisplayName: " + attr.getDisplayName());
      System.out.print("BackupReference: " + attr.getBackupReference());

      // Latest Image available for this client
      NBVmImage latest = client.getImageFacade().getLatestImage(clientName);

      // Attributes are fetched for the latest image rather than the first listed one, and lattr
      // feeds both the pre-recovery check and the printed details.
      NBVmImageVMwareAttribs lattr = client.getImageFacade().getVMwareAttributes(latest);

      System.out.print("Latest image backupid: " + latest.getBackupId());
      System.out.print("DisplayName: " + lattr.getDisplayName());
      System.out.print("BackupReference: " + lattr.getBackupReference());

      NBVmImageVMDKList vmdks = client.getImageFacade().getVMDKs(latest);

      // Show the VMDK's that are associated with this image
      System.out.print("First VMDK entry: " + "Path "
          + vmdks.getList().get(0).getFileName() + "  " + "Size: "
          + vmdks.getList().get(0).getFileSize());

      // The check describes restoring the latest image to the location its own attributes record.
      // The positional comments map each argument to its role.
      NBPreRecoveryCheckReq prc =
          NBPreRecoveryCheckReq.newPreRecoveryCheckReq(vc, lattr.getVmwproxy(), // vmproxy = host
              lattr.getDisplayName(), // servername = vm name
              lattr.getEsxServer(), // cluster = esx server
              lattr.getDataCenter(), // data center
              lattr.getDataStore(), // data store
              lattr.getVmFolder(), // folder
              lattr.getResourcePool(), // resource pool
              true, // powerOnVM
              true, // keepUUID
              lattr.getBiosuuid(), // use bios UUID
              lattr.getTransport(), // transport mode
              lattr.getNetworks(), // network objects "net1,net2" ...
              null, // vm host name
              false); // manualBackup

      // Sum the size of all vmdk files
      Long totalSize = new Long(0);

      // The datastore entry carries the sum of all VMDK sizes, for example 10 and 20 give 30. The
      // loop below then also adds each VMDK with its own size.
      for (NBVmImageVMDK vmdk : vmdks.getList()) {
        totalSize += vmdk.getFileSize();
      }

      prc.addDatastore(lattr.getDataStore(), totalSize);

      // Add each vmdk file with its size
      for (NBVmImageVMDK vmdk : vmdks.getList()) {
        prc.addVmdk(vmdk.getFileName(), vmdk.getFileSize());
      }

      // Any failure is swallowed and the returned validation list is discarded, so the restore is
      // posted whatever the check reports.
      try {
        client.getJobFacade().postPreRecoveryCheckReq(prc);
      } catch (Exception e) {
      }

      NBRestoreVMReq request = new NBRestoreVMReq();
      // restore request
      request.setBackupTime(latest.getBackupTime());
      request.setClientName(latest.getClientName());
      // The restore uses the first backup host from the proxy list.
      request.setVMProxy(proxies.getServerlist().get(0).getName());
      request.setOverwrite(true);
      request.setVMBZ(true);
      request.setVMDRS(true);
      request.setVMID(true);
      request.setVMTransportMode("san:nbd");
      request.setVMServer("esx1.example");

      // Rename entries are plain strings appended to the request's list, with no checking here.
      String renameFileEntry = "change datastore to Datastore1";
      String renameFileEntry1 = "change vmname to newVMName";

      // Adding renameFile Entry
      request.getRenameFileList().add(renameFileEntry);
      request.getRenameFileList().add(renameFileEntry1);
      request.setFileEntryInfoList(vmdks.getList());

      // postRestoreJob sends the request as JSON without null fields and reads JobId from the
      // reply; if the reply has no JobId, the exception reaches the outer catch.
      int jobid = client.getJobFacade().postRestoreJob(request);
      System.out.print("jobid: " + jobid);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * @param authToken auth token file
   * @return auth token
   * @throws Exception
   */
  private static String getAuthToken(File authToken) throws Exception {
    // Files over 20 MiB (20971520 bytes) are rejected before a buffer of that size is allocated,
    // which also keeps the int cast below in range.
    if (authToken.length() > 20 * 1024 * 1024) {
      throw new Exception("File size for auth token is too big.Invalid auth token.");
    }
    FileImageInputStream fis = null;
    try {
      fis = new FileImageInputStream(authToken);
      // One read may return fewer bytes than the file length. This is only printed, and the unread
      // tail stays as zero bytes in the token string.
      byte[] b = new byte[(int) authToken.length()];
      int bytesRead = fis.read(b);
      if (bytesRead != authToken.length()) {
        System.out.print("Expect " + authToken.length() + " bytes, actually read " + bytesRead
            + " bytes.");
      }

      String token = new String(b);
      // The bytes are decoded with the platform default charset, and each newline becomes a tab,
      // so a trailing newline ends up as a trailing tab.
      return token.replaceAll("\n", "\t");
    } finally {
      // fis is still null if opening the file threw, so close is skipped in that case.
      if (fis != null) {
        fis.close();
      }
    }
  }
}
