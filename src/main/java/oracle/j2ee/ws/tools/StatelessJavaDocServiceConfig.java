/*
 * Describes a stateless Java Doc service entry. It differs from its parent only in label prefix,
 * servlet class, and in reporting itself as not an RPC service.
 */
package oracle.j2ee.ws.tools;

/**
 * Classes to hold data for config file.
 */
public class StatelessJavaDocServiceConfig extends StatelessJavaServiceConfig {
	private final String PREFIX_NAME = "stateless Java Doc web service - "; 
	private  final String SERVLET_CLASS = "oracle.j2ee.ws.StatelessJavaDocWebService";


	/**
	 * @see StatefullJavaServiceConfig#getPrefixName()
	 */
	String getPrefixName(){
		return PREFIX_NAME;        
	}
	/**
	 * @see StatefullJavaServiceConfig#getServletClass()
	 */
	String  getServletClass(){
		return SERVLET_CLASS;	    	
	}

	/**
	 * This is the only config class shown here that answers false.
	 */
	boolean isRpcService() {
		return false;
	}


   
}
