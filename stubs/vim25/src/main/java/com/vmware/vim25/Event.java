package com.vmware.vim25;

import javax.xml.datatype.XMLGregorianCalendar;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class Event extends DynamicData {

    protected int key;
    protected XMLGregorianCalendar createdTime;
    protected VmEventArgument vm;

    public int getKey() {
        return key;
    }

    public void setKey(int value) {
        this.key = value;
    }

    public XMLGregorianCalendar getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(XMLGregorianCalendar value) {
        this.createdTime = value;
    }

    public VmEventArgument getVm() {
        return vm;
    }

    public void setVm(VmEventArgument value) {
        this.vm = value;
    }
}
