/*
 * Stand-in for the outside XML parser: the node type whose text the assembler reads.
 */
package oracle.xml.parser.v2;

public interface XMLNode {

    /** The text content of the node. */
    String getText();
}
