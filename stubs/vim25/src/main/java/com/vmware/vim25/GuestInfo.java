package com.vmware.vim25;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class GuestInfo extends DynamicData {

    protected String hostName;
    protected String ipAddress;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String value) {
        this.hostName = value;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String value) {
        this.ipAddress = value;
    }
}
