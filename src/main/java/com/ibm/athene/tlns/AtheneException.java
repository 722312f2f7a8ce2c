package com.ibm.athene.tlns;

import com.ibm.athene.exception.AtheneCauseException;
import com.ibm.athene.orm.exception.ValidationException;
import com.ibm.athene.util.SQLFormatter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checked exception whose message is looked up by key in the Athene message
 * catalog and formatted with the given inserts.
 */
public abstract class AtheneException extends Exception {
    public static final String copyrightStatement = 
        "Licensed Materials - Property of Northwind" + 
        "\n\n5724-N72 5655-WBS" +
        "\n\nCopyright Northwind Ltd. 2009, 2011 All Rights Reserved." +
        "\n\nUS Government Users Restricted Rights - Use, duplication or" +
        "\ndisclosure restricted by GSA ADP Schedule Contract with" +
        "\nNorthwind Ltd.";

    static final long serialVersionUID = 5716397580992286273L;
    private static Logger logger = Logger.getLogger("com.ibm.athene.tlns");
    private static final String CLASS_NAME = AtheneException.class.getName();
    private static final String EXCEPTION_MESSAGE_PREFIX_DEFAULT = "ATN????E";
    private static final String EXCEPTION_MESSAGE_PREFIX_PATTERN = "ATN\\d{4}E.*";
    private static final String SUFFIX_EXPLANATION = ".CAUSE";
    private static final String SUFFIX_RESPONSE = ".RECOVERY";

    private transient Locale msgLocale = null;
    private transient String msgText = null;
    private transient Throwable cause = null;

    private String msgKey = null;
    private transient Object[] msgInserts = null;

    // Used by the custom serialization methods
    private Object[] serialInserts = null;
    private Exception serialCause = null;

    public AtheneException (String msgKey,
                        Object[] msgInserts) {

        this.msgKey = msgKey;
        this.msgInserts = msgInserts;
    }

    public AtheneException (String msgKey,
                        Object[] msgInserts,
                        Throwable cause) {

        this.msgKey = msgKey;
        this.msgInserts = msgInserts;
        this.cause = cause;

    }

    /**
     * Retrieves nested exception.
     *
     * @return
     *        Throwable object.
     */
    @Override
	public Throwable getCause() {
        // The constructors never set Throwable's own cause, so this field is what printStackTrace
        // and other callers see.
        return cause;
    }

    /**
     * Retrieves message text.    
     *
     * @param locale is the <code>Locale</code> of the message catalog 
     * @return Localized message text.
     */
    private String getFormattedMessage(Locale locale) {

        final String METHOD_NAME = "getFormattedMessage";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { locale });
        }

        if (locale == null) {
            locale = Locale.getDefault();
        }

        // Caches one formatted text for the last locale used. Asking for another locale reformats
        // and replaces it, and because msgLocale is updated, getMessage then returns text in that
        // locale.
        if (msgText == null || !locale.equals(msgLocale)) {
        	msgText = getFormattedMessage(locale,  msgKey, msgInserts);
            msgLocale = locale;
        }

        return msgText;
    }

    /**
     * Retrieves the locale associated with the loaded message bundle.
     *
     * @return Locale object.
     */
    protected Locale getMsgLocale()
    {
        return msgLocale;
    }
    /**
     * Retrieves message text.    
     * @param locale is the <code>Locale</code> of the message catalog 
     * @param msgKey is the key value identifying the message in the Athene
     * properties file.
     * @param msgInserts is the array of inserts into the message.
     * @return Localized message text.
     */
    protected static String getFormattedMessage(Locale locale, String msgKey, Object[] msgInserts) {

        final String METHOD_NAME = "getFormattedMessage";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { locale });
        }
        String msgText = null;

        if (locale == null) {
            locale = Locale.getDefault();
        }

        Object[] sInserts = null;

        // Replace AtheneException and ValidationException.Component inserts
        // with their localized text.
        if (msgInserts != null) {
            // The inserts are copied, so the caller's array is left unchanged. Nested exceptions
            // and components are rendered in the same locale as the outer message.
            sInserts = new Object[msgInserts.length];
            for (int c = 0; c < msgInserts.length; c++) {
                if (msgInserts[c] instanceof AtheneException) {
                    sInserts[c] = ((AtheneException)msgInserts[c]).getLocalizedMessage(locale);
                }
                else if (msgInserts[c] instanceof ValidationException.Component) {
                    sInserts[c] = ((ValidationException.Component)msgInserts[c]).getFormattedMessage(locale);
                }
                else {
                    sInserts[c] = msgInserts[c];
                }
            }
        }

        try {
            String rawText = AthnMsgs.getResourceMessage(msgKey, locale);
            // A key with no text, whether it comes back as null or raises
            // MissingResourceException, yields the MISSING_MESSAGE text naming the key and locale.
            if (rawText == null) {
                msgText = AthnMsgs.formatMessage(locale, "MISSING_MESSAGE", new Object[] { msgKey, locale });
            } else {
                // Check if we need to do a message format
                boolean hasInserts = false;
                // Only the first '{' is checked, and MessageFormat runs only when a digit follows
                // it. For example, "Row {0} bad" is formatted, but "Use {x} for {0}" is returned
                // raw. Text with no placeholder is returned verbatim, so its apostrophes are not
                // taken as MessageFormat quotes.
                int index = rawText.indexOf('{');
                if (index != -1) {
                    hasInserts = Character.isDigit(rawText.charAt(index +1));
                }

                if (hasInserts) {
                    msgText = MessageFormat.format(rawText, (sInserts != null)?sInserts:new Object[] { });
                } else {
                    msgText = rawText;
                }
            }
        }
        catch (MissingResourceException mre) {
            msgText = AthnMsgs.formatMessage(locale, "MISSING_MESSAGE", new Object[] { msgKey, locale });
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME, msgText);
        }

        return msgText;
    }

    /**
     * Retrieves the message in its current locale, or the default locale if none is set.
     * @return Localized message text.
     */
    @Override
	public String getMessage() {

        // The constructors pass no message to Throwable. The text is built here on demand, in the
        // default locale until another locale is requested.
        return getFormattedMessage(msgLocale);
    }

    /**
     * Retrieves the message in its current locale, or the default locale if none is set.
     * @return Localized message text.
     */
    @Override
	public String getLocalizedMessage() {

        return getFormattedMessage(msgLocale);
    }
    /**
     * @param locale the desired locale of the message
     * @return the text of the message in the desired locale
     */
    public String getLocalizedMessage(Locale locale ) {

        return getFormattedMessage(locale);
    }

    /**
     * @return the message number (ATN####E).
     */
    public String getMessageNumber() {
        String message = getMessage();
        String number = EXCEPTION_MESSAGE_PREFIX_DEFAULT;
        // Only a message starting with ATN, four digits and E counts. For example, "ATN0123E ..."
        // gives "ATN0123E"; anything else gives "ATN????E".
        if (message.matches(EXCEPTION_MESSAGE_PREFIX_PATTERN)) {
            number = message.substring(0, EXCEPTION_MESSAGE_PREFIX_DEFAULT.length());
        }
        return number;
    }

    /**
     * @return the message severity (the last character of the message number)
     */
    public String getMessageSeverity() {
        String number = getMessageNumber();
        // Both the pattern and the default end in E, so this always returns "E".
        return number.substring(number.length()-1);
        
    }

    /**
     * @return the message text without the preceding message number
     */
    public String getMessageText() {
        return getMessageText(msgLocale);
    }
    /**
     * @param locale the desired locale of the message
     * @return the message text without the preceding message number
     */
    public String getMessageText(Locale locale) {
        String text = getLocalizedMessage(locale);
        if (text.matches(EXCEPTION_MESSAGE_PREFIX_PATTERN)) {
            // Drops the 8-character number and the two characters after it, so "ATN0123E: Bad row"
            // becomes "Bad row".
            text = text.substring(EXCEPTION_MESSAGE_PREFIX_DEFAULT.length() + 2);
        }
        return text;
    }

    /**
     * @return the explanatory text in the message's current locale
     */
    public String getExplanationText(){
        return getExplanationText(msgLocale);
    }

    /**
     * @return the recovery text in the message's current locale
     */
    public String getResponseText(){
        return getResponseText(msgLocale);
    }

    /**
     * @param locale the desired locale of the message
     * @return the explanatory text in the desired locale
     */
    public String getExplanationText(Locale locale){
    	return AthnMsgs.getResourceMessage(msgKey + SUFFIX_EXPLANATION, locale);
    }

    /**
     * @param locale the desired locale of the message
     * @return the recovery text in the desired locale
     */
    public String getResponseText(Locale locale){
    	return AthnMsgs.getResourceMessage(msgKey + SUFFIX_RESPONSE, locale);
    }

    /**
     * Retrieves the message formatting inserts.
     * @return Inserts are returned in the order they appear in the inserts array.
     */
    public Object[] getInserts() {

        return msgInserts;
    }

    
    /**
     * Retrieves the message key.
     *
     * @return Message Key.
     */
    public String getMessageKey() {

        return msgKey;
    }
    
    /**
     * Restores the transient inserts and cause from the serialized copies. msgText and msgLocale
     * are not restored, so the message is formatted again, in the default locale, on first use.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        msgInserts = serialInserts;
        cause = serialCause;
    }

    /**
     * msgInserts and cause are transient, so they are copied into serialInserts and serialCause
     * here and then written by defaultWriteObject at the end. The copy must come before that call,
     * or nulls are written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        final String METHOD_NAME = "writeObject";
        if (msgInserts != null) {
        	// After deserialization getInserts returns these strings.
        	// ValidationException.Component inserts are then no longer localized, because they are
        	// only strings.
        	serialInserts = new Object[msgInserts.length];
        	for (int i=0;i<msgInserts.length;i++)
        	{                                                                    
        		// If converting one insert throws, the failure is logged and that slot stays null.
        		// The remaining inserts are still written.
        		try {
        			// AtheneException inserts are kept as objects; all other
        			// non-null inserts are stored as their string form.
        			if (msgInserts[i] != null && !(msgInserts[i] instanceof AtheneException))
        				serialInserts[i] = msgInserts[i].toString(); 
        			else
        				serialInserts[i] = msgInserts[i];
        		} catch (Exception e)
        		{
    				AthnMsgs.captureException(logger,
    						CLASS_NAME, METHOD_NAME,
    						416,
    						e);
    				logger.throwing(CLASS_NAME, METHOD_NAME, e);
        		}
        	}
        }
		// Only an AtheneException cause survives as itself. Any other cause becomes an
		// AtheneCauseException with an empty stack trace, carrying its text: the SQLFormatter log
		// message for an SQLException, toString otherwise.
		if (cause != null) {
			if (cause instanceof AtheneException) {
				serialCause = (AtheneException)cause;
			} else if (cause instanceof SQLException){
				SQLException sqle = (SQLException)cause;
                serialCause =
                        new AtheneCauseException(
                                SQLFormatter.getLogMessage(sqle));
                // Don't waste time on a stack trace if we get one
                serialCause.setStackTrace(new StackTraceElement[0]);
			} else {
                serialCause = new AtheneCauseException(cause.toString());
                // Don't waste time on a stack trace if we get one
                serialCause.setStackTrace(new StackTraceElement[0]);
			}
		}
        out.defaultWriteObject();
    }
}
