/*
 * Describes a stateless session bean service entry with a path and a bean name. getFault appends a
 * localized message when the bean name is absent, after whatever the base check reported.
 */
package oracle.j2ee.ws.tools;

/**
 * Configuration for statelessSession EJB web service.
 */
class StatelessSessionEjbServiceConfig extends BaseServiceConfig {
	private static final String PREFIX_NAME = "stateless session bean web service - "; 
	private static  final String SERVLET_CLASS = "oracle.j2ee.ws.SessionBeanRpcWebService";

  String path;
  String ejbName;

     /**
   * @see StatefullJavaServiceConfig#getPrefixName()
   */
  String getPrefixName() {
    return PREFIX_NAME;
  }
  /**
   * @see StatefullJavaServiceConfig#getServletClass() 
   */
  String getServletClass() {
    return SERVLET_CLASS;
  }

  String getFault() {
    String fault = super.getFault();
    if (ejbName == null)
      fault = fault + Localizer.getString("no.ejb.name");
    return fault;
  }
  boolean isRpcService() {
        return true;
  }

}
