/*
 * Holds the scope and session-timeout settings for a stateful Java service entry and supplies its
 * label prefix and servlet class. Subclasses override those two getters and isRpcService to
 * describe other service kinds, and getFault extends the base class's check.
 */
package oracle.j2ee.ws.tools;

class StatefullJavaServiceConfig extends BaseServiceConfig {
	private final String PREFIX_NAME = "statefull Java web service - "; 
	private final String SERVLET_CLASS = "oracle.j2ee.ws.JavaRpcWebService";

	/**
	 * The scope of the stateful service
	 */
	private String scope;
	/**
	 * The session-timeout of the stateful service
	 */
	private String sessionTimeout;
	
	
	String getPrefixName(){
		return PREFIX_NAME;        
	}
	String  getServletClass(){
		return SERVLET_CLASS;	    	
	}

	void setScope(String newScope) {
		scope = newScope;
	}
	String getScope () {
		return scope;
	}


	void setSessionTimeout(String newSessionTimeout) {
		sessionTimeout = newSessionTimeout;
	}
	String getSessionTimeout () {
		return sessionTimeout;
	}

	String getFault() {
    String fault = super.getFault();
	  // className is inherited, and when it is null the localized no.class message is appended to
	  // whatever the superclass already reported.
	  if (className == null)
        fault = fault + Localizer.getString("no.class");
	  return fault;
	}	

	boolean isRpcService() {
		return true;
	}





}
