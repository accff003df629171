// Stand-in for the vSphere Web Client API class com.vmware.vise.data.query.PropertyValue.
package com.vmware.vise.data.query;

public class PropertyValue {
   public Object resourceObject;
   public String propertyName;
   public Object value;
}
