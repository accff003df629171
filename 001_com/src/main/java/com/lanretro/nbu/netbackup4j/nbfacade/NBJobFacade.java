package com.lanretro.nbu.netbackup4j.nbfacade;

import com.lanretro.nbu.NBUMonitorService.common.Logger;
import com.lanretro.nbu.netbackup4j.api.NBJobResourceApi;
import com.lanretro.nbu.netbackup4j.common.Util;
import com.lanretro.nbu.netbackup4j.http.NBHttpClient;
import com.lanretro.nbu.netbackup4j.http.NBHttpParams;
import com.lanretro.nbu.netbackup4j.model.NBIRCommandRequest;
import com.lanretro.nbu.netbackup4j.model.NBIRListResp;
import com.lanretro.nbu.netbackup4j.model.NBInstantRecoveryListReq;
import com.lanretro.nbu.netbackup4j.model.NBInstantRestoreVMReq;
import com.lanretro.nbu.netbackup4j.model.NBMasterServer;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckReq;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckRestoreValidationList;
import com.lanretro.nbu.netbackup4j.model.NBRestoreVMReq;
import com.lanretro.nbu.netbackup4j.model.NBStatusCodeResp;

import java.net.URL;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Facade for the "job" resource. Every request except getIRListReq is POSTed to the same base +
 * "/job" URL, and each call builds a fresh NBHttpClient with the master's auth token as read at
 * call time.
 */
public class NBJobFacade implements NBJobResourceApi {
  private final NBMasterServer master;
  private static final String resource = "job";

  /**
   * Construct the NBJobFacade interface to the backend NBMasterServer implementation. All callers
   * will invoke NBMasterServer routines to maintain consistency and lazy-initialization/caching.
   *
   * @param master Backend NBMasterServer object
   */
  public NBJobFacade(NBMasterServer master) {
    this.master = master;
  }

  /**
   * Submit the restore request as a job to the NetBackup master server and wait for the reply.
   *
   * @param request Request object containing the POST parameters for the restore
   * @return Returns the JobID when successful
   * @throws Exception
   */
  @Override
  public int postRestoreJob(NBRestoreVMReq request) throws Exception {
    ObjectMapper mapper = new ObjectMapper();
    // Null fields are left out of the posted JSON. postIRListReq and postIRCommandReq do not set
    // this, so their null fields are written as JSON null.
    mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
    String json = mapper.writeValueAsString(request);
    Logger.info("POST JOB JSON: " + json);

    NBHttpClient hc = new NBHttpClient(this.master.getAuthToken());
    URL url = getJobUrl();
    // The job id is parsed from the response body. If no JobId field is found, an Exception is
    // thrown.
    return getJobId(hc.post(url, json));
  }

  /**
   * Submit the restore request as a job to the NetBackup master server and wait for the reply.
   *
   * @param request Request object containing the POST parameters for the restore
   * @return Returns the JobID when successful
   * @throws Exception
   */
  @Override
  public int postInstantRestoreJob(NBInstantRestoreVMReq request) throws Exception {
    ObjectMapper mapper = new ObjectMapper();
    mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
    String json = mapper.writeValueAsString(request);
    Logger.info("POST JOB JSON: " + json);

    NBHttpClient hc = new NBHttpClient(this.master.getAuthToken());
    URL url = getJobUrl();
    return getJobId(hc.post(url, json));
  }

  /**
   * Helper function to parse the jobid from the JSON response.
   *
   * @param json The json response that should contain the 'JobId' field
   * @return Returns the JobId when successful
   * @throws Exception
   */
  private int getJobId(String json) throws Exception {
    JsonFactory f = new JsonFactory();
    JsonParser jp = f.createJsonParser(json);
    try {
      // This is a flat token scan that stops at the first END_OBJECT, including the close of any
      // nested object. So JobId must appear before any object closes: {"JobId":42} returns 42, but
      // {"Info":{},"JobId":42} throws, as does a reply that ends without JobId. The match on
      // "JobId" is case-sensitive.
      do {
        if (jp.nextToken() == JsonToken.END_OBJECT || !jp.hasCurrentToken()) {
          throw new Exception("Failed to get jobid in response: " + json);
        }
        String fieldname = jp.getCurrentName();
        if ("JobId".equals(fieldname)) {
          // Moves from the field name to its value, which must be numeric for getIntValue.
          jp.nextToken();
          return jp.getIntValue();
        }
      } while (true);
    } finally {
      // Runs on both return and throw, so the parser is always closed.
      jp.close();
    }
  }

  /**
   * Return the URL used to submit jobs to the master server.
   */
  private URL getJobUrl() throws Exception {
    return new URL(Util.getBaseURL(master) + "/" + resource);
  }

  /**
   * Submit the pre recovery check request to the NetBackup master server and wait for the reply.
   *
   * @param request Request object containing the POST parameters for the restore
   * @return Returns the PreRecoveryCheck response when successful
   * @throws Exception
   */
  @Override
  public NBPreRecoveryCheckRestoreValidationList postPreRecoveryCheckReq(
      NBPreRecoveryCheckReq request) throws Exception {
    ObjectMapper mapper = new ObjectMapper();
    mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
    String json = mapper.writeValueAsString(request);
    Logger.info("POST PRC JSON: " + json);

    NBHttpParams params = new NBHttpParams();
    NBHttpClient hc = new NBHttpClient(this.master.getAuthToken(), params);
    // The pre-recovery check goes to the same /job URL as restore submissions.
    URL url = getJobUrl();
    return getPreRecoveryCheckResults(hc.post(url, json));
  }

  /**
   * Helper function to parse the PreRecoveryCheck response JSON.
   * 
   * @param json The json response that should contain the list of PreRecoveryChecks
   * 
   * @return Returns the PreRecoveryCheck response
   * @throws Exception
   */
  private NBPreRecoveryCheckRestoreValidationList getPreRecoveryCheckResults(String json)
      throws Exception {
    Logger.info("PRC Results JSON: " + json);

    ObjectMapper mapper = new ObjectMapper();
    // A default ObjectMapper fails on response fields the model class does not declare, unless
    // that class allows unknown properties.
    return mapper.readValue(json,
        NBPreRecoveryCheckRestoreValidationList.class);
  }
  
  /**
   * Submit the get instant recovery list request to the NetBackup master server and wait for the reply.
   *
   * @param req Request object containing the POST parameters
   * @return Returns the IR list from the master server
   * @throws Exception
   */
  @Override
  public NBIRListResp postIRListReq(NBInstantRecoveryListReq req) throws Exception {
    ObjectMapper mapper = new ObjectMapper();
    String json = mapper.writeValueAsString(req);
    Logger.info("POST get Active IR List JSON: " + json);
    
    NBHttpClient hc = new NBHttpClient(this.master.getAuthToken());
    URL url = getJobUrl();
    return getIRListResult(hc.post(url, json));
  }

  /**
   * Get the IR ActiveList from the Master Server.
   *
   * @param req Request object, serialized only for logging
   * @return Returns the IR list from the master server
   * @throws Exception
   */
  public NBIRListResp getIRListReq(NBInstantRecoveryListReq req) throws Exception {
    ObjectMapper mapper = new ObjectMapper();
    // The request is serialized only for the log line. The GET below sends no body, so req does
    // not change the query.
    String json = mapper.writeValueAsString(req);
    Logger.info("GET get Active IR List JSON: " + json);
    
    NBHttpClient hc = new NBHttpClient(this.master.getAuthToken());
    // The query is fixed to the VMware policy type whatever req holds.
    URL url = new URL(Util.getBaseURL(master) + "/" + resource + "/irlistvm?policytype=CT_VMWARE");
    return getIRListResult(hc.get(url.toURI()));
  }

  /**
   * Helper function to parse the IR ActiveList response JSON.
   * 
   * @param json The json response that a list of ActiveIR jobs
   * 
   * @return Returns the IR ActiveList response
   * @throws Exception
   */
  private NBIRListResp getIRListResult(String json)
      throws Exception {
    Logger.info("PRC Results JSON: " + json);

    ObjectMapper mapper = new ObjectMapper();
    return mapper.readValue(json, NBIRListResp.class);
  }
  
  /**
   * Helper function to parse the IR command response code and return it to UI.
   * 
   * @param json The json response that a statuscode in Body
   * 
   * @return Returns the IR command response code
   * @throws Exception
   */
  private int getIRCommandStatus(String json) throws Exception {
    Logger.info("IR Command Status JSON: " + json);
    
    ObjectMapper mapper = new ObjectMapper();
    // The returned code is the status field inside the response body, not the HTTP status.
    NBStatusCodeResp resp = mapper.readValue(json, NBStatusCodeResp.class);
    return resp.getStatusCode();
  }

  /**
   * Submit the IR command request to the NetBackup master server and wait for the reply.
   * @param req Request object containing the POST parameters for the command
   * @return Returns the status code of the IR command
   * @throws Exception
   */
  @Override
  public int postIRCommandReq(NBIRCommandRequest req) throws Exception {
    ObjectMapper mapper = new ObjectMapper();
    String json = mapper.writeValueAsString(req);
    Logger.info("POST IR JSON: " + json);

    NBHttpClient hc = new NBHttpClient(this.master.getAuthToken());
    URL url = getJobUrl();
    return getIRCommandStatus(hc.post(url, json));
  }
}
