package com.ibm.athene.util;

import java.sql.SQLException;

/**
 * Formats SQL text and SQL failures for the log.
 */
public class SQLFormatter {

  /**
   * Gives the SQL text on one line, with each run of white space folded into a single blank.
   * Null gives null.
   */
  public static String formatSQL(String sql) {
    if (sql == null) {
      return null;
    }
    return sql.trim().replaceAll("\\s+", " ");
  }

  /**
   * Gives the SQLState, the vendor code and the message of the exception and of every exception
   * chained after it with getNextException, one line each.
   */
  public static String getLogMessage(SQLException sqle) {
    StringBuilder builder = new StringBuilder();
    for (SQLException next = sqle; next != null; next = next.getNextException()) {
      if (builder.length() > 0) {
        builder.append('\n');
      }
      builder.append("SQLState: ").append(next.getSQLState())
          .append(", error code: ").append(next.getErrorCode())
          .append(", message: ").append(next.getMessage());
    }
    return builder.toString();
  }
}
