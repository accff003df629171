package com.vmware.vim25;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class VirtualDevice extends DynamicData {

    protected int key;
    protected Description deviceInfo;
    protected VirtualDeviceBackingInfo backing;
    protected Integer controllerKey;
    protected Integer unitNumber;

    public int getKey() {
        return key;
    }

    public void setKey(int value) {
        this.key = value;
    }

    public Description getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(Description value) {
        this.deviceInfo = value;
    }

    public VirtualDeviceBackingInfo getBacking() {
        return backing;
    }

    public void setBacking(VirtualDeviceBackingInfo value) {
        this.backing = value;
    }

    public Integer getControllerKey() {
        return controllerKey;
    }

    public void setControllerKey(Integer value) {
        this.controllerKey = value;
    }

    public Integer getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(Integer value) {
        this.unitNumber = value;
    }
}
