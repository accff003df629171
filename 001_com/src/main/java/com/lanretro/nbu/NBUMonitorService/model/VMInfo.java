/*
 * Public-field holder for one VM's names, UUIDs, ESX host and reference.
 */
package com.lanretro.nbu.NBUMonitorService.model;

public class VMInfo {
	public String displayName;
	public String dnsName;
	public String hostName;
	public String biosUUID;
	public String instanceUUID;
	public String esxHost;
	public String moref;
}
