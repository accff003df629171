package com.vmware.vim25;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class VirtualDeviceFileBackingInfo extends VirtualDeviceBackingInfo {

    protected String fileName;
    protected ManagedObjectReference datastore;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public ManagedObjectReference getDatastore() {
        return datastore;
    }

    public void setDatastore(ManagedObjectReference value) {
        this.datastore = value;
    }
}
