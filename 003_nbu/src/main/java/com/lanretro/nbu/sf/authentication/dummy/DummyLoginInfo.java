package com.lanretro.nbu.sf.authentication.dummy;

import com.lanretro.nbu.sf.authentication.ILoginInfo;

/**
 * The login data of the placeholder authenticator: none.
 */
public class DummyLoginInfo implements ILoginInfo {

}
