// Stand-in for the vSphere Web Client API interface com.vmware.vise.security.ClientSessionEndListener.
package com.vmware.vise.security;

public interface ClientSessionEndListener {
   void sessionEnded(String clientId);
}
