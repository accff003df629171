package com.vmware.vim25;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class EventFilterSpecByEntity extends DynamicData {

    protected ManagedObjectReference entity;
    protected EventFilterSpecRecursionOption recursion;

    public ManagedObjectReference getEntity() {
        return entity;
    }

    public void setEntity(ManagedObjectReference value) {
        this.entity = value;
    }

    public EventFilterSpecRecursionOption getRecursion() {
        return recursion;
    }

    public void setRecursion(EventFilterSpecRecursionOption value) {
        this.recursion = value;
    }
}
