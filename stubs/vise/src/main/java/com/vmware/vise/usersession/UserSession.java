// Stand-in for the vSphere Web Client API class com.vmware.vise.usersession.UserSession.
package com.vmware.vise.usersession;

/** The logged-in user's session: the vCenter servers it is connected to. */
public class UserSession {
   public ServerInfo[] serversInfo;
}
