package com.lanretro.nbu.netbackup4j.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One entry of a pre-recovery check message's "ArgumentList": the value that fills one place of
 * the message's BaseFormat.
 */
public class NBPreRecoveryCheckMessageArgument {
	public String value = "";

	@JsonProperty("Value")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
