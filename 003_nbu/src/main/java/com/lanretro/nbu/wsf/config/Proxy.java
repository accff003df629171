/*
 * Root object JAXB builds from the proxy mapping XML; field access binds each repeated urlDetails
 * element to one URLDetails entry.
 */
package com.lanretro.nbu.wsf.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of config/proxy-url-mappings.xml: one urlDetails element per mapped path.
 */
@XmlRootElement(name = "proxy")
@XmlAccessorType(XmlAccessType.FIELD)
public class Proxy {

    /**
     * Initialised empty, so a proxy element without urlDetails gives an empty list rather than
     * null.
     */
    @XmlElement(name = "urlDetails")
    private List<URLDetails> urlDetails = new ArrayList<URLDetails>();

    public List<URLDetails> getUrlDetails() {
        return urlDetails;
    }

    @Override
    public String toString() {
        return "Proxy " + urlDetails;
    }
}
