/*
 * Exposes HTTP endpoints under /settings that read and save global preferences and list vSphere
 * inventory items such as ESX hosts, VM folders, resource pools and datastores. Each handler
 * passes its request parameters straight to the injected NBUMonitorService and returns the
 * service's result as the response body. Any exception from these handlers is caught by
 * handleException in this class, which turns it into a 500 response carrying a small message map.
 * The only shared state is the service field.
 */
package com.gartedor.nbu.controllers;

import com.lanretro.nbu.NBUMonitorService.NBUMonitorService;
import com.lanretro.nbu.NBUMonitorService.model.vSphereManagedEntity;
import com.lanretro.nbu.netbackup4j.model.NBGlobalPref;
import com.lanretro.nbu.netbackup4j.model.NBPrefAttr;

import java.util.ArrayList;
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

@Controller
@RequestMapping("/settings")
public class SettingsController {

	/**
	 * Injected by Spring. Every handler delegates to this one instance, and the controller keeps
	 * no other state.
	 */
	@Autowired
	private NBUMonitorService NBUMonitorService;

	/**
	 * The service call is the only source of the list, so any exception it throws becomes a 500
	 * response through handleException.
	 */
	@RequestMapping(value = "/preferences", method = RequestMethod.GET)
	@ResponseBody
	public ArrayList<NBPrefAttr> getPreferences() throws Exception {
		return NBUMonitorService.getAndValidateGlobalPrefs();
	}

	/**
	 * The POST body is bound from JSON into an NBGlobalPref. The response is the attribute list
	 * the service returns after setting the preferences, not an echo of the request.
	 */
	@RequestMapping(value = "/saveSettings", method = RequestMethod.POST)
	@ResponseBody
	public ArrayList<NBPrefAttr> savePreference(@RequestBody NBGlobalPref gloabalPref) throws Exception {
		return NBUMonitorService.setAndValidateGlobalPrefs(gloabalPref);
	}

	/**
	 * vCenterServerName is required, so Spring rejects a request without it before this method
	 * runs.
	 */
	@RequestMapping(value = "/esxHosts", method = RequestMethod.GET)
	@ResponseBody
	public ArrayList<vSphereManagedEntity> getEsxHostList(@RequestParam(value = "vCenterServerName", required = true) String vCenterServerName) throws Exception {
		return NBUMonitorService.getEsxHostList(vCenterServerName);
	}

	/**
	 * All three parameters are required and reach the service in the same order they are declared.
	 */
	@RequestMapping(value = "/esxHostVersion", method = RequestMethod.GET)
	@ResponseBody
	public String getESXHostVersion(@RequestParam(value = "vCenterServerName", required = true) String vCenterServerName,
			@RequestParam(value = "dataCenterPath", required = true) String dataCenterPath, @RequestParam(value = "esxHost", required = true) String esxHost)
			throws Exception {
		return NBUMonitorService.getESXHostVersion(vCenterServerName, dataCenterPath, esxHost);
	}

	@RequestMapping(value = "/vmFolders", method = RequestMethod.GET)
	@ResponseBody
	public ArrayList<vSphereManagedEntity> getFolderList(@RequestParam(value = "vCenterServerName", required = true) String vCenterServerName,
			@RequestParam(value = "dataCenterPath", required = true) String dataCenterPath) throws Exception {
		return NBUMonitorService.getFolderList(vCenterServerName, dataCenterPath);
	}

	@RequestMapping(value = "/resourcepools", method = RequestMethod.GET)
	@ResponseBody
	public ArrayList<vSphereManagedEntity> getResourcepoolList(@RequestParam("vCenterServerName") String vCenterServerName,
			@RequestParam("esxServerName") String esxServerName, @RequestParam("restoreToCluster") boolean restoreToCluster)
			throws Exception {
		return NBUMonitorService.getResourcePoolList(vCenterServerName, esxServerName, restoreToCluster);
	}

	/**
	 * The service takes dataCenterPath before esxServerName, unlike the parameter order declared
	 * here. Keep that argument order if either signature changes.
	 */
	@RequestMapping(value = "/datastores", method = RequestMethod.GET)
	@ResponseBody
	public ArrayList<vSphereManagedEntity> getDatastoreList(@RequestParam("vCenterServerName") String vCenterServerName,
			@RequestParam("esxServerName") String esxServerName, @RequestParam("dataCenterPath") String dataCenterPath,
			@RequestParam("restoreToCluster") boolean restoreToCluster) throws Exception {
		return NBUMonitorService.getDatastoreList(vCenterServerName, dataCenterPath, esxServerName, restoreToCluster);
	}

	/**
	 * Passes the object type and moref to the service and returns the string it produces as the
	 * body.
	 */
	@RequestMapping(value = "/fullInventoryPath", method = RequestMethod.GET)
	@ResponseBody
	public String getFullInventoryPath(@RequestParam("vCenterServerName") String vCenterServerName, @RequestParam("objectType") String objectType,
			@RequestParam("objectMoref") String objectMoref) throws Exception {
		return NBUMonitorService.getFullInventoryPath(vCenterServerName, objectType, objectMoref);
	}

	@ExceptionHandler(Exception.class)
	@ResponseBody
	public Map<String, String> handleException(Exception ex, HttpServletResponse response) {
		// The status is set on the servlet response directly because the method returns a map body
		// rather than a ResponseEntity.
		response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
		
		Map<String, String> errorMap = new HashMap<String, String>();
		// getMessage() can be null. HashMap accepts null values, so the "message" key is still
		// present, with a null value.
		errorMap.put("message", ex.getMessage());

		// Only one level of cause is reported. For a wrapped exception the client gets the outer
		// message under "message" and the immediate cause's message under "cause", and deeper
		// causes are dropped.
		if(ex.getCause() != null) {
			errorMap.put("cause", ex.getCause().getMessage());
		}
		
		return errorMap; 
	}

}
