/*
 * Static helpers that write SQL statements, bind parameters and batch events to one Logger at
 * FINEST level. Every method checks isLoggable(FINEST) first, so SQLFormatter.formatSQL and the
 * string building are skipped entirely when tracing is off. Callers can use logSQL for single
 * statements, logBatchEntry or logBatchEntryBlob for each batch row, logParameter for individual
 * binds and executeBatch when the batch runs.
 */
package com.ibm.athene.util;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SQLLogger {
  public static final String copyrightStatement =
      "Licensed Materials - Property of Example Corp.\n\n"+
      "5724-N72 5655-WBS\n\n"+
      "Copyright Example Corp. 2009, 2011 All Rights Reserved.\n\n"+
      "US Government Users Restricted Rights - Use, duplication or\n"+
      "disclosure restricted by GSA ADP Schedule Contract with\n"+
      "Example Corp.";
  
  /**
   * Passed to logp as the source class name, so records carry it without the Logger having to
   * infer the caller.
   */
  private static final String CLASS_NAME = "com.ibm.athene.util.SQLLogger";
  /**
   * The logger is named after this class, so enabling FINEST on this name alone turns SQL tracing
   * on.
   */
  private static Logger logger = Logger.getLogger("com.ibm.athene.util.SQLLogger");

  public SQLLogger() {
  }

  public static void logSQL(String sql) {
    if (logger.isLoggable(Level.FINEST)) {
      final String METHOD_NAME = "logSQL";
      logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, SQLFormatter.formatSQL(sql));
    }
  }
  
  public static void logSQL(String sql, Object parameter) {
    if (logger.isLoggable(Level.FINEST)) {
      final String METHOD_NAME = "logSQL";
      StringBuilder builder = new StringBuilder();
      builder.append(SQLFormatter.formatSQL(sql)).append("\nParameter: ").append(parameter);
      logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, builder.toString());
    }
  }

  /**
   * A List argument picks this overload over the varargs one, and the list prints through its own
   * toString.
   */
  public static void logSQL(String sql, List<Object> params) {
    if (logger.isLoggable(Level.FINEST)) {
      final String METHOD_NAME = "logSQL";
      StringBuilder builder = new StringBuilder();
      builder.append(SQLFormatter.formatSQL(sql)).append("\nParameters: ").append(params);
      logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, builder.toString());
    }
  }

  /**
   * Arrays.toString prints the elements, for example "[1, abc]", where appending the array itself
   * would print only its type and hash.
   */
  public static void logSQL(String sql, Object... params) {
    if (logger.isLoggable(Level.FINEST)) {
      final String METHOD_NAME = "logSQL";
      StringBuilder builder = new StringBuilder();
      builder.append(SQLFormatter.formatSQL(sql)).append("\nParameters: ").append(Arrays.toString(params));
      logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, builder.toString());
    }
  }

  /**
   * For a row whose parameter is a blob, only the index and the blob length are logged, never the
   * blob's content.
   */
  public static void logBatchEntryBlob(String sql,Long index,int length) {
    if (logger.isLoggable(Level.FINEST)) {
      final String METHOD_NAME = "logBatchEntryBlob";
      StringBuilder builder = new StringBuilder();
      builder.append("Batch entry: ").append(SQLFormatter.formatSQL(sql)).append("\nParameters: ").append(index)
      .append("Blob length:").append(length);
      logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, builder.toString());
    }
  }
  
  public static void executeBatch() {
    if (logger.isLoggable(Level.FINEST)) {
      final String METHOD_NAME = "executeBatch";
      logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Executing Batch");
    }
  }
  
  public static void logBatchEntry(String sql, Object... parms) {
    if (logger.isLoggable(Level.FINEST)) {
      final String METHOD_NAME = "logBatchEntry";
      StringBuilder builder = new StringBuilder();
      builder.append("Batch entry: ").append(SQLFormatter.formatSQL(sql)).append("\nParameters: ").append(Arrays.toString(parms));
      logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, builder.toString());
    }
  }

  /**
   * The value goes in as a log parameter, and a formatter substitutes it for {0}; index 2 with
   * name "subj" reads "Setting [BIND 2 (subj)  ] = " followed by the value.
   */
  public static void logParameter(int index, String parameterName, Object value) {
    if (logger.isLoggable(Level.FINEST)) {
      final String METHOD_NAME = "logParameter";
      logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
          "Setting [BIND " + index + " (" + parameterName + ")  ] = {0} ", value);
    }
  }

  /**
   * Logs only the procedure name as it is added to a batch, with no parameters.
   */
  public static void startStoredProcedureCallBatchEntry(String storedProcName) {
    if (logger.isLoggable(Level.FINEST)) {
      final String METHOD_NAME = "startStoredProcedureCallBatchEntry";
      logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
          "Stored Proc: " + storedProcName + " adding batch");
    }
  }
}
