// Stand-in for the vSphere Web Client's own front end: the calls its UI makes into a plug-in, over HTTP.
//   GET  /host/data/properties/{objectId}?properties=NAME  the data service's property query (the registered adapters)
//   POST /host/service/{method}  body: JSON array of args   a public method of the plug-in's service (remoting)
// Answers JSON; a failed call answers 500 with {"message": ...}.
package com.lanretro.nbu.stubs.vise;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class HostServlet extends HttpServlet {
   private static final String PROPERTIES = "/data/properties/";
   private static final String SERVICE = "/service/";
   private final ObjectMapper mapper = new ObjectMapper()
         .configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);

   @Override
   protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
      String path = request.getPathInfo();
      if (path == null || !path.startsWith(PROPERTIES)) {
         response.sendError(HttpServletResponse.SC_NOT_FOUND);
         return;
      }
      AdapterRegistry registry = context().getBean(AdapterRegistry.class);
      write(response, 200, registry.getProperties(path.substring(PROPERTIES.length()), request.getParameter("properties")));
   }

   @Override
   protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
      String path = request.getPathInfo();
      if (path == null || !path.startsWith(SERVICE)) {
         response.sendError(HttpServletResponse.SC_NOT_FOUND);
         return;
      }
      String name = path.substring(SERVICE.length());
      JsonNode args = mapper.readTree(request.getInputStream());
      int count = args == null ? 0 : args.size();
      WebApplicationContext context = context();
      for (String bean : context.getBeanDefinitionNames()) {
         Object service = context.getBean(bean);
         for (Class<?> type : service.getClass().getInterfaces()) {
            for (Method method : type.getMethods()) {
               if (method.getName().equals(name) && method.getParameterTypes().length == count) {
                  invoke(response, service, method, args);
                  return;
               }
            }
         }
      }
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "no service method " + name + " with " + count + " arguments");
   }

   private void invoke(HttpServletResponse response, Object service, Method method, JsonNode args) throws IOException {
      Object[] values = new Object[method.getParameterTypes().length];
      for (int i = 0; i < values.length; i++) {
         values[i] = mapper.readValue(args.get(i), mapper.getTypeFactory().constructType(method.getGenericParameterTypes()[i]));
      }
      try {
         write(response, 200, method.invoke(service, values));
      } catch (InvocationTargetException e) {
         write(response, 500, Collections.singletonMap("message", String.valueOf(e.getCause().getMessage())));
      } catch (IllegalAccessException e) {
         throw new IOException(e);
      }
   }

   private WebApplicationContext context() {
      return WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
   }

   private void write(HttpServletResponse response, int status, Object value) throws IOException {
      response.setStatus(status);
      response.setContentType("application/json");
      mapper.writeValue(response.getOutputStream(), value);
   }
}
