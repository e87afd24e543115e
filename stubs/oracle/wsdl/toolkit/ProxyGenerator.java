/*
 * Stand-in for the outside WSDL toolkit: writes, for each service of a WSDL 1.1 document, a Java
 * client proxy that posts SOAP 1.1 envelopes to the service's address. The proxies need the JDK
 * alone.
 */
package oracle.wsdl.toolkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import oracle.wsdl.WSDLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProxyGenerator {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap/";

    /** The part of each proxy that sends a request and returns the text of the response. */
    private static final String CALL = """

            private String call(String operation, String[] parts, String[] values) throws java.io.IOException {
                StringBuilder envelope = new StringBuilder("<?xml version=\\"1.0\\" encoding=\\"UTF-8\\"?>"
                    + "<soap:Envelope xmlns:soap=\\"http://schemas.xmlsoap.org/soap/envelope/\\"><soap:Body>"
                    + "<ns:" + operation + " xmlns:ns=\\"" + NAMESPACE + "\\">");
                for (int i = 0; i < parts.length; i++)
                    envelope.append("<" + parts[i] + ">" + escape(values[i]) + "</" + parts[i] + ">");
                envelope.append("</ns:" + operation + "></soap:Body></soap:Envelope>");
                java.net.HttpURLConnection con =
                    (java.net.HttpURLConnection) new java.net.URL(endpoint).openConnection();
                try {
                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                    con.setRequestProperty("SOAPAction", "\\"\\"");
                    try (java.io.OutputStream out = con.getOutputStream()) {
                        out.write(envelope.toString().getBytes("UTF-8"));
                    }
                    try (java.io.InputStream in = con.getInputStream()) {
                        return new String(in.readAllBytes(), "UTF-8");
                    }
                } finally {
                    con.disconnect();
                }
            }

            private static String escape(String value) {
                return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            }
        }
        """;

    private final WSDLDocument document;
    private final Vector generatedClassNames = new Vector();

    public ProxyGenerator(WSDLDocument document) {
        this.document = document;
    }

    /**
     * Writes one class, <service name>Proxy, per service under dir in the folders of packageName
     * (the default package when it is empty).
     */
    public void generateJavaProxy(String dir, String packageName) throws IOException, ProxyGenerationException {
        Element definitions = document.getDefinitions();
        NodeList services = definitions.getElementsByTagNameNS(WSDLDocument.WSDL_NS, "service");
        if (services.getLength() == 0)
            throw new ProxyGenerationException("the WSDL document defines no service");
        for (int s = 0; s < services.getLength(); s++) {
            Element service = (Element) services.item(s);
            Element port = child(service, WSDLDocument.WSDL_NS, "port");
            Element address = port == null ? null : child(port, SOAP_NS, "address");
            if (address == null)
                throw new ProxyGenerationException("service " + service.getAttribute("name") + " has no SOAP address");
            Element binding = named(definitions, "binding", port.getAttribute("binding"));
            Element portType = named(definitions, "portType", binding.getAttribute("type"));

            String className = javaName(service.getAttribute("name")) + "Proxy";
            StringBuilder source = new StringBuilder();
            if (packageName.length() > 0)
                source.append("package " + packageName + ";\n\n");
            source.append("public class " + className + " {\n\n    private static final String NAMESPACE = "
                          + literal(definitions.getAttribute("targetNamespace")) + ";\n\n    public String endpoint = "
                          + literal(address.getAttribute("location")) + ";\n");
            for (Node op = portType.getFirstChild(); op != null; op = op.getNextSibling()) {
                if (!"operation".equals(op.getLocalName()))
                    continue;
                String operation = ((Element) op).getAttribute("name");
                Element input = child((Element) op, WSDLDocument.WSDL_NS, "input");
                NodeList parts = input == null ? null
                    : named(definitions, "message", input.getAttribute("message"))
                        .getElementsByTagNameNS(WSDLDocument.WSDL_NS, "part");
                StringBuilder args = new StringBuilder(), names = new StringBuilder(), values = new StringBuilder();
                for (int p = 0; parts != null && p < parts.getLength(); p++) {
                    String sep = p == 0 ? "" : ", ";
                    args.append(sep + "String arg" + p);
                    names.append(sep + literal(((Element) parts.item(p)).getAttribute("name")));
                    values.append(sep + "arg" + p);
                }
                source.append("\n    public String " + javaName(operation) + "(" + args + ") throws java.io.IOException {\n"
                              + "        return call(" + literal(operation) + ", new String[] {" + names
                              + "}, new String[] {" + values + "});\n    }\n");
            }
            source.append(CALL);

            File file = new File(dir, (packageName.length() > 0 ? packageName.replace('.', File.separatorChar)
                                       + File.separator : "") + className + ".java");
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), source);
            generatedClassNames.add(packageName.length() > 0 ? packageName + "." + className : className);
        }
    }

    /** The fully qualified names of the classes generated so far. */
    public Vector getGeneratedClassNames() {
        return generatedClassNames;
    }

    private static Element child(Element parent, String namespace, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (namespace.equals(node.getNamespaceURI()) && localName.equals(node.getLocalName()))
                return (Element) node;
        }
        return null;
    }

    /** The top-level WSDL element of the given kind that a qualified name refers to. */
    private static Element named(Element definitions, String kind, String qualifiedName)
        throws ProxyGenerationException {
        String name = qualifiedName.substring(qualifiedName.indexOf(':') + 1);
        for (Node node = definitions.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (kind.equals(node.getLocalName()) && name.equals(((Element) node).getAttribute("name")))
                return (Element) node;
        }
        throw new ProxyGenerationException("the WSDL document has no " + kind + " named " + name);
    }

    private static String javaName(String name) {
        return name.replaceAll("[^A-Za-z0-9_$]", "_");
    }

    private static String literal(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
