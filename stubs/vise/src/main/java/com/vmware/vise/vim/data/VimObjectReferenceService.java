// Stand-in for the vSphere Web Client API interface com.vmware.vise.vim.data.VimObjectReferenceService.
package com.vmware.vise.vim.data;

import com.vmware.vise.data.query.ObjectReferenceService;

/** Object references of vCenter managed objects: type, value and the GUID of their vCenter. */
public interface VimObjectReferenceService extends ObjectReferenceService {
   String getResourceObjectType(Object ref);
   String getValue(Object ref);
   String getServerGuid(Object ref);
   Object getReference(String type, String value, String serverGuid);
}
