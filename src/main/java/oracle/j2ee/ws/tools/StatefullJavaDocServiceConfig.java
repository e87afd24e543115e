/*
 * Overrides three hooks of StatefullJavaServiceConfig with fixed values: a display prefix, the
 * servlet class name, and false for isRpcService.
 */
package oracle.j2ee.ws.tools;

public class StatefullJavaDocServiceConfig extends StatefullJavaServiceConfig
	{
	private final String PREFIX_NAME = "statefull Java Doc web service - ";
	private final String SERVLET_CLASS = "oracle.j2ee.ws.JavaDocWebService";

	String getPrefixName() { 
		return PREFIX_NAME;
		} //end getPreFixName

	String getServletClass() {
		return SERVLET_CLASS;
		} //end getServlet


	boolean isRpcService() {
		return false;
		}
	}// end StatefullJavaDocService.
