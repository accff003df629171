package com.lanretro.nbu.sf.authentication;

import com.lanretro.nbu.sf.exception.CommonServicesException;

/**
 * The Interface IAuthenticator.
 *
 * @param <L> the logininfo data type
 * @param <C> the credential info data type
 */
public interface IAuthenticator<L extends ILoginInfo, C extends ICredentialInfo> {
	
	/**
	 * Returns a credential based on the login info passed.
	 *
	 * @param loginInfo the login info
	 * @return the credentialinfo type
	 * @throws CommonServicesException the common services exception
	 */
	public C authenticate(L loginInfo) throws CommonServicesException;
	
	/**
	 * check if credential object is valid and authentication service has not yet invalidated it.
	 * @param credential the credential object
	 * @return boolean check status
	 * @throws CommonServicesException the common services exception
	 */
	public boolean verify(C credential) throws CommonServicesException;
}
