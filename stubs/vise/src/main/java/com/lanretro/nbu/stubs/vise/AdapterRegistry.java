// Stand-in for the vSphere Web Client's data service and its DataServiceExtensionRegistry: keeps the
// registered data adapters and answers property queries by calling the adapters of the object's type.
package com.lanretro.nbu.stubs.vise;

import com.vmware.vise.data.query.DataServiceExtensionRegistry;
import com.vmware.vise.data.query.PropertyProviderAdapter;
import com.vmware.vise.data.query.PropertyRequestSpec;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.ResultSet;
import com.vmware.vise.data.query.TypeInfo;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdapterRegistry implements DataServiceExtensionRegistry {
   private final VimObjectReferenceService _objectReferenceService;
   private final Map<Object, TypeInfo[]> _adapters = new LinkedHashMap<Object, TypeInfo[]>();

   public AdapterRegistry(VimObjectReferenceService objectReferenceService) {
      _objectReferenceService = objectReferenceService;
   }

   public synchronized void registerDataAdapter(Object adapter, TypeInfo[] typeInfos) {
      _adapters.put(adapter, typeInfos);
   }

   /**
    * The data service's answer to a query of one property of one object: the items of every
    * property provider registered for that property of the object's type (none: no items); the error
    * of the last provider that failed; an error when the id names no object.
    */
   public synchronized ResultSet getProperties(String objectId, String propertyName) {
      ResultSet result = new ResultSet();
      Object ref = _objectReferenceService.getReference(objectId, true);
      if (ref == null) {
         result.error = new IllegalArgumentException("No object with id " + objectId);
         return result;
      }
      String type = _objectReferenceService.getResourceObjectType(ref);
      List<ResultItem> items = new ArrayList<ResultItem>();
      for (Map.Entry<Object, TypeInfo[]> adapter : _adapters.entrySet()) {
         if (!(adapter.getKey() instanceof PropertyProviderAdapter) || !provides(adapter.getValue(), type, propertyName)) {
            continue;
         }
         PropertyRequestSpec spec = new PropertyRequestSpec();
         spec.objects = new Object[] { ref };
         ResultSet answer = ((PropertyProviderAdapter) adapter.getKey()).getProperties(spec);
         if (answer.items != null) {
            items.addAll(Arrays.asList(answer.items));
         }
         if (answer.error != null) {
            result.error = answer.error;
         }
      }
      result.items = items.toArray(new ResultItem[0]);
      return result;
   }

   private static boolean provides(TypeInfo[] typeInfos, String type, String propertyName) {
      for (TypeInfo typeInfo : typeInfos) {
         if (type.equals(typeInfo.type) && Arrays.asList(typeInfo.properties).contains(propertyName)) {
            return true;
         }
      }
      return false;
   }
}
