/*
 * Serves the VM recovery workflow under /recovery. It covers finding a VM's master server and
 * NetBackup client name, searching backup images, reading a chosen image's details, checking the
 * restore target, and validating and starting the restore. Each handler passes its parameters to
 * the shared autowired NBUMonitorService. The two backup-detail endpoints reshape the service's
 * positional list into a named map, and isInstanceUUIDConflicting wraps a string in a one-key map.
 * VM ids arrive encoded and are resolved by getDecodedReference. Exceptions from any handler end
 * in handleException, which answers with status 500 and a message map.
 */
package com.gartedor.nbu.controllers;

import com.lanretro.nbu.NBUMonitorService.NBUMonitorService;
import com.lanretro.nbu.NBUMonitorService.model.VMOverwriteSummary;
import com.lanretro.nbu.NBUMonitorService.model.vSphereManagedEntity;
import com.lanretro.nbu.netbackup4j.model.NBImageHeader;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckRestoreValidationList;
import com.lanretro.nbu.netbackup4j.model.Summary;
import com.vmware.vise.data.query.ObjectReferenceService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

// Controller for recovery.
// Each of the methods in the class represent a REST endpoint 
@Controller
@RequestMapping("/recovery")
public class RecoveryController {
   
   /**
    * Shared service behind every operation exposed here; this controller only binds input and
    * reshapes a few results.
    */
   @Autowired
   private NBUMonitorService NBUMonitorService;
   
   /**
    * Used only by getDecodedReference to resolve encoded object ids into references.
    */
   @Autowired
   private ObjectReferenceService _objectReferenceService;
   
   @RequestMapping(value = "/vmAndMasterServerName/{objectId}", method = RequestMethod.GET)
   public @ResponseBody ArrayList<String> getVMnMasterServerName(@PathVariable("objectId") String encodedObjectId) throws Exception {
      // Resolution happens first, so an unknown id fails with a message naming it before the
      // service is called.
      Object vmReference = getDecodedReference(encodedObjectId);
      return NBUMonitorService.getVMnMasterServerName(vmReference);
   }
   
   /**
    * vmMorefValue and vCenter are both required and are passed to the service unchanged.
    */
   @RequestMapping(value = "/netbackupClientName", method = RequestMethod.GET)
   public @ResponseBody String getNetbackupClientName(@RequestParam(value = "vmMorefValue" , required=true ) String vmMorefValue,
                                                      @RequestParam(value = "vCenter" , required=true ) String vCenter) throws Exception {
      return NBUMonitorService.getNetbackupClientName(vmMorefValue, vCenter);
   }
      
   /**
    * Takes the same parameters as the instant-recovery manual search but returns NBImageHeader
    * entries from getManualSearchImageList.
    */
   @RequestMapping(value = "/manualSearchImageList", method = RequestMethod.GET)
   public @ResponseBody ArrayList<NBImageHeader> getManualSearchImageList(@RequestParam(value = "nbuClientName" , required=true ) String nbuClientName,
                                                                                 @RequestParam(value = "masterServer" , required=true ) String masterServer,
                                                                                 @RequestParam(value = "startDate" , required=true ) Date startDate,
                                                                                 @RequestParam(value = "endDate" , required=true ) Date endDate) throws Exception{
      return NBUMonitorService.getManualSearchImageList(nbuClientName, masterServer, startDate, endDate);
   }
   
   @RequestMapping(value = "/backupDetails", method = RequestMethod.GET)
   public @ResponseBody Map<String, Object> getBackupDetails(@RequestParam(value = "backupReference" , required=true ) String clientBackupReference,
                                                             @RequestParam(value = "masterServer" , required=true ) String masterServer) throws Exception{

      // The service returns a positional list: index 0 is published as imageInfo, 1 as vmdkList
      // and 2 as masterServerInfo.
      ArrayList<Object> details = NBUMonitorService.getBackupDetails(clientBackupReference, masterServer);
      Map<String, Object> result = new HashMap<String, Object>();
      // A null list yields an empty map, so the client receives {} with a normal response. A list
      // with fewer than three elements throws IndexOutOfBoundsException, which handleException
      // reports as status 500.
      if (details != null) {
         result.put("imageInfo", details.get(0));
         result.put("vmdkList", details.get(1));
         result.put("masterServerInfo", details.get(2));
      }
      return result;
   }

   @RequestMapping(value = "/imageInfoFromBackupTime", method = RequestMethod.GET)
   public @ResponseBody Map<String, Object> getImageInfoFromBackupTime(@RequestParam(value = "masterServer" , required=true ) String masterServer,
            @RequestParam(value = "backupReference", required=true) String backupReference) throws Exception {
      // The service takes the master server first here, the reverse of getBackupDetails. The
      // result is unpacked into the same three keys, with the same empty-map rule for null.
      ArrayList<Object> details = NBUMonitorService.getImageInfoFromBackupTime(masterServer, backupReference);
      Map<String, Object> result = new HashMap<String, Object>();
      if (details != null) {
         result.put("imageInfo", details.get(0));
         result.put("vmdkList", details.get(1));
         result.put("masterServerInfo", details.get(2));
      }
      return result;
   }
   
   @RequestMapping(value = "/isInstanceUUIDConflicting", method = RequestMethod.GET)
   public @ResponseBody Map<String,String> isInstanceUUIDConflicting(
           @RequestParam(value = "vCenterServer" , required=true ) String vCenterServer,
           @RequestParam(value = "instanceUUID" , required=true ) String instanceUUID,
           @RequestParam(value = "displayName", required=true) String displayName) throws Exception {
      // The service's string is returned under the single key vmName. Collections.singletonMap
      // accepts a null value and returns an immutable map.
      String result = NBUMonitorService.isInstanceUUIDConflicting(vCenterServer, instanceUUID, displayName);
      return Collections.singletonMap("vmName", result);
   }
   
   @RequestMapping(value = "/isVMPresent", method = RequestMethod.GET)
   public @ResponseBody VMOverwriteSummary isVMPresent(
           @RequestParam(value = "vCenterServer", required=true) String vCenterServer,
           @RequestParam(value = "nbMasterVersion", required=true) int nbMasterVersion,
           @RequestParam(value = "vmFolder", required=true) String vmFolder,
           @RequestParam(value = "resourcePool", required=true) String resourcePool,
           @RequestParam(value = "displayName", required=true) String displayName) throws Exception {
      // Checks a single display name and returns one VMOverwriteSummary, unlike
      // isVirtualMachineExistIR in the instant-recovery controller, which takes a list of names.
      return NBUMonitorService.isVMPresent(vCenterServer, nbMasterVersion, vmFolder, resourcePool, displayName);
   }
   
   @RequestMapping(value = "/networks", method = RequestMethod.GET)
   public @ResponseBody ArrayList<vSphereManagedEntity> getNetworks(
           @RequestParam(value = "vCenterServer", required=true) String vCenterServer, 
           @RequestParam(value = "esxServer", required=true) String esxHost,
           @RequestParam(value = "restoreToCluster", required=true) boolean restoreToCluster) throws Exception{
      // The request parameter esxServer is bound to esxHost. restoreToCluster must parse as a
      // boolean, or the request fails before the service is called.
      return NBUMonitorService.getNetworks(vCenterServer, esxHost, restoreToCluster);
   }

   @RequestMapping(value = "/preRecoveryCheck", method = RequestMethod.POST)
   public @ResponseBody NBPreRecoveryCheckRestoreValidationList preRecoveryCheck(@RequestBody Summary summary) throws Exception{
      // Takes a Summary body of the same type as startRestoreOperation and returns the service's
      // validation list.
      return NBUMonitorService.preRecoveryCheck(summary);
   }
   
   @RequestMapping(value = "/startRestoreOperation", method = RequestMethod.POST)
   public @ResponseBody int startRestoreOperation(@RequestBody Summary summary) throws Exception{
      // The int from the service forms the whole response body.
      return NBUMonitorService.startRestoreOperation(summary);
   }
   
   //Catch exception and write the stack trace
   @ExceptionHandler(Exception.class)
   public @ResponseBody Map<String, String> handleException(Exception ex, HttpServletResponse response) {
       // Every exception from this controller's handlers, including a failed object lookup,
       // becomes status 500. The body carries the message and, when present, the direct cause's
       // message.
       response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
       Map<String, String> errorMap = new HashMap<String, String>();
       errorMap.put("message", ex.getMessage());
       if (ex.getCause() != null) {
          errorMap.put("cause", ex.getCause().getMessage());
       }
       // The trace goes to standard error; the client receives only the messages in the map.
       ex.printStackTrace();
       return errorMap;
   }
   
   private Object getDecodedReference(String encodedObjectId) throws Exception {
      // Resolves the id with true as the second argument. A null reference is turned into an
      // Exception naming the id, which handleException then returns as the message.
      Object ref = _objectReferenceService.getReference(encodedObjectId, true);
      if(ref == null) {
         throw new Exception("Object not found with id: " + encodedObjectId);
      }
      return ref;
   }

}
