package com.ibm.athene;

import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.query.QueryRunner;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.types.BlobEntry;
import com.ibm.athene.types.BlobInputStream;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.util.SQLLogger;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* TripleStoreImpl
* Core class for Athene queries
*/
public class TripleStoreImpl implements TripleStore {

    private static final String CLASS_NAME = TripleStoreImpl.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    //Implicit qualifying schema to be used by prepared statements, when calling functions/tables
    protected String _schemaQualifier = null;

    //The DB type is used to determine various DB specific behaviors
    protected short _dbType = -1;

    /*
     * Query runner for atnQuery operations
     */
    private final QueryRunner _queryRunner;

    /**
     * Insert an object into the database
     */
    private void insertBlob(Connection conn, BlobEntry blobEntry) throws SQLException {
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, "insertBlob", new Object[]{blobEntry});

        PreparedStatement preparedStatement = null;
        try {
            final StringBuilder sbSql = new StringBuilder();
            // _schemaQualifier is prepended exactly as given, so it must already carry its
            // trailing separator; a qualifier of "S." yields "S.OBJECT".
            sbSql.append("INSERT INTO ").append(_schemaQualifier).append("OBJECT(HASH, STRING, CONTENT) VALUES (?,?,?)");
            final String sql = sbSql.toString();
            preparedStatement = conn.prepareStatement(sql);
            // The ID is stored twice: as a number in HASH and as its decimal text in STRING, so 42
            // becomes 42 and "42".
            preparedStatement.setLong(1, blobEntry.getID());
            preparedStatement.setString(2, blobEntry.getID().toString());
            preparedStatement.setBytes(3, blobEntry.getContent());
            SQLLogger.logSQL(sql, blobEntry);
            preparedStatement.executeUpdate();
        } finally {
            // The statement is closed even when the insert fails; the FINER exit entry is then not
            // logged.
            if (preparedStatement != null) {
                preparedStatement.close();
            }
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, "insertBlob");
    }

    /**
     * Get correct dummy table string based on the DB type
     * @return String to use as dummy table in SQL
     */
    private String getDummyTableStr() {
        // Any dbType other than 0, 1 or 2, including the unset -1, gets an empty string, so SQL
        // built with it must still be valid with no FROM clause.
        String ret = "";
        if (_dbType == 0 || _dbType == 2) {
                ret = "FROM SYSIBM.SYSDUMMY1";
        } else if (_dbType == 1) {
                ret = "FROM DUAL";
        }

        return ret;
     }

    /**
     * For wrapping a blobinputstream iterator.
     * 
     */
    private static class StreamTerminator {
        private final java.sql.Statement _stmt;
        private final Connection _conn;
        private final TripleStoreImpl _ts;

        private List<InputStream> streamIds;

        /**
         * Tracks the blob streams opened from one statement. The statement is closed and the
         * connection released only after every registered stream has been closed, so a caller must
         * close each stream it is given or both stay open.
         */
        private StreamTerminator(TripleStoreImpl ts, java.sql.Statement stmt, Connection conn) {
            _ts = ts;
            _stmt = stmt;
            _conn = conn;
            streamIds = new ArrayList<InputStream>();
        }

        private void waitOnStream(InputStream streamId) {
            streamIds.add(streamId);
        }

        /**
         * List.remove drops only the first matching entry, so a stream registered twice needs two
         * closes before the list is empty and cleanup runs.
         */
        private void closeStream(InputStream streamId) throws TripleStoreException {

            final String METHOD_NAME = "closeStream";

            streamIds.remove(streamId);
            if (streamIds.isEmpty()) {
                try {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(
                            Level.FINEST,
                            "TripleStoreImpl closing Statement in method " + METHOD_NAME
                                                                            + " with connection " + _conn.toString() + " in object "
                                                                            + toString() + " .  This statement is : " + "in StreamTerminator class");
                    }

                    _stmt.close();

                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(
                            Level.FINEST,
                            "TripleStoreImpl closed Statement in method " + METHOD_NAME
                                                                            + " with connection " + _conn.toString() + " in object "
                                                                            + toString() + " .  This statement is : " + "in StreamTerminator class");
                    }

                    _ts.releaseConnection(_conn);
                } catch (SQLException sqle) {
                    AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1570, sqle);
                    TripleStoreException tse = new TripleStoreException("DB_FAIL_RELEASE", new Object[0], sqle);
                    logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                    throw tse;
                }
            }
        }
    }


    /**
     * See {@link TripleStore#getBlobByIds(Long...)}
     */
    @Override
    public Iterator<BlobInputStream> getBlobByIds(Long... blobIds) throws TripleStoreException {
        final String METHOD_NAME = "getBlobByIds";
        if (logger.isLoggable(Level.FINER))
        logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{blobIds.length, blobIds});

        Iterator<BlobInputStream> returnStreams;
        // An empty array returns an empty iterator without touching the database, since "IN ()" is
        // not valid SQL. The array itself must not be null.
        if (blobIds.length != 0) {
            Connection conn = null;
            java.sql.Statement sqlStatement = null;
            StringBuffer sqlStatementString = null;

            sqlStatementString = new StringBuffer ("SELECT HASH,CONTENT FROM " + getObjName() + " WHERE HASH IN " );
            // Builds a parenthesised list, e.g. ids {5, 9} give "WHERE HASH IN ( 5, 9)".
            for (int i=0; i < blobIds.length; i++){
                if (i==0)
                sqlStatementString.append("( " + blobIds[i]);
                else
                sqlStatementString.append(", " + blobIds[i]);

            }
            sqlStatementString.append(")");

            if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "SQL statement is {0}", sqlStatementString);

            try {
                conn = getConnection();
                sqlStatement = conn.createStatement();

                final String sql = sqlStatementString.toString();
                SQLLogger.logSQL(sql);
                ResultSet rs = sqlStatement.executeQuery(sql);
                // On success the iterator takes over the result set, statement and connection, and
                // none of them are closed here.
                returnStreams = new BlobInputStreamIterator(this, rs, sqlStatement, conn);
            } catch (SQLException sqle) {
                AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1613, sqle);

                // Cleanup failures are only logged, so the caller always sees the original query
                // exception rather than one raised while closing.
                try {
                    if (sqlStatement != null) {
                        if (logger.isLoggable(Level.FINEST)) {
                            logger.log(
                                Level.FINEST,
                                "TripleStoreImpl closing Statement in method " + METHOD_NAME
                                                                                + " with connection " + conn.toString() + " in object "
                                                                                + toString() + " .  This statement is : " + "like -> SELECT HASH,CONTENT FROM " + getObjName() + " WHERE ID IN ...");
                        }

                        sqlStatement.close();

                        if (logger.isLoggable(Level.FINEST)) {
                            logger.log(
                                Level.FINEST,
                                "TripleStoreImpl closed Statement in method " + METHOD_NAME
                                                                                + " with connection " + conn.toString() + " in object "
                                                                                + toString() + " .  This statement is : " + "like -> SELECT HASH,CONTENT FROM " + getObjName() + " WHERE ID IN ...");
                        }
                    }

                    if (conn != null) {
                        releaseConnection(conn);
                        conn = null;
                    }
                } catch (SQLException e) {
                    AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1629, e);
                }

                if (logger.isLoggable(Level.SEVERE))
                    logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, AthnMsgs.formatMessage("UNABLE_EXECUTE_SQL_STATEMENT", null));

                TripleStoreException tse = new TripleStoreException("RDF_SQL_EXCEPTION", new Object[]{sqlStatement}, sqle);
                logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                throw tse;
            }
        } else {
            returnStreams = Collections.<BlobInputStream>emptyList().iterator();
            if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "blobIds is empty");
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
        return returnStreams;

    }



    @Override
    public InputStream getBlobById(Long blobId) throws TripleStoreException {

        final String METHOD_NAME = "getBlobById";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{blobId});

        Connection conn = null;
        java.sql.Statement sqlStatement = null;
        StringBuffer sqlStatementString = null;

        sqlStatementString = new StringBuffer("SELECT HASH,CONTENT FROM " + getObjName() + " WHERE HASH = " + blobId );

        if (logger.isLoggable(Level.FINEST))
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "SQL statement is {0}", sqlStatementString);

        InputStream returnedInputStream = null;
        try {
            conn = getConnection();
            sqlStatement = conn.createStatement();

            final String sql = sqlStatementString.toString();
            SQLLogger.logSQL(sql);
            ResultSet rs = sqlStatement.executeQuery(sql);
            // From here the statement and connection belong to the terminator rather than to this
            // method. On success they are not closed on return but when the caller closes the
            // returned stream.
            StreamTerminator st = new StreamTerminator(this, sqlStatement, conn);
            if (rs.next()) {
                Blob blob = rs.getBlob("CONTENT");

                final InputStream inputStream = blob.getBinaryStream();
                st.waitOnStream(inputStream);

                // Allocating new anonymous inputstream here.
                InputStream wrappedInputStream = new InputStream() {
                    @Override
                    public int available() throws IOException {
                        return inputStream.available();
                    }

                    @Override
                    public void close() throws IOException {

                        if (logger.isLoggable(Level.FINEST)) {
                            logger.log(
                                Level.FINEST,
                                "TripleStoreImpl closing InputStream in method " + METHOD_NAME
                                                                                  + " in object " + toString() + " .  This inputstream is : " + inputStream.toString());
                        }

                        // The blob stream is read through the result set of this statement, so it
                        // is closed before closeStream can close the statement under it.
                        inputStream.close();

                        if (logger.isLoggable(Level.FINEST)) {
                            logger.log(
                                Level.FINEST,
                                "TripleStoreImpl closed InputStream in method " + METHOD_NAME
                                                                                + " in object " + toString() + " .  This inputstream is : " + inputStream.toString());
                        }

                        // InputStream.close may only throw IOException, so a failure to close the
                        // statement or release the connection is rethrown as one.
                        try {
                            st.closeStream(inputStream);
                        } catch (TripleStoreException tse) {
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);

                            IOException ex = new IOException("INPUTSTREAM_STATEMENT_CLOSURE_ERROR " + pw.toString());
                            logger.throwing(CLASS_NAME, METHOD_NAME, ex);
                            throw ex;
                        }
                    }

                    @Override
                    public synchronized void mark(int readlimit) {
                        inputStream.mark(readlimit);
                    }

                    @Override
                    public boolean markSupported() {
                        return inputStream.markSupported();
                    }

                    @Override
                    public int read() throws IOException {
                        return inputStream.read();
                    }

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        return inputStream.read(b, off, len);
                    }

                    @Override
                    public int read(byte[] b) throws IOException {
                        return inputStream.read(b);
                    }

                    @Override
                    public synchronized void reset() throws IOException {
                        inputStream.reset();
                    }

                    @Override
                    public long skip(long n) throws IOException {
                        return inputStream.skip(n);
                    }

                };
                // Only set when a row matched; with no row for the hash the method returns null
                // rather than an empty stream.
                returnedInputStream = wrappedInputStream;
            }
        } catch (SQLException sqle) {
            AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1756, sqle);
            try {
                if (sqlStatement != null) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(
                            Level.FINEST,
                            "TripleStoreImpl closing Statement in method " + METHOD_NAME
                                                                            + " with connection " + conn.toString() + " in object "
                                                                            + toString() + " .  This statement is : " + "like -> SELECT HASH,CONTENT FROM " + getObjName() + " WHERE ID = ");
                    }

                    sqlStatement.close();

                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(
                            Level.FINEST,
                            "TripleStoreImpl closed Statement in method " + METHOD_NAME
                                                                            + " with connection " + conn.toString() + " in object "
                                                                            + toString() + " .  This statement is : " + "like -> SELECT HASH,CONTENT FROM " + getObjName() + " WHERE ID = ");
                    }
                }

                if (conn != null) {
                    releaseConnection(conn);
                    conn = null;
                }
            } catch (SQLException e) {
                AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1773, e);
            }
            if (logger.isLoggable(Level.SEVERE)) {
                logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, AthnMsgs.formatMessage("UNABLE_EXECUTE_SQL_STATEMENT", null));
            }

            TripleStoreException tse = new TripleStoreException("DB_FAIL_RELEASE", new Object[0], sqle);
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
            throw tse;
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);

        return returnedInputStream;
    }

    /**
     * Sets the schema on the connection
     *
     * @param dbType the database type
     * @param dbSchema the (possibly fully qualified) schema
     * @throws SQLException if an error occurred while setting the schema
     */
    public static void setSchema(Connection conn, short dbType, String dbSchema) throws SQLException {
        final String METHOD_NAME = "setSchema";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{conn, dbType, dbSchema});

        // Nothing is run when the schema is null or empty, or for dbType 2 or 3; those connections
        // keep their current schema.
        if ((dbSchema != null) && !dbSchema.isEmpty() && (dbType != 3) && (dbType != 2)) {
            PreparedStatement stmtSchema = null;
            PreparedStatement stmtFuncPath = null;
            try {
                    if (dbType == 1) {
                        final String sql = "ALTER SESSION SET CURRENT_SCHEMA = " + dbSchema;
                        stmtSchema = conn.prepareStatement(sql);

                        SQLLogger.logSQL(sql);
                        stmtSchema.execute();

                } else if (dbType == 0) {
                        // For dbType 0 the function path is set as well as the schema, so
                        // unqualified function calls resolve in the same schema as unqualified
                        // tables. Both statements are prepared before either runs, and the path is
                        // set first.
                        final String funcPathSql = "SET CURRENT FUNCTION PATH " + dbSchema;
                        stmtFuncPath = conn.prepareStatement(funcPathSql);

                        final String schemaSql = "SET SCHEMA " + dbSchema;
                        stmtSchema = conn.prepareStatement(schemaSql);

                        SQLLogger.logSQL(funcPathSql);
                        stmtFuncPath.execute();
                        SQLLogger.logSQL(schemaSql);
                        stmtSchema.execute();
                } else {
                    final String sql = "SET SCHEMA " + dbSchema;
                    stmtSchema = conn.prepareStatement(sql);

                    SQLLogger.logSQL(sql);
                    stmtSchema.execute();
                }
            } finally {
                // Both statements are closed even when preparing or executing one of them fails.
                if (stmtSchema != null) stmtSchema.close();
                if (stmtFuncPath != null) stmtFuncPath.close();
            }
            if (logger.isLoggable(Level.FINEST)) {
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Successfully set the schema on the connection ");
            }
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
    * See {@link TripleStore#storeAsBlob(byte[], long)}
    */
    @Override
    public TypedLexicalValue storeAsBlob(byte[] contentStream, long blobId) throws TripleStoreException {

        final String METHOD_NAME = "storeAsBlob";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{"[" + contentStream + "] content stream", blobId});

        TypedLexicalValue value = null;
        final BlobEntry entry = new BlobEntry(contentStream, blobId);
        // The returned value is built from the entry's ID before the store runs, so it is computed
        // even if storeBlob then throws.
        value = TypedLexicalValue.createBase64Binary(entry.getID());

        // The flag passed to storeBlob is false only for a blobId of 0.
        storeBlob(entry, blobId != 0);
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME, new Object[]{value});
        return value;
    }

    public Statement[] getStatements(URI subject, AtheneVersion atnVersion) throws TripleStoreException {
        final String METHOD_NAME = "getStatements";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, subject);

        Connection conn = null;
        Statement[] statements = null;
        ResultMatrix resultMatrix = null;

        try {
            conn = getConnection();
            // The connection is released in the finally block even when the query throws.
            resultMatrix = _queryRunner.getStatements(subject, conn, _schemaQualifier, false, atnVersion);
            statements = resultMatrix.getStatements();
        } finally {
            releaseConnection(conn);
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME, statements);

        return statements;
    }

    @Override
    public Statement[] getStatements(URI subject) throws TripleStoreException {
        // Callers that do not name a version get AtheneVersion.POST85.
        return this.getStatements(subject, AtheneVersion.POST85);
    }

    /**
    * See {@link TripleStore#getStatements(Collection)}
    */
    @Override
    public Statement[] getStatements(Collection<URI> subjects) throws TripleStoreException {
        final String METHOD_NAME = "getStatements";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, subjects);

        Connection conn = null;
        Statement[] statements = null;
        ResultMatrix resultMatrix = null;

        try {
            conn = getConnection();
            // Unlike the single-subject form, this call passes neither a schema qualifier nor a
            // version.
            resultMatrix = _queryRunner.getStatements(subjects, conn, false);
            statements = resultMatrix.getStatements();
        } finally {
            releaseConnection(conn);
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME, statements);

        return statements;
    }


    /**
    * Dump the contents of the Athene tables to standard output
    */
    public void dumpAtheneContents(final boolean instanceOnly) throws TripleStoreException {
        final String METHOD_NAME = "dumpAtheneContents";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME);

        Connection conn = null;
        java.sql.Statement stmt = null;
        ResultSet rs = null;

        // Only the last query, on the statement table, gets this filter; the other tables are
        // always dumped in full.
        String statementStr = instanceOnly ? " WHERE GRAPH IS NULL" : "";

        try {
            conn = getConnection();

            // A failure to create the statement aborts the dump, while a failure in one query
            // below is only logged.
            try {
                stmt = conn.createStatement();
            } catch (SQLException sqle) {
                AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1965, sqle);
                TripleStoreException tse = new TripleStoreException("SQL_FAIL_METHOD", new Object[]{"java.util.Connection#createStatement()", ""}, sqle);
                logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                throw tse;
            }

            // select all rows from * in the below tables
            String[] selContents = new String[] {"select * from " + getSubjName(), "select * from " + getPredName(), "select * from " + getObjName(), "select * from " + getGraphName(), "select * from " + getSvcStmtName() + statementStr};

            String output;
            for (String selStr : selContents) {
                // A failing query is logged and the loop moves on to the next table, so the dump
                // may be partial without any exception reaching the caller.
                try {
                    SQLLogger.logSQL(selStr);
                    // One statement is reused for every table. Under JDBC, each executeQuery
                    // closes the previous result set, so only the last one is left for the finally
                    // block to close.
                    rs = stmt.executeQuery(selStr);

                    System.out.println("\n--------------");
                    System.out.println(selStr.toUpperCase());
                    System.out.println("--");

                    int cols = rs.getMetaData().getColumnCount();

                    while (rs.next()) {
                        for (int i = 1; i <= cols; i++) {
                            // Null columns print as <NULL>, and every value, the last one
                            // included, is followed by ", ".
                            output = "<NULL>";
                            Object o = rs.getObject(i);
                            if (o != null) {
                                output = o.toString();
                            }
                            System.out.print(output + ", ");
                        }
                        System.out.println();
                    }
                } catch (SQLException sqle) {
                    AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1983, sqle);
                }
            }
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1983, e);
            }

            // The connection is released even when closing the result set or statement failed,
            // since those errors are caught just above.
            if (conn != null) {
                releaseConnection(conn);
            }

            conn = null;
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
    }
} // End class TripleStoreImpl
