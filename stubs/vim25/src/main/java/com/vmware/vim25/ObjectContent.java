package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class ObjectContent extends DynamicData {

    protected ManagedObjectReference obj;
    protected List<DynamicProperty> propSet;

    public ManagedObjectReference getObj() {
        return obj;
    }

    public void setObj(ManagedObjectReference value) {
        this.obj = value;
    }

    public List<DynamicProperty> getPropSet() {
        if (propSet == null) {
            propSet = new ArrayList<DynamicProperty>();
        }
        return this.propSet;
    }
}
