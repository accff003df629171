package com.vmware.vim25;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class HostListSummary extends DynamicData {

    protected ManagedObjectReference host;
    protected HostConfigSummary config;

    public ManagedObjectReference getHost() {
        return host;
    }

    public void setHost(ManagedObjectReference value) {
        this.host = value;
    }

    public HostConfigSummary getConfig() {
        return config;
    }

    public void setConfig(HostConfigSummary value) {
        this.config = value;
    }
}
