package com.vmware.vim25;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.EndpointReference;
import javax.xml.ws.handler.MessageContext;

/*
 * Stand-in for vCenter behind the vim25 port (com.vmware.vim25.VimPortType): the port runs in-process
 * on a JSON inventory file that the endpoint address of its request context names (a file: URL);
 * any other address (a vCenter's https://<name>/sdk) uses the file the system property vim25.inventory names.
 * Each file is loaded once and kept in memory for the life of the process (Inventory.forUrl), so
 * values set by one call are read back by the next, also through another port on the same file.
 *
 * Inventory file format (one vCenter):
 * {
 *   "serviceContent": {"rootFolder": "Folder:group-d1", "propertyCollector": "PropertyCollector:propertyCollector",
 *                      "searchIndex": ..., "sessionManager": ..., "authorizationManager": ...,
 *                      "customFieldsManager": ..., "eventManager": ...},
 *   "users": [{"name": "administrator@vsphere.local", "password": "secret", "sessionCookie": "..."}],
 *   "roles": [{"roleId": -1, "name": "Admin", "privilege": ["System.View", ...]}],
 *   "permissions": [{"entity": "Folder:group-d1", "principal": "administrator@vsphere.local", "roleId": -1}],
 *   "customFields": [{"key": 101, "name": "NB_LAST_BACKUP", "managedObjectType": "VirtualMachine"}],
 *   "entities": {"TYPE:VALUE": {property: value, ...}, ...},
 *   "events": [{"_type": "ExtendedEvent", "createdTime": "-2d", "vm": {"vm": "VirtualMachine:vm-101"}, ...}]
 * }
 * - A managed object reference is written "TYPE:VALUE" (e.g. "HostSystem:host-10"). Entities are keyed so.
 * - Entity properties are those of vCenter's managed object (name, parent, childEntity, vmFolder, host,
 *   datastore, network, resourcePool, vm, config, runtime, guest, summary, tag, ...). A string that is the
 *   key of an entity is a reference, an array of such strings an ArrayOfManagedObjectReference, any other
 *   string a String; an object names its class in "_type" (a com.vmware.vim25 class, e.g.
 *   "VirtualMachineConfigInfo") and its members by field name; inside it, the declared field types decide
 *   (references as "TYPE:VALUE", lists as arrays, "_type" where the declared type is a base class).
 * - "customValue": {"FIELD NAME": "value", ...} holds an entity's custom values by field name.
 * - Computed, as vCenter does: availableField (the custom field definitions for the entity's type),
 *   effectiveRole (role ids of the session user from the permissions on the entity or its ancestors),
 *   AuthorizationManager roleList, VirtualMachine summary (vm, runtime, customValue) and HostSystem summary
 *   (host, config.product from the host's config); the VM summary's customValue holds the
 *   CustomFieldStringValues. SetCustomValue on a field name not yet defined defines it for all types.
 * - RetrievePropertiesEx answers null when nothing matches (as vCenter does); pathSet takes top-level names.
 * - Times (XMLGregorianCalendar members, e.g. an event's createdTime) are an ISO date-time, "now", or
 *   relative to the time the file is loaded: "-" followed by amounts with units d, h, m, s ("-2d", "-1d6h").
 * - Events: Event subclasses by "_type" (ExtendedEvent with eventTypeId and data [{key, value}],
 *   VmCreatedEvent, VmRegisteredEvent); key defaults to the position in the list, vm.name to the VM's name.
 * - A call is made as the user whose sessionCookie the request header "Cookie: vmware_soap_session=..."
 *   carries, or who logged in on this port (Login). Without a session every operation but
 *   RetrieveServiceContent and Login faults with NotAuthenticated.
 */
public class InventoryVimPort implements VimPortType, BindingProvider {

    private final Map<String, Object> requestContext = new ConcurrentHashMap<String, Object>();
    private final Map<String, Object> responseContext = new HashMap<String, Object>();
    // session key from Login, per inventory file
    private final Map<Inventory, String> loginSessions = new HashMap<Inventory, String>();

    private Inventory inventory() throws RuntimeFaultFaultMsg {
        Object address = requestContext.get(ENDPOINT_ADDRESS_PROPERTY);
        if (address == null) {
            throw new RuntimeFaultFaultMsg("No endpoint address set");
        }
        return Inventory.forUrl(address.toString());
    }

    private String user(Inventory inv) throws RuntimeFaultFaultMsg {
        String user = null;
        synchronized (loginSessions) {
            String key = loginSessions.get(inv);
            if (key != null) {
                user = inv.userOfSession(key);
            }
        }
        if (user == null) {
            Object headers = requestContext.get(MessageContext.HTTP_REQUEST_HEADERS);
            if (headers instanceof Map) {
                Object cookies = ((Map<?, ?>) headers).get("Cookie");
                if (cookies instanceof List) {
                    for (Object cookie : (List<?>) cookies) {
                        String c = String.valueOf(cookie).trim();
                        if (c.startsWith("vmware_soap_session=")) {
                            user = inv.userOfSession(c.substring("vmware_soap_session=".length()).replace("\"", ""));
                        }
                    }
                }
            }
        }
        if (user == null) {
            throw new RuntimeFaultFaultMsg("NotAuthenticated: the session is not authenticated");
        }
        return user;
    }

    public ServiceContent retrieveServiceContent(ManagedObjectReference _this) throws RuntimeFaultFaultMsg {
        return inventory().serviceContent();
    }

    public RetrieveResult retrievePropertiesEx(ManagedObjectReference _this, List<PropertyFilterSpec> specSet,
            RetrieveOptions options) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        Inventory inv = inventory();
        return inv.retrieve(specSet, user(inv));
    }

    public ManagedObjectReference findByInventoryPath(ManagedObjectReference _this, String inventoryPath)
            throws RuntimeFaultFaultMsg {
        Inventory inv = inventory();
        user(inv);
        return inv.findByInventoryPath(inventoryPath);
    }

    public List<ManagedObjectReference> findAllByUuid(ManagedObjectReference _this, ManagedObjectReference datacenter,
            String uuid, boolean vmSearch, Boolean instanceUuid) throws RuntimeFaultFaultMsg {
        Inventory inv = inventory();
        user(inv);
        return inv.findAllByUuid(datacenter, uuid, vmSearch, instanceUuid != null && instanceUuid);
    }

    public List<Event> queryEvents(ManagedObjectReference _this, EventFilterSpec filter) throws RuntimeFaultFaultMsg {
        Inventory inv = inventory();
        user(inv);
        return inv.queryEvents(filter);
    }

    public CustomFieldDef addCustomFieldDef(ManagedObjectReference _this, String name, String moType,
            PrivilegePolicyDef fieldDefPolicy, PrivilegePolicyDef fieldPolicy)
            throws DuplicateNameFaultMsg, InvalidPrivilegeFaultMsg, RuntimeFaultFaultMsg {
        Inventory inv = inventory();
        user(inv);
        return inv.addCustomFieldDef(name, moType);
    }

    public void setCustomValue(ManagedObjectReference _this, String key, String value) throws RuntimeFaultFaultMsg {
        Inventory inv = inventory();
        user(inv);
        inv.setCustomValue(_this, key, value);
    }

    public UserSession login(ManagedObjectReference _this, String userName, String password, String locale)
            throws InvalidLoginFaultMsg, RuntimeFaultFaultMsg {
        Inventory inv = inventory();
        UserSession session = inv.login(userName, password);
        synchronized (loginSessions) {
            loginSessions.put(inv, session.getKey());
        }
        return session;
    }

    public void logout(ManagedObjectReference _this) throws RuntimeFaultFaultMsg {
        Inventory inv = inventory();
        user(inv);
        String key;
        synchronized (loginSessions) {
            key = loginSessions.remove(inv);
        }
        if (key != null) {
            inv.logout(key);
        }
    }

    public Map<String, Object> getRequestContext() {
        return requestContext;
    }

    public Map<String, Object> getResponseContext() {
        return responseContext;
    }

    public Binding getBinding() {
        return null;
    }

    public EndpointReference getEndpointReference() {
        throw new UnsupportedOperationException("no endpoint reference in the in-process vCenter stand-in");
    }

    public <T extends EndpointReference> T getEndpointReference(Class<T> clazz) {
        throw new UnsupportedOperationException("no endpoint reference in the in-process vCenter stand-in");
    }
}
