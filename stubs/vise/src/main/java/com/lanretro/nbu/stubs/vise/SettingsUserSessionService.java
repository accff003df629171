// Stand-in for the vSphere Web Client's UserSessionService: the user's session (its vCenter servers)
// is read from a settings file, named by the system property vise.sessionSettings, at each call.
package com.lanretro.nbu.stubs.vise;

import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;
import com.vmware.vise.usersession.UserSessionService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Settings file: Java properties, one block server.N.* (N = 1, 2, ...) per vCenter server with keys
 * name, serviceGuid, serviceUrl, sessionCookie, thumbprint. A serviceUrl without a scheme is a path
 * relative to the settings file's folder and becomes a file: URL.
 */
public class SettingsUserSessionService implements UserSessionService {
   public static final String SETTINGS_PROPERTY = "vise.sessionSettings";

   public UserSession getUserSession() {
      File file = new File(System.getProperty(SETTINGS_PROPERTY)).getAbsoluteFile();
      Properties settings = new Properties();
      try (InputStream in = new FileInputStream(file)) {
         settings.load(in);
      } catch (IOException e) {
         throw new IllegalStateException("Cannot read the session settings " + file, e);
      }
      List<ServerInfo> servers = new ArrayList<ServerInfo>();
      for (int i = 1; settings.getProperty("server." + i + ".name") != null; i++) {
         String prefix = "server." + i + ".";
         ServerInfo server = new ServerInfo();
         server.name = settings.getProperty(prefix + "name");
         server.serviceGuid = settings.getProperty(prefix + "serviceGuid");
         server.sessionCookie = settings.getProperty(prefix + "sessionCookie");
         server.thumbprint = settings.getProperty(prefix + "thumbprint");
         String url = settings.getProperty(prefix + "serviceUrl");
         server.serviceUrl = url.contains(":") ? url
               : new File(file.getParentFile(), url).toPath().normalize().toUri().toString();
         servers.add(server);
      }
      UserSession session = new UserSession();
      session.serversInfo = servers.toArray(new ServerInfo[0]);
      return session;
   }
}
