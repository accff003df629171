/*
 * Builds the fixed JSON body of an instant recovery list request. Jackson serializes the three
 * getters under the keys Operation, PolicyType and InstantRecoveryCommand. The values are static
 * constants with no setters, so every instance produces the same body.
 */
package com.lanretro.nbu.netbackup4j.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class NBInstantRecoveryListReq {

	private static final String operation = "InstantRecovery";
	private static final String policyType = "CT_VMWARE";
	private static final String InstantRecoveryCommand = "ir_list";

	@JsonProperty("Operation")
	public String getOperation() {
		return operation;
	}
	
	@JsonProperty("PolicyType")
	public String getPolicyType() {
		return policyType;
	}
	
	@JsonProperty("InstantRecoveryCommand")
	public String getInstantRecoveryCommand() {
		return InstantRecoveryCommand;
	}

}
