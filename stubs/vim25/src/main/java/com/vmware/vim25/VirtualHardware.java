package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class VirtualHardware extends DynamicData {

    protected List<VirtualDevice> device;

    public List<VirtualDevice> getDevice() {
        if (device == null) {
            device = new ArrayList<VirtualDevice>();
        }
        return this.device;
    }
}
