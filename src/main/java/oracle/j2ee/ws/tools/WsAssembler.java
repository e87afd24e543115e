/*
 * Command-line entry point that reads options, locates the config file and parses it into a DOM.
 * The parser's entity resolver replaces external entities with empty input. It then runs the EAR
 * step, WSDL generation and client proxy generation, in that order, on the same document. The
 * static DEBUG flag set here is read by the proxy generator to print progress.
 */
package oracle.j2ee.ws.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class will go through the config.xml file and generate the web.xml/application.xml
 */

public class WsAssembler implements EntityResolver {



    /**
     * A process-wide static flag, set only by -debug and read by the proxy generator's progress
     * messages.
     */
    static public boolean DEBUG = false;

    /**
     * main entry point
     */
    public static void main(String[] argv) throws Exception {


        String configXml = null;
        String uname = null, pwd = null;


        /** set Resource bundle location to read error messge from */
        Localizer lz = new Localizer();
        // Points Localizer at the assembler's message bundle before any message below is printed.
        lz.setBundle("oracle.j2ee.ws.tools.WebServicesAssembler");

        try {
            int lim = argv.length;
            // Options that take values advance x themselves. A trailing -config or -deploy without
            // its value indexes past the array, and the catch below then exits with status 1.
            for (int x = 0; x < lim; x++) {

                if (argv[x].equals("-config")) {
                    x++;
                    configXml = argv[x];
                } else if (argv[x].equals("-debug")) {
                    DEBUG = true;
                } else if (argv[x].equals("-help")) {
                    // Prints usage but does not stop parsing or the assembly that follows.
                    usage();
                } else if (argv[x].equals("-deploy")) {
                    x++;
                    uname = argv[x];
                    x++;
                    pwd = argv[x];
                } else {
                    // Unknown arguments are reported and skipped, not treated as fatal.
                    System.out.println(Localizer.getString("unrcgnz.arg", argv[x]));
                }
            }

        } catch(ArrayIndexOutOfBoundsException e) {
            System.out.println("Insufficient arguments");
            usage();
            System.exit(1);
        }


        // Without -config, config.xml in the working directory is used. A missing file only prints
        // a message and usage, and main returns normally.
        if (configXml == null) {
            File confFile = new File("config.xml");
            if (confFile.exists())
                assemble(confFile);
            else {

                System.out.println("a file by name 'config.xml' not found in run directory");
                usage();
            }
        }

        else {
            File confFile = new File(configXml);
            if (confFile.exists())
                assemble(confFile);
            else {
                System.out.println(confFile.getAbsolutePath() + "  does not exist !");
                usage();
            }
        }
    }


    /**
     * assembles the  web services and generates the configuration files - web.xml and application.xml
     * @param confFile - Input Config file from which all the relevant web-service info is extracted
     */
    static void assemble(File confFile) throws Exception {

        Localizer lz = new Localizer();
        lz.setBundle("oracle.j2ee.ws.tools.WebServicesAssembler");

        System.out.println(Localizer.getString("wait"));



        DOMParser dp = new DOMParser();
        dp.setEntityResolver(new WsAssembler());
        // The stream is closed in the finally block, so a parse failure does not leave the file
        // open.
        FileInputStream fis = new FileInputStream(confFile);
        try {
            dp.parse(fis);
        } finally {
            fis.close();
        }
        XMLDocument dom = dp.getDocument();


        // The EAR step runs first, then WSDLs are generated from the same DOM, and proxies run
        // last. clientGenerate also scans the wsdl-gen/wsdl-dir directory for WSDL files.
        WsAssemblerConfig config = new WsAssemblerConfig(dom);
        config.toEAR();         //Do Ear stuff
        WsAssmWSDLGenerator wsg = new WsAssmWSDLGenerator(config, dom);
        wsg.generate();         //Generate WSDL
        //Now we may generate proxies
        WsAssmProxyGenerator pGen = new WsAssmProxyGenerator(dom);
        pGen.clientGenerate();

    }




    /**
     * Lists only -debug and -help among the options.
     */
    public static final void usage() {
        System.out.println("Usage:");
        System.out.println("  java -jar WebServicesAssembler.jar [-options] (for config.xml in the same directory)");
        System.out.println("  or ");
        System.out.println("  java -jar WebServicesAssembler.jar -config [file] [-options]");

        System.out.println("  where options include:");
        System.out.println("          -debug ");
        System.out.println("          -help ");
    }

    /**
     * This resolves the entity before parsing.
     * So no DTD  is loaded while Parsing the Config.Xml.
     *
     */
    public InputSource resolveEntity(String publicId, String systemId) {
        // Any entity with a public or system id gets an empty source, so no DTD or external file
        // is fetched. With neither id, null leaves the parser's default handling.
        if ((publicId == null) && (systemId == null))
            return null;
        else
            return new InputSource(new StringReader(""));
    }


}
