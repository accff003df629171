package com.lanretro.nbu.netbackup4j.nbfacade;

import com.lanretro.nbu.netbackup4j.api.NBServerResourceApi;
import com.lanretro.nbu.netbackup4j.common.Util;
import com.lanretro.nbu.netbackup4j.http.NBHttpClient;
import com.lanretro.nbu.netbackup4j.model.NBMasterServer;
import com.lanretro.nbu.netbackup4j.model.NBVmwareProxy;
import com.lanretro.nbu.netbackup4j.model.NBVmwareProxyList;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * This is used to get master server details.
 *
 */
public class NBServerFacade implements NBServerResourceApi {
  private final NBMasterServer master;
  /**
   * Endpoints are built as base + "/server/" + a per-type resource name.
   */
  private static final String resource = "server";

  /**
   * Construct the NBServerFacade interface to the backend NBMasterServer implementation. All
   * callers will invoke NBMasterServer routines to maintain consistency and
   * lazy-initialization/caching.
   *
   * @param master Backend NBMasterServer object
   */
  public NBServerFacade(NBMasterServer master) {
    this.master = master;
  }

  /**
   * Get the list of VMware backup hosts from the master server.
   *
   * @return Returns the list of VMware backup hosts
   * @throws Exception
   */
  @Override
  public NBVmwareProxyList getVmwareProxyList() throws Exception {
    NBHttpClient hc = new NBHttpClient(this.master.getAuthToken());
    URL url = getURL(ServerResourceType.VMWAREPROXYLIST);
    return getVmwareProxyList(hc.get(url.toURI()));
  }

  /**
   * This routine returns URL of corresponding endpoint.
   *
   * @param type
   * @throws MalformedURLException
   */
  private URL getURL(ServerResourceType type) throws MalformedURLException {
    String resourceType = getResourceTypeString(type);
    // The segment after "/server/" comes from the enum's resource name, for example base +
    // "/server/" + VMWAREPROXYLIST's name.
    return new URL(Util.getBaseURL(master) + "/" + resource + "/" + resourceType);
  }

  /**
   * This routine returns the resource string for corresponding endpoint type.
   *
   * @param type
   */
  private String getResourceTypeString(ServerResourceType type) {
    return type.getResourceName();
  }

  /**
   * Helper function to parse the VMwareProxyList from the Json string.
   *
   * @param json
   * @return
   * @throws Exception
   */
  private NBVmwareProxyList getVmwareProxyList(String json) throws Exception {
    // This is a flat token scan that ends at the first END_ARRAY. Nested arrays other than
    // CipherList would end it early. Each "Name" field starts a new proxy entry.
    List<NBVmwareProxy> list = new ArrayList<NBVmwareProxy>();
    JsonFactory f = new JsonFactory();
    JsonParser jp = f.createJsonParser(json);

    try {
      do {
        if (jp.nextToken() == JsonToken.END_ARRAY) {
          break;
        }

        String fieldname = jp.getCurrentName();
        // Tokens with no field name, such as array or object starts at the top level, are passed
        // over.
        if (fieldname == null) {
          continue;
        }

        // Skip over the CipherList array.
        if (fieldname.equals("CipherList")) {
          // Consumes tokens through the CipherList's closing bracket. The extra nextToken then
          // steps past it, so the outer loop does not stop on that bracket as if it ended the
          // proxy list.
          do {
            if (jp.nextToken() == JsonToken.END_ARRAY) {
              jp.nextToken();
              break;
            }
          } while (true);
        }

        if ("Name".equals(fieldname)) {
          jp.nextToken();
          NBVmwareProxy nbp = new NBVmwareProxy();
          nbp.setName(jp.getText());

          // NetBackupVersion is only found if it follows Name within the same object. If the
          // object closes first, the version stays unset.
          do {
            // Getting version
            if (jp.nextToken() == JsonToken.END_OBJECT) {
              break;
            }
            // Begin to get the version
            if (jp.getCurrentName().equals("NetBackupVersion")) {
              jp.nextToken(); // Move on & fetch the value
              nbp.setVersion(jp.getIntValue());
              break;
            }
          } while (true);
          // The proxy is added whether or not a version was found.
          list.add(nbp);
        }
      } while (true);

      NBVmwareProxyList plist = new NBVmwareProxyList();
      plist.setServerlist(list);
      return plist;

    } finally {
      jp.close();
    }
  }

  /**
   * Get the timezone offset for the master server. This will be needed to correctly translate the
   * image UTC to a localized timezone.
   *
   * @return Returns the master server's timezone offset
   * @throws Exception Any errors with the underlying APIs
   */
  @Override
  public Long getMasterTimeZoneOffset() throws Exception {
    NBHttpClient hc = new NBHttpClient(this.master.getAuthToken());
    URL url = getTimeZoneURL();
    return getTimeZoneOffset(hc.get(url.toURI()));
  }

  /**
   * Get the timezone offset from the given JSON response.
   *
   * @param json The JSON in which to find the timezone offset
   * @return Returns the timezone offset as a long, or 0 if it is not found
   */
  private Long getTimeZoneOffset(String json) throws Exception {
    JsonFactory f = new JsonFactory();
    JsonParser jp = f.createJsonParser(json);
    try {
      // Stays 0 when TimezoneOffset does not appear before the first END_ARRAY or the end of the
      // reply. For example, {"TimezoneOffset":-18000} yields -18000.
      Long offset = 0l;
      do {
        if (jp.nextToken() == JsonToken.END_ARRAY || !jp.hasCurrentToken()) {
          break;
        }
        String fieldname = jp.getCurrentName();
        if (fieldname != null) {
          if ("TimezoneOffset".equals(fieldname)) {
            jp.nextToken();
            offset = jp.getLongValue();
            break;
          }
        }
      } while (true);

      return offset;
    } finally {
      jp.close();
    }
  }

  /**
   * Helper to return the GET URL for the timezone offset.
   *
   * @return The URL where the client can get the timezone offset from the master server
   */
  private URL getTimeZoneURL() throws MalformedURLException {
    // The path segment is derived from the master's name, so each master has its own timezone
    // endpoint.
    String masterTimeZone = ServerResourceType.getTimeZoneResourceName(this.master.getName());
    return new URL(Util.getBaseURL(master) + "/" + resource + "/" + masterTimeZone);
  }

  /**
   * Get the cluster name of the master server.
   */
  public String getClusterName() throws Exception {
    NBHttpClient hc = new NBHttpClient(this.master.getAuthToken());
    URL url = getMasterServerURL();
    return getClusterName(hc.get(url.toURI()));
  }

  private URL getMasterServerURL() throws MalformedURLException {
    String masterServer = ServerResourceType.getMasterServerResourceName(this.master.getName());
    return new URL(Util.getBaseURL(master) + "/" + resource + "/" + masterServer);
  }

  /**
   * Get the cluster name from the given JSON response.
   *
   * @param json The JSON in which to find the cluster name
   * @return Returns the cluster of current master server.
   */
  private String getClusterName(String json) throws Exception {
    JsonFactory f = new JsonFactory();
    JsonParser jp = f.createJsonParser(json);
    try {
      // An empty string is returned when ClusterName does not appear before the first END_ARRAY
      // or the end of the reply.
      String clusterName = "";
      do {
        if (jp.nextToken() == JsonToken.END_ARRAY || !jp.hasCurrentToken()) {
          break;
        }
        String fieldname = jp.getCurrentName();
        if (fieldname != null) {
          if ("ClusterName".equals(fieldname)) {
            jp.nextToken();
            clusterName = jp.getText();
            break;
          }
        }
      } while (true);

      return clusterName;
    } finally {
      jp.close();
    }
  }
}
