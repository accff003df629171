package com.vmware.vim25;

/*
 * Stand-in for the service class that vCenter's vim25 WSDL generates (com.vmware.vim25.VimService).
 * The port it hands out runs in-process on a JSON inventory file (see InventoryVimPort).
 */
public class VimService {

    public VimService() {
    }

    public VimPortType getVimPort() {
        return new InventoryVimPort();
    }
}
