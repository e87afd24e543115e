/*
 * For each service with a class name, loads the class through HelperJavaService and writes a WSDL
 * 1.1 document describing the class's own public methods. generate takes the output directory and
 * server URL from the config DOM, and the services, context and temporary directory from the
 * parsed WsAssemblerConfig. wsdl builds the text in three buffers (messages, port type operations
 * and binding operations), adding one entry to each per method. It then joins them in the order
 * WSDL 1.1 lays out.
 */
package oracle.j2ee.ws.tools;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XSLException;

/**
 * Writes a WSDL 1.1 document for each service of the config that names a Java class.
 */
public class WsAssmWSDLGenerator {

    private WsAssemblerConfig config;
    private XMLDocument dom;

    public WsAssmWSDLGenerator(WsAssemblerConfig config, XMLDocument dom) {
        this.config = config;
        this.dom = dom;
    }

    /**
     * Without web-service/wsdl-gen nothing is written. Each file goes to
     * wsdl-dir/<package path>/<SimpleName>.wsdl, so that its proxy gets the package <package>.proxy.
     */
    public void generate() throws IOException, XSLException {
        if (dom.selectSingleNode("web-service/wsdl-gen") == null)
            return;
        File wsdlDir = new File(dom.valueOf("web-service/wsdl-gen/wsdl-dir").trim());
        String server = dom.valueOf("web-service/deploy/option[@name='httpServerURL']").trim();

        for (BaseServiceConfig service : config.services) {
            // Services without a class, such as JMS ones, get no WSDL.
            if (service.className == null)
                continue;
            Class serviceClass = new HelperJavaService(service.javaResource, config.tempDir)
                .peekToLoadClass(service.className).getLoadedClass();
            String address = server + (config.context == null ? "" : config.context) + service.uri;
            // sample.Quote is written to <wsdl-dir>/sample/Quote.wsdl.
            WsAssemblerConfig.write(
                new File(wsdlDir, service.className.replace('.', File.separatorChar) + ".wsdl"),
                wsdl(serviceClass, service.isRpcService(), address));
        }
    }

    static String wsdl(Class serviceClass, boolean rpc, String address) {
        String name = serviceClass.getSimpleName();
        // Example: sample.Quote gives the namespace urn:sample.Quote, used as targetNamespace, as
        // tns and in each soap:body.
        String ns = WsAssemblerConfig.xml("urn:" + serviceClass.getName());
        StringBuffer messages = new StringBuffer();
        StringBuffer portType = new StringBuffer();
        StringBuffer binding = new StringBuffer();
        // Only methods the class itself declares count, not inherited ones.
        Method[] methods = serviceClass.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            // A bridge method is the compiler's, not the class's own.
            if (!Modifier.isPublic(methods[i].getModifiers()) || methods[i].isBridge())
                continue;
            String op = methods[i].getName();
            messages.append("  <message name=\"" + op + "Request\">\n");
            Class[] params = methods[i].getParameterTypes();
            // Parts are named by position: p0, p1 and so on.
            for (int p = 0; p < params.length; p++)
                messages.append("    <part name=\"p" + p + "\" type=\"" + xsdType(params[p]) + "\"/>\n");
            messages.append("  </message>\n  <message name=\"" + op + "Response\">\n");
            // A void method gets a response message with no parts.
            if (methods[i].getReturnType() != void.class)
                messages.append("    <part name=\"return\" type=\"" + xsdType(methods[i].getReturnType()) + "\"/>\n");
            messages.append("  </message>\n");
            portType.append("    <operation name=\"" + op + "\">\n      <input message=\"tns:" + op
                            + "Request\"/>\n      <output message=\"tns:" + op + "Response\"/>\n    </operation>\n");
            binding.append("    <operation name=\"" + op + "\">\n      <soap:operation soapAction=\"\"/>\n"
                           + "      <input><soap:body use=\"literal\" namespace=\"" + ns + "\"/></input>\n"
                           + "      <output><soap:body use=\"literal\" namespace=\"" + ns + "\"/></output>\n"
                           + "    </operation>\n");
        }
        // The style is rpc or document according to isRpcService, while every body is literal.
        return "<definitions name=\"" + name + "\" targetNamespace=\"" + ns + "\" xmlns:tns=\"" + ns + "\"\n"
            + "    xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\"\n"
            + "    xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
            + messages
            + "  <portType name=\"" + name + "PortType\">\n" + portType + "  </portType>\n"
            + "  <binding name=\"" + name + "Binding\" type=\"tns:" + name + "PortType\">\n"
            + "    <soap:binding style=\"" + (rpc ? "rpc" : "document")
            + "\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n" + binding + "  </binding>\n"
            + "  <service name=\"" + name + "\">\n    <port name=\"" + name + "Port\" binding=\"tns:" + name
            + "Binding\">\n      <soap:address location=\"" + WsAssemblerConfig.xml(address) + "\"/>\n"
            + "    </port>\n  </service>\n</definitions>\n";
    }

    /** The XML Schema type of a Java type: strings and the primitives, else xsd:anyType. */
    private static String xsdType(Class type) {
        if (type == String.class)
            return "xsd:string";
        // char is left out because XML Schema has no char type; each other primitive shares its
        // name with an XML Schema type, so int becomes xsd:int and double becomes xsd:double.
        if (type.isPrimitive() && type != char.class)
            return "xsd:" + type.getName();
        return "xsd:anyType";
    }
}
