package com.ibm.athene.tlns;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Unchecked exception whose message is looked up by key in the Athene message
 * catalog and formatted with the given inserts.
 */
public abstract class AtheneRuntimeException extends java.lang.RuntimeException {
    public static final String copyrightStatement = 
        "Licensed Materials - Property of Northwind" + 
        "\n\n5724-N72 5655-WBS" +
        "\n\nCopyright Northwind Ltd. 2009, 2010 All Rights Reserved." +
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

    /**
     * msgLocale and msgText are transient, so after deserialization the text is rebuilt in the
     * default locale on first use.
     */
    private transient Locale msgLocale = null;
    private transient String msgText = null;
    private transient Throwable cause = null;

    private String msgKey = null;
    /**
     * Inserts and cause are transient and this class has no writeObject or readObject, so a
     * deserialized instance has neither. Its message is then formatted with no inserts.
     */
    private transient Object[] msgInserts = null;

    public AtheneRuntimeException (String msgKey,
                        Object[] msgInserts) {

        this.msgKey = msgKey;
        this.msgInserts = msgInserts;
    }

    public AtheneRuntimeException (String msgKey,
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

        // Replace AtheneException inserts with their localized text.
        if (msgInserts != null) {
            // Only AtheneException inserts are replaced with localized text.
            // ValidationException.Component and AtheneRuntimeException inserts reach MessageFormat
            // unchanged. The caller's array is left unchanged.
            sInserts = new Object[msgInserts.length];
            for (int c = 0; c < msgInserts.length; c++) {
                if (msgInserts[c] instanceof AtheneException) {
                    sInserts[c] = ((AtheneException)msgInserts[c]).getLocalizedMessage(locale);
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
    public String getMessage() {

        return getFormattedMessage(msgLocale);
    }

    /**
     * Retrieves the message in its current locale, or the default locale if none is set.
     * @return Localized message text.
     */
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
    
}
