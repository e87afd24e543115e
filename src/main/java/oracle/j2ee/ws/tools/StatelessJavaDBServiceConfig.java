/*
 * Describes a stateless database service entry. It reuses the stateless Java settings, swaps the
 * label prefix and servlet class, and adds a required database JNDI name to the fault check.
 */
package oracle.j2ee.ws.tools;

class StatelessJavaDBServiceConfig extends StatelessJavaServiceConfig {
	private final String PREFIX_NAME = "stateless Database web service - "; 
	private final String SERVLET_CLASS = "oracle.j2ee.ws.StatelessStoredProcRpcWebService";

  String databaseJndiName;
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

    String getFault() {
      String fault = super.getFault();
      // The inherited class-name check runs first, so a config missing both the class and the JNDI
      // name reports both messages in one string.
      if (databaseJndiName == null)
        fault = fault + " The <database-JNDI-name> in config.xml ," +
              "can not be null  for database webservice ";
      return fault;

    }
    boolean isRpcService() {
	return true;
    }
}
