/*
 * Exposes instant-recovery operations under /instantRecovery as HTTP endpoints whose return values
 * Spring writes directly into the response body. Each handler binds its request parameters or JSON
 * body and passes them unchanged to the shared autowired NBUMonitorService, then returns the
 * service's result. No handler keeps state of its own. Exceptions thrown by any handler in this
 * controller reach handleException, which answers with status 500 and a small message map.
 */
package com.gartedor.nbu.controllers;

import com.lanretro.nbu.NBUMonitorService.NBUMonitorService;
import com.lanretro.nbu.NBUMonitorService.model.VMOverwriteSummary;
import com.lanretro.nbu.netbackup4j.model.IrSummary;
import com.lanretro.nbu.netbackup4j.model.NBIRDestPref;
import com.lanretro.nbu.netbackup4j.model.NBIRImageHeader;
import com.lanretro.nbu.netbackup4j.model.NBIRImageInfo;
import com.lanretro.nbu.netbackup4j.model.NBIRInitSummary;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckInstantRestoreValidation;
import com.lanretro.nbu.netbackup4j.model.NBPrefAttr;
import com.lanretro.nbu.netbackup4j.model.NBVCenterMasterMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

// Controller for instant recovery.
// Each of the methods in the class represent a REST endpoint 

@Controller
@RequestMapping("/instantRecovery")
public class InstantRecoveryController {

   // The Spring managed instance of NBUMonitorService that provides the endpoints' services
   @Autowired
   private NBUMonitorService NBUMonitorService;

   /**
    * masterVersion is required; a request that omits it fails before this method runs, as it does
    * for every required=true parameter in this class.
    */
   @RequestMapping(value = "/vCenterMasterMapping", method = RequestMethod.GET)
   public @ResponseBody NBVCenterMasterMap getVCenterMasterMapping(@RequestParam(value = "masterVersion" , required=true ) String masterVersion) throws Exception{
      return NBUMonitorService.getVCenterMasterMapping(masterVersion);
   }
   
   /**
    * The return type is a bare int, so the response body is just the number the service gives for
    * the named master server.
    */
   @RequestMapping(value = "/activeIRCount", method = RequestMethod.GET)
   public @ResponseBody int getActiveIRCount(@RequestParam(value = "masterServer" , required=true ) String masterServer) throws Exception{
      return NBUMonitorService.getActiveIRCount(masterServer);
   }
   
   /**
    * nbuClientNameList is bound from the request as a list of client names. The master server and
    * the date range are passed through unchanged, and the service's list of image headers is
    * returned as is.
    */
   @RequestMapping(value = "/multiIRBackupHeader", method = RequestMethod.GET)
   public @ResponseBody ArrayList<NBIRImageHeader> getMultiIRBackupHeader(
           @RequestParam(value = "nbuClientNameList" , required=true ) ArrayList<String> nbuClientNameList,
           @RequestParam(value = "masterServer" , required=true ) String masterServer,
           @RequestParam(value = "startDate" , required=true ) Date startDate,
           @RequestParam(value = "endDate" , required=true ) Date endDate                                                                           
   ) throws Exception{
      return NBUMonitorService.getMultiIRBackupHeader(nbuClientNameList, masterServer, startDate, endDate);
   }
   
   /**
    * Single-client counterpart of multiIRBackupHeader: it takes one client name with a master
    * server and a date range.
    */
   @RequestMapping(value = "/manualSearchIRImageList", method = RequestMethod.GET)
   public @ResponseBody ArrayList<NBIRImageHeader> getManualSearchIRImageList(
            @RequestParam(value = "nbuClientName" , required=true ) String nbuClientName,
            @RequestParam(value = "masterServer" , required=true ) String masterServer,
            @RequestParam(value = "startDate" , required=true ) Date startDate,
            @RequestParam(value = "endDate" , required=true ) Date endDate) throws Exception{
      return NBUMonitorService.getManualSearchIRImageList(nbuClientName, masterServer, startDate, endDate);
   }
   
   /**
    * The parameter has no annotation and is not a simple type, so Spring builds the
    * NBIRImageHeader from request parameters that match its properties, not from a JSON body.
    */
   @RequestMapping(value = "/irBackupDetails", method = RequestMethod.GET)
   public @ResponseBody NBIRImageInfo getIRBackupDetails(NBIRImageHeader imageHeader) throws Exception{
      return NBUMonitorService.getIRBackupDetails(imageHeader);
   }
   
   /**
    * masterServer has no annotation, so Spring treats it as an optional request parameter of the
    * same name. When it is absent, the service receives null.
    */
   @RequestMapping(value = "/registeredVcenterServers", method = RequestMethod.GET)
   public @ResponseBody ArrayList<String> getRegisteredVcenterServers(String masterServer) throws Exception {
      return NBUMonitorService.getRegisteredVcenterServers(masterServer);
   }
   
   /**
    * Takes the destination preferences as a JSON body and returns the service's list of preference
    * attributes.
    */
   @RequestMapping(value = "/setAndValidateIRDestPrefs", method = RequestMethod.POST)
   public @ResponseBody ArrayList<NBPrefAttr> setAndValidateIRDestPrefs(@RequestBody NBIRDestPref destPrefs) throws Exception {
      return NBUMonitorService.setAndValidateIRDestPrefs(destPrefs);
   }
   
   /**
    * nbMasterVersion is bound to an int, so a value that is not a whole number fails conversion
    * and the request fails before the service is called.
    */
   @RequestMapping(value = "/isVirtualMachineExistIR", method = RequestMethod.GET)
   public @ResponseBody ArrayList<VMOverwriteSummary> isVirtualMachineExistIR(
           @RequestParam(value = "displayNames" , required=true ) ArrayList<String> displayNames,
           @RequestParam(value = "vCenterServer" , required=true ) String vCenterServer,
           @RequestParam(value = "vmFolder" , required=true ) String vmFolder,
           @RequestParam(value = "resourcePool" , required=true ) String resourcePool,
           @RequestParam(value = "nbMasterVersion", required=true ) int version) throws Exception {
      return NBUMonitorService.isVirtualMachineExistIR(displayNames, vCenterServer, vmFolder, resourcePool, version);
   }
   
   /**
    * Takes an IrSummary body of the same type that startInstantRestoreOperation accepts and
    * returns the service's validation result.
    */
   @RequestMapping(value = "/preInstantRecoveryCheck", method = RequestMethod.POST)
   public @ResponseBody NBPreRecoveryCheckInstantRestoreValidation preInstantRecoveryCheck(
           @RequestBody IrSummary summary) throws Exception{
      return NBUMonitorService.preInstantRecoveryCheck(summary);
   }
   
   @RequestMapping(value = "/startInstantRestoreOperation", method = RequestMethod.POST)
   public @ResponseBody NBIRInitSummary startInstantRestoreOperation(@RequestBody IrSummary restoreInfo) throws Exception{
      return NBUMonitorService.startInstantRestoreOperation(restoreInfo);
   }
   
   //Catch exception and write the stack trace
    @ExceptionHandler(Exception.class)
    public @ResponseBody Map<String,String> handleException(Exception ex, HttpServletResponse response) {
        // Every exception type maps to status 500; the reason for the failure reaches the client
        // only through the map entries below.
        response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        Map<String,String> errorMap = new HashMap<>();
        // getMessage can return null. HashMap accepts null values, so the message key is still
        // present in the returned map.
        errorMap.put("message", ex.getMessage());
        // Only the direct cause's message is added, not deeper causes. When there is no cause, the
        // map holds just the message entry.
        if(ex.getCause() != null) {
           errorMap.put("cause", ex.getCause().getMessage());
        }
        // Writes the stack trace to standard error before the map is returned as the body.
        ex.printStackTrace();
        return errorMap;
    }
}
