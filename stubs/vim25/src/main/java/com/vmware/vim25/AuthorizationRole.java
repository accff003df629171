package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class AuthorizationRole extends DynamicData {

    protected int roleId;
    protected String name;
    protected List<String> privilege;

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int value) {
        this.roleId = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public List<String> getPrivilege() {
        if (privilege == null) {
            privilege = new ArrayList<String>();
        }
        return this.privilege;
    }
}
