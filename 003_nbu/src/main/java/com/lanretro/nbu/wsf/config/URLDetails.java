package com.lanretro.nbu.wsf.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A request URI prefix (context path included) and where requests under it are forwarded.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class URLDetails {

    private String path;

    private ForwardToDetails forwardToDetails;

    public String getPath() {
        return path;
    }

    public ForwardToDetails getForwardToDetails() {
        return forwardToDetails;
    }

    @Override
    public String toString() {
        return "[path=" + path + ", forwardTo=" + forwardToDetails + "]";
    }
}
