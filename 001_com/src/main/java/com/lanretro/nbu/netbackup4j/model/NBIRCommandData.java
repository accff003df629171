package com.lanretro.nbu.netbackup4j.model;

/**
 * The id is an int here, so an instance that is never set holds 0 rather than null.
 */
public class NBIRCommandData {

	private String masterServerName;


	private String VmDisplayName;

	private int VmInstantRecoveryId;


	/**
	 * @return the vmDisplayName
	 */
	public String getVmDisplayName() {
		return VmDisplayName;
	}

	/**
	 * @param vmDisplayName the vmDisplayName to set
	 */
	public void setVmDisplayName(String vmDisplayName) {
		this.VmDisplayName = vmDisplayName;
	}

	/**
	 * @return the masterServerName
	 */
	public String getMasterServerName() {
		return masterServerName;
	}

	/**
	 * @param masterServerName the masterServerName to set
	 */
	public void setMasterServerName(String masterServerName) {
		this.masterServerName = masterServerName;
	}
	
	
	public int getVmInstantRecoveryId() {
		return VmInstantRecoveryId;
	}

	public void setVmInstantRecoveryId(int vmInstantRecoveryId) {
		this.VmInstantRecoveryId = vmInstantRecoveryId;
	}

}
