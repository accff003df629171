/*
 * Implements the authenticator contract without checking anything: any login info, even null, gets
 * a new credential, and every credential passes verification.
 */
package com.lanretro.nbu.sf.authentication.dummy;

import com.lanretro.nbu.sf.authentication.IAuthenticator;
import com.lanretro.nbu.sf.exception.CommonServicesException;

public class DummyAuthenticator implements IAuthenticator<DummyLoginInfo, DummyCredentialInfo> {

	@Override
	public DummyCredentialInfo authenticate(DummyLoginInfo loginInfo) throws CommonServicesException {
		return new DummyCredentialInfo();
	}

	@Override
	public boolean verify(DummyCredentialInfo credential) throws CommonServicesException {
		// Returns true even for null, so verification never rejects a credential.
		return true;
	}
	
}
