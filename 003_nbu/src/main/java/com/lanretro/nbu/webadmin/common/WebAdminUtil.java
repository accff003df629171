/*
 * Declares a public class that has no fields or methods.
 */
package com.lanretro.nbu.webadmin.common;

public class WebAdminUtil {

}
