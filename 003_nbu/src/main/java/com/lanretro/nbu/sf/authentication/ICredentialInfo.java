package com.lanretro.nbu.sf.authentication;

/**
 * Marker interface for credential data.
 */
public interface ICredentialInfo {

}
