/*
 * Builds client proxy jars from WSDLs named in the parsed config. clientGenerate reads
 * proxy-gen/proxy-dir into proxyDir, then runs processProxy on each wsdl-location option and on
 * each file under wsdl-gen/wsdl-dir. processProxy generates Java sources with ProxyGenerator,
 * compiles them with an external javac, and jars the classes, plus the sources if include-source
 * is true. serverGenerate downloads proxy jars listed on a deployed server's page instead. It acts
 * only once proxyDir is set, which only clientGenerate does. proxyDir and wsdlDirectory are shared
 * state set by clientGenerate and read by the helpers.
 */
package oracle.j2ee.ws.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import oracle.wsdl.WSDLDocument;
import oracle.wsdl.internal.WSDLException;
import oracle.wsdl.toolkit.ProxyGenerationException;
import oracle.wsdl.toolkit.ProxyGenerator;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class will generate the client proxies for tools.
 */


public class WsAssmProxyGenerator {


    /**
     * Root for generated sources, compiled classes and jars. It stays null until clientGenerate
     * sees a non-empty proxy-dir.
     */
    private File proxyDir ;
    /**
     * Set by clientGenerate before the directory scan. getClientStubPackageName measures relative
     * paths from it.
     */
    private File wsdlDirectory;
    private XMLDocument dom;


    /**
     * Constructor,
     * @param dom : the parsed config document.
     */
    public WsAssmProxyGenerator(XMLDocument dom) throws XSLException{
        this.dom = dom;
    }



    /**
     * Reads the server URL, context and HTTP proxy settings from the deploy options, fetches the
     * context page as XML, and downloads a proxy jar for each linked list item.
     */
    public void serverGenerate() throws IOException, SAXException, XSLException{
        /* Get the httpServerURL & httpServerContext & Proxy, Proxy Port*/
        String httpServer = dom.valueOf("web-service/deploy/option[@name='httpServerURL']");
        String context = dom.valueOf("web-service/context");
        String proxyHost = dom.valueOf("web-service/deploy/option[@name='proxyHost']");
        String proxyPort = dom.valueOf("web-service/deploy/option[@name='proxyPort']");
        httpServer = httpServer.trim();
        proxyHost = proxyHost.trim();
        proxyPort = proxyPort.trim();
        /* Set http.proxyHost, http.proxyPort */
        Properties props = System.getProperties();
        if (! proxyHost.equals("")){
            props.put("http.proxyHost", proxyHost);
        }
        // The port is always stored, even as an empty string, replacing any existing
        // http.proxyPort system property.
        props.put("http.proxyPort", proxyPort);

        // Does nothing unless a server URL is given and proxyDir has already been set by
        // clientGenerate.
        if( (! httpServer.equals("")) && (proxyDir !=null) ){

            //need to read the data
            DOMParser dp = new DOMParser();
            // The page is parsed as XML, so it must be well-formed markup.
            dp.parse(new URL(httpServer+context));

            XMLDocument dom = dp.getDocument();

            NodeList nl = (dom.selectNodes ("html/body/UL/p/li"));
            Element el = null;

            int lim = nl.getLength();
            for (int x=0; x<lim; x++) {
                // The first child of each li is cast to an element. Its href is appended directly
                // to httpServer, so it is expected to be a path from the server root.
                el = (Element) (nl.item(x).getFirstChild());
                if (el.hasAttribute("href")) {//will reference the URL
                    getProxyFromServer(httpServer+el.getAttribute("href"));
                }
            }
        }
    }

    /**
     * Will compile/generate and jar the ws client stuff for the config xml.
     */
    public void clientGenerate() throws XSLException, FileNotFoundException, 
        WSDLException, ProxyGenerationException , IOException  {

        // With no proxy-gen element this returns silently. A proxy-gen element without a proxy-dir
        // instead throws at the end.
        if (dom.selectSingleNode("web-service/proxy-gen") == null ) return;

        String proxyDir =  dom.valueOf("web-service/proxy-gen/proxy-dir");
        proxyDir  = proxyDir.trim();
        if (proxyDir.length() > 0) {
            this.proxyDir =  new File(proxyDir);
            if (!this.proxyDir.exists() ) {
                // A failure to create the directory only prints a warning, and generation carries
                // on.
                if (!this.proxyDir.mkdirs() )
                    System.out.println(Localizer.getWarnString("proxy.dir.err" , proxyDir) );
            }
            // A labelled block, so the break below can skip the directory scan when the WSDL
            // directory is absent.
            side:{
                //first the wsdl files
                NodeList nl  = dom.selectNodes ("web-service/proxy-gen/option[@name='wsdl-location']");

                int lim = nl.getLength();
                String clientStubPackageName=null;
                for (int x = 0; x < lim; x ++)  {

                    // Reset on each pass, so an entry without package-name falls back to proxy
                    // rather than keeping the previous entry's package.
                    clientStubPackageName="proxy";

                    if (((Element)nl.item(x)).hasAttribute("package-name")) {
                        clientStubPackageName = ((Element) nl.item(x)).getAttribute("package-name");
                    }
                    
                    // The element text is used untrimmed as a URL or file path.
                    String wsdlLocn = ((XMLNode)nl.item(x)).getText();
                    processProxy(wsdlLocn, clientStubPackageName);
                }
                //second for the wsdls from wsdl dir
                String wsdlDir = dom.valueOf("web-service/wsdl-gen/wsdl-dir");
                wsdlDir = wsdlDir.trim();
                wsdlDirectory= new File(wsdlDir);
                if (!wsdlDirectory.exists()) break side;//nothing to do here
                File fileList[] = FileUtils.getFiles(wsdlDirectory , "*");

                for (int i = 0 ; i < fileList.length; i++){

                  // The package comes from the file's subdirectory under the WSDL directory; see
                  // getClientStubPackageName.
                  clientStubPackageName = getClientStubPackageName(fileList[i]);
                  processProxy(fileList[i].getAbsolutePath(),clientStubPackageName);

                }

            }//side block
        }//if !=0
        else throw new NullPointerException("- Proxy directory location not specified");
    }

    /**
     * The three steps must run in this order. javac needs the generated sources, and jarring reads
     * the .class files that javac writes next to them under proxyDir.
     */
    void processProxy (String wsdlLocation,String clientStubPackageName) throws IOException, WSDLException, ProxyGenerationException, XSLException{

        // A Vector of fully qualified names of the generated classes, which the compile and jar
        // steps turn into paths.
        Vector generatedClasses = generateJavaProxy(wsdlLocation,clientStubPackageName);
        doCompile(clientStubPackageName,generatedClasses);
        String proxyJarName=getProxyJarFileName(wsdlLocation) ;
        makeJar( clientStubPackageName,  proxyJarName,generatedClasses);

    }




    /**
     * Tries the location as a URL first. A MalformedURLException, as for a plain path, falls back
     * to reading the file as UTF-8.
     */
    Vector generateJavaProxy(String wsdlLocation, String clientStubPackageName) throws IOException, WSDLException, ProxyGenerationException {
        if (WsAssembler.DEBUG) {
            System.out.println(Localizer.getString("proxy.gen", wsdlLocation));
        }
        FileInputStream fis =null;
        try{
            WSDLDocument wsdlDocument;
            try{
                URL wsdlURL = new URL(wsdlLocation);
                wsdlDocument = new WSDLDocument(wsdlURL);
            }catch(MalformedURLException me){
                // not a URL, read it as a local file
                fis = new FileInputStream(wsdlLocation);
                wsdlDocument = new WSDLDocument(new BufferedReader(new InputStreamReader(fis,"UTF-8")));
            }

            ProxyGenerator proxyGen =new ProxyGenerator(wsdlDocument);
            // Later steps expect each generated class's source at proxyDir plus its package path
            // plus Name.java.
            proxyGen.generateJavaProxy(proxyDir.getAbsolutePath(),clientStubPackageName);
            return proxyGen.getGeneratedClassNames();

        } finally {
            // fis is opened only on the local-file fallback, so it may be null here.
            if (fis!=null) fis.close();
        }
    }



    /**
     * The first class creates a fresh jar with update false, and each later class is added with
     * update true. With an empty class list, get(0) throws ArrayIndexOutOfBoundsException.
     */
    void makeJar(String clientStubPackageName,String proxyJarName, Vector classNames) throws IOException , XSLException{
        String incSource =  dom.valueOf("web-service/proxy-gen/option[@name='include-source']");
        incSource = incSource.trim();
        if (WsAssembler.DEBUG) {
            System.out.println(Localizer.getString("proxy.jar", proxyJarName));
        }

        // Only the text true, in any case, enables the source jar; an empty or any other value
        // disables it.
        boolean includeSource =  Boolean.valueOf(incSource).booleanValue();// we should have this field as boolean

        //File to hold the final class files
        File destnJar = new File(getLocationOfGeneratedFiles(clientStubPackageName),proxyJarName+".jar");

        //File to hold the final source Files
        File destnJarSrc = new File(getLocationOfGeneratedFiles(clientStubPackageName),proxyJarName+"_src.jar");
        if (includeSource){
            jarItSource(destnJarSrc,(String)classNames.get(0),false);
            jarItClass(destnJar,(String)classNames.get(0),false,null);
        }else{
            jarItClass(destnJar,(String)classNames.get(0),false,null);

        }

        int lim = classNames.size();
        for (int i = 1; i < lim ;i++){
            if(includeSource){
                jarItSource(destnJarSrc,(String)classNames.get(i),true);
                jarItClass(destnJar,(String)classNames.get(i),true,null);

            }
            else{ jarItClass(destnJar,(String)classNames.get(i),true,null);


            }
        }

    }

    /**
     * Jars one file, by default the compiled class under proxyDir. It is passed to JarUtils
     * together with base, the class's package as a slash path.
     */
    void jarItClass (File destn , String className,boolean update ,File fileToJar ) throws IOException{
        String base = "";

        if (fileToJar == null) {
            fileToJar = new File(proxyDir, className.replace('.', File.separatorChar).concat(".class"));
        }
        // For example, a.b.C gives base a/b, and a class with no dot keeps an empty base. Because
        // the test is > 0, a name starting with a dot also keeps an empty base.
        if (className.lastIndexOf(".") > 0 ) {
            base=className.substring(0,className.lastIndexOf(".")).replace('.','/');
        }
        if (update){
            JarUtils.updateJar(destn,base,fileToJar);
        }
        else {
            JarUtils.createNewJar(fileToJar, base , destn,false);
        }
    }


    /**
     * Reuses jarItClass with the .java file, so the source gets the same base path as its class.
     */
    void jarItSource (File destn , String className ,boolean update) throws IOException{
        File fileToJar = new File(proxyDir, className.replace('.', File.separatorChar).concat(".java"));
        jarItClass(destn,className, update,fileToJar);
    }
    //this can be right or may go wrong
    //in case it generate a wrong jar name, we may have to change it may be to proxy.jar
    String getProxyJarFileName(String wsdllocation){
        String proxyJarName;
        File wsdl= new File(wsdllocation);
        String wsdlName=wsdl.getName();
        int indexInWsdl;
        // Existing files are cut at the first dot, so a.b.wsdl gives a_proxy. Otherwise the name
        // is cut at ?, so a URL ending in Echo?wsdl gives Echo_proxy. A name with neither
        // character is kept whole.
        if (wsdl.exists())
            indexInWsdl = wsdlName.indexOf(".");
        else
            indexInWsdl = wsdlName.indexOf("?");
        if (indexInWsdl != -1)
            proxyJarName=wsdlName.substring(0,indexInWsdl).concat("_proxy");
        else
            proxyJarName=wsdlName.concat("_proxy");

        return proxyJarName;
    }

    String getClientStubPackageName(File wsdlFileLocation){
      String wsdlFileName = wsdlFileLocation.getName();
      String absPath = wsdlFileLocation.getAbsolutePath();
      // The +1 skips the separator after the directory path.
      int start = this.wsdlDirectory.getAbsolutePath().length()+1;
      int last = absPath.lastIndexOf(wsdlFileName);
      String clientPackageName = "";
      // For example, with a WSDL directory of /w, the file /w/a/b/x.wsdl gives start 3 and last 7,
      // so a/b/ becomes a.b.proxy. A file directly in /w gives start equal to last and an empty
      // package.
      if (start < last)
           clientPackageName  = absPath.substring(start,last).replace(File.separatorChar,'.').concat("proxy");
     return clientPackageName;


    }

    File getLocationOfGeneratedFiles(String clientStubPackageName){
        return new File(proxyDir,clientStubPackageName.replace('.',File.separatorChar));
    }



    /**
     * Runs javac as one external process on every generated source, each path built as proxyDir,
     * separator, class path and .java.
     */
    void doCompile(String clientPackageName,Vector generatedClasses ) throws IOException {
        if (WsAssembler.DEBUG) {
            System.out.println(Localizer.getString("proxy.comp", clientPackageName));
        }
        try {
            String command = "javac -encoding UTF-8";
            int lim = generatedClasses.size();
            for (int i = 0 ; i < lim ; i++){
                command = command+" "+proxyDir+ File.separatorChar+((String)generatedClasses.get(i)).replace('.',File.separatorChar)+".java";
            }
            java.lang.Process p = Runtime.getRuntime().exec(command);
            // Closing STDIN because we dont need it
            p.getOutputStream().close();
            //Passing the compilers STDERR and STDOUT to ours

            FileUtils.pipe(p.getErrorStream() , System.out);
            FileUtils.pipe(p.getInputStream(),System.out);
            // A nonzero exit becomes an InterruptedException, which the catch below rethrows as a
            // RuntimeException. Any compile failure therefore propagates as an unchecked
            // exception.
            if (p.waitFor() != 0)
                throw new InterruptedException("Error in source"); //NOI18N
            p.destroy();
            System.out.flush();
        } catch (InterruptedException e) {
            throw new RuntimeException("Compilation Interrupted: " + e.getMessage()); //NOI18N
        }
    }


    private void getProxyFromServer(String urlString) throws IOException,
        ProtocolException {
        HttpURLConnection con = null;
        try {
            URL url =  new URL(urlString+"?"+"proxy_jar");
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("GET");
            InputStream is = con.getInputStream();

            //get filename
            String surl = url.toString();
            String fileName = surl.substring(surl.lastIndexOf("/"), surl.lastIndexOf("?")) + ".jar";

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(new File(proxyDir, fileName));
                FileUtils.pipe (is , fos);
            } finally {
                is.close();
                if (fos != null) fos.close();
            }

            // The code is read only after the body has been saved. HttpURLConnection's
            // getInputStream throws for codes of 400 and up, so this branch reports other non-200
            // codes.
            int iHttpCode = con.getResponseCode();

            if (iHttpCode == HttpURLConnection.HTTP_OK) {
                if (WsAssembler.DEBUG) {
                    System.out.println("Downloading Proxy for " + fileName);
                }
            } else {
                System.out.println("Some problem" + iHttpCode);
            }
        } finally {
            // The connection is disconnected in the finally block, even when a read or write
            // fails.
            if (con != null) con.disconnect();
        }
    }
}
