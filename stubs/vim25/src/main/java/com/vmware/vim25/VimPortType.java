package com.vmware.vim25;

import java.util.List;

/*
 * Stand-in for the port interface that vCenter's vim25 WSDL generates (com.vmware.vim25.VimPortType):
 * only the operations this project calls, with the generated signatures.
 */
public interface VimPortType {

    ServiceContent retrieveServiceContent(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

    RetrieveResult retrievePropertiesEx(ManagedObjectReference _this, List<PropertyFilterSpec> specSet,
            RetrieveOptions options) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;

    ManagedObjectReference findByInventoryPath(ManagedObjectReference _this, String inventoryPath)
            throws RuntimeFaultFaultMsg;

    List<ManagedObjectReference> findAllByUuid(ManagedObjectReference _this, ManagedObjectReference datacenter,
            String uuid, boolean vmSearch, Boolean instanceUuid) throws RuntimeFaultFaultMsg;

    List<Event> queryEvents(ManagedObjectReference _this, EventFilterSpec filter) throws RuntimeFaultFaultMsg;

    CustomFieldDef addCustomFieldDef(ManagedObjectReference _this, String name, String moType,
            PrivilegePolicyDef fieldDefPolicy, PrivilegePolicyDef fieldPolicy)
            throws DuplicateNameFaultMsg, InvalidPrivilegeFaultMsg, RuntimeFaultFaultMsg;

    void setCustomValue(ManagedObjectReference _this, String key, String value) throws RuntimeFaultFaultMsg;

    /**
     * Declares only InvalidLoginFaultMsg and RuntimeFaultFaultMsg, while the port generated from
     * vim25 also declares InvalidLocaleFaultMsg on login, so callers compiled here need not catch
     * it.
     */
    UserSession login(ManagedObjectReference _this, String userName, String password, String locale)
            throws InvalidLoginFaultMsg, RuntimeFaultFaultMsg;

    void logout(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;
}
