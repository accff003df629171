package com.vmware.vim25;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class VirtualController extends VirtualDevice {

    protected int busNumber;

    public int getBusNumber() {
        return busNumber;
    }

    public void setBusNumber(int value) {
        this.busNumber = value;
    }
}
