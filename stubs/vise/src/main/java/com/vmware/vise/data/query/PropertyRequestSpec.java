// Stand-in for the vSphere Web Client API class com.vmware.vise.data.query.PropertyRequestSpec.
package com.vmware.vise.data.query;

/** A property query the data service sends to an adapter: the object references asked about. */
public class PropertyRequestSpec {
   public Object[] objects;
}
