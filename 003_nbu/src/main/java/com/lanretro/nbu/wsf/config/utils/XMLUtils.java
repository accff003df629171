/*
 * Reads the proxy URL-mapping XML into a Proxy object through JAXB, from either a file path or an
 * already open stream. Both loaders parse through a StAX reader with DTD support and external
 * entities turned off. Both log any failure and return null instead of throwing, so callers must
 * check the result.
 */
package com.lanretro.nbu.wsf.config.utils;

import com.netbackup.logging.core.ILogger;
import com.netbackup.logging.core.LoggerFactory;
import com.lanretro.nbu.wsf.config.Proxy;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Utility class for XML Conversions.
 * 
 */
public class XMLUtils {
    private static final ILogger logger = LoggerFactory.getLogger(XMLUtils.class);

    /**
     * Opens the file itself and closes it through try-with-resources whether unmarshalling
     * succeeds or fails. A missing file, a parse error or a JAXB setup error each yield null.
     */
    public static Proxy getProxyConfig(final String filePath) {
        try (FileInputStream in = new FileInputStream(filePath)) {
            final JAXBContext jc = JAXBContext.newInstance(Proxy.class);
            final Unmarshaller unmarshaller = jc.createUnmarshaller();
            return (Proxy) unmarshaller.unmarshal(createSecureReader(in));
        } catch (final JAXBException e) {
            logger.error("JAXBException : " + e);
        } catch (final FileNotFoundException e) {
            logger.error("FileNotFoundException : " + e);
        } catch (final XMLStreamException e) {
            logger.error("XMLStreamException : " + e);
        } catch (final IOException e) {
            logger.error("IOException : " + e);
        }
        return null;
    }

    /**
     * The caller keeps ownership of the stream: it is read but never closed here. Failures also
     * return null.
     */
    public static Proxy getProxyConfig(final InputStream is) {
        try {
            final JAXBContext jc = JAXBContext.newInstance(Proxy.class);
            final Unmarshaller unmarshaller = jc.createUnmarshaller();
            return (Proxy) unmarshaller.unmarshal(createSecureReader(is));
        } catch (final JAXBException e) {
            logger.error("JAXBException : " + e);
        } catch (final XMLStreamException e) {
            logger.error("XMLStreamException : " + e);
        }
        return null;
    }

    // Reader that resolves no DTDs or external entities.
    private static XMLStreamReader createSecureReader(final InputStream is) throws XMLStreamException {
        // A new factory is built on every call, so the two properties set here apply only to this
        // reader.
        final XMLInputFactory xif = XMLInputFactory.newFactory();
        xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        return xif.createXMLStreamReader(is);
    }

    /**
     * Loads the mapping from the classpath, the same resource the proxy filter reads in init, and
     * prints the result, which is null if parsing failed.
     */
    public static void main(final String[] args) {
        final InputStream proxyConfFileInputStream = XMLUtils.class.getClassLoader().getResourceAsStream("config/proxy-url-mappings.xml");
        final Proxy proxy = getProxyConfig(proxyConfFileInputStream);
        System.out.println(proxy);
    }
}
