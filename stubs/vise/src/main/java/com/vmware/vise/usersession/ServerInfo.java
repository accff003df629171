// Stand-in for the vSphere Web Client API class com.vmware.vise.usersession.ServerInfo.
package com.vmware.vise.usersession;

/** One vCenter server of the user's session. */
public class ServerInfo {
   public String name;
   public String serviceGuid;
   public String serviceUrl;
   public String sessionCookie;
   public String thumbprint;
}
