/*
 * Validates the JMS settings of one service entry. getFault starts from the parent's fault text
 * and appends one localized message per broken rule, each followed by the service uri. It prints
 * warnings for settings that will be ignored. Besides validating, getFault assigns
 * connection_factory_res_type and reply_to_connection_factory_res_type.
 */
package oracle.j2ee.ws.tools;

public class JMSDocServiceConfig extends BaseServiceConfig
	{
	private final String PREFIX_NAME = "";
	private final String SERVLET_CLASS = "oracle.j2ee.ws.JMSDocWebService";

	final String QUEUE_CONN_FACTORY_RES_TYPE =
		"javax.jms.QueueConnectionFactory";
	final String TOPIC_CONN_FACTORY_RES_TYPE =
		"javax.jms.TopicConnectionFactory";
	final String TOPIC_RES_TYPE = "javax.jms.Topic";
	final String QUEUE_RES_TYPE = "javax.jms.Queue";

	final static String SEND_OPER = "send";
	final static String RECEIVE_OPER = "receive";
	final static String BOTH_OPER = "both";
	final static String RECEIVE_TIMEOUT = "receive-timeout";
	final static String TOPIC_SUBSCRIPTION_NAME = "topic-subscription-name";
	//
	// Service-level configurations for JMSDOC 
	//
	String connection_factory,
		connection_factory_res_type,
		topic,
		queue,
		reply_to_connection_factory,
		reply_to_connection_factory_res_type,
		reply_to_topic,
		reply_to_queue,
		jms_priority,
		jms_delivery_mode,
		jms_expiration,
		jms_message_type,
		operation,
		receive_timeout,
		topic_subscription_name;

	JMSDocServiceConfig()
		{
		}

	String getPrefixName()
		{ 
		return PREFIX_NAME;
		} //end getPreFixName

	String getServletClass()
		{
		return SERVLET_CLASS;
		} //end getServlet

	String getFault()
		{
		String fault = super.getFault();
		// Exactly one destination is required. A missing factory, neither topic nor queue, or both
		// each add a fault, and only the valid case sets the factory resource type; for example
		// topic "jms/t" with no queue yields javax.jms.TopicConnectionFactory.
		if (connection_factory == null)
			{
			fault +=
				Localizer.getString("cfrf.not") + " " + uri;
			}
		else if (topic == null && queue == null)
			{
			fault +=
				Localizer.getString("ntnq.not") + " " + uri;
			}
		else if (topic != null && queue != null)
			{
			fault +=
				Localizer.getString("btq.not") + " " + uri;
			}
		else if (topic != null)
			{
			connection_factory_res_type = TOPIC_CONN_FACTORY_RES_TYPE;
			}
		else
			{
			connection_factory_res_type = QUEUE_CONN_FACTORY_RES_TYPE;
			}

		// The reply-to destinations are checked, and their factory type set, only when a reply-to
		// factory is given.
		if (reply_to_connection_factory != null)
			{
			if (reply_to_topic == null && reply_to_queue == null)
				{
				fault +=
					Localizer.getString(
						"rtq.rtt.should")
						+ " "
						+ uri;
				}
			else if (reply_to_topic != null && reply_to_queue != null)
				{
				fault +=
					Localizer.getString("brtt.rtq.not")
						+ " "
						+ uri;
				}
			else if (reply_to_topic != null)
				{
				reply_to_connection_factory_res_type =
					TOPIC_CONN_FACTORY_RES_TYPE;
				}
			else
				{
				reply_to_connection_factory_res_type =
					QUEUE_CONN_FACTORY_RES_TYPE;
				}
			}

        try {
            // Delivery mode, priority and receive timeout must parse as int and expiration as
            // long; the parsed values are discarded. On failure the exception text comes first, so
            // a priority of "high" appends the NumberFormatException text, the jms.prio message
            // and the uri.
            if( jms_delivery_mode != null)
                Integer.parseInt( jms_delivery_mode);
        } catch (NumberFormatException nfe) {
               fault += nfe + Localizer.getString("jmd.int") + " " + uri;
            }

		try
			{
			if (jms_priority != null)
				Integer.parseInt(jms_priority);
        } catch (NumberFormatException nfe) {
				fault +=
					nfe + Localizer.getString("jms.prio") + " " + uri;
			}

        try {
            if( jms_expiration != null)
                Long.parseLong( jms_expiration);
        } catch (NumberFormatException nfe) {
				fault +=
					nfe + Localizer.getString("jmex.long") + " "
						+ uri;
			}

		if (operation != null)
			{
			// Operation names match case-insensitively, so "SEND" is accepted.
			if (!operation.equalsIgnoreCase(SEND_OPER)
				&& !operation.equalsIgnoreCase(RECEIVE_OPER)
				&& !operation.equalsIgnoreCase(BOTH_OPER))
				{
				fault +=
					Localizer.getString(
						"pos.op",
						new String[] {
							SEND_OPER,
							RECEIVE_OPER,
							BOTH_OPER })
						+ " "
						+ uri;
				}
			}

		try
			{
			if (receive_timeout != null)
				Integer.parseInt(receive_timeout);
        } catch (NumberFormatException nfe) {
				fault +=
					nfe + Localizer.getString("rto.int") + " " + uri;
			}
		// This case and the next print a warning but add nothing to the fault text.
		if ((operation != null)
			&& (operation.equalsIgnoreCase(SEND_OPER))
			&& (receive_timeout != null))
			System.out.println(Localizer.getWarnString("rto.ignored", uri));

		if ((topic_subscription_name != null)
			&& (topic == null)
			&& (reply_to_topic == null))
			System.out.println(Localizer.getWarnString("tsn.ignored", uri));

		return fault;
		} //end getFault
	} //end service config
