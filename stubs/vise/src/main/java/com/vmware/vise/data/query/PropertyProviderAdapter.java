// Stand-in for the vSphere Web Client API interface com.vmware.vise.data.query.PropertyProviderAdapter.
package com.vmware.vise.data.query;

/** A data adapter that answers property queries for the types it registered. */
public interface PropertyProviderAdapter {
   ResultSet getProperties(PropertyRequestSpec propertyRequest);
}
