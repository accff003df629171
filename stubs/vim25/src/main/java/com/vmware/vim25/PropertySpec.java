package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class PropertySpec extends DynamicData {

    protected String type;
    protected Boolean all;
    protected List<String> pathSet;

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public Boolean isAll() {
        return all;
    }

    public void setAll(Boolean value) {
        this.all = value;
    }

    public List<String> getPathSet() {
        if (pathSet == null) {
            pathSet = new ArrayList<String>();
        }
        return this.pathSet;
    }
}
