package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class VirtualMachineSummary extends DynamicData {

    protected ManagedObjectReference vm;
    protected VirtualMachineRuntimeInfo runtime;
    protected List<CustomFieldValue> customValue;

    public ManagedObjectReference getVm() {
        return vm;
    }

    public void setVm(ManagedObjectReference value) {
        this.vm = value;
    }

    public VirtualMachineRuntimeInfo getRuntime() {
        return runtime;
    }

    public void setRuntime(VirtualMachineRuntimeInfo value) {
        this.runtime = value;
    }

    public List<CustomFieldValue> getCustomValue() {
        if (customValue == null) {
            customValue = new ArrayList<CustomFieldValue>();
        }
        return this.customValue;
    }
}
