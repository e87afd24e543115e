/*
 * Describes a stateless Java service entry and overrides only the label prefix and servlet class.
 * Scope, session timeout and the class-name fault check come from the stateful parent.
 */
package oracle.j2ee.ws.tools;

/**
 * Classes to hold data for config file.
 */
class StatelessJavaServiceConfig extends StatefullJavaServiceConfig {
	private final String PREFIX_NAME = "stateless Java web service - "; 
	private final String SERVLET_CLASS = "oracle.j2ee.ws.StatelessJavaRpcWebService";



	String getPrefixName(){
		return PREFIX_NAME;        
	}
	String  getServletClass(){
		return SERVLET_CLASS;	    	
	}

	boolean isRpcService() {
		return true;
	}


   
}
