package com.ibm.athene.modelMapping.messages;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Class that helps retrieve messages from messages bundle
 *
 */
public class Messages {
	/**
	 * Field copyrightStatement
	 */
	public static final String copyrightStatement = "Licensed Materials - Property of Sample Vendor\n\n" +
	"5724-N72 5655-WBS\n\n" +
	"Copyright Sample Vendor Ltd. 2013 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with\n" +
	"Sample Vendor Ltd.";
	
	/**
	 *Logger Field
	 */
	private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("com.ibm.sr.uddi");
	/**
	 * Field CLASS_NAME
	 */
	private static final String CLASS_NAME = Messages.class.getName();

	/**
	 * Field BUNDLE_NAME
	 */
	private static final String BUNDLE_NAME = "com.ibm.athene.modelMapping.messages.SRMessages";

	/**
	 * Field msgLocale.
	 */
	private static Locale msgLocale = null;
	/**
	 * Field msgBundle.
	 */
	private static java.util.ResourceBundle msgBundle = null;
	/**
	 * Fallback key used when a requested key is missing. Its text is formatted with the
	 * MissingResourceException as argument {0}. If this key is missing as well, the exception
	 * escapes formatMessage.
	 */
	public static final String UNKNOWN = "UNKNOWN";
	/**
	 * CAPTURE_BEGIN takes {0} as the probe id and {1} as the exception, and CAPTURE_END takes {0}
	 * as the probe id. Both must exist in the bundle, because formatMessage's missing-key path
	 * itself calls captureException.
	 */
	public static final String CAPTURE_BEGIN = "CAPTURE_BEGIN";
	public static final String CAPTURE_END = "CAPTURE_END";

	/**
	 * Logs the given exception and its stack trace at FINEST level, enclosed
	 * by begin and end messages carrying the probe id, which identifies the
	 * place in the source where the failure was captured.
	 *
	 */
	public static void captureException(java.util.logging.Logger logger, String className, String methodName,int probeId, Throwable ex) {
		logger.logp(java.util.logging.Level.FINEST, className, methodName, formatMessage(CAPTURE_BEGIN, new Object[] {new Integer(probeId), ex}));
		java.io.StringWriter out = new java.io.StringWriter();
		// Renders the stack trace into a single string so it is logged as one record. The trim
		// drops the trailing line break.
		ex.printStackTrace(new java.io.PrintWriter(out));
		logger.logp(java.util.logging.Level.FINEST, className, methodName, out.toString().trim());
		logger.logp(java.util.logging.Level.FINEST, className, methodName, formatMessage(CAPTURE_END, new Object[]{new Integer(probeId)}));		
	}	
	
	/**
	 * 
	 * @param locale
	 * @param key
	 * @param inserts
	 * @return formattedMessage
	 */
	public static synchronized String formatMessage(Locale locale, String key,
			Object[] inserts) {
		final String METHOD_NAME = "formatMessage";
		
		logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{key});
		if(locale == null) 
		locale = Locale.getDefault();
		
		// The bundle and its locale are cached in static fields. The bundle is reloaded only when
		// the requested locale differs from the last one used.
		if(msgBundle==null || !locale.equals(msgLocale)) {

			msgBundle = java.util.ResourceBundle
			.getBundle(BUNDLE_NAME,locale);
			msgLocale = locale;	
		}    
		
		String result=null;
		
		try{
			String message = msgBundle.getString(key);
			message = addMnemonics(msgLocale, msgBundle, message, key);
			// A null inserts array becomes an empty one, so placeholders are left in the output as
			// written.
			result= MessageFormat.format(escape(message), inserts != null ? inserts
					: new Object[] {});
		}catch (java.util.MissingResourceException e) {		
			// 104 is the probe id that marks this capture site in the log.
			captureException(logger, CLASS_NAME,METHOD_NAME, 104, e);
			String message = java.util.ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(UNKNOWN);
			result = MessageFormat.format(escape(message), new Object[] { e });
		}
		
		logger.exiting(CLASS_NAME, METHOD_NAME, result);
		return result;
	}

	/**
	 * 
	 * @param locale
	 * @param b
	 * @param message
	 * @param key
	 * @return String
	 */
	private static String addMnemonics(Locale locale,
			java.util.ResourceBundle b, String message, String key) {
		// Mnemonics are looked up only for locales that isLatin rejects.
		if(!isLatin(locale)) {
			if (msgConstants==null) {
				msgConstants = new MessageConstants();
			}
			String mnemonicKey = msgConstants.getMnemonicKey(key);
			if (mnemonicKey != null) {
				StringBuffer resultMessage = new StringBuffer(message);
				String mnemonic = msgBundle.getString(mnemonicKey);
				if (mnemonic != null) {
						resultMessage.append("(");
						resultMessage.append(mnemonic);
						resultMessage.append(")");
						return resultMessage.toString();
				}
			}
		}
		return message;
	}

	/**
	 * 
	 * @param locale
	 * @return boolean
	 */
	public static boolean isLatin(Locale locale) {	
		if(locale == null) 
			locale = Locale.getDefault();
		
		// Calling isLatin replaces the cached bundle and locale that formatMessage later uses.
		if(msgBundle==null || !locale.equals(msgLocale)) {

			msgBundle = java.util.ResourceBundle
			.getBundle(BUNDLE_NAME,locale);
			msgLocale = locale;	
		}    
		if (locale.getLanguage() == "zh" || locale.getLanguage() == "ja"
				|| locale.getLanguage() == "ko"
				|| locale.getLanguage() == "ru") {
			return false;
		} else
			return true;

	}

	/**
	 * 
	 * @param key
	 * @param inserts
	 * @return formattedMessage
	 */
	public static String formatMessage(String key, Object[] inserts) {
		return formatMessage(null, key, inserts);
	}

	/**
	 * 
	 * @param message
	 * @return escapedMessage
	 */
	public static String escape(String message) {
		// A null message gives null back.
		if (message == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		int len = message.length();
		for (int c = 0; c < len; c++) {
			// escape the characters that are special to the MessageFormat class
			char ch = message.charAt(c);
			// A quote is doubled only when neither neighbour is a quote. For example, it's becomes
			// it''s, while an already doubled it''s stays as it is.
			if (ch == '\''
					&& ((c == len - 1 || message.charAt(c + 1) != '\'')
							&& (c == 0 || message.charAt(c - 1) != '\''))) {
				sb.append('\'');
			}
			sb.append(ch);
		}
		return sb.toString();
	}
	
	/**
	 * 
	 * @param labelString
	 * @param mnemonic
	 * @return position
	 */
	public static int getLastMnemonic(String labelString, char mnemonic){
		// Returns -1 when the mnemonic does not occur in the label.
		return labelString.lastIndexOf(mnemonic);
	}
    /**
     * Created lazily on the first non-Latin lookup in addMnemonics.
     */
    private static MessageConstants msgConstants=null;
}
