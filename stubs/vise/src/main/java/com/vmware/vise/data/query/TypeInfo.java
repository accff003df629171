// Stand-in for the vSphere Web Client API class com.vmware.vise.data.query.TypeInfo.
package com.vmware.vise.data.query;

/** The properties a data adapter provides for one object type. */
public class TypeInfo {
   public String type;
   public String[] properties;
}
