package com.vmware.vim25;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class DynamicProperty extends DynamicData {

    protected String name;
    protected Object val;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public Object getVal() {
        return val;
    }

    public void setVal(Object value) {
        this.val = value;
    }
}
