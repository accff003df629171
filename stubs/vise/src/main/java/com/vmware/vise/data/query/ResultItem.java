// Stand-in for the vSphere Web Client API class com.vmware.vise.data.query.ResultItem.
package com.vmware.vise.data.query;

public class ResultItem {
   public Object resourceObject;
   public PropertyValue[] properties;
}
