/*
 * Looks up message text in a resource bundle, formats it with MessageFormat, and routes exceptions
 * to an FFDC manager found by reflection, falling back to a logged stack trace when that manager
 * cannot be used. Callers pass one of the key constants declared below to formatMessage or
 * formatMessageText. Both delegate to the three-argument formatMessage, which calls
 * getResourceMessage, and that method keeps one cached bundle for the last locale asked for. When
 * a lookup throws, formatMessage reports the exception through captureException, which hands it
 * and any chained SQLExceptions to wasFFDC, and then builds a fallback text from the
 * UNEXPECTED_WITH_MESSAGE key. The shared state is the static logger plus the bundle and locale
 * pair, and that pair is read and replaced only while holding the class lock.
 */
package com.ibm.athene.tlns;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Message keys and helpers for formatting localized messages and capturing FFDC.
 */
public class AthnMsgs {

  /**
   * None of the methods in this class read this text; it is only exposed as a public constant.
   */
  public static final String copyrightStatement = "Licensed Materials - Property of Example Corp\n\n" +
                                                  "5724-N72 5655-WBS\n\n" +
                                                  "Copyright Example Corp. 2009, 2011 All Rights Reserved.\n\n" +
                                                  "US Government Users Restricted Rights - Use, duplication or\n" +
                                                  "disclosure restricted by GSA ADP Schedule Contract with\n" +
                                                  "Example Corp.";
                                                  
  
  
  //A reference back to the logger is needed to capture FFDC
  private static Logger logger = Logger.getLogger("com.ibm.athene");  
  /**
   * Fully qualified name used as the source class in the log records written here, so the
   * entering, exiting and FINE records are attributed to this class rather than to the caller.
   */
  private static final String CLASS_NAME = AthnMsgs.class.getName();  
  /**
   * Base name handed to ResourceBundle.getBundle; the properties files holding the texts for the
   * key constants below must be findable under this name, or every lookup ends in
   * MissingResourceException.
   */
  private static final String BUNDLE_NAME = "com.ibm.athene.tlns.AthnMsgs";
  /**
   * Locale of the bundle cached in msgBundle; both start null, so the first call to
   * getResourceMessage always loads a bundle, and the two are only changed together inside that
   * method's synchronized block.
   */
  private static Locale msgLocale = null;
  /**
   * Single cached bundle, replaced whole whenever a call asks for a different locale, so callers
   * alternating between two locales trigger a getBundle call on every switch.
   */
  private static ResourceBundle msgBundle = null;
  
  
  static {
    // Runs once when the class is initialized and writes an identifying string only if FINEST is
    // enabled on the shared logger, so nothing is logged in normal runs.
    if (logger.isLoggable(Level.FINEST)) {
      logger.logp(Level.FINEST,"","", "$URL: https://svn.example/wsrr/serviceregistry/branches/v63/ServiceRegistryMessages/src/com/ibm/sr/SRLogMessages.java $ $Rev: 121777 $");
    }
  }
  
  /**
   * Class name looked up by reflection in wasFFDC; when it is not on the classpath, Class.forName
   * throws and the stack-trace logging fallback is used instead.
   */
  private static final String COM_IBM_FFDC_MANAGER = "com.ibm.ffdc.Manager";
 



/**
 * <p>FFDC probe which takes location parameters.
 */
public static void captureException(Logger logger, String className, String methodName, int whichProbe, Throwable problem) {
   // The source is className + "." + methodName; for example "a.B" and "run" give "a.B.run". The
   // same string is passed both as the reporter object and as the source string.
   String source    = className + "." + methodName;
   Object reporter  = source;
   
   // The top exception is always reported first, before any chained SQLExceptions are examined.
   wasFFDC(logger, className, methodName, problem, reporter, source, whichProbe);
   
   // SQL can often have a chain of well hidden SQLExceptions (if what appears
   // at the top of the stack is a "sanitized" exception), so always log them
   if(problem instanceof SQLException) {
     // Walks the getNextException chain, which is separate from getCause; for a chain A -> B -> C,
     // A was reported above, then the loop reports B and C and stops once C's next exception is
     // null.
     SQLException nextSQL = (SQLException)problem;

     while(nextSQL != null) {
       nextSQL = nextSQL.getNextException();

       // The loop variable is advanced before it is used, so this guard keeps the end of the chain
       // from being passed on as a null problem.
       if(nextSQL != null) 
         wasFFDC(logger, className, methodName, nextSQL, reporter, source, whichProbe);
     }
   } 
}



/**
 * <p>This is an attempt to use reflection to invoke the real FFDC manager.
 *
 * <p>If the Manager class cannot be used then the next best solution is to dump
 * the exception/stacktrace to the logger.
 */
private static void wasFFDC(Logger logger, String className, String methodName,
                            Throwable problem, Object reporter, String source, int whichProbe) {
  // Used only as the method name in the FINE record written when reflection fails.
  final String METHOD_NAME = "wasFFDC";
  
  // Every reflective step sits in this try, so ClassNotFoundException, NoSuchFieldException,
  // NoSuchMethodException, IllegalAccessException, or an InvocationTargetException thrown from
  // inside log itself, all land in the catch below.
  try {
    Class  hpfManagerClass = Class.forName(COM_IBM_FFDC_MANAGER);
    // get(null) reads the static field "Ffdc"; the object it returns becomes the receiver for the
    // invoke call below.
    Object hpfManagerInst  = hpfManagerClass.getField("Ffdc").get(null);
    
    // getMethod matches on the exact parameter types, so this array must list Throwable, Object,
    // String, String and Object[] in that order or the lookup throws NoSuchMethodException.
    java.lang.reflect.Method hpfLogMethod = hpfManagerClass.getMethod("log", 
                     new Class[] { Throwable.class, Object.class, String.class, String.class, Object[].class });

    // The probe number is turned into a String to fit the fourth parameter, e.g. 104 becomes
    // "104"; the trailing empty Object[] supplies no extra data to the log call.
    hpfLogMethod.invoke(hpfManagerInst, new Object[] {problem, reporter, source, String.valueOf(whichProbe),
                                                      new Object[] {}});
   
  } catch(Exception notHPF) {
    // The reason reflection failed is logged only at FINE, so without FINE enabled the switch to
    // the fallback leaves no trace beyond the SEVERE record below.
    if(logger.isLoggable(Level.FINE)) logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, String.valueOf(notHPF));
  
    // If it was not there then the next best thing is to dump the trace
    if(problem != null) {
      // Printing into a StringWriter captures the whole trace, including any "Caused by" sections,
      // as one string.
      java.io.StringWriter sw = new java.io.StringWriter();
      java.io.PrintWriter  pw = new java.io.PrintWriter(sw);
       
      problem.printStackTrace(pw);
       
      // trim removes the trailing line break, and the trace goes out as one SEVERE record
      // attributed to the caller's class and method rather than to this class.
      logger.logp(java.util.logging.Level.SEVERE, className, methodName, sw.toString().trim());
    }
  }
}



/**
 * <p>Format the message for the given key in the default locale using the supplied
 * object array to populate the message's substitution variables
 *
 * @param key The key to the message
 * @param inserts An object array of substitution values
 * @return The formatted message
 */
public static String formatMessage(String key, Object[] inserts) {
  // A null locale makes getResourceMessage fall back to Locale.getDefault() at the time of the
  // call.
  return formatMessage(null, key, inserts);
}



/**
 * <p>Format the message for the given key in the default locale and then strip off
 * everything up to the first ':'
 *
 * @param key The key to the message
 * @param inserts An object array of substitution values
 * @return The formatted message text
 */
public static String formatMessageText(String key, Object[] inserts) {
  // Same lookup and formatting as formatMessage in the default locale; only the post-processing
  // below differs.
  String formattedMessage = formatMessage(null, key, inserts);
  
  // For "ABC0001E: Disk is full" the result is "Disk is full". Without a colon, indexOf gives -1,
  // +1 gives 0, and the whole message is kept, only trimmed. Only the first colon counts, so later
  // colons stay in the text.
  return formattedMessage.substring(formattedMessage.indexOf(':') + 1).trim();
}

/**
 * <p>Get a resource bundle message string from the configured message bundle
 * for the given key and locale. This does the same thing as 
 * 
 *   return ResourceBundle.getBundle(<bundle_name>, locale).getString(key);
 *
 * but it doesn't incur the overhead of finding and loading the resource bundle
 * if it's already been loaded.
 *
 * @param key The key to lookup in the resource bundle
 * @param locale The locale to use
 * @return The appropriate message string
 * @throws MissingResourceException if the key cannot be found in the bundle
 */
public static String getResourceMessage(String key, Locale locale) throws MissingResourceException {
  // Name used in the FINER entering and exiting records.
  final String METHOD_NAME = "getResourceMessage";
  
  // The entering record is written before the default locale is substituted, so it shows a null
  // locale exactly as the caller passed it.
  if( logger.isLoggable( Level.FINER ) ) 
    logger.entering( CLASS_NAME, METHOD_NAME, new Object[] { key, locale } );

  // A null locale means the JVM default at the moment of the call, so changing the default between
  // calls makes the check below reload the bundle.
  if(locale == null)
    locale = Locale.getDefault();
  
  // If we haven't loaded a bundle yet, or the locale has changed, then it's
  // time to load the bundle
  ResourceBundle bundle;
  // The class lock covers both the check and the replacement, so no thread can pair a bundle of
  // one locale with another locale; copying it into a local lets the key lookup below run outside
  // the lock even if another thread swaps the cache meanwhile.
  synchronized(AthnMsgs.class) {
  // Locale.equals compares every field, so a request for en_US after en counts as a change and
  // reloads.
  if(msgBundle == null || !locale.equals(msgLocale)) {
    // If getBundle throws MissingResourceException here, neither field is assigned and the
    // exception propagates, leaving the previous cache as it was.
    msgBundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
    msgLocale = locale;
  }
  bundle = msgBundle;
  }
   
  // The message stays null for a null key; a key absent from the bundle makes getString throw
  // MissingResourceException, which propagates to the caller.
  String message = null;

  if(key != null)
    message = bundle.getString(key);

  // The exiting record carries the looked-up text, or null for a null key.
  if( logger.isLoggable( Level.FINER ) ) 
    logger.exiting( CLASS_NAME, METHOD_NAME, message );

   return message;
}

/**
 * <p>The specific message text is obtained from the messages properties file
 * for the given key and locale, and then formatted with the specified object array.
 *
 * @param locale The locale to use for the message
 * @param key The key that identifies the message in the resource bundle
 * @param inserts The object array to use for substitution values in the message
 * @return The message, formatted for the specified locale
 */
public static String formatMessage(Locale locale, String key, Object[] inserts) {
  // Passed to captureException so the FFDC source reads this class's name followed by
  // ".formatMessage".
  final String METHOD_NAME = "formatMessage";
  String formattedMessage = null;

  logger.isLoggable(Level.FINER);

  try {
    // A null locale here means the default locale, as in the two-argument overloads.
    String unformattedMessage = getResourceMessage(key, locale);
    boolean useMessageFormat = false;

    // Only the first '{' is tested, and MessageFormat is used only when it is followed by a digit:
    // "Found {0} items" is formatted, "Use {name}" is returned raw, and "{x} and {0}" is also
    // returned raw because its first brace fails the test.
    int position = unformattedMessage.indexOf('{');

    if (position != -1) {
      char next = unformattedMessage.charAt(position+1);
      useMessageFormat = Character.isDigit(next);
    }

    // Raw text keeps apostrophes as written, while MessageFormat treats a single quote as a
    // quoting character, so a literal apostrophe in a message with numbered inserts must be
    // doubled in the bundle.
    if(useMessageFormat) {
      // A null array is replaced with an empty one; MessageFormat then writes any placeholder that
      // has no argument literally, so "{0}" stays in the output instead of the call failing.
      if(inserts == null)
        inserts = new Object[] {};

      // The static MessageFormat.format uses the default format locale, not the locale parameter,
      // so numbers and dates among the inserts follow the default locale even when another locale
      // was asked for.
      formattedMessage = MessageFormat.format(unformattedMessage, inserts);
    } else {
      formattedMessage = unformattedMessage;
    }
  } catch (MissingResourceException problem) {
    // It will not be possible to get an exception out of the "Format" part of this, unless the
    // message key is incorrect or the property file is malformed.
    captureException(logger, CLASS_NAME, METHOD_NAME, 104, problem);

    // The fallback text comes from the cached bundle, which at this point holds whatever locale
    // was last loaded successfully.
    String errorMessage = msgBundle.getString(UNEXPECTED_WITH_MESSAGE);
    // The exception is passed as the single vararg, so its toString fills placeholder {0} of the
    // fallback text.
    formattedMessage = MessageFormat.format(errorMessage, problem);
  }
    
  // Returns the formatted text, the raw bundle text, or the fallback built in the catch.
  return formattedMessage;
}



/**
 * <p>Message ids, used as keys into the message bundle.</p>
 */
public static final String INTERNAL_ERROR                                                            = "INTERNAL_ERROR";
/**
 * These keys, like the rest below, are passed unchanged to getString, so each value must match a
 * bundle key character for character; a mismatch ends in the fallback path of formatMessage.
 */
public static final String UNEXPECTED_WITH_LINKED_EX                                                 = "UNEXPECTED_WITH_LINKED_EX";
/**
 * formatMessage reads this key when any other lookup fails, so the bundle must define it for the
 * fallback itself to work.
 */
public static final String UNEXPECTED_WITH_MESSAGE                                                   = "UNEXPECTED_WITH_MESSAGE";

/**
 * The value is spelled the same as the constant name, which keeps code references and bundle
 * entries searchable by one string.
 */
public static final String OWL_NO_UNBACKED_RO                                                        = "OWL_NO_UNBACKED_RO";

public static final String OWL_LIST_TYPE_FAIL                                                        = "OWL_LIST_TYPE_FAIL";

/**
 * The OWL_RO_SESSION keys form one group; each entry's inserts are applied only if its bundle
 * text's first brace is followed by a digit.
 */
public static final String OWL_RO_SESSION_UNABLE_MODIFY_CACHE                                        = "OWL_RO_SESSION_UNABLE_MODIFY_CACHE";
public static final String OWL_RO_SESSION_UNABLE_MODIFIED                                            = "OWL_RO_SESSION_UNABLE_MODIFIED";
public static final String OWL_RO_SESSION_NOT_SUPPORT_COMMITTING                                     = "OWL_RO_SESSION_NOT_SUPPORT_COMMITTING";
public static final String OWL_RO_SESSION_NOT_SUPPORT_CREATE_ONT                                     = "OWL_RO_SESSION_NOT_SUPPORT_CREATE_ONT";
public static final String OWL_RO_SESSION_NOT_SUPPORT_DELETE_ONT                                     = "OWL_RO_SESSION_NOT_SUPPORT_DELETE_ONT"; 
public static final String OWL_CHECK_COLLECTION                                                      = "OWL_CHECK_COLLECTION";

/**
 * Keys in this block are plain strings with no behaviour here; what a message says and which
 * inserts it takes are defined only by the bundle text.
 */
public static final String OWL_MATERIALIZE_FAIL                                                      = "OWL_MATERIALIZE_FAIL";
public static final String OWL_QUERY_BY_ANN_FAIL                                                     = "OWL_QUERY_BY_ANN_FAIL";
public static final String OWL_NOT_DEFINED_OWL_ELEMENTS                                              = "OWL_NOT_DEFINED_OWL_ELEMENTS";
public static final String OWL_NOT_DEFINED_OWL_ELEMENT                                               = "OWL_NOT_DEFINED_OWL_ELEMENT";
public static final String OWL_SESSION_TS_COMMIT_FAIL                                                = "OWL_SESSION_TS_COMMIT_FAIL";
public static final String OWL_ID_ALREADY_DECLARED                                                   = "OWL_ID_ALREADY_DECLARED";
public static final String OWL_ONT_DELETE_SCOPE                                                      = "OWL_ONT_DELETE_SCOPE";
public static final String OWL_UNABLE_DELETE_ONT                                                     = "OWL_UNABLE_DELETE_ONT";
public static final String OWL_UNABLE_RENAME_ID                                                      = "OWL_UNABLE_RENAME_ID";
public static final String OWL_PROPS_BY_CLASS_ID_FAIL                                                = "OWL_PROPS_BY_CLASS_ID_FAIL";

/**
 * OWL_RESTRICTION keys; callers must supply inserts in the order of the numbered placeholders in
 * the matching bundle text.
 */
public static final String OWL_RESTRICTION_NA_PROP                                                   = "OWL_RESTRICTION_NA_PROP";
public static final String OWL_QUERY_RESTRICT_FOR_CLASS                                              = "OWL_QUERY_RESTRICT_FOR_CLASS";
public static final String OWL_INV_COMP_TYP                                                          = "OWL_INV_COMP_TYP";
public static final String OWL_RESTRICTION_NA_STMTS                                                  = "OWL_RESTRICTION_NA_STMTS";
public static final String OWL_QUERY_RELATED_ID_FAIL                                                 = "OWL_QUERY_RELATED_ID_FAIL";
public static final String OWL_RO_VIOLATION                                                          = "OWL_RO_VIOLATION";
public static final String OWL_RESTRICTION_ADD_NA_SCOPE                                              = "OWL_RESTRICTION_ADD_NA_SCOPE";

/**
 * The SUBCLASS add and remove keys come in plain and _SCOPE pairs, and each of the two strings
 * needs its own bundle entry.
 */
public static final String OWL_SUBCLASS_ADD_NA                                                       = "OWL_SUBCLASS_ADD_NA"; 
public static final String OWL_SUBCLASS_ADD_NA_SCOPE                                                 = "OWL_SUBCLASS_ADD_NA_SCOPE";
public static final String OWL_SUBCLASS_REMOVE_NA                                                    = "OWL_SUBCLASS_REMOVE_NA";
public static final String OWL_SUBCLASS_REMOVE_NA_SCOPE                                              = "OWL_SUBCLASS_REMOVE_NA_SCOPE";
public static final String OWL_SUBCLASS_REMOVE_INHERITED_PROP                                        = "OWL_SUBCLASS_REMOVE_INHERITED_PROP";

public static final String OWL_HIERARCHY_INVALID                                                     = "OWL_HIERARCHY_INVALID"; 

/**
 * DATARANGE keys, looked up like any other key through getResourceMessage.
 */
public static final String OWL_QUERY_DATARANGE_FAIL                                                  = "OWL_QUERY_DATARANGE_FAIL";
public static final String OWL_DATARANGE_NOT_FOUND                                                   = "OWL_DATARANGE_NOT_FOUND";
public static final String OWL_DATARANGE_NO_LIST_ROOT                                                = "OWL_DATARANGE_NO_LIST_ROOT";
public static final String OWL_DATARANGE_MULTIPLE_LIST_ROOT                                          = "OWL_DATARANGE_MULTIPLE_LIST_ROOT";
public static final String OWL_DATARANGE_MISSING_LIST_PART                                           = "OWL_DATARANGE_MISSING_LIST_PART";
public static final String OWL_UNMAP_TYPE_URI                                                        = "OWL_UNMAP_TYPE_URI";

public static final String OWL_LIST_DECLARE_ONT_FAIL                                                 = "OWL_LIST_DECLARE_ONT_FAIL"; 
public static final String OWL_LIST_ANNOTATIONS_FAIL                                                 = "OWL_LIST_ANNOTATIONS_FAIL";
public static final String OWL_LIST_ANN_VALUE_FAIL                                                   = "OWL_LIST_ANN_VALUE_FAIL";
public static final String OWL_ANNOTATION_FAIL_UNEXPECTED                                            = "OWL_ANNOTATION_FAIL_UNEXPECTED";
public static final String OWL_GENERIC_SCOPE                                                         = "OWL_GENERIC_SCOPE";

/**
 * Each key here resolves against the bundle for the requested or default locale, so translated
 * bundles need entries under the same strings.
 */
public static final String OWL_FIND_INV_PROP_FAIL                                                    = "OWL_FIND_INV_PROP_FAIL";
public static final String OWL_PROPERTY_MULTI_INV_OF                                                 = "OWL_PROPERTY_MULTI_INV_OF"; 
public static final String OWL_PROPERTY_INV_NOT_OP                                                   = "OWL_PROPERTY_INV_NOT_OP";

/**
 * Ontology import, declare and retract keys; renaming a value without changing the properties
 * files breaks only the lookup, not compilation.
 */
public static final String OWL_ONT_IMPORT_QUERY_FAIL                                                 = "OWL_ONT_IMPORT_QUERY_FAIL";
public static final String OWL_ONT_PRIOR_QUERY_FAIL                                                  = "OWL_ONT_PRIOR_QUERY_FAIL";
public static final String OWL_PRIOR_INVALID                                                         = "OWL_PRIOR_INVALID";
public static final String OWL_ONT_DECLARE_FAIL                                                      = "OWL_ONT_DECLARE_FAIL";
public static final String OWL_CLASS_NOT_KNOWN_IN_ONT                                                = "OWL_CLASS_NOT_KNOWN_IN_ONT";
public static final String OWL_PROPERTY_NOT_KNOWN_IN_ONT                                             = "OWL_PROPERTY_NOT_KNOWN_IN_ONT";
public static final String OWL_OBJECTID_ALREADY_DECLARED                                             = "OWL_OBJECTID_ALREADY_DECLARED";
public static final String OWL_CLASSID_ALREADY_DECLARED                                              = "OWL_CLASSID_ALREADY_DECLARED";
public static final String OWL_ONT_ADD_IMPORT_NOT_ONT                                                = "OWL_ONT_ADD_IMPORT_NOT_ONT";
public static final String OWL_RENAME_OBJECTID_ALREADY_DECLARED                                      = "OWL_RENAME_OBJECTID_ALREADY_DECLARED";
public static final String OWL_RETRACT_CLASS_HAS_SUB_TYPE                                            = "OWL_RETRACT_CLASS_HAS_SUB_TYPE";          
public static final String OWL_RETRACT_CLASS_IN_PROPERTY                                             = "OWL_RETRACT_CLASS_IN_PROPERTY";          
public static final String OWL_UNABLE_RETRACT_ID_NOT_DELARED                                         = "OWL_UNABLE_RETRACT_ID_NOT_DELARED";
public static final String OWL_UNABLE_RETRACT_DEFINED_ELSEWHERE                                      = "OWL_UNABLE_RETRACT_DEFINED_ELSEWHERE";
public static final String OWL_UNABLE_RETRACT_SUBCLASS_DEFINED_ELSEWHERE                             = "OWL_UNABLE_RETRACT_SUBCLASS_DEFINED_ELSEWHERE";
public static final String OWL_CANNOT_FIND_PROP_DELETION                                             = "OWL_CANNOT_FIND_PROP_DELETION";
public static final String OWL_CANNOT_FIND_PROP_DELETION_IN_ONT                                      = "OWL_CANNOT_FIND_PROP_DELETION_IN_ONT";
public static final String OWL_UNSUPPORTED_URI_PROP_DELETION                                         = "OWL_UNSUPPORTED_URI_PROP_DELETION";
public static final String OWL_DETERMINE_FUNC_FAIL                                                   = "OWL_DETERMINE_FUNC_FAIL"; 

/**
 * Scope and sub-property keys; when a message has no numbered placeholder, the inserts passed with
 * it are ignored and the raw text is returned.
 */
public static final String OWL_SCOPE_QUERY_FAIL                                                      = "OWL_SCOPE_QUERY_FAIL";
public static final String OWL_ANNOTATION_INVALID_ATTR                                               = "OWL_ANNOTATION_INVALID_ATTR";
public static final String OWL_SUB_PROP_NOT_VISIBLE                                                  = "OWL_SUB_PROP_NOT_VISIBLE";
public static final String OWL_SUB_PROP_NOT_SAME_TYPE                                                = "OWL_SUB_PROP_NOT_SAME_TYPE";
public static final String OWL_SUB_PROP_OUT_OF_SCOPE                                                 = "OWL_SUB_PROP_OUT_OF_SCOPE";
public static final String OWL_SUB_PROP_REM_OUT_OF_SCOPE                                             = "OWL_SUB_PROP_REM_OUT_OF_SCOPE";
public static final String OWL_PROP_DOMAIN_NA_SCOPE                                                  = "OWL_PROP_DOMAIN_NA_SCOPE";
public static final String OWL_SCOPE_NESTED_INTERSECT                                                = "OWL_SCOPE_NESTED_INTERSECT";
public static final String OWL_RESTRICTION_NO_ONPROP                                                 = "OWL_RESTRICTION_NO_ONPROP";
public static final String OWL_RESTRICTION_NO_TYPE                                                   = "OWL_RESTRICTION_NO_TYPE"; 
public static final String OWL_RESTRICTION_NO_VALUE                                                  = "OWL_RESTRICTION_NO_VALUE";
public static final String OWL_RESTRICTION_NOT_REST                                                  = "OWL_RESTRICTION_NOT_REST";
public static final String OWL_RESTRICTION_UNKNOWN_TYPE                                              = "OWL_RESTRICTION_UNKNOWN_TYPE";
public static final String OWL_RESTRICTION_MULTIPLE_DECLARED                                         = "OWL_RESTRICTION_MULTIPLE_DECLARED";
public static final String OWL_RESTRICTION_MULTIPLE_DECLARED_WITH_INFO                               = "OWL_RESTRICTION_MULTIPLE_DECLARED_WITH_INFO";
public static final String OWL_RESTRICTION_NO_VALUE_TYPE                                             = "OWL_RESTRICTION_NO_VALUE_TYPE";
public static final String OWL_RESTRICTION_VALUES_MULTIPLE                                           = "OWL_RESTRICTION_VALUES_MULTIPLE";
public static final String OWL_RESTRICTION_VALUES_NONE                                               = "OWL_RESTRICTION_VALUES_NONE";
public static final String OWL_RESTRICTION_CARD_NOT_INT                                              = "OWL_RESTRICTION_CARD_NOT_INT";
public static final String OWL_RESTRICTION_SCOPE_VIOLATION                                           = "OWL_RESTRICTION_SCOPE_VIOLATION";
/**
 * A distinct key from OWL_RESTRICTION_UNKNOWN_TYPE above; the two strings differ, so each resolves
 * to its own bundle entry.
 */
public static final String OWL_RESTRICTION_UNKOWN_TYPE                                               = "OWL_RESTRICTION_UNKOWN_TYPE";
public static final String OWL_RESTRICTION_INVALID                                                   = "OWL_RESTRICTION_INVALID";
public static final String OWL_ONT_UPDATE_UNEXPECTED                                                 = "OWL_ONT_UPDATE_UNEXPECTED";

/**
 * DB and SQL keys; exceptions reported alongside them through captureException get their
 * getNextException chain logged as well.
 */
public static final String DB_FAIL_CONNECT                                                           = "DB_FAIL_CONNECT";
public static final String SQL_FAIL_METHOD                                                           = "SQL_FAIL_METHOD";
public static final String DB_FAIL_ISOLATION                                                         = "DB_FAIL_ISOLATION";
public static final String DB_DATASOURCE_VALIDATION_FAIL_NO_DATA                                     = "DB_DATASOURCE_VALIDATION_FAIL_NO_DATA";
public static final String DB_FAIL_SKIP_PARMS                                                        = "DB_FAIL_SKIP_PARMS";
public static final String DB_DATASOURCE_VALIDATION_FAIL_DIFF_DATA                                   = "DB_DATASOURCE_VALIDATION_FAIL_DIFF_DATA";
public static final String DB_DATASOURCE_VALIDATION_FAIL_CASE_MISM                                   = "DB_DATASOURCE_VALIDATION_FAIL_CASE_MISM";
public static final String DB_FAIL_RELEASE                                                           = "DB_FAIL_RELEASE";

/**
 * RDF keys, resolved through the same single-entry bundle cache as every other key.
 */
public static final String RDF_UNSUPPORTED_ENCODING                                               = "RDF_UNSUPPORTED_ENCODING";
public static final String RDF_USER_CONTENT_STATEMENT_ASSERT                                      = "RDF_USER_CONTENT_STATEMENT_ASSERT";
public static final String RDF_INVALID_STMT_NULL                                                  = "RDF_INVALID_STMT_NULL";
public static final String RDF_INVALID_STMT_TYP                                                   = "RDF_INVALID_STMT_TYP";
public static final String RDF_NO_SUCH_ALGORITHM_OF_DIGEST                                        = "RDF_NO_SUCH_ALGORITHM_OF_DIGEST";

/**
 * SQL_FAIL and SQL_FAIL_QUERY_EXEC sit among the RDF keys but are ordinary keys like the rest.
 */
public static final String SQL_FAIL                                                               = "SQL_FAIL";
public static final String RDF_FAIL_BATCH_INSERT                                                  = "RDF_FAIL_BATCH_INSERT";
public static final String RDF_FAIL_BATCH_RETRACT                                                 = "RDF_FAIL_BATCH_RETRACT";
public static final String RDF_TQ_NULL                                                            = "RDF_TQ_NULL";
public static final String RDF_TQ_COUNT_AND_LIMIT                                                 = "RDF_TQ_COUNT_AND_LIMIT";
public static final String RDF_TQ_ORDER_NOT_RESULT                                                = "RDF_TQ_ORDER_NOT_RESULT";
public static final String RDF_TQ_OFFSET_INV                                                      = "RDF_TQ_OFFSET_INV"; 
public static final String RDF_FAIL_BATCH_UPDATE                                                  = "RDF_FAIL_BATCH_UPDATE";
public static final String RDF_SQL_EXCEPTION                                                      = "RDF_SQL_EXCEPTION";
public static final String RDF_UNABLE_RETRIEVE_BLOB                                               = "RDF_UNABLE_RETRIEVE_BLOB";
public static final String RDF_UNABLE_ACCESS_BOLB_STREAM                                          = "RDF_UNABLE_ACCESS_BOLB_STREAM";
public static final String RDF_TQ_INVALID                                                         = "RDF_TQ_INVALID";
public static final String SQL_FAIL_QUERY_EXEC                                                    = "SQL_FAIL_QUERY_EXEC";
public static final String RDF_DUP_NODE                                                           = "RDF_DUP_NODE";
public static final String RDF_UNABLE_MIX_SCOPES                                                  = "RDF_UNABLE_MIX_SCOPES";
public static final String RDF_UNSUPPORTED_CONSTRAINT                                             = "RDF_UNSUPPORTED_CONSTRAINT";
public static final String RDF_UNABLE_TO_INLINE                                                   = "RDF_UNABLE_TO_INLINE";
public static final String RDF_NODE_NOT_BOUND                                                     = "RDF_NODE_NOT_BOUND";
public static final String RDF_INCORRECT_TYPE                                                     = "RDF_INCORRECT_TYPE";
public static final String RDF_MAP_TYP_FAIL                                                       = "RDF_MAP_TYP_FAIL";
public static final String RDF_INT_NULL_FAIL                                                      = "RDF_INT_NULL_FAIL";
public static final String RDF_EXT_NULL_FAIL                                                      = "RDF_EXT_NULL_FAIL";
/**
 * RDF_INVALID_LOCALE keys are looked up like the others; this class itself does nothing with
 * locales beyond choosing the bundle.
 */
public static final String RDF_INVALID_LOCALE_BAD_LANGUAGE                                           = "RDF_INVALID_LOCALE_BAD_LANGUAGE";
public static final String RDF_INVALID_LOCALE_BAD_COUNTRY                                            = "RDF_INVALID_LOCALE_BAD_COUNTRY";
public static final String RDF_INVALID_LOCALE_LANGUAGE_TAG                                           = "RDF_INVALID_LOCALE_LANGUAGE_TAG";
public static final String RDF_INVALID_LOCALE_LANGUAGE_TAG_UNDERSCORES                               = "RDF_INVALID_LOCALE_LANGUAGE_TAG_UNDERSCORES";
public static final String RDF_INVALID_LOCALE_LANGUAGE_COUNTRY_VARIANT                               = "RDF_INVALID_LOCALE_LANGUAGE_COUNTRY_VARIANT";
public static final String RDF_INVALID_LOCALE_HAS_SCRIPT                                             = "RDF_INVALID_LOCALE_HAS_SCRIPT";
public static final String RDF_INVALID_LOCALE_HAS_EXTENSION                                          = "RDF_INVALID_LOCALE_HAS_EXTENSION";
public static final String RDF_INVALID_LOCALE_NO_LANGUAGE_WITH_COUNTRY                               = "RDF_INVALID_LOCALE_NO_LANGUAGE_WITH_COUNTRY";
public static final String RDF_INVALID_LOCALE_NO_LANGUAGE_WITH_VARIANT                               = "RDF_INVALID_LOCALE_NO_LANGUAGE_WITH_VARIANT";
public static final String RDF_INVALID_LOCALE_NO_COUNTRY_WITH_VARIANT                                = "RDF_INVALID_LOCALE_NO_COUNTRY_WITH_VARIANT";
public static final String RDF_UNABLE_CONTAIN_OTHER_SCOPE_WITH_NOTEXISTS                             = "RDF_UNABLE_CONTAIN_OTHER_SCOPE_WITH_NOTEXISTS"; 
public static final String RDF_MULTIPLE_NOTEXISTS_SCOPES                                             = "RDF_MULTIPLE_NOTEXISTS_SCOPES";
public static final String RDF_MAP_OUT_OF_BOUNDARY                                                   = "RDF_MAP_OUT_OF_BOUNDARY";

/**
 * OWL instance and scope keys; with formatMessageText, everything up to the first colon of the
 * bundle text is dropped.
 */
public static final String OWL_INSTANCE_LOAD_FAIL                                                 = "OWL_INSTANCE_LOAD_FAIL";
public static final String OWL_SCOPE_BLANK                                                        = "OWL_SCOPE_BLANK";
public static final String OWL_SCOPE_NESTED_BN                                                    = "OWL_SCOPE_NESTED_BN";
public static final String OWL_SCOPE_NOT_LINKED                                                   = "OWL_SCOPE_NOT_LINKED";
public static final String OWL_ELEMENT_MUST_BE_URI                                                = "OWL_ELEMENT_MUST_BE_URI";
public static final String OWL_DANGLING_BLANK_SUBCLASS                                            = "OWL_DANGLING_BLANK_SUBCLASS";
public static final String OWL_REL_TARG_INVALID                                                   = "OWL_REL_TARG_INVALID";
public static final String OWL_UNTYPED_BLANK_SUBCLASS                                             = "OWL_UNTYPED_BLANK_SUBCLASS";
public static final String OWL_FUNC_PROP_NO_TYPE                                                  = "OWL_FUNC_PROP_NO_TYPE";

public static final String OWL_PROPERTY_TRANS_NOT_OP                                              = "OWL_PROPERTY_TRANS_NOT_OP";
public static final String OWL_LOAD_FAILED_ALREADY_EXIST                                          = "OWL_LOAD_FAILED_ALREADY_EXIST";
public static final String OWL_SESSION_COMMIT_FAIL                                                = "OWL_SESSION_COMMIT_FAIL";      

/**
 * LEX keys; the _IN_ATTR and _IN_ELEM variants are separate strings and need separate bundle
 * entries.
 */
public static final String LEX_FAIL_PARSE                                                         = "LEX_FAIL_PARSE";
public static final String LEX_FAIL_ZIP_PARSE                                                     = "LEX_FAIL_ZIP_PARSE";
public static final String LEX_CANT_MAKE_INST_SESS                                                = "LEX_CANT_MAKE_INST_SESS";
public static final String LEX_EMPTY_URI_FOUND                                                    = "LEX_EMPTY_URI_FOUND";
public static final String LEX_EMPTY_URI_FOUND_IN_ATTR                                            = "LEX_EMPTY_URI_FOUND_IN_ATTR";
public static final String LEX_INVALID_URI_FOUND                                                  = "LEX_INVALID_URI_FOUND";
public static final String LEX_INVALID_URI_FOUND_IN_ATTR                                          = "LEX_INVALID_URI_FOUND_IN_ATTR";
public static final String LEX_NON_ABSOLUTE_URI_FOUND                                             = "LEX_NON_ABSOLUTE_URI_FOUND";
public static final String LEX_NON_ABSOLUTE_URI_FOUND_IN_ATTR                                     = "LEX_NON_ABSOLUTE_URI_FOUND_IN_ATTR";
public static final String LEX_NO_URI_FOUND                                                       = "LEX_NO_URI_FOUND";
public static final String LEX_NO_URI_FOUND_IN_ELEM                                               = "LEX_NO_URI_FOUND_IN_ELEM";
public static final String LEX_NO_FRAGMENT_IN_RDFID_URI                                           = "LEX_NO_FRAGMENT_IN_RDFID_URI";
public static final String LEX_FAIL_PARSE_FILE                                                    = "LEX_FAIL_PARSE_FILE";

/**
 * OWL_PARSE keys, resolved through getResourceMessage like every other key.
 */
public static final String OWL_PARSE_IS_LINKING_COMPONENT                                         = "OWL_PARSE_IS_LINKING_COMPONENT";
public static final String OWL_PARSE_MULTIPLE_RDF_ID                                              = "OWL_PARSE_MULTIPLE_RDF_ID";
public static final String OWL_PARSE_IS_DEFINITION_COMPONENT                                      = "OWL_PARSE_IS_DEFINITION_COMPONENT";      

public static final String OWL_ERROR_OPAQUE_URI                                                   = "OWL_ERROR_OPAQUE_URI"; 

/**
 * These declarations are written without column alignment but are plain key strings like the rest.
 */
public static final String OWL_PROP_NO_DOMAIN_OR_RANGE = "OWL_PROP_NO_DOMAIN_OR_RANGE";
public static final String OWL_PROP_NO_DOMAIN = "OWL_PROP_NO_DOMAIN";
public static final String OWL_PROP_NO_RANGE = "OWL_PROP_NO_RANGE";
public static final String OWL_OBJECT_PROP_NO_DOMAIN = "OWL_OBJECT_PROP_NO_DOMAIN";
public static final String OWL_OBJECT_PROP_NO_RANGE = "OWL_OBJECT_PROP_NO_RANGE";
public static final String OWL_DATATYPE_PROP_NO_DOMAIN = "OWL_DATATYPE_PROP_NO_DOMAIN";
public static final String OWL_DATATYPE_PROP_NO_RANGE = "OWL_DATATYPE_PROP_NO_RANGE";


/**
 * OWL_XML keys, looked up through getResourceMessage like the rest.
 */
public static final String OWL_XML_UNEXPECTED_ERROR_ONT                                           = "OWL_XML_UNEXPECTED_ERROR_ONT";
public static final String OWL_XML_UNEXPECTED_ERROR_CLASS                                         = "OWL_XML_UNEXPECTED_ERROR_CLASS";
public static final String OWL_XML_UNEXPECTED_ERROR_OBJECT_PROPERTY                               = "OWL_XML_UNEXPECTED_ERROR_OBJECT_PROPERTY";
public static final String OWL_XML_UNEXPECTED_ERROR_DATATYPE_PROPERTY                             = "OWL_XML_UNEXPECTED_ERROR_OBJECT_PROPERTY";
public static final String OWL_XML_UNEXPECTED_ERROR_RESTRICTION                                   = "OWL_XML_UNEXPECTED_ERROR_RESTRICTION";
public static final String OWL_XML_UNEXPECTED_ERROR_ANNOTATION                                    = "OWL_XML_UNEXPECTED_ERROR_ANNOTATION";
/**
 * Ontology-count keys; the message text and any inserts it takes come from the bundle.
 */
public static final String OWL_NO_ONTOLOGY_FOUND                                            = "OWL_NO_ONTOLOGY_FOUND";
public static final String OWL_MULTIPLE_ONTOLOGIES_FOUND                                    = "OWL_MULTIPLE_ONTOLOGIES_FOUND";

/**
 * ORM keys; ORM_VAL keys take their inserts in whatever order the numbered placeholders in their
 * bundle texts require.
 */
public static final String ORM_TS_EXCEPTION                                                       = "ORM_TS_EXCEPTION";
public static final String ORM_QUERY_STMT_FAIL                                                    = "ORM_QUERY_STMT_FAIL";
public static final String ORM_ID_RETRIEVAL_FAILURE                                               = "ORM_ID_RETRIEVAL_FAILURE";
public static final String ORM_UNMAPABLE_TYPE                                                     = "ORM_UNMAPABLE_TYPE";
public static final String ORM_NO_SUCH_ALGORITHM                                                  = "ORM_NO_SUCH_ALGORITHM";
public static final String ORM_INSTANCE_EXCEPTION                                                 = "ORM_INSTANCE_EXCEPTION"; 
public static final String ORM_FAIL_INVERSE                                                       = "ORM_FAIL_INVERSE";
public static final String ORM_FAIL_MATERIALIZE                                                   = "ORM_FAIL_MATERIALIZE";
public static final String ORM_FAIL_DETERMINE                                                     = "ORM_FAIL_DETERMINE";
public static final String ORM_VAL_RANGE_FAIL                                                     = "ORM_VAL_RANGE_FAIL";
public static final String ORM_VAL_WRONG_PROP_TYPE                                                = "ORM_VAL_WRONG_PROP_TYPE";
public static final String ORM_VAL_DOMAIN_FAIL                                                    = "ORM_VAL_DOMAIN_FAIL";
public static final String ORM_VAL_FUNCTIONAL_FAIL                                                = "ORM_VAL_FUNCTIONAL_FAIL";
public static final String ORM_VAL_EXACT_CARD_VIOL                                                = "ORM_VAL_EXACT_CARD_VIOL";
public static final String ORM_VAL_MAX_CARD_VIOL                                                  = "ORM_VAL_MAX_CARD_VIOL";
public static final String ORM_VAL_MIN_CARD_VIOL                                                  = "ORM_VAL_MIN_CARD_VIOL";
public static final String ORM_FAIL_PROP_TYPE                                                     = "ORM_FAIL_PROP_TYPE";
public static final String ORM_VAL_UNDEC_PROP                                                     = "ORM_VAL_UNDEC_PROP";
public static final String ORM_VAL_NO_TYPE                                                        = "ORM_VAL_NO_TYPE";
public static final String ORM_VAL_NOT_BOUND                                                      = "ORM_VAL_NOT_BOUND";
public static final String ORM_VAL_UNDEC_TYPE                                                     = "ORM_VAL_UNDEC_TYPE";
public static final String ORM_FAIL_EXP_SUPER                                                     = "ORM_FAIL_EXP_SUPER"; 
public static final String ORM_FAIL_QUERY                                                         = "ORM_FAIL_QUERY";
public static final String ORM_FAIL_PROP_SUPER                                                    = "ORM_FAIL_PROP_SUPER";
public static final String ORM_VAL_RDF_TYPE_IS_OP                                                 = "ORM_VAL_RDF_TYPE_IS_OP";
public static final String ORM_CONTENT_TYPE_NOT_SUPPORTED                                         = "ORM_CONTENT_TYPE_NOT_SUPPORTED";
public static final String ORM_QUERY_NOT_DESCRIBE                                                 = "ORM_QUERY_NOT_DESCRIBE";
public static final String ORM_PARAM_NULL                                                         = "ORM_PARAM_NULL";
public static final String ORM_FAIL_LOAD                                                          = "ORM_FAIL_LOAD";
public static final String ORM_FAIL_DEL_REFS                                                      = "ORM_FAIL_DEL_REFS";
public static final String ORM_FAIL_COMMIT                                                        = "ORM_FAIL_COMMIT";
public static final String ORM_INSTS_NOT_FOUND                                                    = "ORM_INSTS_NOT_FOUND";
public static final String ORM_INST_NOT_FOUND                                                     = "ORM_INST_NOT_FOUND";
public static final String ORM_INST_BIND_INCORRECT                                                = "ORM_INST_BIND_INCORRECT";
public static final String ORM_VAL_NO_ID                                                          = "ORM_VAL_NO_ID";

/**
 * Session, property and class lookup keys, resolved like the others.
 */
public static final String OWL_INVALID_SESSION                                                    = "OWL_INVALID_SESSION";
public static final String OWL_CANNOT_FIND_PROPERTY                                               = "OWL_CANNOT_FIND_PROPERTY";
public static final String OWL_CANNOT_FIND_CLASS                                                  = "OWL_CANNOT_FIND_CLASS";

public static final String OWL_RESTR_QUERY_FAIL                                                   = "OWL_RESTR_QUERY_FAIL";

public static final String ORM_QUERY_DESCRIBE_INVALID                                             = "ORM_QUERY_DESCRIBE_INVALID";

/**
 * Stands alone but behaves like every other key constant.
 */
public static final String ORM_TARGET_MISSING = "ORM_TARGET_MISSING";

/* ModelMapping engine */                                       
public static final String MODELMAPPING_PARAMETER_EMPTY           = "MODELMAPPING_PARAMETER_EMPTY"; 
/**
 * As with every key here, a missing bundle entry makes formatMessage report the
 * MissingResourceException and return the fallback text instead of throwing.
 */
public static final String MODELMAPPING_STRING_LENGTH_OVERFLOW     = "MODELMAPPING_STRING_LENGTH_OVERFLOW";      
public static final String MODELMAPPING_NO_PARAMETER_FOR_PROPERTY_UPDATE    = "MODELMAPPING_NO_PARAMETER_FOR_PROPERTY_UPDATE";     

/* Rule Engine */
public static final String RULE_ENGINE_RULE_VALIDATION_ERROR       = "RULE_ENGINE_RULE_VALIDATION_ERROR";      
/**
 * Rule engine keys, used through formatMessage or formatMessageText like the rest.
 */
public static final String RULE_ENGINE_RULE_FILE_PARSING_ERROR       = "RULE_ENGINE_RULE_FILE_PARSING_ERROR";    
public static final String RULE_ENGINE_UNKNOWN_MAPPING_SET              = "RULE_ENGINE_UNKNOWN_MAPPING_SET";

/**
 * CAPTURE_BEGIN and CAPTURE_END are separate keys, each with its own bundle entry.
 */
public static final String CAPTURE_BEGIN = "CAPTURE_BEGIN";
public static final String CAPTURE_END = "CAPTURE_END";

/**
 * Keys for statement, blob and restriction handling, each spelled as its constant name.
 */
public static final String METHOD_NOT_SUPPORTED = "METHOD_NOT_SUPPORTED";
public static final String UNABLE_TO_GET_BLOB = "UNABLE_TO_GET_BLOB";
public static final String UNABLE_CALL_NEXT = "UNABLE_CALL_NEXT";
public static final String CLOSING_STATEMENT = "CLOSING_STATEMENT";
public static final String UNABLE_CLOSE_SQL_STATEMENT = "UNABLE_CLOSE_SQL_STATEMENT";
public static final String UNABLE_RELEASE_SQL_STATEMENT = "UNABLE_RELEASE_SQL_STATEMENT";
public static final String UNABLE_EXECUTE_SQL_STATEMENT = "UNABLE_EXECUTE_SQL_STATEMENT";
public static final String UNABLE_CLOSE_SQL_STATEMENT_OR_CONN = "UNABLE_CLOSE_SQL_STATEMENT_OR_CONN";
public static final String UNABLE_CLOSE_PREPARED_STATEMENT_OR_CONN =  "UNABLE_CLOSE_PREPARED_STATEMENT_OR_CONN";
/**
 * The last key; every key declared in this class resolves against the same base name, BUNDLE_NAME.
 */
public static final String UNABLE_TO_PROCESS_RESTRICTION = "UNABLE_TO_PROCESS_RESTRICTION";

}
