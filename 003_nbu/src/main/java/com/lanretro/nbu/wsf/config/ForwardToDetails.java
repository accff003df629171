package com.lanretro.nbu.wsf.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The back end a mapped request goes to: protocol ("http" or "https"), host, port and base path.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ForwardToDetails {

    private String protocol;

    private String host;

    private String port;

    private String path;

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return protocol + "://" + host + ":" + port + path;
    }
}
