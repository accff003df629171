// Stand-in for the vSphere Web Client API interface com.vmware.vise.usersession.UserSessionService.
package com.vmware.vise.usersession;

public interface UserSessionService {
   UserSession getUserSession();
}
