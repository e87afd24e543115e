/*
 * Stand-in for the outside XML parser: the error of an XPath expression.
 */
package oracle.xml.parser.v2;

public class XSLException extends Exception {

    public XSLException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
