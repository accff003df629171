/*
 * Exposes HTTP endpoints under /virtualMachineDiskExclusion for a disk-exclusion workflow:
 * searching a vCenter server's VMs, reading one VM's virtual disk details, and posting exclusions.
 * Each handler forwards its parameters unchanged to the injected NBUMonitorService and returns the
 * service result as the response body. The class declares no exception handler of its own.
 */
package com.gartedor.nbu.controllers;

import com.lanretro.nbu.NBUMonitorService.NBUMonitorService;
import com.lanretro.nbu.NBUMonitorService.model.VMDiskExclusionResult;
import com.lanretro.nbu.NBUMonitorService.model.VMDiskExclusionSet;
import com.lanretro.nbu.NBUMonitorService.model.VMDiskSet;
import com.lanretro.nbu.NBUMonitorService.model.VMInfo;

import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/virtualMachineDiskExclusion")
public class VirtualMachineDiskExclusionController {
	
	/**
	 * Shared service instance injected by Spring. The controller keeps no other state.
	 */
	@Autowired
	private NBUMonitorService NBUMonitorService;
	
	/**
	 * Both vCenterServer and searchString are required. The service receives them unchanged, and
	 * its VMInfo list is returned as is.
	 */
	@RequestMapping(value = "/vmList", method = RequestMethod.GET)
	@ResponseBody
	public ArrayList<VMInfo> getVmList(@RequestParam(value = "vCenterServer", required = true) String vCenterServer,
			@RequestParam(value = "searchString", required = true) String searchString) throws Exception {
		return NBUMonitorService.fetchvCenterServerVms(vCenterServer, searchString);
	}

	/**
	 * All three parameters are required and go to the service in the order moref, vCenterServer,
	 * customAttribute.
	 */
	@RequestMapping(value = "/virtualDiskDetails", method = RequestMethod.GET)
	@ResponseBody
	public VMDiskSet getVirtualDiskDetails(@RequestParam(value = "moref", required = true) String moref,
			@RequestParam(value = "vCenterServer", required = true) String vCenterServer, 
			@RequestParam(value = "customAttribute", required = true) String customAttribute) throws Exception {
		return NBUMonitorService.getVirtualDiskDetails(moref, vCenterServer, customAttribute);
	}
		
	/**
	 * The JSON body is bound to a VMDiskExclusionSet whose public vCenterServer and exclusions
	 * fields are read directly. The list of VMDiskExclusionResult the service returns is sent
	 * back, not the request.
	 */
	@RequestMapping(value = "/setVirtualDiskExclusions", method = RequestMethod.POST)
	@ResponseBody
	public ArrayList<VMDiskExclusionResult> setVirtualDiskExclusions(@RequestBody VMDiskExclusionSet model) throws Exception {
		return NBUMonitorService.setVirtualDiskExclusions(model.vCenterServer, model.exclusions);
	}
}
