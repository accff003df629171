package com.gartedor.nbu.controllers;

import static org.junit.Assert.assertEquals;

import com.lanretro.nbu.stubs.vise.Launcher;
import com.lanretro.nbu.stubs.vise.SettingsUserSessionService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.web.context.support.WebApplicationContextUtils;

import com.lanretro.nbu.NBUMonitorService.NBUMonitorService;

/**
 * Test helper: the plug-in's web app started by the stand-in vSphere Web Client (stubs/vise Launcher)
 * on a free loopback port, as README's start command does, and requests to it.
 */
public class PluginHost {
   /** The sample session: vCenter vc1.local on the vim25 stand-in's sample inventory. */
   public static final String SAMPLE_SESSION = "../stubs/vise/sample/session.properties";

   private final Tomcat tomcat;
   private final int port;

   public PluginHost(String sessionSettingsFile) throws Exception {
      try (ServerSocket socket = new ServerSocket(0)) {
         port = socket.getLocalPort();
      }
      tomcat = Launcher.start(port, sessionSettingsFile, "src/main/webapp");
   }

   /** Makes the user session of the running host the one of another settings file. */
   public void useSession(String sessionSettingsFile) {
      System.setProperty(SettingsUserSessionService.SETTINGS_PROPERTY, new File(sessionSettingsFile).getAbsolutePath());
   }

   /** The plug-in's service bean, for its public calls that no controller maps (the host's UI calls them). */
   public NBUMonitorService service() {
      Context context = (Context) tomcat.getHost().findChild("");
      return WebApplicationContextUtils.getRequiredWebApplicationContext(context.getServletContext())
            .getBean(NBUMonitorService.class);
   }

   public void stop() throws Exception {
      tomcat.stop();
      tomcat.destroy();
   }

   /** Response of one request: status and body. */
   public static class Response {
      public int status;
      public String body;
   }

   private static final ObjectMapper JSON = new ObjectMapper();

   /** The body of a 200 answer, parsed as JSON. */
   public static Object json(Response response) throws Exception {
      assertEquals(response.body, 200, response.status);
      return JSON.readValue(response.body, Object.class);
   }

   /** GET on a path under /rest, e.g. "/NBUMonitor/aboutInfo". */
   public Response get(String path) throws Exception {
      return request("GET", path, null);
   }

   /** A request with an optional JSON body. */
   public Response request(String method, String path, String json) throws Exception {
      return send(method, "/rest" + path, json);
   }

   /** GET on a path under /host, the stand-in Web Client's front end, e.g. "/data/properties/ID?properties=NAME". */
   public Response hostGet(String path) throws Exception {
      return send("GET", "/host" + path, null);
   }

   private Response send(String method, String path, String json) throws Exception {
      HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
      connection.setRequestMethod(method);
      if (json != null) {
         connection.setDoOutput(true);
         connection.setRequestProperty("Content-Type", "application/json");
         connection.getOutputStream().write(json.getBytes("UTF-8"));
      }
      Response response = new Response();
      response.status = connection.getResponseCode();
      InputStream in = response.status < 400 ? connection.getInputStream() : connection.getErrorStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      if (in != null) {
         byte[] buffer = new byte[8192];
         for (int n; (n = in.read(buffer)) > 0;) {
            body.write(buffer, 0, n);
         }
         in.close();
      }
      response.body = body.toString("UTF-8");
      return response;
   }
}
