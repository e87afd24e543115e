package oracle.j2ee.ws.tools;

import java.io.File;

/**
 * Settings common to every kind of service in config.xml.
 */
abstract class BaseServiceConfig {

    /** The uri the service is mapped to in the web module. */
    String uri;
    /** The class that implements a Java service; null for the EJB and JMS kinds. */
    String className;
    /** The directory, jar or war that holds className. */
    File javaResource;

    /**
     * "" for a sound service, else the localized problems. Subclasses add their own to it.
     */
    String getFault() {
        if (uri == null)
            return Localizer.getString("no.uri");
        return "";
    }

    abstract String getPrefixName();

    abstract String getServletClass();

    boolean isRpcService() {
        return false;
    }
}
