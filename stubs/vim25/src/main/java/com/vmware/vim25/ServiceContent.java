package com.vmware.vim25;

/*
 * Stand-in for the class of the same name that vCenter's vim25 WSDL generates (com.vmware.vim25):
 * only the members this project calls, same names and types.
 */
public class ServiceContent extends DynamicData {

    protected ManagedObjectReference rootFolder;
    protected ManagedObjectReference propertyCollector;
    protected ManagedObjectReference searchIndex;
    protected ManagedObjectReference sessionManager;
    protected ManagedObjectReference authorizationManager;
    protected ManagedObjectReference customFieldsManager;
    protected ManagedObjectReference eventManager;

    public ManagedObjectReference getRootFolder() {
        return rootFolder;
    }

    public void setRootFolder(ManagedObjectReference value) {
        this.rootFolder = value;
    }

    public ManagedObjectReference getPropertyCollector() {
        return propertyCollector;
    }

    public void setPropertyCollector(ManagedObjectReference value) {
        this.propertyCollector = value;
    }

    public ManagedObjectReference getSearchIndex() {
        return searchIndex;
    }

    public void setSearchIndex(ManagedObjectReference value) {
        this.searchIndex = value;
    }

    public ManagedObjectReference getSessionManager() {
        return sessionManager;
    }

    public void setSessionManager(ManagedObjectReference value) {
        this.sessionManager = value;
    }

    public ManagedObjectReference getAuthorizationManager() {
        return authorizationManager;
    }

    public void setAuthorizationManager(ManagedObjectReference value) {
        this.authorizationManager = value;
    }

    public ManagedObjectReference getCustomFieldsManager() {
        return customFieldsManager;
    }

    public void setCustomFieldsManager(ManagedObjectReference value) {
        this.customFieldsManager = value;
    }

    public ManagedObjectReference getEventManager() {
        return eventManager;
    }

    public void setEventManager(ManagedObjectReference value) {
        this.eventManager = value;
    }
}
