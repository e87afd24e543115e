/*
 * Formats localized messages from one resource bundle that all callers share through a static
 * field. Until setBundle runs, every lookup returns an empty string. A key missing from the bundle
 * yields "Missing resource: key=" followed by the key instead of an exception. Warning strings are
 * the formatted "warn" entry followed by the formatted message.
 */
package oracle.j2ee.ws.tools;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class to get messages from the resource bundle.
 */
public class Localizer 
{
    private static ResourceBundle _bundle;

    void setBundle(String bundleName) {
	Locale locale = Locale.getDefault();
	setBundle(bundleName, locale);
    }

    void setBundle(String bundleName, Locale l) {
	_bundle = ResourceBundle.getBundle(bundleName, l);
    }

    static String getString(String key) {
		return getText(key, null);
    }

    static String getString(String key, String arg)
	{
	return getText(key,new String[] {arg});
	}

	static String getString(String key, Object arg)
	{
	 return getText(key,new String[] {arg.toString()});
	}

    static String getString(String key, String[] args)
	{
		return getText(key,args);
    }

    static String getWarnString(String key, String arg){
		return getText("warn", null) + getText(key,new String[] {arg});
    }

    static String  getWarnString(String key, String[] args)
	{
		return getText("warn", null) + getText(key,args);
    }

    private static String getText(String key, String[] args) {
		if (_bundle == null)
			return "";
		
		try {
			return MessageFormat.format(_bundle.getString(key), args);
		} catch (MissingResourceException e) {
			String msg = "Missing resource: key={0}";
			return MessageFormat.format(msg, new String[] {key});
		}
    }

}
