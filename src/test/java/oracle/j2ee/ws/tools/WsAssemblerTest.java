/*
 * Exercises the assembler end to end against the compiled sample classes Quote, Counter and Cart,
 * taken from the test classpath. Each test writes a config.xml into a temporary folder, runs
 * WsAssembler with System.out captured, and reads back the EAR, war, web.xml, WSDL and proxy files
 * it produced. setUp lays out an exploded class directory and a cart.jar before every test. The
 * helpers at the end build service elements, run assembly, capture output and read jar entries.
 */
package oracle.j2ee.ws.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import com.sun.net.httpserver.HttpServer;

import oracle.wsdl.internal.WSDLException;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WsAssemblerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File dir;
    private File classes;
    private File cartJar;

    @Before
    public void setUp() throws IOException {
        // TemporaryFolder gives each test a new root, so files from one test never reach another.
        dir = folder.getRoot();
        // Quote and Counter sit in an exploded WEB-INF/classes tree; Cart goes into cart.jar,
        // which also serves as the EJB jar in the seven-kinds test.
        classes = new File(dir, "app/WEB-INF/classes");
        copyClass("Quote", classes);
        copyClass("Counter", classes);
        File cartDir = folder.newFolder("cart");
        copyClass("Cart", cartDir);
        cartJar = new File(dir, "cart.jar");
        JarUtils.createNewJar(cartDir, "", cartJar, false);
    }

    @Test
    public void commandLineReportsMissingConfigAndUnknownArguments() throws Exception {
        // Passes an unknown flag and a config path that does not exist, then expects main to
        // report both and print usage.
        String out = capture(() -> WsAssembler.main(new String[] {"-bogus", "-config", dir + "/none.xml"}));
        assertTrue(out, out.contains("Unrecognized argument: -bogus"));
        assertTrue(out, out.contains("none.xml  does not exist !"));
        assertTrue(out, out.contains("Usage:"));
        assertFalse(out, out.contains("Missing resource"));
    }

    @Test
    public void assemblesAllSevenKindsIntoTheEar() throws Exception {
        // cart.jar is both the stateful Cart service's java-resource and the EJB service's path,
        // so it is expected in WEB-INF/lib and, separately, as an EJB module in the EAR.
        String out = assemble(
            service("stateless-java-service", "/quote", "sample.Quote", "app")
            + "<statefull-java-service><uri>/cart</uri><class-name>sample.Cart</class-name>"
            + "<java-resource>" + cartJar + "</java-resource><scope>session</scope>"
            + "<session-timeout>60</session-timeout></statefull-java-service>"
            + service("stateless-java-doc-service", "/quotedoc", "sample.Quote", "app")
            + service("statefull-java-doc-service", "/counter", "sample.Counter", "app")
            + "<stateless-java-db-service><uri>/db</uri><class-name>sample.Quote</class-name><java-resource>"
            + dir + "/app</java-resource><database-JNDI-name>jdbc/StockDS</database-JNDI-name></stateless-java-db-service>"
            + "<stateless-session-ejb-service><uri>/ejb</uri><path>" + cartJar + "</path>"
            + "<ejb-name>StockBean</ejb-name></stateless-session-ejb-service>"
            + "<jms-doc-service><uri>/jms</uri><connection-factory>jms/QCF</connection-factory><queue>jms/Q</queue>"
            + "<reply-to-connection-factory>jms/TCF</reply-to-connection-factory><reply-to-topic>jms/T</reply-to-topic>"
            + "</jms-doc-service>");
        // Counter is expected to be reported as not Serializable, and Cart is not.
        assertTrue(out, out.contains("Warning: class sample.Counter of a statefull web service is not Serializable"));
        assertFalse(out, out.contains("sample.Cart of a statefull"));

        File ear = new File(dir, "out/stock.ear");
        XMLDocument app = parse(read(ear, "META-INF/application.xml"));
        assertEquals("stock.war", app.valueOf("application/module/web/web-uri"));
        assertEquals("/stock", app.valueOf("application/module/web/context-root"));
        assertEquals("cart.jar", app.valueOf("application/module/ejb"));
        assertNotNull(read(ear, "cart.jar"));

        File war = new File(dir, "stock.war");
        // The war inside the EAR is written out so that its own entries can be read with JarFile.
        Files.write(war.toPath(), read(ear, "stock.war"));
        assertNotNull(read(war, "WEB-INF/classes/sample/Quote.class"));
        assertNotNull(read(war, "WEB-INF/lib/cart.jar"));
        XMLDocument web = parse(read(war, "WEB-INF/web.xml"));
        // Each pair is a uri and the simple name, under oracle.j2ee.ws, of the servlet class its
        // kind maps to.
        String[][] servlets = {{"/quote", "StatelessJavaRpcWebService"}, {"/cart", "JavaRpcWebService"},
            {"/quotedoc", "StatelessJavaDocWebService"}, {"/counter", "JavaDocWebService"},
            {"/db", "StatelessStoredProcRpcWebService"}, {"/ejb", "SessionBeanRpcWebService"},
            {"/jms", "JMSDocWebService"}};
        for (String[] s : servlets) {
            assertEquals("oracle.j2ee.ws." + s[1], web.valueOf("web-app/servlet[servlet-name='" + s[0] + "']/servlet-class"));
            assertEquals(s[0], web.valueOf("web-app/servlet-mapping[servlet-name='" + s[0] + "']/url-pattern"));
        }
        assertEquals("session", param(web, "/cart", "scope"));
        assertEquals("60", param(web, "/cart", "session-timeout"));
        assertEquals("jdbc/StockDS", param(web, "/db", "database-JNDI-name"));
        assertEquals("StockBean", param(web, "/ejb", "ejb-name"));
        // java-resource must not become an init-param; the XPath string of an empty node set is
        // the empty string.
        assertEquals("", param(web, "/quote", "java-resource"));
        assertEquals("javax.jms.QueueConnectionFactory", web.valueOf("web-app/resource-ref[res-ref-name='jms/QCF']/res-type"));
        assertEquals("javax.jms.TopicConnectionFactory", web.valueOf("web-app/resource-ref[res-ref-name='jms/TCF']/res-type"));
        assertEquals("javax.jms.Queue", web.valueOf("web-app/resource-env-ref[resource-env-ref-name='jms/Q']/resource-env-ref-type"));
        assertEquals("javax.jms.Topic", web.valueOf("web-app/resource-env-ref[resource-env-ref-name='jms/T']/resource-env-ref-type"));
        // The staging directory under tmp must be gone once assembly ends.
        assertEquals(0, new File(dir, "tmp").list().length);
    }

    @Test
    public void warKeepsItsOwnWebXmlEntries() throws Exception {
        // A war as another tool writes it: a directory entry with a dot and a file without one.
        File mine = new File(dir, "mine.war");
        // Each pair is an entry name and its content; null content is filled with the compiled
        // Quote class.
        String[][] entries = {{"WEB-INF/web.xml", "<web-app><servlet><servlet-name>own</servlet-name>"
            + "<servlet-class>a.Own</servlet-class></servlet></web-app>"}, {"WEB-INF/LICENSE", "licence"},
            {"static/v1.2/", ""}, {"static/v1.2/app.css", "body {}"}, {"WEB-INF/classes/sample/Quote.class", null}};
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(mine))) {
            for (String[] entry : entries) {
                out.putNextEntry(new JarEntry(entry[0]));
                out.write(entry[1] != null ? entry[1].getBytes()
                          : getClass().getResourceAsStream("/sample/Quote.class").readAllBytes());
            }
        }
        // The java-resource is the war itself, so its classes and its own web.xml form the base of
        // the module.
        assemble(service("stateless-java-service", "/quote", "sample.Quote", "mine.war"));

        File war = new File(dir, "stock.war");
        Files.write(war.toPath(), read(new File(dir, "out/stock.ear"), "stock.war"));
        XMLDocument web = parse(read(war, "WEB-INF/web.xml"));
        // Both the war's own servlet and the added service servlet must be in the merged web.xml.
        assertEquals("a.Own", web.valueOf("web-app/servlet[servlet-name='own']/servlet-class"));
        assertEquals("oracle.j2ee.ws.StatelessJavaRpcWebService",
                     web.valueOf("web-app/servlet[servlet-name='/quote']/servlet-class"));
        assertNotNull(read(war, "WEB-INF/classes/sample/Quote.class"));
        assertEquals("licence", new String(read(war, "WEB-INF/LICENSE")));
        assertEquals("body {}", new String(read(war, "static/v1.2/app.css")));

        // Jars the war file into an EAR, then checks that the class is found inside the war inside
        // the EAR and that getPackageName reports the EAR file.
        File ear = new File(folder.newFolder("ears"), "mine.ear");
        JarUtils.createNewJar(mine, "", ear, false);
        assertEquals(ear, new HelperJavaService(ear.getParentFile(), new File(dir, "tmp"))
                     .peekIntoClass("sample.Quote", false).getPackageName());
    }

    @Test
    public void writesWsdlAndCompiledProxiesForJavaServices() throws Exception {
        // Two Java services and one JMS service; only the Java ones get a WSDL, hence the count of
        // two.
        assemble(service("stateless-java-service", "/quote", "sample.Quote", "app")
                 + service("statefull-java-doc-service", "/counter", "sample.Counter", "app")
                 + "<jms-doc-service><uri>/jms</uri><connection-factory>jms/QCF</connection-factory>"
                 + "<queue>jms/Q</queue></jms-doc-service>"
                 + "<wsdl-gen><wsdl-dir>" + dir + "/wsdl</wsdl-dir></wsdl-gen>"
                 + "<proxy-gen><proxy-dir>" + dir + "/proxies</proxy-dir>"
                 + "<option name=\"include-source\">true</option></proxy-gen>"
                 + "<deploy><option name=\"httpServerURL\">http://localhost:8888</option></deploy>");

        assertEquals(2, FileUtils.getFiles(new File(dir, "wsdl"), "*.wsdl").length);
        XMLDocument quote = parse(Files.readAllBytes(new File(dir, "wsdl/sample/Quote.wsdl").toPath()));
        // local-name() matches the WSDL and SOAP elements without binding their namespace prefixes
        // in XPath.
        assertEquals("rpc", quote.valueOf("*/*[local-name()='binding']/*[local-name()='binding']/@style"));
        assertEquals("2", quote.valueOf("count(*/*[local-name()='portType']/*)"));
        // Quote's two public operations are getQuote and reset.
        assertEquals("2", quote.valueOf("count(*/*[local-name()='portType']/*[@name='getQuote' or @name='reset'])"));
        assertEquals("xsd:string", quote.valueOf("*/*[@name='getQuoteRequest']/*[@name='p0']/@type"));
        assertEquals("xsd:double", quote.valueOf("*/*[@name='getQuoteResponse']/*[@name='return']/@type"));
        // reset returns void, so its response message has no parts.
        assertEquals(0, quote.selectNodes("*/*[@name='resetResponse']/*").getLength());
        assertEquals("http://localhost:8888/stock/quote", quote.valueOf("//*[local-name()='address']/@location"));
        XMLDocument counter = parse(Files.readAllBytes(new File(dir, "wsdl/sample/Counter.wsdl").toPath()));
        assertEquals("document", counter.valueOf("*/*[local-name()='binding']/*[local-name()='binding']/@style"));
        // The three parameters of next map to int, long and boolean, in that order.
        assertEquals("xsd:int xsd:long xsd:boolean", counter.valueOf("concat(*/*[@name='nextRequest']/*[1]/@type,' ',"
            + "*/*[@name='nextRequest']/*[2]/@type,' ',*/*[@name='nextRequest']/*[3]/@type)"));
        // compareTo(Counter) only: not the compiler's bridge compareTo(Object)
        assertEquals("2", counter.valueOf("count(*/*[local-name()='portType']/*)"));

        // Proxies go under the class's package plus .proxy, with a source jar as well because
        // include-source is true.
        assertNotNull(read(new File(dir, "proxies/sample/proxy/Quote_proxy.jar"), "sample/proxy/QuoteProxy.class"));
        assertNotNull(read(new File(dir, "proxies/sample/proxy/Quote_proxy_src.jar"), "sample/proxy/QuoteProxy.java"));
    }

    @Test
    public void faultsStopAssemblyBeforeAnythingIsWritten() throws Exception {
        // Each case is a config fragment and a piece of text expected in the printed output or the
        // exception message.
        String[][] cases = {
            {"<stateless-java-db-service><uri>/db</uri><class-name>sample.Quote</class-name><java-resource>"
             + dir + "/app</java-resource></stateless-java-db-service>", "<database-JNDI-name>"},
            {"<jms-doc-service><uri>/jms</uri><connection-factory>f</connection-factory><topic>t</topic>"
             + "<queue>q</queue></jms-doc-service>", "Both <topic> and <queue> are given"},
            {"<jms-doc-service><uri>/jms</uri><connection-factory>f</connection-factory><queue>q</queue>"
             + "<jms-priority>high</jms-priority></jms-doc-service>", "<jms-priority> must be an integer"},
            {"<stateless-session-ejb-service><path>x.jar</path></stateless-session-ejb-service>",
             "<uri> in config.xml can not be null.The <ejb-name>"},
            {service("stateless-java-service", "/x", "sample.Missing", "app"), "sample.Missing was not found in"},
        };
        // Every case writes its own config.xml over the previous one.
        for (String[] c : cases) {
            try {
                String out = assemble(c[0]);
                fail("no fault for " + c[0] + ": " + out);
            } catch (IllegalArgumentException e) {
                // Faults are printed before the exception is thrown, so the output and the message
                // are searched together.
                assertTrue(lastOut + e.getMessage(), (lastOut + e.getMessage()).contains(c[1]));
            }
            // No case may leave an EAR behind.
            assertFalse(new File(dir, "out/stock.ear").exists());
        }

        // A well-formed XML file that is not WSDL, handed to proxy generation as its
        // wsdl-location.
        Files.writeString(new File(dir, "page.xml").toPath(), "<html/>");
        try {
            assemble("<proxy-gen><proxy-dir>" + dir + "/proxies</proxy-dir><option name=\"wsdl-location\">"
                     + dir + "/page.xml</option></proxy-gen>");
            fail("a page that is not WSDL was taken");
        } catch (WSDLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("not a WSDL 1.1 document"));
        }
    }

    @Test
    public void serverGenerateSavesTheListedProxyJars() throws Exception {
        // The PK start of a zip file followed by two arbitrary bytes; the saved file is compared
        // byte for byte.
        byte[] jar = {'P', 'K', 1, 2};
        // Port 0 lets the system pick a free port, which is read back below for the server URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/stock", exchange -> {
            // The query proxy_jar is answered with the jar bytes; any other request gets a page
            // linking to /stock/quote.
            byte[] body = "proxy_jar".equals(exchange.getRequestURI().getQuery()) ? jar
                : "<html><body><UL><p><li><a href=\"/stock/quote\">quote</a></li></p></UL></body></html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        try {
            XMLDocument dom = parse(("<web-service><context>/stock</context><proxy-gen><proxy-dir>" + dir
                + "/proxies</proxy-dir></proxy-gen><deploy><option name=\"httpServerURL\">http://127.0.0.1:"
                + server.getAddress().getPort() + "</option></deploy></web-service>").getBytes());
            WsAssmProxyGenerator generator = new WsAssmProxyGenerator(dom);
            generator.clientGenerate();
            generator.serverGenerate();
        } finally {
            server.stop(0);
        }
        // The service linked as /stock/quote is expected to be saved as proxies/quote.jar.
        assertArrayEquals(jar, Files.readAllBytes(new File(dir, "proxies/quote.jar").toPath()));
    }

    /**
     * Set by capture in a finally block, so it holds the output even when the job throws.
     */
    private String lastOut;

    private String service(String kind, String uri, String className, String resource) {
        // The java-resource is resolved under the temporary root, so app names the exploded
        // directory and mine.war the hand-built war.
        return "<" + kind + "><uri>" + uri + "</uri><class-name>" + className + "</class-name><java-resource>"
            + new File(dir, resource) + "</java-resource></" + kind + ">";
    }

    /** Runs the assembler on a config.xml with the given services and settings; returns its output. */
    private String assemble(String body) throws Exception {
        File config = new File(dir, "config.xml");
        // Every config shares display name Stock, destination out/stock.ear, temporary directory
        // tmp and context /stock; body adds the services and any other settings.
        Files.writeString(config.toPath(), "<web-service><display-name>Stock</display-name><destination-path>"
            + dir + "/out/stock.ear</destination-path><temporary-directory>" + dir
            + "/tmp</temporary-directory><context>/stock</context>" + body + "</web-service>");
        return capture(() -> WsAssembler.assemble(config));
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions.
     */
    private interface Job {
        void run() throws Exception;
    }

    private String capture(Job job) throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer before the buffer is read.
        System.setOut(new PrintStream(out, true));
        try {
            job.run();
        } finally {
            // Restored in finally so that a failing job does not leave later output captured.
            System.setOut(saved);
            lastOut = out.toString();
        }
        return lastOut;
    }

    private static String param(XMLDocument web, String servlet, String name) throws Exception {
        return web.valueOf("web-app/servlet[servlet-name='" + servlet + "']/init-param[param-name='" + name + "']/param-value");
    }

    private void copyClass(String name, File root) throws IOException {
        File file = new File(root, "sample/" + name + ".class");
        file.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/sample/" + name + ".class")) {
            Files.copy(in, file.toPath());
        }
    }

    private static byte[] read(File jar, String name) throws IOException {
        try (JarFile jf = new JarFile(jar)) {
            ZipEntry entry = jf.getEntry(name);
            // Null for a missing entry, which the tests check with assertNotNull.
            return entry == null ? null : jf.getInputStream(entry).readAllBytes();
        }
    }

    private static XMLDocument parse(byte[] xml) throws Exception {
        DOMParser parser = new DOMParser();
        parser.parse(new ByteArrayInputStream(xml));
        return parser.getDocument();
    }
}
