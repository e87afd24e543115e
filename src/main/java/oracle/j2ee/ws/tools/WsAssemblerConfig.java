/*
 * Turns a parsed config.xml into one BaseServiceConfig per recognized service element, each paired
 * with a map of the values that become its servlet's init-params, and packs them into an EAR. The
 * constructor routes every child element through set, which fills the matching field. toEAR then
 * checks all services and locates their classes. It stages a web module and the EJB jars in a
 * fresh directory under tempDir and jars that stage to destinationPath. services and initParams
 * are filled together, so index i of one belongs to index i of the other.
 */
package oracle.j2ee.ws.tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The settings and services of config.xml, and the EAR they are packed into.
 */
public class WsAssemblerConfig {

    String displayName;
    /**
     * Where the EAR is written; its file name, less a trailing .ear, also names the web module.
     */
    String destinationPath;
    /**
     * Null gives an empty context-root and adds nothing to WSDL addresses.
     */
    String context;
    /**
     * Parent of the staging directory, also passed to HelperJavaService; java.io.tmpdir when
     * config.xml names none.
     */
    File tempDir;
    /**
     * In document order; index i matches index i of initParams.
     */
    Vector<BaseServiceConfig> services = new Vector<BaseServiceConfig>();
    /** The settings given for each service, by element name: its servlet's init-params. */
    private Vector<Map<String, String>> initParams = new Vector<Map<String, String>>();

    public WsAssemblerConfig(XMLDocument dom) throws XSLException {
        // Each setting goes through text, so an absent, empty or whitespace-only element leaves
        // its field null.
        displayName = text(dom.selectSingleNode("web-service/display-name"));
        destinationPath = text(dom.selectSingleNode("web-service/destination-path"));
        String temp = text(dom.selectSingleNode("web-service/temporary-directory"));
        tempDir = new File(temp != null ? temp : System.getProperty("java.io.tmpdir"));
        context = text(dom.selectSingleNode("web-service/context"));

        // Selects every child, including settings such as display-name or wsdl-gen; newService
        // gives null for those, and they are skipped.
        NodeList nl = dom.selectNodes("web-service/*");
        for (int x = 0; x < nl.getLength(); x++) {
            BaseServiceConfig service = newService(((Element) nl.item(x)).getTagName());
            if (service == null)
                continue;
            // LinkedHashMap keeps the init-params in document order; a repeated element replaces
            // its earlier value but keeps its first position.
            Map<String, String> params = new LinkedHashMap<String, String>();
            for (Node child = nl.item(x).getFirstChild(); child != null; child = child.getNextSibling()) {
                String name = child.getNodeName();
                // Text and comment nodes between elements get null and are dropped, as are empty
                // elements.
                String value = child instanceof Element ? text(child) : null;
                // Only values that set accepts become init-params, minus uri, java-resource and
                // path, which serve as the servlet name, the class location and the EJB jar.
                // Example: for uri /cart, class-name sample.Cart, java-resource cart.jar, scope
                // session and session-timeout 60, the map gets class-name, scope and
                // session-timeout.
                if (value != null && set(service, name, value) && !name.equals("uri")
                    && !name.equals("java-resource") && !name.equals("path"))
                    params.put(name, value);
            }
            services.add(service);
            initParams.add(params);
        }
    }

    /**
     * Element names must match exactly, including the spelling statefull; any other name gives
     * null.
     */
    private static BaseServiceConfig newService(String element) {
        switch (element) {
        case "stateless-java-service": return new StatelessJavaServiceConfig();
        case "statefull-java-service": return new StatefullJavaServiceConfig();
        case "stateless-java-doc-service": return new StatelessJavaDocServiceConfig();
        case "statefull-java-doc-service": return new StatefullJavaDocServiceConfig();
        case "stateless-java-db-service": return new StatelessJavaDBServiceConfig();
        case "stateless-session-ejb-service": return new StatelessSessionEjbServiceConfig();
        case "jms-doc-service": return new JMSDocServiceConfig();
        default: return null;
        }
    }

    /**
     * Fills the field that the config element name stands for; false when the kind has none.
     */
    private static boolean set(BaseServiceConfig service, String name, String value) {
        // class-name and java-resource are taken only by kinds that are a
        // StatefullJavaServiceConfig; an element that no branch takes returns false.
        boolean java = service instanceof StatefullJavaServiceConfig;
        if (name.equals("uri"))
            service.uri = value;
        else if (java && name.equals("class-name"))
            service.className = value;
        else if (java && name.equals("java-resource"))
            service.javaResource = new File(value);
        else if (isStatefull(service) && name.equals("scope"))
            ((StatefullJavaServiceConfig) service).setScope(value);
        else if (isStatefull(service) && name.equals("session-timeout"))
            ((StatefullJavaServiceConfig) service).setSessionTimeout(value);
        else if (service instanceof StatelessJavaDBServiceConfig && name.equals("database-JNDI-name"))
            ((StatelessJavaDBServiceConfig) service).databaseJndiName = value;
        else if (service instanceof StatelessSessionEjbServiceConfig && name.equals("path"))
            ((StatelessSessionEjbServiceConfig) service).path = value;
        else if (service instanceof StatelessSessionEjbServiceConfig && name.equals("ejb-name"))
            ((StatelessSessionEjbServiceConfig) service).ejbName = value;
        else if (service instanceof JMSDocServiceConfig) {
            // Each JMS setting is the field of the same name, with its underscores as hyphens.
            try {
                // Example: reply-to-topic looks up the field reply_to_topic.
                JMSDocServiceConfig.class.getDeclaredField(name.replace('-', '_')).set(service, value);
            } catch (ReflectiveOperationException e) {
                // A JMS element with no such field is neither stored nor, through the constructor,
                // kept as an init-param.
                return false;
            }
        } else
            return false;
        return true;
    }

    /**
     * True for a StatefullJavaServiceConfig that is not a StatelessJavaServiceConfig; it gates
     * scope and session-timeout, the Serializable warning and the flag passed to peekIntoClass.
     */
    private static boolean isStatefull(BaseServiceConfig service) {
        return service instanceof StatefullJavaServiceConfig
            && !(service instanceof StatelessJavaServiceConfig);
    }

    /** The trimmed text of a node; null when it is absent or empty. */
    private static String text(Node node) {
        if (node == null)
            return null;
        String text = ((XMLNode) node).getText().trim();
        // Because the text is trimmed first, whitespace-only text is null as well.
        return text.length() == 0 ? null : text;
    }

    /**
     * Checks every service, then packs the classes into the web module, and it and the EJB jars
     * into the EAR at destinationPath.
     */
    public void toEAR() throws IOException, SAXException, XSLException {
        // Every service is checked and each fault is printed before a single exception is thrown,
        // so all problems show in one run and nothing has been staged or written yet.
        boolean faulty = false;
        for (BaseServiceConfig service : services) {
            String fault = service.getFault();
            if (fault.length() > 0) {
                System.out.println(service.getPrefixName() + fault);
                faulty = true;
            }
        }
        if (faulty)
            throw new IllegalArgumentException(Localizer.getString("config.faults"));

        // Where the classes were found, each place once.
        Vector<File> locations = new Vector<File>();
        for (BaseServiceConfig service : services) {
            // A service without a class name has no class to locate.
            if (service.className == null)
                continue;
            PeekResult found = null;
            // With no java-resource, found stays null and the error below names the resource as
            // "null".
            if (service.javaResource != null)
                found = new HelperJavaService(service.javaResource, tempDir)
                    .peekIntoClass(service.className, isStatefull(service));
            if (found == null || !found.getIsClassFound())
                throw new IllegalArgumentException(Localizer.getString("class.not.found",
                    new String[] {service.className, String.valueOf(service.javaResource)}));
            // A stateful class that is not Serializable only triggers a warning; assembly goes on.
            if (isStatefull(service) && !found.getIsClassSerializable())
                System.out.println(Localizer.getWarnString("not.serializable", service.className));
            // Duplicates are dropped by File equality, so a place shared by several services is
            // copied once.
            if (!locations.contains(found.getPackageName()))
                locations.add(found.getPackageName());
        }

        File ear = new File(destinationPath);
        // Example: out/stock.ear gives module stock and the web module stock.war; a name without
        // .ear is used whole.
        String module = ear.getName().endsWith(".ear")
            ? ear.getName().substring(0, ear.getName().length() - 4) : ear.getName();
        File stage = FileUtils.getRandomDir(tempDir);
        File warDir = new File(stage, "war");
        File earDir = new File(stage, "ear");
        // The finally deletes the stage whether or not packing succeeds.
        try {
            warDir.mkdirs();
            earDir.mkdirs();
            File war = null;
            for (File location : locations) {
                // A directory's contents become WEB-INF/classes, a war is unpacked over the module
                // root, and any other archive goes to WEB-INF/lib under its own name.
                if (location.isDirectory())
                    copy(location, new File(warDir, "WEB-INF/classes"));
                else if (location.getName().endsWith(".war")) {
                    JarUtils.extract(location, warDir);
                    // Remembered so that its own web.xml gets the entries merged in rather than
                    // replaced; with several wars the last one listed is kept.
                    war = location;
                } else
                    copy(location, new File(warDir, "WEB-INF/lib/" + location.getName()));
            }

            // Built once and used either as the whole body of a new web.xml or as the entries
            // merged into the war's.
            String entries = webXmlEntries();
            if (war == null)
                write(new File(warDir, "WEB-INF/web.xml"), "<web-app>\n" + entries + "</web-app>\n");
            File warFile = new File(earDir, module + ".war");
            // The module has to be jarred before a war's web.xml can be edited into it.
            JarUtils.createNewJar(warDir, "", warFile, false);
            if (war != null) {
                // The war's own web.xml keeps its entries, and the services' are added to it.
                File webXml = new HelperJavaService(war, tempDir).getEditedWebXml(warFile, entries);
                // updateJar puts the edited web.xml under WEB-INF in the module jar; the temporary
                // file is then deleted.
                JarUtils.updateJar(warFile, "WEB-INF", webXml);
                webXml.delete();
            }

            StringBuffer modules = new StringBuffer();
            for (BaseServiceConfig service : services) {
                // Only EJB services that name a path contribute a jar.
                if (!(service instanceof StatelessSessionEjbServiceConfig)
                    || ((StatelessSessionEjbServiceConfig) service).path == null)
                    continue;
                File path = new File(((StatelessSessionEjbServiceConfig) service).path);
                File ejbJar = new File(earDir, path.getName());
                // An EAR entry of that name already present means the jar has been added, so a
                // second service naming a jar with the same file name adds neither a copy nor a
                // second module.
                if (!ejbJar.exists()) {
                    copy(path, ejbJar);
                    modules.append("  <module>\n    <ejb>" + xml(ejbJar.getName()) + "</ejb>\n  </module>\n");
                }
            }
            // The web module comes first, then the ejb modules gathered above; the display-name
            // element appears only when one was set.
            write(new File(earDir, "META-INF/application.xml"), "<application>\n"
                  + (displayName == null ? "" : "  <display-name>" + xml(displayName) + "</display-name>\n")
                  + "  <module>\n    <web>\n      <web-uri>" + xml(warFile.getName())
                  + "</web-uri>\n      <context-root>" + xml(context) + "</context-root>\n    </web>\n  </module>\n"
                  + modules + "</application>\n");

            // getAbsoluteFile gives a bare file name such as stock.ear a parent directory to
            // create.
            ear.getAbsoluteFile().getParentFile().mkdirs();
            JarUtils.createNewJar(earDir, "", ear, false);
        } finally {
            FileUtils.rmDir(stage);
        }
    }

    /**
     * The web.xml elements of the services: servlets, their mappings, and the JMS resources.
     */
    private String webXmlEntries() {
        // Four buffers keep all servlets ahead of all mappings, then resource-env-refs, then
        // resource-refs, the grouping web.xml expects, whatever the order of the services.
        StringBuffer servlets = new StringBuffer();
        StringBuffer mappings = new StringBuffer();
        StringBuffer envRefs = new StringBuffer();
        StringBuffer resRefs = new StringBuffer();
        for (int i = 0; i < services.size(); i++) {
            BaseServiceConfig service = services.get(i);
            // The uri is both the servlet-name and the url-pattern.
            servlets.append("  <servlet>\n    <servlet-name>" + xml(service.uri) + "</servlet-name>\n"
                            + "    <servlet-class>" + service.getServletClass() + "</servlet-class>\n");
            // initParams.get(i) is this service's map because both vectors were filled together;
            // only values are escaped, since the keys are element names.
            for (Map.Entry<String, String> param : initParams.get(i).entrySet())
                servlets.append("    <init-param>\n      <param-name>" + param.getKey()
                                + "</param-name>\n      <param-value>" + xml(param.getValue())
                                + "</param-value>\n    </init-param>\n");
            servlets.append("  </servlet>\n");
            mappings.append("  <servlet-mapping>\n    <servlet-name>" + xml(service.uri)
                            + "</servlet-name>\n    <url-pattern>" + xml(service.uri)
                            + "</url-pattern>\n  </servlet-mapping>\n");
            if (service instanceof JMSDocServiceConfig) {
                JMSDocServiceConfig jms = (JMSDocServiceConfig) service;
                // The connection factory always gets a resource-ref, with an empty name when
                // unset; the reply factory gets one only when given.
                resRefs.append(resourceRef(jms.connection_factory, jms.connection_factory_res_type));
                if (jms.reply_to_connection_factory != null)
                    resRefs.append(resourceRef(jms.reply_to_connection_factory,
                                               jms.reply_to_connection_factory_res_type));
                // resourceEnvRef gives nothing for a null destination, so only the topics and
                // queues that are set appear.
                envRefs.append(resourceEnvRef(jms.topic, jms.TOPIC_RES_TYPE))
                    .append(resourceEnvRef(jms.queue, jms.QUEUE_RES_TYPE))
                    .append(resourceEnvRef(jms.reply_to_topic, jms.TOPIC_RES_TYPE))
                    .append(resourceEnvRef(jms.reply_to_queue, jms.QUEUE_RES_TYPE));
            }
        }
        return servlets.append(mappings).append(envRefs).append(resRefs).toString();
    }

    private static String resourceRef(String name, String type) {
        return "  <resource-ref>\n    <res-ref-name>" + xml(name) + "</res-ref-name>\n    <res-type>"
            + type + "</res-type>\n    <res-auth>Container</res-auth>\n  </resource-ref>\n";
    }

    private static String resourceEnvRef(String name, String type) {
        if (name == null)
            return "";
        return "  <resource-env-ref>\n    <resource-env-ref-name>" + xml(name)
            + "</resource-env-ref-name>\n    <resource-env-ref-type>" + type
            + "</resource-env-ref-type>\n  </resource-env-ref>\n";
    }

    /** Text escaped for XML content and attribute values; "" for null. */
    static String xml(String text) {
        if (text == null)
            return "";
        // Ampersands go first so that the & of later entities is not escaped again: a<b&c becomes
        // a&lt;b&amp;c, while the other order would turn &lt; into &amp;lt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void write(File file, String xml) throws IOException {
        file.getParentFile().mkdirs();
        // Files.writeString encodes in UTF-8, matching the declared encoding.
        Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml);
    }

    /** Copies a file, or a directory's contents, to "to". */
    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            File[] files = from.listFiles();
            // Each child keeps its name under to, so a directory's contents are merged into to
            // rather than nested under the directory's own name.
            for (int i = 0; i < files.length; i++)
                copy(files[i], new File(to, files[i].getName()));
        } else {
            to.getParentFile().mkdirs();
            // Existing files are overwritten, so a later location wins for a shared path.
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
