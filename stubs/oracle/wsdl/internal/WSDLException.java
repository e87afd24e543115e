/*
 * Stand-in for the outside WSDL toolkit: the error of a document that is not WSDL 1.1.
 */
package oracle.wsdl.internal;

public class WSDLException extends Exception {

    public WSDLException(String message) {
        super(message);
    }
}
