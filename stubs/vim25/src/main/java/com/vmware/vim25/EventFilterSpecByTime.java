package com.vmware.vim25;

import javax.xml.datatype.XMLGregorianCalendar;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class EventFilterSpecByTime extends DynamicData {

    protected XMLGregorianCalendar beginTime;
    protected XMLGregorianCalendar endTime;

    public XMLGregorianCalendar getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(XMLGregorianCalendar value) {
        this.beginTime = value;
    }

    public XMLGregorianCalendar getEndTime() {
        return endTime;
    }

    public void setEndTime(XMLGregorianCalendar value) {
        this.endTime = value;
    }
}
