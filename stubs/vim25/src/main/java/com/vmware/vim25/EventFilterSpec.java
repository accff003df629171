package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class EventFilterSpec extends DynamicData {

    protected EventFilterSpecByEntity entity;
    protected EventFilterSpecByTime time;
    protected List<String> eventTypeId;

    public EventFilterSpecByEntity getEntity() {
        return entity;
    }

    public void setEntity(EventFilterSpecByEntity value) {
        this.entity = value;
    }

    public EventFilterSpecByTime getTime() {
        return time;
    }

    public void setTime(EventFilterSpecByTime value) {
        this.time = value;
    }

    public List<String> getEventTypeId() {
        if (eventTypeId == null) {
            eventTypeId = new ArrayList<String>();
        }
        return this.eventTypeId;
    }
}
