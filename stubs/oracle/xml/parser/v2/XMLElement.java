/*
 * Stand-in for the outside XML parser: the element class that XMLDocument creates, a Xerces
 * element that is also an XMLNode.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;

public class XMLElement extends ElementNSImpl implements XMLNode {

    XMLElement(CoreDocumentImpl owner, String name) {
        super(owner, name);
    }

    XMLElement(CoreDocumentImpl owner, String namespaceURI, String qualifiedName, String localName) {
        super(owner, namespaceURI, qualifiedName, localName);
    }

    public String getText() {
        return getTextContent();
    }
}
