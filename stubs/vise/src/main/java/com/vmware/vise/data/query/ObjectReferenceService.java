// Stand-in for the vSphere Web Client API interface com.vmware.vise.data.query.ObjectReferenceService.
package com.vmware.vise.data.query;

/** Turns the object ids the client sends into object references. */
public interface ObjectReferenceService {
   /** The reference for the id; with silent set, null when the id names no object. */
   Object getReference(String uid, boolean silent);
}
