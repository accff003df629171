// Stand-in for the vSphere Web Client's VimObjectReferenceService (and ObjectReferenceService):
// object ids of the form urn:vmomi:TYPE:VALUE:SERVERGUID for the servers of the user's session.
package com.lanretro.nbu.stubs.vise;

import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSessionService;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import org.codehaus.jackson.annotate.JsonValue;

public class UrnObjectReferenceService implements VimObjectReferenceService {
   private final UserSessionService _userSessionService;

   public UrnObjectReferenceService(UserSessionService userSessionService) {
      _userSessionService = userSessionService;
   }

   /** A managed object of one vCenter server; its toString is its object id (also its JSON form, for HostServlet). */
   static final class Ref {
      final String type, value, serverGuid;

      Ref(String type, String value, String serverGuid) {
         this.type = type;
         this.value = value;
         this.serverGuid = serverGuid;
      }

      @Override
      @JsonValue
      public String toString() {
         return "urn:vmomi:" + type + ":" + value + ":" + serverGuid;
      }
   }

   /** The reference for an id naming a server of the session; else null (silent) or an exception. */
   public Object getReference(String uid, boolean silent) {
      String[] parts = uid == null ? new String[0] : uid.split(":", -1);
      if (parts.length == 5 && "urn".equals(parts[0]) && "vmomi".equals(parts[1])
            && !parts[2].isEmpty() && !parts[3].isEmpty()) {
         for (ServerInfo server : _userSessionService.getUserSession().serversInfo) {
            if (parts[4].equalsIgnoreCase(server.serviceGuid)) {
               return new Ref(parts[2], parts[3], server.serviceGuid);
            }
         }
      }
      if (silent) {
         return null;
      }
      throw new IllegalArgumentException("No object with id " + uid);
   }

   public Object getReference(String type, String value, String serverGuid) {
      return new Ref(type, value, serverGuid);
   }

   public String getResourceObjectType(Object ref) {
      return ((Ref) ref).type;
   }

   public String getValue(Object ref) {
      return ((Ref) ref).value;
   }

   public String getServerGuid(Object ref) {
      return ((Ref) ref).serverGuid;
   }
}
