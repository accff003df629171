// Stand-in for the vSphere Web Client API interface com.vmware.vise.data.query.DataServiceExtensionRegistry.
package com.vmware.vise.data.query;

/** Where a plug-in registers its data adapters with the Web Client's data service. */
public interface DataServiceExtensionRegistry {
   void registerDataAdapter(Object adapter, TypeInfo[] typeInfos);
}
