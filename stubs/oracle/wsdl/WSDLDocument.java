/*
 * Stand-in for the outside WSDL toolkit: a WSDL 1.1 document, read with the XML parser stand-in.
 */
package oracle.wsdl;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import oracle.wsdl.internal.WSDLException;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class WSDLDocument {

    public static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

    private final Element definitions;

    public WSDLDocument(URL url) throws IOException, WSDLException {
        DOMParser parser = new DOMParser();
        try {
            parser.parse(url);
        } catch (SAXException e) {
            throw new WSDLException(url + " is not a WSDL 1.1 document: " + e.getMessage());
        }
        definitions = definitions(parser.getDocument());
    }

    public WSDLDocument(Reader reader) throws IOException, WSDLException {
        DOMParser parser = new DOMParser();
        try {
            parser.parse(reader);
        } catch (SAXException e) {
            throw new WSDLException("not a WSDL 1.1 document: " + e.getMessage());
        }
        definitions = definitions(parser.getDocument());
    }

    private static Element definitions(XMLDocument document) throws WSDLException {
        Element root = document.getDocumentElement();
        if (!WSDL_NS.equals(root.getNamespaceURI()) || !"definitions".equals(root.getLocalName()))
            throw new WSDLException("not a WSDL 1.1 document: its root element is " + root.getNodeName());
        return root;
    }

    /** The root element, wsdl:definitions. */
    public Element getDefinitions() {
        return definitions;
    }
}
