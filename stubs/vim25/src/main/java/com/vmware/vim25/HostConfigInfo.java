package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class HostConfigInfo extends DynamicData {

    protected AboutInfo product;
    protected List<OptionValue> option;

    public AboutInfo getProduct() {
        return product;
    }

    public void setProduct(AboutInfo value) {
        this.product = value;
    }

    public List<OptionValue> getOption() {
        if (option == null) {
            option = new ArrayList<OptionValue>();
        }
        return this.option;
    }
}
