/*
 * Request body for an instant-recovery command: constant operation and policy-type values, a
 * command word chosen from an action code, and the recovery id. Each of these is exposed as a JSON
 * key through @JsonProperty on its getter.
 */
package com.lanretro.nbu.netbackup4j.model;

import com.lanretro.nbu.NBUMonitorService.common.Constants;

import org.codehaus.jackson.annotate.JsonProperty;

public class NBIRCommandRequest {

	private final String operation = "InstantRecovery";
	private final String policyType = "CT_VMWARE";


	private String instantRecoveryCommand = "";
	private int VmInstantRecoveryId;



	@JsonProperty("Operation")
	public String getOperation() {
		return operation;
	}


	@JsonProperty("PolicyType")
	public String getPolicyType() {
		return policyType;
	}

	public void setInstantRecoveryCommand(String instantRecoveryCommand) {
		this.instantRecoveryCommand = instantRecoveryCommand;
	}

	/**
	 * Maps an action constant to its command word, so IR_COMMAND_TYPE_DONE gives "ir_done". Any
	 * other code sets the command to an empty string instead of failing.
	 */
	public void setInstantRecoveryCommand(int actionNum) {
		switch(actionNum) {
		case Constants.IR_COMMAND_TYPE_DONE:
			this.instantRecoveryCommand = "ir_done";
			break;
		case Constants.IR_COMMAND_TYPE_REACTIVATE:
			this.instantRecoveryCommand = "ir_reactivate";
			break;
		case Constants.IR_COMMAND_TYPE_DEACTIVATE:
			this.instantRecoveryCommand = "ir_deactivate";
			break;
		default:
			this.instantRecoveryCommand = "";
		}
	}
	@JsonProperty("InstantRecoveryCommand")
	public String getInstantRecoveryCommand() {
		return instantRecoveryCommand;
	}


	@JsonProperty("IrID")
	public int getIrID() {
		return VmInstantRecoveryId;
	}
	public void setIrID(int irID) {
		this.VmInstantRecoveryId = irID;
	}




}
