package com.lanretro.nbu.sf.authentication.dummy;

import com.lanretro.nbu.sf.authentication.ICredentialInfo;

/**
 * The credential of the placeholder authenticator: the token as received.
 */
public class DummyCredentialInfo implements ICredentialInfo {

	private String token;

	public DummyCredentialInfo() {
	}

	public DummyCredentialInfo(String token) {
		this.token = token;
	}
}
