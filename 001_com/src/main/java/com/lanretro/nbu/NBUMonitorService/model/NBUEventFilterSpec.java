/*
 * Extends the vSphere EventFilterSpec with a setter for its list of event type ids.
 */
package com.lanretro.nbu.NBUMonitorService.model;

import com.vmware.vim25.EventFilterSpec;

import java.util.List;

public class NBUEventFilterSpec extends EventFilterSpec {
    public NBUEventFilterSpec() {
    }

    public void setEventTypeId(List<String> eventTypeId) {
        // Assigns the given list directly to the inherited field, without copying it.
        this.eventTypeId = eventTypeId;
    }
}
