/*
 * Defines the lookup keys for the messages bundle as public static String fields, each holding its
 * own field name. Messages.formatMessage fetches the text for a key from the bundle, escapes
 * single quotes and fills it with MessageFormat. For non-Latin locales, Messages.addMnemonics
 * lazily creates one instance of this class and asks it for a mnemonic key.
 */
package com.ibm.athene.modelMapping.messages;

/**
 * Constants that help identify specific messages in the messages bundle
 *
 */
public class MessageConstants {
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
	 * Returns null for every key, so addMnemonics appends no "(mnemonic)" suffix and every locale
	 * gets the bundle text unchanged.
	 */
	public String getMnemonicKey(String key){return null;}
	
	public static String INSTANCE = "INSTANCE";
	
	/**
	 * Each value must match an entry name in the bundle exactly. A key with no entry makes
	 * formatMessage log a MissingResourceException at FINEST with probe id 104. It then returns
	 * the bundle's UNKNOWN text, filled with that exception as its only insert.
	 */
	public static String PREDICATE = "PREDICATE";
	public static String VALUE = "VALUE";
	public static String TYPE = "TYPE";
	public static String USAGE = "USAGE";
	public static String QUERY = "QUERY";
	public static String EXPLANATION = "EXPLANATION";
	
	/**
	 * Command-line argument keys are resolved like the others, through the default locale unless a
	 * Locale is passed to formatMessage.
	 */
	public static String ARGS_COMMIT_DESC = "ARGS_COMMIT_DESC";
	public static String ARGS_HELP_DESC = "ARGS_HELP_DESC";
	public static String ARGS_QUERY_FILE = "ARGS_QUERY_FILE";
	public static String ARGS_DB_CONN_FILE = "ARGS_DB_CONN_FILE";
	public static String COMMAND_LINE_ARGS = "COMMAND_LINE_ARGS";
	/**
	 * Error keys are formatted with the caller's inserts. When inserts is null, formatMessage
	 * passes an empty array, so a placeholder such as {0} appears literally in the result.
	 */
	public static String ERR_NO_WHERE_CLAUSE_FOUND = "ERR_NO_WHERE_CLAUSE_FOUND";
	public static String ERR_INVALID_PROPERTY_NAME = "ERR_INVALID_PROPERTY_NAME";
	public static String ERR_UNABLE_TO_PERFORM_SELECT_OPERATION = "ERR_UNABLE_TO_PERFORM_SELECT_OPERATION";
	public static String ERR_UNABLE_TO_PERFORM_INSERT_OPERATION = "ERR_UNABLE_TO_PERFORM_INSERT_OPERATION";
	public static String ERR_UNABLE_TO_PERFORM_DELETE_OPERATION = "ERR_UNABLE_TO_PERFORM_DELETE_OPERATION";
	public static String ERR_ACCESSING_MODEL_DATA = "ERR_ACCESSING_MODEL_DATA";
	public static String ERR_CANNOT_VALIDATE = "ERR_CANNOT_VALIDATE";
	public static String ERR_CANNOT_PARSE = "ERR_CANNOT_PARSE";
	public static String ERR_UNKNOWN_ERROR = "ERR_UNKNOWN_ERROR";
	public static String ERR_NO_QUERIES_FOUND = "ERR_NO_QUERIES_FOUND";
	public static String ERR_UNABLE_TO_PERFORM_MAPPING = "ERR_UNABLE_TO_PERFORM_MAPPING";
	public static String ERR_INVALID_DBTYPE = "ERR_INVALID_DBTYPE";
	public static String ERR_FAILED_CONN = "ERR_FAILED_CONN";
	public static String ERR_CANT_READ = "ERR_CANT_READ";
	public static String VARIABLE_NOT_USED = "VARIABLE_NOT_USED";
	public static String REC_ERROR_1 = "REC_ERROR_1";
	public static String REC_ERROR_2 = "REC_ERROR_2";
	public static String ERR_CANNOT_LOG = "ERR_CANNOT_LOG";
	public static String TOOL_NAME = "TOOL_NAME";
	/**
	 * Progress and result keys are used the same way. Each call with a locale different from the
	 * cached one reloads the bundle before the lookup.
	 */
	public static String COMMITTING_CHANGES = "COMMITTING_CHANGES";
	public static String RUNNING_QUERY = "RUNNING_QUERY";
	public static String INSERT_QUERY_SUCCESS = "INSERT_QUERY_SUCCESS";
	public static String DELETE_QUERY_SUCCESS = "DELETE_QUERY_SUCCESS";
	public static String SELECT_QUERY_SUCCESS = "SELECT_QUERY_SUCCESS";
	public static String MAPPING_SUCCESS = "MAPPING_SUCCESS";
	public static String RETRIEVING_INSTANCES = "RETRIEVING_INSTANCES";
	public static String PERFORMING_QUERY = "PERFORMING_QUERY";
	public static String PERFORMING_DELETE = "PERFORMING_DELETE";
	public static String PERFORMING_INSERT = "PERFORMING_INSERT";
	public static String PERFORMING_SELECT = "PERFORMING_SELECT";
	public static String DELETED_STATEMENTS = "DELETED_STATEMENTS";
	public static String INSERTED_STATEMENTS = "INSERTED_STATEMENTS";
	public static String DELETING_GOVROOT_QUERY = "DELETING_GOVROOT_QUERY";
	public static String DELETING_GOVROOT ="DELETING_GOVROOT";
	public static String USER_INPUT = "USER_INPUT";
	public static String CANCELLED_BY_USER = "CANCELLED_BY_USER";
	public static String INIT_WARNING = "INIT_WARNING";
}
