/*
 * Plain public-field holder for version and release details, with no behavior.
 */
package com.lanretro.nbu.NBUMonitorService.model;

public class AboutInfo {
	public String version;
	public String internalVersion;
	public String createdDate;
	public String releaseTag;
	
}
