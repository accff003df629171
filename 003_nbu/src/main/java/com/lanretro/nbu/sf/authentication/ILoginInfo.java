package com.lanretro.nbu.sf.authentication;

/**
 * Marker interface for login data.
 */
public interface ILoginInfo {

}
