// Stand-in for the vSphere Web Client host: starts embedded Tomcat 9 on loopback with 001_com's web app,
// the plug-in's classes and this stand-in's host beans (META-INF/spring/vise-host-context.xml) on the classpath.
package com.lanretro.nbu.stubs.vise;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

public class Launcher {
   /** The web app folder, relative to the working folder (the repository root). */
   public static final String WEBAPP = "001_com/src/main/webapp";

   /** Usage: Launcher PORT SESSION_SETTINGS_FILE; runs until the process is stopped. */
   public static void main(String[] args) throws Exception {
      if (args.length != 2) {
         System.err.println("usage: Launcher PORT SESSION_SETTINGS_FILE");
         System.exit(2);
      }
      start(Integer.parseInt(args[0]), args[1], WEBAPP).getServer().await();
   }

   /** Starts Tomcat on 127.0.0.1:port with the web app in webappDir at the root context path. */
   public static Tomcat start(int port, String sessionSettingsFile, String webappDir)
         throws IOException, LifecycleException {
      System.setProperty(SettingsUserSessionService.SETTINGS_PROPERTY, new File(sessionSettingsFile).getAbsolutePath());
      Tomcat tomcat = new Tomcat();
      tomcat.setBaseDir(Files.createTempDirectory("vise-tomcat").toString());
      tomcat.setPort(port);
      tomcat.getConnector().setProperty("address", "127.0.0.1");
      tomcat.setAddDefaultWebXmlToWebapp(false);
      Context context = tomcat.addWebapp("", new File(webappDir).getAbsolutePath());
      Tomcat.addServlet(context, "host", new HostServlet());
      context.addServletMappingDecoded("/host/*", "host");
      tomcat.start();
      return tomcat;
   }
}
