/*
 * Checks which numeric blob ids already have stored content in the schema's OBJECT table. It
 * builds one SELECT with an IN list of the ids, runs it on the caller's connection and collects
 * the HASH values it returns. The Map overload passes its key set to the Set version, so both
 * share the same query and error handling. SQL failures, including failures while closing the
 * result set or statement, are logged and rethrown as TripleStoreException with key SQL_FAIL.
 */
package com.ibm.athene.helper;

import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.tlns.AtheneException;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.util.SQLLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BlobUtil {
	private static final String CLASS_NAME = BlobUtil.class.getName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	public static Set<Long> findExistingBlobIds(Set<Long> BlobIDSet, Connection conn, short dbType, String schemaPrefix) throws TripleStoreException {
		String METHOD_NAME = "findExistingBlobIds";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{BlobIDSet, conn, dbType});
		}

		Set<Long> existing = new HashSet<Long>();
		// An empty id set returns an empty result without creating a statement, which also avoids
		// building an empty IN ( ) list.
		if (BlobIDSet.isEmpty()) return existing;

		// Only blobs whose content is stored are reported as existing
		StringBuffer sqlStm = new StringBuffer();
		// The first id opens the SELECT and the IN list, and each later id is appended after a
		// comma in iteration order, so ids {5, 7} give ... HASH IN ( 5, 7 ) AND CONTENT IS NOT
		// NULL.
		boolean first = true;
		for (Long id : BlobIDSet) {
			if (first) {
				// schemaPrefix is joined directly to OBJECT, so any separator between schema and
				// table name must be part of the prefix.
				sqlStm.append("SELECT HASH FROM " + schemaPrefix + "OBJECT WHERE HASH IN ( " + id);
				first = false;
			} else
				sqlStm.append(", " + id);
		}

		sqlStm.append(" ) AND CONTENT IS NOT NULL");

		ResultSet rs = null;
		Statement sqlStatement = null;
		try {
			sqlStatement = conn.createStatement();
			String sql = sqlStm.toString();
			SQLLogger.logSQL(sql);
			rs = sqlStatement.executeQuery(sql);

			// Each returned HASH matched the IN list, so the result is always a subset of the
			// requested ids.
			while (rs.next()) {
				existing.add(rs.getLong("HASH"));
			}
		} catch (SQLException sqle) {
			AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 86, sqle);
			TripleStoreException e = new TripleStoreException("SQL_FAIL", new Object[]{}, sqle);
			logger.throwing(CLASS_NAME, METHOD_NAME, e);
			throw e;
		} finally {
			// Closing in finally releases the result set and statement on both success and
			// failure, while the connection stays open for the caller.
			try {
				if (rs != null) rs.close();
				if (sqlStatement != null) sqlStatement.close();
			} catch (SQLException sqle) {
				AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 86, sqle);
				TripleStoreException e = new TripleStoreException("SQL_FAIL", new Object[]{}, sqle);
				logger.throwing(CLASS_NAME, METHOD_NAME, e);
				throw e;
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}

		return existing;
	}

	public static Set<Long> findExistingBlobIds(Map<Long, Object> BlobMaps, Connection conn, short dbType, String schemaPrefix) throws AtheneException {
		return findExistingBlobIds(BlobMaps.keySet(), conn, dbType, schemaPrefix);
	}

	public static final String copyrightStatement =
			"Licensed Materials - Property of Example Org\n\n" +
					"5724-N72 5655-WBS\n\n" +
					"Copyright Example Org 2009, 2011 All Rights Reserved.\n\n" +
					"US Government Users Restricted Rights - Use, duplication or\n" +
					"disclosure restricted by GSA ADP Schedule Contract with\n" +
					"Example Org.";

}
