// Stand-in for the vSphere Web Client API class com.vmware.vise.data.query.ResultSet.
package com.vmware.vise.data.query;

/** The answer to a property query: the items found, or the error that stopped it. */
public class ResultSet {
   public ResultItem[] items;
   public Exception error;
}
