package com.vmware.vim25;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class CustomFieldDef extends DynamicData {

    protected int key;
    protected String name;
    protected String managedObjectType;

    public int getKey() {
        return key;
    }

    public void setKey(int value) {
        this.key = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getManagedObjectType() {
        return managedObjectType;
    }

    public void setManagedObjectType(String value) {
        this.managedObjectType = value;
    }
}
