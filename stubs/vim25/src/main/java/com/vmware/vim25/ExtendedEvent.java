package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class ExtendedEvent extends GeneralEvent {

    protected String eventTypeId;
    protected ManagedObjectReference managedObject;
    protected List<ExtendedEventPair> data;

    public String getEventTypeId() {
        return eventTypeId;
    }

    public void setEventTypeId(String value) {
        this.eventTypeId = value;
    }

    public ManagedObjectReference getManagedObject() {
        return managedObject;
    }

    public void setManagedObject(ManagedObjectReference value) {
        this.managedObject = value;
    }

    public List<ExtendedEventPair> getData() {
        if (data == null) {
            data = new ArrayList<ExtendedEventPair>();
        }
        return this.data;
    }
}
