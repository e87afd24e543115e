/*
 * Stand-in for the outside XML parser: parses with Xerces into an XMLDocument.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Offers only these parse sources and an entity resolver, while the Oracle parser also has
 * settings such as setValidationMode and setPreserveWhitespace.
 */
public class DOMParser {

    private final org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();

    public DOMParser() {
        try {
            parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
            parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
                               XMLDocument.class.getName());
        } catch (SAXException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setEntityResolver(EntityResolver resolver) {
        parser.setEntityResolver(resolver);
    }

    public void parse(InputStream in) throws IOException, SAXException {
        parser.parse(new InputSource(in));
    }

    public void parse(Reader in) throws IOException, SAXException {
        parser.parse(new InputSource(in));
    }

    public void parse(URL url) throws IOException, SAXException {
        parser.parse(new InputSource(url.toExternalForm()));
    }

    public XMLDocument getDocument() {
        return (XMLDocument) parser.getDocument();
    }
}
