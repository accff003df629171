package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class ArrayOfAuthorizationRole {

    protected List<AuthorizationRole> authorizationRole;

    public List<AuthorizationRole> getAuthorizationRole() {
        if (authorizationRole == null) {
            authorizationRole = new ArrayList<AuthorizationRole>();
        }
        return this.authorizationRole;
    }
}
