/*
 * Stand-in for the outside WSDL toolkit: the error of a WSDL document that no proxy can be
 * generated from.
 */
package oracle.wsdl.toolkit;

public class ProxyGenerationException extends Exception {

    public ProxyGenerationException(String message) {
        super(message);
    }
}
