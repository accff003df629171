package com.lanretro.nbu.netbackup4j.api;

import com.lanretro.nbu.netbackup4j.model.NBVmwareProxyList;

public interface NBServerResourceApi {

	static enum ServerResourceType {
		VMWAREPROXYLIST("vmwareproxylist"), VMWAREPROXY("vmwareproxy"), MASTER(
				"master"), TIMEZONE("timezone");

		private String resourceName;

		ServerResourceType(String resourceName) {
			this.resourceName = resourceName;
		}

		public String getResourceName() {
			return this.resourceName;
		}

		public static String getTimeZoneResourceName(String masterName) {
			return getMasterServerResourceName(masterName) + "/"
					+ TIMEZONE.getResourceName();
		}

		public static String getMasterServerResourceName(String masterName) {
			return MASTER.getResourceName() + "/" + masterName;
		}
	}

	static final String resourceRoot = "server";

	/**
	 * Get VMwareProxy List for NetBackup Master server
	 * 
	 * @return NBVmwareProxyList List of VMwareProxyList
	 * 
	 * @throws Exception
	 */

	public NBVmwareProxyList getVmwareProxyList() throws Exception;

	/**
	 * Get timezone offset value from master server.
	 * 
	 * @return Timezone offset
	 * 
	 * @throws Exception
	 */
	public Long getMasterTimeZoneOffset() throws Exception;
}
