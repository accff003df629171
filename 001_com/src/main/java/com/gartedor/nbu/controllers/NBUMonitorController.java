/*
 * Exposes NetBackup monitoring endpoints under /NBUMonitor, each delegating to the shared
 * autowired NBUMonitorService and returning its result as the response body. Endpoints that work
 * on a vSphere object receive an encoded object id. getDecodedReference turns that id into a
 * reference through ObjectReferenceService before the service is called, and fails when no object
 * matches. A few handlers add logic of their own: getProperties picks one value out of a query
 * result, performActionOnVms chooses between exclude and include, and getActiveIRList wraps master
 * names into exclusion records. Any exception from these handlers is answered by handleException
 * with status 500 and a message map.
 */
package com.gartedor.nbu.controllers;

import com.lanretro.nbu.NBUMonitorService.NBUMonitorData;
import com.lanretro.nbu.NBUMonitorService.NBUMonitorService;
import com.lanretro.nbu.NBUMonitorService.model.AboutInfo;
import com.lanretro.nbu.netbackup4j.model.ActiveIRListInfo;
import com.lanretro.nbu.netbackup4j.model.ClientInfo;
import com.lanretro.nbu.netbackup4j.model.ExcludedMasterDetails;
import com.lanretro.nbu.netbackup4j.model.NBVmwareProxy;
import com.gartedor.nbu.model.ActionCommand;
import com.gartedor.nbu.model.NBIRCommandDataList;
import com.vmware.vise.data.query.ObjectReferenceService;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;

import java.util.ArrayList;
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

// Controller for NetBackup monitoring. Each of the methods in the class represent a REST endpoint 
@Controller
@RequestMapping("/NBUMonitor")
public class NBUMonitorController {
   // The Spring managed instance of NBUMonitorService that provides the endpoints' services
   @Autowired
   private NBUMonitorService NBUMonitorService;

   /**
    * Resolves the encoded object ids sent by the client into object references; it is used only
    * through getDecodedReference.
    */
   @Autowired
   private ObjectReferenceService _objectReferenceService;

   @RequestMapping(value = "/nbuMonitorData/{objectId}", method = RequestMethod.GET)
   public @ResponseBody NBUMonitorData getProperties(@PathVariable("objectId") String encodedObjectId) throws Exception {
      // An id that cannot be resolved throws here, so the service is never queried with a null
      // reference.
      Object ref = getDecodedReference(encodedObjectId);
      ResultSet result =   NBUMonitorService.getData(ref);
      // Returns the first property value of the first item that has any properties; all later
      // values are ignored. A result with no items, or with no properties in any item, gives a
      // null body.
      for (ResultItem item : result.items) {
         for (PropertyValue value : item.properties) {
            // The cast expects the property value to be NBUMonitorData. Any other type throws
            // ClassCastException, which handleException reports as status 500.
            return (NBUMonitorData)value.value;
         }
      }
      return null;
   }

   @RequestMapping(value = "/nbuActionCommand", method = RequestMethod.POST)
   public @ResponseBody String performActionOnVms(@RequestBody ActionCommand actionCommand) throws Exception {

      Object ref = getDecodedReference(actionCommand.getEncodedObjectId());

      // Exclude is checked first, so a command with both flags set performs the exclude. With
      // neither flag set, no service call is made and the body is null.
      if (actionCommand.isExcludeVm()) {
        return NBUMonitorService.onExcludeVMs(ref);
      } else if (actionCommand.isIncludeVm()) {
         return NBUMonitorService.onIncludeVMs(ref);
      } else {
         return null;
      }

   }

   @RequestMapping(value = "/vCenterServers", method = RequestMethod.GET)
   public  @ResponseBody ArrayList<String> getvCenterServers() throws Exception {
      return NBUMonitorService.getvCenterServers();
   }
   
   @RequestMapping(value = "/masterServers", method = RequestMethod.GET)
   public  @ResponseBody ArrayList<String> getMasterServers() throws Exception {
      return NBUMonitorService.getMasterServers();
   }
   
   /**
    * All three parameters are required, and clientSearchStr is passed to getClientInfo unchanged.
    */
   @RequestMapping(value = "/clientsList", method = RequestMethod.GET)
   public @ResponseBody ArrayList<ClientInfo> getCleintList(@RequestParam(value = "vCenterServer" , required=true ) String vCenterServer,
                                                            @RequestParam(value = "masterServer" , required=true ) String masterServer,
                                                            @RequestParam(value = "clientSearchStr" , required=true ) String clientSearchStr) throws Exception{
      return NBUMonitorService.getClientInfo(vCenterServer, masterServer, clientSearchStr);
   }

   /**
    * The request parameter is named masterServer, although the Java parameter is masterName. The
    * version is returned as a bare int.
    */
   @RequestMapping(value = "/masterServerVersion", method = RequestMethod.GET)
   public @ResponseBody int getMasterServerVersion(@RequestParam(value = "masterServer" , required=true ) String masterName) throws Exception {
      return NBUMonitorService.getMasterServerVersion(masterName);
   }

   @RequestMapping(value = "/proxyServers", method = RequestMethod.GET)
   public @ResponseBody ArrayList<NBVmwareProxy> getProxyServers(@RequestParam(value = "masterServer" , required=true ) String masterServer) throws Exception {
      return NBUMonitorService.getProxyServers(masterServer);
   }
   
   @RequestMapping(value = "/activeIRList", method = RequestMethod.GET)
   public @ResponseBody ActiveIRListInfo getActiveIRList(@RequestParam(value = "masterServers", required=false) ArrayList<String> masterServers) throws Exception {
      // masterServers is optional. Each name becomes an ExcludedMasterDetails with an empty second
      // argument, so two names give two entries. With no parameter, the service receives an empty
      // list rather than null.
      ArrayList<ExcludedMasterDetails> excludeMasters = new ArrayList<ExcludedMasterDetails>();
      if (masterServers != null) {
          for (int i=0; i<masterServers.size(); i++) {
             excludeMasters.add(new ExcludedMasterDetails(masterServers.get(i), ""));
          }
      }
      
      return NBUMonitorService.getActiveIRList(excludeMasters);
   }
   
   @RequestMapping(value = "/instantRecoveryCommand", method = RequestMethod.POST)
   public @ResponseBody ArrayList<Integer> instantRecoveryCommand(@RequestBody NBIRCommandDataList commandDataList) throws Exception {
      // The wrapper carries both the command data list and the command type, and both are handed
      // to the service, which returns a list of integers.
      return  NBUMonitorService.instantRecoveryCommand(commandDataList.getCommandDataList(),commandDataList.getIrCommandType());
   }
   
   @RequestMapping(value = "/aboutInfo", method = RequestMethod.GET)
   public @ResponseBody AboutInfo getAboutInfo() throws Exception{
      return NBUMonitorService.getAboutInfo();
   }
   
   //Catch exception and write the stack trace
   @ExceptionHandler(Exception.class)
   public @ResponseBody Map<String, String> handleException(Exception ex, HttpServletResponse response) {
       // Every exception becomes status 500, with the message and, if present, the direct cause's
       // message. printStackTrace writes the trace to standard error.
       response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
       Map<String, String> errorMap = new HashMap<String, String>();
       errorMap.put("message", ex.getMessage());
       if (ex.getCause() != null) {
          errorMap.put("cause", ex.getCause().getMessage());
       }
       ex.printStackTrace();
       return errorMap;
   }

   private Object getDecodedReference(String encodedObjectId) throws Exception {
      // Resolves the id with true as the second argument. A null result becomes an Exception whose
      // message includes the id, so the client can see in the message field which id failed.
      Object ref = _objectReferenceService.getReference(encodedObjectId, true);
      if(ref == null) {
         throw new Exception("Object not found with id: " + encodedObjectId);
      }
      return ref;
   }

}
