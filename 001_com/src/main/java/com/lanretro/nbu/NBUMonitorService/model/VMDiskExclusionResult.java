/*
 * Holds a VM display name paired with a result string.
 */
package com.lanretro.nbu.NBUMonitorService.model;

public class VMDiskExclusionResult {
	public String displayName;
	public String result;
}
