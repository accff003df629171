/*
 * Wraps a list read from the JSON key InstantRecoveryVmList. irList stays null when that key is
 * absent or when no setter is called.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class NBIRListResp {
		public List<NBActiveIRResp> irList = null ;

		@JsonProperty("InstantRecoveryVmList")
		public List<NBActiveIRResp> getIrList() {
			return irList;
		}

		public void setIrList(List<NBActiveIRResp> irList) {
			this.irList = irList;
		}	
		
}
