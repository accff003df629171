/*
 * Holds the integer Status of a JSON response. Jackson binds the key straight to the field, and
 * the value stays 0 when the key is absent.
 */
package com.lanretro.nbu.netbackup4j.model;

import org.codehaus.jackson.annotate.JsonProperty;

public class NBStatusCodeResp {
	@JsonProperty("Status")
	int StatusCode;

	public int getStatusCode() {
		return StatusCode;
	}

	public void setStatusCode(int statusCode) {
		StatusCode = statusCode;
	}
	
}
