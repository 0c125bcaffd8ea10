package com.zalvomex.stub;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Stand-in for the native Expat parser behind android.util.Xml.parse(InputStream, Encoding,
 * ContentHandler), which Robolectric lacks: a Robolectric shadow that hands the stream to the JDK's
 * namespace-aware SAX parser (ChapterParser's android.sax elements need the namespace events).
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler)
            throws IOException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader;
        try {
            reader = factory.newSAXParser().getXMLReader();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        reader.setContentHandler(contentHandler);
        InputSource source = new InputSource(in);
        // UTF_8 -> "UTF-8", US_ASCII -> "US-ASCII", ISO_8859_1 -> "ISO-8859-1", UTF_16 -> "UTF-16"
        source.setEncoding(encoding.name().replace('_', '-'));
        reader.parse(source);
    }
}
