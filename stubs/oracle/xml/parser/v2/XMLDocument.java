/*
 * Stand-in for the outside XML parser: a Xerces document whose elements are XMLNodes, with
 * XPath 1.0 selection (javax.xml.xpath) and printing.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLDocument extends DocumentImpl {

    public XMLDocument() {
    }

    public Element createElement(String tagName) {
        return new XMLElement(this, tagName);
    }

    public Element createElementNS(String namespaceURI, String qualifiedName) {
        return new XMLElement(this, namespaceURI, qualifiedName, null);
    }

    public Element createElementNS(String namespaceURI, String qualifiedName, String localName) {
        return new XMLElement(this, namespaceURI, qualifiedName, localName);
    }

    /**
     * In this stub only the document can select nodes and elements cannot, while in the Oracle XML
     * parser selectSingleNode, selectNodes and valueOf belong to every XMLNode, elements included.
     */
    public Node selectSingleNode(String xpath) throws XSLException {
        return (Node) select(xpath, XPathConstants.NODE);
    }

    public NodeList selectNodes(String xpath) throws XSLException {
        return (NodeList) select(xpath, XPathConstants.NODESET);
    }

    public String valueOf(String xpath) throws XSLException {
        return (String) select(xpath, XPathConstants.STRING);
    }

    public void print(OutputStream out) throws IOException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            if (getDoctype() != null && getDoctype().getPublicId() != null)
                t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, getDoctype().getPublicId());
            if (getDoctype() != null && getDoctype().getSystemId() != null)
                t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, getDoctype().getSystemId());
            t.transform(new DOMSource(this), new StreamResult(out));
        } catch (TransformerException e) {
            throw new IOException(e);
        }
    }

    private Object select(String xpath, QName type) throws XSLException {
        try {
            return XPathFactory.newInstance().newXPath().evaluate(xpath, this, type);
        } catch (XPathExpressionException e) {
            throw new XSLException(e);
        }
    }
}
