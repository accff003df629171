package com.lanretro.nbu.web.goodies;

/**
 * Processes the WMC Tomcat ports using a fixed list of port choices.
 */
public class WmcPortsUpdater {
    /**
     * Three alternative port pairs, handed to PortsUtil.process in this order.
     */
    private static TomcatPorts[] httpPortsChoiceList = {
        new TomcatPorts(8443, 8205),
        new TomcatPorts(8553, 8305),
        new TomcatPorts(8663, 8405)
    };

    public static void main(String[] args) {
        PortsUtil.process(args, httpPortsChoiceList);
    }
}
