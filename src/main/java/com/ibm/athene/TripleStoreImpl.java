/*
 * Stores RDF-style statements in relational tables keyed by CRC64 hashes of the subject, predicate
 * and graph text and by each object's encoded value, and reads them back through a query runner.
 * Every public operation borrows a connection from getConnection, runs batched JDBC statements or
 * stored-procedure calls on it, and hands it back through releaseConnection, which commits when
 * connections are cached. The database type detected on the first connection chooses the SQL
 * dialect, the call syntax, the SQL states treated as conflicts and, for ORA_10_2, an empty table
 * qualifier. Writes make sure value rows exist first, then change statement rows, then write the
 * content of long strings into their object rows. Versioned modifications also insert,
 * version-check and delete subject rows around the statement changes, so conflicting writers
 * surface as AtheneConcurrentModificationException.
 */
package com.ibm.athene;
import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.derby.DerbyCallableStatementAgent;
import com.ibm.athene.exception.AtheneConcurrentModificationException;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.helper.BlobUtil;
import com.ibm.athene.helper.ByteConversion;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.query.QueryRunner;
import com.ibm.athene.tlns.AtheneException;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.types.BlobEntry;
import com.ibm.athene.types.BlobInputStream;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.LiteralType;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.StatementUpdate;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.URIAndVersion;
import com.ibm.athene.types.query.ExactConstraint;
import com.ibm.athene.types.query.QueryArc;
import com.ibm.athene.types.query.QueryNode;
import com.ibm.athene.types.query.TripleQuery;
import com.ibm.athene.util.CRC64;
import com.ibm.athene.util.LocaleUtils;
import com.ibm.athene.util.SQLFormatter;
import com.ibm.athene.util.SQLLogger;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Each instance owns its pool lists, database type and schema qualifier. It shares the static
 * validation cache and the static read-during-update flags with every other instance loaded by the
 * same class loader, so one instance's checks can change what another instance sees.
 */
public class TripleStoreImpl implements TripleStore {

    public static final String copyrightStatement = "Licensed Materials - Property of Example Corp\n\n" +
            "5724-N72 5655-WBS\n\n" +
            "Copyright Example Corp. 2009, 2011 All Rights Reserved.\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Example Corp.";

    private static final String CLASS_NAME = TripleStoreImpl.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * These zero-length arrays are handed to Collection.toArray, so the results come back typed as
     * Statement[] or StatementUpdate[] and sized from the collection, with no cast needed at the
     * call sites.
     */
    private static final Statement[] TEMPLATE_STMT_ARRAY = new Statement[0];
    private static final StatementUpdate[] TEMPLATE_STMTUPDATE_ARRAY = new StatementUpdate[0];

    /**
     * setDBType compares this prefix with the upper-cased product version to tell DB2_ZOS from
     * DB2_LUW_91, but only for a connection whose product name matched none of the earlier name
     * checks.
     */
    private static final String DB2_ON_ZOS = "DSN";

    // Supported database types
    public static final short DB2_LUW_91 = 0;
    public static final short ORA_10_2 = 1;
    public static final short DB2_ZOS = 2;
    public static final short SQLSERVER = 3;
    public static final short DERBY = 4;
    /**
     * OTHER_DB marks a type that is not yet known. setDBType reads metadata only while the type
     * still holds this value, so the first connection an instance obtains fixes its type for good.
     */
    public static final short OTHER_DB = -1;

    /**
     * These are labels for parameter logging. The bind helpers below are called with equal literal
     * strings rather than with these fields, and OBEJCT_HASH and OBJECT_HASH hold the same text.
     */
    public final String SUBJECT = "Subject";
    public final String PREDICATE = "Predicate";
    public final String SUBJECT_ACTION = "Subject-action";
    public final String SUBJECT_VERSION = "Subject-version";
    public final String SUBJECT_HASH = "Subject-hash";
    public final String PREDICATE_HASH = "Predicate-hash";
    public final String OBEJCT_HASH = "object-hash";
    public final String OBJECT_LANG = "object-lang";
    public final String OBJECT_TYP = "object-typ";
    public final String GRAPH_HASH = "graph-hash";
    public final String OBJECT_LEX = "object-lex";
    public final String OBJECT_HASH = "object-hash";
    public final String OBJECT_HASH_REL = "object-hash-rel";
    public final String OBJECT_COUNTRY = "obj-country";
    public final String OBJECT_VARIANT = "object-variant";
    public final String GRAPH = "graph";

    /*****************************************************************************************************************************
     *****************************************************************************************************************************
     **************************************************** INSTANCE VARIABLES ******************************************************
     *****************************************************************************************************************************
     *****************************************************************************************************************************/

    // The database schema the tables are in, as given by the caller
    protected String _dbSchema = null;

    // Prefix put before table names, set in the following way:
    // - If the _dbSchema is null or empty it will be set to ""
    // - If the _dbSchema contains a disallowed character a TripleStoreException will be thrown
    // - Otherwise it will be set to _dbSchema concatenated with "."
    // For Oracle the schema is set on the connection instead and the qualifier is reset to "".
    protected String _schemaQualifier = null;

    // The type of the connected database, one of the database type constants above.
    // It holds OTHER_DB until it has been determined by setDBType(Connection, short).
    protected short _dbType = OTHER_DB;

    /**
     * checkDB2SkipInsertDelete writes both flags. A DB2_LUW_91 release below 9.7 clears
     * dbSupportsReadDuringUpdate and sets db295OrBelow, which makes the subject statements cast
     * their parameters. Because the flags are static, the most recent check decides them for every
     * instance. Nothing in this class ever sets db295OrBelow back to false.
     */
    public static boolean dbSupportsReadDuringUpdate = true;
    public static boolean db295OrBelow = false;

    // Maximum number of objects added/deleted in a single bulk operation
    private static final int MAX_BATCH_SIZE = 25000;

    // The following variable determines the number of available connections
    private static final int MAX_CONNECTIONS = 8;

    // All modes of operation connect to a datasource to get a connection
    private final DataSource _datasource;

    // Query runner class processes fully specified triple queries into the database
    private final QueryRunner _queryRunner;

    // The following variable determines if the API should manage a number of connections to limit contention
    private final boolean _cacheConnections;
    /**
     * _allConnections counts every open pooled connection and never grows past MAX_CONNECTIONS.
     * _freeConnections holds the ones not currently lent out. The _freeConnections monitor guards
     * both lists and is also the object that waiting borrowers block on.
     */
    private final List<Connection> _freeConnections;
    private final List<Connection> _allConnections;

    /**
     * Holds the product name plus version of every database that passed validateConnection. The
     * list is static, so a later store on the same product and version skips both the validation
     * insert and the queries.
     */
    private static final List<String> _allValidDatabases = new ArrayList<String>(MAX_CONNECTIONS);

    // The following items are used by validateConnection to check the configured database
    static final String DB_VALID_SUBJECT_STRING = "http://www.vendor.example/athene/databaseValidationSubject";
    static final URI DB_VALID_SUBJECT_URI = URI.create(DB_VALID_SUBJECT_STRING);
    /**
     * validateConnection queries with this lower-cased copy of the validation subject. Only the
     * mixed-case form is ever stored, so a match on the lower-case form means the database ignores
     * case when it compares strings.
     */
    static final String DB_VALID_SUBJECT_STRING_LOWER_CASE = DB_VALID_SUBJECT_STRING.toLowerCase();
    static final URI DB_VALID_SUBJECT_URI_LOWER_CASE = URI.create(DB_VALID_SUBJECT_STRING_LOWER_CASE);

    static final String DB_VALID_PREDICATE_STRING = "http://www.vendor.example/athene/databaseValidationPredicate";
    static final URI DB_VALID_PREDICATE_URI = URI.create(DB_VALID_PREDICATE_STRING);

    /**
     * The constructor assigns this before any validation runs. validateConnection decodes it back
     * into the string it inserts and expects to read back unchanged.
     */
    static byte[] DB_VALID_OBJECT_BYTES;

    static
    {
        if (logger.isLoggable(Level.FINEST)) {
            logger.logp(Level.FINEST, CLASS_NAME, "", "$URL$ $Rev$");
        }
    }

    /**
     * Reads the two skip registry variables. The result can hold zero, one or two rows, and
     * checkDB2SkipInsertDelete counts only the rows whose value is ON.
     */
    static final String GET_REG_VAR_SQL = "select REG_VAR_NAME,REG_VAR_VALUE from " +
            "SYSIBMADM.REG_VARIABLES where REG_VAR_NAME in ('DB2_SKIPINSERTED', 'DB2_SKIPDELETED')";

    /**
     * Creates a TripleStore with the standalone JDBC access.
     * Throws a TripleStoreException if a valid connection to the database cannot be established
     *
     * @param dataSource Datasource for access to database operations
     * @param dbSchema   Name of the schema the tables are in. If null or an empty string
     *                   the default tables will be used for the set of tables. If set the tables
     *                   will be referenced relative from this name in the form "schema.table".
     */
    protected TripleStoreImpl(DataSource dataSource, boolean cacheConnections, String dbSchema) throws TripleStoreException {
        // Delegates with upgrade set to false, so the validation statement is inserted before it
        // is read back.
        this(dataSource, cacheConnections, dbSchema, false);
    }

    /**
     * Creates a TripleStore with the standalone JDBC access and validates the database.
     * Throws a TripleStoreException if a valid connection to the database cannot be established
     *
     * @param dataSource Datasource for access to database operations
     * @param dbSchema   Name of the schema the tables are in. If null or an empty string
     *                   the default tables will be used for the set of tables. If set the tables
     *                   will be referenced relative from this name in the form "schema.table".
     * @param upgrade    If true, the validation statement is not inserted before it is queried
     * @throws TripleStoreException Captures all errors and informational messages
     */
    protected TripleStoreImpl(DataSource dataSource, boolean cacheConnections, String dbSchema, boolean upgrade) throws TripleStoreException {
        final String METHOD_NAME = "TripleStoreImpl";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, "TripleStoreImpl", new Object[]{dataSource, cacheConnections, dbSchema});
        }

        _datasource = dataSource;
        _cacheConnections = cacheConnections;
        // The pool lists are sized up front for MAX_CONNECTIONS. The constructor fills them only
        // when caching is on, through its own getConnection call.
        _freeConnections = new ArrayList<Connection>(MAX_CONNECTIONS);
        _allConnections = new ArrayList<Connection>(MAX_CONNECTIONS);

        _dbSchema = dbSchema;
        _schemaQualifier = _dbSchema;

        // A non-empty schema that passes the character check becomes the qualifier "schema.". For
        // example, ATHN gives ATHN.STATEMENT from getStmtName. The check matters because setSchema
        // concatenates the same text into SET SCHEMA and ALTER SESSION statements.
        if (_schemaQualifier != null && !_dbSchema.isEmpty()) {

            // Reject schema names containing characters that are not allowed
            if (_dbSchema.matches("^.*([\\\\*?\"<>|/,\\^&:;=+%'#${}\\[\\]])+.*$")) {
                TripleStoreException tse = new TripleStoreException("SQL_INVALID_SCHEMA", new Object [] { _dbSchema });
                AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 213, tse);
                logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                throw tse;
            }

            _schemaQualifier = _dbSchema + ".";
        }
        else {
            // A null or empty schema leaves table names unqualified, so the database's default
            // schema applies.
            _schemaQualifier = "";
        }

        Connection conn = null;
        try {
            // This is filled on every construction. The text contains characters outside ASCII, so
            // a database whose character set cannot hold them returns a different string and fails
            // the fidelity check.
            DB_VALID_OBJECT_BYTES = "This is hello world.Это привет мир.这是你好世界。".getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 99999, e);
            TripleStoreException tse = new TripleStoreException("RDF_UNSUPPORTED_ENCODING", new Object[0], e);
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
            throw tse;
        }

        try {
            // The connection has to be taken before the QueryRunner is built. getConnection is
            // what sets _dbType and, for ORA_10_2, empties _schemaQualifier, and the runner keeps
            // the values it is given here.
            conn = getConnection();
            _queryRunner = new QueryRunner(_dbType, _schemaQualifier);

            int isolation = -1;
            try {
                isolation = conn.getTransactionIsolation();
            } catch (SQLException sqle) {
                AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 204, sqle);
                TripleStoreException tse =
                        new TripleStoreException("SQL_FAIL_METHOD", new Object[] { "java.util.Connection#getTransactionIsolation()", "" }, sqle);
                logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                throw tse;
            }
            // Only READ_COMMITTED is accepted. Any other level the connection reports stops
            // construction with DB_FAIL_ISOLATION, and the finally block still gives the
            // connection back.
            if (Connection.TRANSACTION_READ_COMMITTED != isolation) {
                TripleStoreException tse =
                        new TripleStoreException("DB_FAIL_ISOLATION", new Object[] { Connection.TRANSACTION_READ_COMMITTED, isolation });
                logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                throw tse;
            }

            String databaseDetail = null;
            try {
                DatabaseMetaData dmd = conn.getMetaData();
                // The cache key joins product name and version with no separator, so two versions
                // of the same product are validated separately.
                databaseDetail = dmd.getDatabaseProductName() + dmd.getDatabaseProductVersion();
            } catch (SQLException sqle) {
                AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 223, sqle);
                TripleStoreException tse =
                        new TripleStoreException("SQL_FAIL_METHOD", new Object[] {
                                "java.util.Connection#getMetaData() or java.sql.DatabaseMetaData methods", "" }, sqle);
                logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                throw tse;
            }

            // Validation runs once per key within this class loader. After it succeeds, the key is
            // recorded so later constructions skip both the insert and the queries.
            if (!_allValidDatabases.contains(databaseDetail)) {
                try {
                    validateConnection(conn, upgrade);
                } catch (SQLException sqle) {
                    AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 233, sqle);
                    TripleStoreException tse =
                            new TripleStoreException("SQL_FAIL_METHOD", new Object[] { "" }, sqle);
                    logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                    throw tse;
                }
                _allValidDatabases.add(databaseDetail);
            }

            // Only DB2_LUW_91 has its skip registry settings checked. That check also sets the
            // static flags that the subject statements read later.
            if (_dbType == TripleStoreImpl.DB2_LUW_91) {

                if (!checkDB2SkipInsertDelete(conn)) {
                    TripleStoreException tse = new TripleStoreException("DB_FAIL_SKIP_PARMS", null);
                    logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                    throw tse;
                }
            }

        } finally {
            // With caching on, releasing the connection commits whatever validateConnection
            // inserted. With caching off, the connection is simply closed.
            if (conn != null) {
                releaseConnection(conn);
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, "TripleStoreImpl", this);
        }
    }

    /**
     * Hands out a connection whose database type is already set and, for ORA_10_2, whose session
     * schema is set. With caching, a free pooled connection is reused first. If none is free, a
     * new one is opened while fewer than MAX_CONNECTIONS exist; otherwise the caller waits until
     * releaseConnection returns or drops one. Without caching, every call opens a fresh connection
     * from the datasource.
     */
    protected Connection getConnection() throws TripleStoreException {
        final String METHOD_NAME = "getConnection";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME);
        }

        Connection conn = null;

        try {
            if (_cacheConnections) {
                synchronized (_freeConnections) {
                    // if there are no free connections and the maximum number of connections is reached wait until one is available
                    while (_freeConnections.isEmpty() && MAX_CONNECTIONS == _allConnections.size()) {
                        try {
                            _freeConnections.wait();
                        } catch (InterruptedException ie) {
                            // The interrupt flag is restored before the interruption is turned
                            // into DB_FAIL_CONNECT, so callers further up the stack can still see
                            // it.
                            Thread.currentThread().interrupt();
                            TripleStoreException tse = new TripleStoreException("DB_FAIL_CONNECT", new Object[0], ie);
                            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                            throw tse;
                        }
                    }
                    if (_freeConnections.isEmpty()) {
                        conn = _datasource.getConnection();
                        // Pooled connections run with autocommit off, so their work is committed
                        // only when releaseConnection returns them to the pool.
                        conn.setAutoCommit(false);
                        _dbType = setDBType(conn, _dbType);
                        // On ORA_10_2, the schema is set on the session of each new connection and
                        // the qualifier is cleared, so table names are used unqualified from then
                        // on.
                        if (_dbType == TripleStoreImpl.ORA_10_2) {
                            TripleStoreImpl.setSchema(conn, _dbType, _dbSchema);
                            _schemaQualifier = "";
                        }
                        _allConnections.add(conn);
                        if (logger.isLoggable(Level.FINEST))
                            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Connection {0} created as none were available from the pool", conn);
                    } else {
                        // Takes the free connection at the front of the list. It was committed
                        // when it was put back.
                        conn = _freeConnections.remove(0);
                        if (logger.isLoggable(Level.FINEST))
                            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Connection {0} issued from the pool", conn);
                    }
                }
            } else {
                // The direct path leaves autocommit alone, so the connection keeps whatever
                // setting the datasource gives it.
                conn = _datasource.getConnection();
                _dbType = setDBType(conn, _dbType);
                if (_dbType == TripleStoreImpl.ORA_10_2) {
                    TripleStoreImpl.setSchema(conn, _dbType, _dbSchema);
                    _schemaQualifier = "";
                }
                if (logger.isLoggable(Level.FINEST))
                    logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Connection {0} granted directly from datasource", conn);
            }
        } catch (SQLException sqle) {
            // Any failure here surfaces as DB_FAIL_CONNECT with the SQLException as its cause.
            // That covers the datasource, autocommit, setDBType and setSchema.
            AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 320, sqle);
            logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, SQLFormatter.getLogMessage(sqle));
            TripleStoreException tse = new TripleStoreException("DB_FAIL_CONNECT", new Object[0], sqle);
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
            throw tse;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME, conn);
        }
        return conn;
    }

    /**
     * This ensures that the JDBC Datasource points to a usable database.
     * <p/>
     * It considers the following points:
     * 1.  Are the database settings of character set capable of storing UTF8 characters?
     * 2.  Does the UTF16 input data made it into the database unchanged?
     * 3.  Has the back-end DB been setup as case-sensitive and not case-insensitive?
     * <p/>
     * If there are problems connecting to the database, then there will be an appropriate SQLException.
     *
     * @param conn    A connection to the database to test
     * @param upgrade If true, the validation statement is not inserted before it is queried
     * @throws TripleStoreException on any issue
     */
    protected void validateConnection(Connection conn, boolean upgrade) throws TripleStoreException, SQLException {
        final String METHOD_NAME = "connectionIsValid";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, conn);
        }

        // Translate bytes to UTF8 string
        String validStr = null;
        try {
            validStr = new String(DB_VALID_OBJECT_BYTES, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 366, e);
            TripleStoreException tse = new TripleStoreException("RDF_UNSUPPORTED_ENCODING", new Object[0], e);
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
            throw tse;
        }

        // With upgrade false, the validation statement is first asserted through the unversioned
        // CRTST path. With upgrade true, the read depends on a row stored earlier, so a store
        // holding no such row fails with DB_DATASOURCE_VALIDATION_FAIL_NO_DATA.
        if (!upgrade) {

            // Create initial validation string and insert it
            TypedLexicalValue object = new TypedLexicalValue(validStr);
            Statement stmt = new Statement(DB_VALID_SUBJECT_URI, DB_VALID_PREDICATE_URI, object, null);

            try {
                // A concurrent-modification error from this single insert is wrapped as
                // INTERNAL_ERROR. That keeps the method's declared exceptions to
                // TripleStoreException and SQLException.
                assertStatements(conn, false, null, stmt);
            } catch (AtheneConcurrentModificationException e) {
                AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 379, e);
                TripleStoreException tse = new TripleStoreException("INTERNAL_ERROR", new Object[0], e);
                logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                throw tse;
            }
        }

        // Query the string back
        TripleQuery tripleQuery = new TripleQuery();
        // The query fixes the subject and the predicate to the validation URIs and returns only
        // the object node, so column 0 of each row holds the stored text.
        QueryArc queryArc = tripleQuery.arc("aSubject", "aPredicate", "anObject");
        queryArc.getSubject().setConstraint(new ExactConstraint(DB_VALID_SUBJECT_URI));
        queryArc.getPredicate().setConstraint(new ExactConstraint(DB_VALID_PREDICATE_URI));
        tripleQuery.addResult(queryArc.getObject());

        ResultMatrix results = _queryRunner.executeQuery(tripleQuery, conn);
        // An empty or missing result means the inserted row could not be read back, which is
        // reported separately from a row that was read back altered.
        if (results == null || results.getRows() == 0) {
            if (logger.isLoggable(Level.FINEST)) {
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "No_Validation_String_Back");
            }
            TripleStoreException tse = new TripleStoreException("DB_DATASOURCE_VALIDATION_FAIL_NO_DATA", new Object[0], null);
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
            throw tse;
        } else {
            // Check that the UTF8 string matches the one inserted
            int i;
            // One matching row is enough, and other rows under the same subject and predicate are
            // ignored. If the loop ends without a break, i equals getRows() and no row came back
            // unchanged.
            for (i = 0; i < results.getRows(); i++) {
                if (validStr.equals(results.getStringUnchecked(i, 0))) {
                    break;
                }
            }

            // Character fidelity check
            if (i == results.getRows()) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "UTF8_String_Mismatch");
                }
                TripleStoreException tse = new TripleStoreException("DB_DATASOURCE_VALIDATION_FAIL_DIFF_DATA", new Object[0], null);
                logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                throw tse;
            }

            // Case sensitivity check: the lower case subject must not match
            queryArc.getSubject().setConstraint(new ExactConstraint(DB_VALID_SUBJECT_URI_LOWER_CASE));
            results = _queryRunner.executeQuery(tripleQuery, conn);
            if (results.getRows() > 0) {
                if (logger.isLoggable(Level.FINEST)) {
                    logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Database_Case_Insensitive");
                }
                TripleStoreException tse = new TripleStoreException("DB_DATASOURCE_VALIDATION_FAIL_CASE_MISM", new Object[0], null);
                logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                throw tse;
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, "connectionIsValid");
        }

    }

    /**
     * Method to check if the DB2 skip parameters are properly set for the DB2 version
     * <p/>
     * Below 9.7 - DB2_SKIPDELETED = ON && DB2_SKIPINSERTED = ON
     * 9.7 and above - neither DB2_SKIPDELETED nor DB2_SKIPINSERTED is ON
     *
     * @param conn
     * @return true, if skip parameters are set properly for the version
     * @throws TripleStoreException
     */
    protected boolean checkDB2SkipInsertDelete(Connection conn) throws TripleStoreException {
        final String METHOD_NAME = "checkDB2SkipInsertDelete";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, conn);
        }

        boolean isValid = false;

        java.sql.Statement stmt = null;
        ResultSet rs = null;

        try {

            DatabaseMetaData dbmeta = conn.getMetaData();
            // The major and minor version decide the expected settings below. For example, 9.5
            // falls in the below-9.7 branch, while 9.7 and 10.1 fall in the other one.
            int dbmajor = dbmeta.getDatabaseMajorVersion();
            int dbminor = dbmeta.getDatabaseMinorVersion();

            if (logger.isLoggable(Level.FINEST)) {
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "DB2 version = " + dbmajor + "." + dbminor);
            }

            stmt = conn.createStatement(java.sql.ResultSet.TYPE_FORWARD_ONLY,
                    java.sql.ResultSet.CONCUR_READ_ONLY);

            // Read the skip registry variables
            SQLLogger.logSQL(GET_REG_VAR_SQL);

            rs = stmt.executeQuery(GET_REG_VAR_SQL);

            // Counts ON values, ignoring case, among the returned rows. A variable that is missing
            // or holds any other value does not count as ON.
            int onCount = 0;

            while (rs.next()) {
                String var = rs.getString(1);
                String val = rs.getString(2);
                if (logger.isLoggable(Level.FINEST)) {
                    logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, var + "=" + val);
                }

                if ("ON".equalsIgnoreCase(val)) {
                    onCount++;
                }
            }

            // Set the flag based on the version of the DB
            if ((dbmajor < 9) || (dbmajor == 9 && dbminor < 7)) {
                if (onCount == 2)
                    isValid = true;
                dbSupportsReadDuringUpdate = false;
                db295OrBelow = true;
            } else {
                if (onCount == 0)
                    isValid = true;
                dbSupportsReadDuringUpdate = true;
            }

        } catch (SQLException e) {
            AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 471, e);
            TripleStoreException tse =
                    new TripleStoreException("SQL_FAIL_METHOD", new Object[] { "executeQuery", GET_REG_VAR_SQL }, e);
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
            throw tse;
        } finally { // releasing resources
            // Close failures are only logged, so they neither replace the result nor hide an
            // exception already on its way out.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) {
                AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 480, e);
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME, isValid);
        }

        return isValid;
    }

    /**
     * Method to set the database type
     *
     * @param conn   A JDBC connection to the configured DBMS
     * @param dbType The current database type; it is only determined when it is OTHER_DB
     * @return The dbType of the database associated with the connection: one of ORA_10_2, SQLSERVER,
     *         DERBY, DB2_ZOS or DB2_LUW_91
     * @throws SQLException if the JDBC datasource encounters issues
     */
    public static short setDBType(Connection conn, short dbType) throws SQLException {
        final String METHOD_NAME = "setDBType";

        // Metadata is read only while the type is undetermined. A known type comes back unchanged,
        // which is why getConnection can call this on every new connection at no cost.
        if (OTHER_DB == dbType) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { conn, dbType });
            }

            DatabaseMetaData dbMetadata = conn.getMetaData();

            String productName = dbMetadata.getDatabaseProductName();
            String productVersion = null;

            // The name checks run in order. Anything not recognised as ORA_10_2, SQLSERVER or
            // DERBY is treated as one of the two DB2 types, chosen by whether the upper-cased
            // product version starts with DB2_ON_ZOS. For example, a version starting with that
            // prefix in lower case still gives DB2_ZOS.
            if (productName.equalsIgnoreCase("oracle")) {
                dbType = TripleStoreImpl.ORA_10_2;
            }
            else if (productName.startsWith("Microsoft SQL Server")) {
                dbType = TripleStoreImpl.SQLSERVER;
            }
            else if (productName.startsWith("Apache Derby")) {
                dbType = TripleStoreImpl.DERBY;
            }
            else {
                productVersion = conn.getMetaData().getDatabaseProductVersion();
                if (productVersion.toUpperCase().startsWith(DB2_ON_ZOS)) {
                    dbType = TripleStoreImpl.DB2_ZOS;
                } else {
                    dbType = TripleStoreImpl.DB2_LUW_91;
                }
            }

            if (logger.isLoggable(Level.FINER)) {
                logger.exiting(CLASS_NAME, METHOD_NAME, dbType);
            }
        }
        return dbType;
    }

    /**
     * Row count per batch for the value-table inserts. A batch is sent only once its counter goes
     * past this value, so each full batch holds 25001 rows.
     */
    private static final int MAX_ASSERTS_PER_MERGE = 25000;

    /**
     * Signature: void releaseConnection(Connection)
     * Descr: releases a database connection back to the connection pool, or closes it
     * when connections are not cached.
     * Pre-Cond: conn should contain a valid connection
     */
    protected void releaseConnection(Connection connection) throws TripleStoreException {
        final String METHOD_NAME = "releaseConnection";

        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, connection);

        if (connection != null) {
            try {
                // The caching flag is fixed at construction, so a connection always comes back
                // through the same branch that issued it.
                if (_cacheConnections) {
                    synchronized(_freeConnections){

                        if (logger.isLoggable(Level.FINEST)) 
                            logger.log(Level.FINEST, 
                                    new StringBuilder().append("This is non-WAS cacheConnections in object ").append(toString()).toString());

                        if (logger.isLoggable(Level.FINEST))
                            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                                    "returning connection {0} to the connection pool after commiting work", connection);

                        //everytime connection is retunred back to the pool ensure there are no no commited units of work left unaccounted for.
                        try {
                            // Every return to the pool commits, so everything done on the
                            // connection since it was lent out is committed here as one unit. That
                            // includes work done before an exception in the caller.
                            connection.commit();
                        } catch (SQLException commitFailure) {
                            // A connection that cannot commit is removed from the pool count and
                            // closed. Waiters are woken so one of them can open a replacement
                            // within MAX_CONNECTIONS, and the commit failure then surfaces as
                            // DB_FAIL_RELEASE.
                            _allConnections.remove(connection);
                            _freeConnections.notifyAll();
                            try {
                                connection.close();
                            } catch (SQLException closeFailure) {
                                AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 575, closeFailure);
                            }
                            throw commitFailure;
                        }

                        if (logger.isLoggable(Level.FINEST))
                            logger.log(Level.FINEST, 
                                    new StringBuilder().append("Connection ").append(connection.toString()).append(" is added to connection pool ").append("in object ").append(toString()).toString());

                        // Adding the connection to the free list and notifying every waiter lets a
                        // thread blocked in getConnection take it.
                        _freeConnections.add(connection);
                        _freeConnections.notifyAll();
                    }
                }else {

                    if (logger.isLoggable(Level.FINEST)) 
                        logger.log(Level.FINEST, 
                                new StringBuilder().append("This is WAS cache Connections in object ").append(toString()).toString());

                    if (logger.isLoggable(Level.FINEST))
                        logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                                "closing connection {0} that was issued directly from datasource", connection);
                    
                    //TODO: Need to check for condition under which this connection usage happens
                    if (logger.isLoggable(Level.FINEST)) 
                        logger.log(Level.FINEST, 
                                new StringBuilder().append("Connection ").append(connection.toString()).append(" is to be closed ").append("in object ").append(toString()).toString());

                    // Direct connections are closed with no explicit commit.
                    connection.close();

                    if (logger.isLoggable(Level.FINEST)) 
                        logger.log(Level.FINEST, 
                                new StringBuilder().append("Connection ").append(connection.toString()).append(" has been closed ").append("in object ").append(toString()).toString());

                }
            } catch (SQLException sqle) {
                AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 575, sqle);
                TripleStoreException tse = new TripleStoreException(
                        "DB_FAIL_RELEASE", new Object[]{}, sqle);
                logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                throw tse;
            }

            if (logger.isLoggable(Level.FINER))
                logger.exiting(CLASS_NAME, METHOD_NAME);

        } else {

            // A null connection is rejected with DB_FAIL_RELEASE rather than ignored. A finally
            // block that releases a connection it never obtained therefore reports that failure.
            TripleStoreException tse = new TripleStoreException("DB_FAIL_RELEASE", new Object[]{});
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
            throw tse;
        }
    }    

    /**    
     * Asserts the given statements to the store. The statements will not be 
     * versioned.
     * 
     * @param Statement... A variable list of statements
     * @return void
     * @throws TripleStoreException
     * @throws AtheneConcurrentModificationException
     */
    @Override
    public void assertStatements(Statement... statements) throws TripleStoreException, AtheneConcurrentModificationException{
        final String METHOD_NAME = "assertStatements";

        if(logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME,METHOD_NAME, statements);

        if (AtheneDataLogger.isLoggable()) {
            AtheneDataLogger.dataLogAssertion(statements);
        }

        // Every statement is checked before a connection is taken. One statement with a null
        // object or a null object type rejects the whole call, and nothing is written.
        for (Statement statement:statements) {
            TypedLexicalValue object = statement.getObject();
            if(object==null || object.getType() == null) {
                TripleStoreException tse = new TripleStoreException("RDF_INVALID_STMT_NULL", new Object[]{statement}, null);
                logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                throw tse;
            } 
        } //end for each
        Connection conn = null;
        conn = getConnection();
        try {
            // Uses the unversioned path, which for every database type goes through the CRTST
            // procedure or, on DERBY, its agent.
            assertStatements(conn,false,null, statements);
        } 
        finally {
            releaseConnection(conn);
        }
        if(logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }


    /**
     * Holds a long string's object hash from getEncoded, its bytes and their MD5 digest. It also
     * holds a stream over those bytes, which createLargeStrings binds as the CONTENT parameter and
     * then closes, so each entity's stream can be consumed only once.
     */
    private class StringEntity{
        Long hash;
        byte [] bytes;
        byte [] md5;
        InputStream ins;

        StringEntity(Long hash,byte [] encodedbytes,byte [] md5) throws TripleStoreException{
            this.hash = hash;
            this.bytes = encodedbytes;
            this.md5 = md5;
            this.ins = new ByteArrayInputStream(encodedbytes);
        }
    }

    /**
     * Chooses the write path. Versioned writes on any type other than DB2_ZOS insert plain
     * STATEMENT rows and rely on the value rows and the largeStrings set that createPredObjGraph
     * prepared. Every other case calls CRTST, which receives the full values. An empty array does
     * nothing.
     */
    private void assertStatements(Connection conn, boolean isVersioned, Set<Long> largeStrings, Statement... statements)
    throws TripleStoreException, AtheneConcurrentModificationException
    {
        final String METHOD_NAME = "assertStatements";
        if(logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME,METHOD_NAME, statements.length);

        if(statements.length > 0){    
            if (isVersioned && _dbType != DB2_ZOS) {
                assertSimpleStatements(conn, largeStrings, statements);
            } else {
                oldAssertStatements(conn, isVersioned, statements);
            }
        }

        if(logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Loads statements for migration. Duplicates, judged by equals, are dropped for the value
     * pass. Subjects, predicates and objects are then inserted wherever they are absent, and after
     * that the statements themselves. On DB2_ZOS the value pass is skipped and CRTST does all the
     * work.
     */
    @Override
    public void assertStatementsForMigration(Statement... statements) throws TripleStoreException, AtheneConcurrentModificationException{
        final String METHOD_NAME = "assertStatementsForMigration";
        if(logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME,METHOD_NAME, new Object[]{statements});

        Connection conn = null;
        conn = getConnection();
        List<Statement> statementUnique = new ArrayList<Statement>(statements.length);
        Set<Statement> statementSet = new HashSet<Statement>(statements.length);

        for (Statement s:statements) {
            if (statementSet.add(s)) 
                statementUnique.add(s);   
        }
        try {
            Set<Long> largeStrings = null;
            if (_dbType != DB2_ZOS) {
                // An empty update list is passed because createPredObjGraph loops over the updates
                // after writing the values and cannot take null.
                largeStrings = createPredObjGraph(conn, statementUnique, new ArrayList<>(), true);
            }

            if(statements.length > 0)
            {       
                if (_dbType == DB2_ZOS) {
                    // Both branches receive the original array, so a statement given twice is
                    // still inserted twice. Only the value pass uses the de-duplicated list.
                    oldAssertStatements(conn, false, statements);
                } else {
                    assertSimpleStatements(conn, largeStrings, statements);
                }
            }
        }
        finally {
            releaseConnection(conn);
        }

        if(logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Inserts each predicate URI into PREDICATE under the CRC64 of its text unless that hash is
     * already present, which makes a repeated predicate a no-op. MERGE does this on both DB2
     * types, SQLSERVER and the fallback branch; DERBY uses an insert guarded by NOT EXISTS.
     */
    private void assertPredicates(Connection conn, Set<URI> predicates)
    throws SQLException
    {
        final String METHOD_NAME = "assertPredicates";

        if(logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, predicates);

        PreparedStatement ps1 = null;

        try
        {
            String sql = null;

            // Both DB2 types take their one-row source from a VALUES list and insert only when no
            // row with the same hash matches.
            if (_dbType == DB2_LUW_91 || _dbType == DB2_ZOS) {

                sql = new StringBuilder()
                .append("MERGE INTO ").append(_schemaQualifier).append("PREDICATE pred (HASH, URI)")
                .append(" USING (VALUES (?, ?)) AS p(HASH, URI) ON pred.HASH = p.HASH WHEN NOT MATCHED THEN INSERT(HASH, URI)")
                .append(" VALUES (p.HASH, p.URI)").toString();

            } else {

                if (_dbType == DERBY) {
                    // Derby merges only from a table, so the row is inserted when its hash is new.
                    sql = new StringBuilder()
                    .append("INSERT INTO ").append(_schemaQualifier).append("PREDICATE (HASH, URI)")
                    .append(" SELECT p.HASH, p.URI FROM (VALUES (CAST (? AS BIGINT), CAST (? AS VARCHAR(1024)))) AS p (HASH, URI)")
                    .append(" WHERE NOT EXISTS (SELECT 1 FROM ").append(_schemaQualifier).append("PREDICATE pred WHERE pred.HASH = p.HASH)")
                    .toString();

                } else if (_dbType == SQLSERVER) {
                    // The SQLSERVER MERGE has to end with a semicolon, so the terminator is part
                    // of the statement text.
                    sql = new StringBuilder()
                    .append("MERGE INTO ").append(_schemaQualifier).append("PREDICATE pred")
                    .append(" USING (VALUES (?, ?)) AS p (HASH, URI) ON p.HASH = pred.HASH")
                    .append(" WHEN NOT MATCHED THEN INSERT (HASH, URI)")
                    .append(" VALUES (p.HASH, p.URI);")
                    .toString();

                } else {
                    // Fallback for ORA_10_2 and any other type: the one-row source is selected
                    // from DUAL.
                    sql = new StringBuilder()
                    .append("MERGE INTO ").append(_schemaQualifier).append("PREDICATE pred")
                    .append(" USING (SELECT ? as HASH, ? as URI FROM DUAL) p ON (pred.HASH = p.HASH)")
                    .append(" WHEN NOT MATCHED THEN INSERT(HASH, URI)")
                    .append(" VALUES (p.HASH, p.URI)")
                    .toString();
                }
            }

            SQLLogger.logSQL(sql);

            if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                        "Prepared assert predicates call - begining batch assertion of {0} predicates", predicates.size());

            ps1 = conn.prepareStatement(sql);


            // Worked example: 60000 predicates go out in batches of 25001, 25001 and finally 9998
            // rows. Resetting the counter after each full send keeps the final check from sending
            // the same rows again.
            int count = 0;
            for(URI pred : predicates)
            {
                count++;
                String predicate = pred.toString();
                // Hashing the text with CRC64 gives the same key that assertSimpleStatements and
                // retractStatements compute for this predicate.
                long predHash = CRC64.generate(predicate);
                ps1.setLong(1, predHash);
                ps1.setString(2, predicate);

                ps1.addBatch();

                if (count > MAX_ASSERTS_PER_MERGE) {
                    count = 0;
                    if (logger.isLoggable(Level.FINEST))
                        logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                                "Reached maximum batch size of {0} - executing batch immediately", MAX_ASSERTS_PER_MERGE);
                    SQLLogger.executeBatch();
                    ps1.executeBatch();
                }
            }
            if (count > 0) {
                if (logger.isLoggable(Level.FINEST))
                    logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                            "final batch size is {0} - executing batched call", count);
                SQLLogger.executeBatch();
                ps1.executeBatch();
            }        

        }
        finally
        {
            // Only the prepared statement is closed here. The connection stays with the caller,
            // whose release commits it.
            if (ps1 != null) ps1.close();
        }

        if(logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Applies the same insert-if-absent pattern to subjects, keyed by the CRC64 of the subject
     * text. getDummyTableStr supplies the FROM clause that the SELECT needs on both DB2 types,
     * DERBY and ORA_10_2.
     */
    private void assertSubjectsForMigration(Connection conn, Set<LinkedNode> subjects)
    throws SQLException
    {
        final String METHOD_NAME = "assertSubjects";

        if(logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, subjects);

        PreparedStatement ps1 = null;

        try
        {
            String sql = null;

            sql = new StringBuilder()
            .append("INSERT INTO ").append(_schemaQualifier).append("SUBJECT(HASH, URI) SELECT ?,? ").append(getDummyTableStr()).append(" WHERE NOT EXISTS (SELECT 1 FROM ").append(_schemaQualifier).append("SUBJECT WHERE HASH = ?)")
            .toString();

            SQLLogger.logSQL(sql);

            if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                        "Prepared assert subjects call - begining batch assertion of {0} subjects", subjects.size());

            ps1 = conn.prepareStatement(sql);

            int count = 0;
            for(LinkedNode subj : subjects)
            {
                count++;
                String subject = subj.toString();
                long subjHash = CRC64.generate(subject);
                ps1.setLong(1, subjHash);
                ps1.setString(2, subject);
                // The hash is bound twice: once as the inserted value and once in the NOT EXISTS
                // test.
                ps1.setLong(3, subjHash);

                ps1.addBatch();

                if (count > MAX_ASSERTS_PER_MERGE) {
                    count = 0;
                    if (logger.isLoggable(Level.FINEST))
                        logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                                "Reached maximum batch size of {0} - executing batch immediately", MAX_ASSERTS_PER_MERGE);
                    SQLLogger.executeBatch();
                    ps1.executeBatch();
                }
            }
            if (count > 0) {
                if (logger.isLoggable(Level.FINEST))
                    logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                            "final batch size is {0} - executing batched call", count);
                SQLLogger.executeBatch();
                ps1.executeBatch();
            }

        }
        finally
        {
            if (ps1 != null) ps1.close();
        }

        if(logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);

    }


    /**
     * Registers each hashed literal through the ENCOBJ procedure, using EXECUTE on SQLSERVER, CALL
     * elsewhere and the agent on DERBY. It returns the object hashes of the values stored as
     * string blobs. Literals whose type code is not hashed are skipped, because the value itself
     * is their hash.
     */
    private Set<Long> assertObjects(Connection conn, Set<TypedLexicalValue> objects)
    throws SQLException, TripleStoreException
    {
        final String METHOD_NAME = "assertObjects";

        if(logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, objects);

        CallableStatement cs1 = null;
        Map<Long,StringEntity> largeStrings = new HashMap<Long,StringEntity>();

        // On ORA_10_2, the shared empty literal is removed from the set in place before any call
        // is made.
        if(_dbType == ORA_10_2)objects.remove(RdfConstants.EMPTY_TLV);

        try
        {
            int count = 0;

            String sql;
            if (_dbType == SQLSERVER) {

                sql = new StringBuilder()
                .append("EXECUTE ").append(_schemaQualifier).append("ENCOBJ ?,?,?,?,? ")//Netezza EXEC
                .toString();

            } else {

                sql = new StringBuilder()
                .append("CALL ").append(_schemaQualifier).append("ENCOBJ(?,?,?,?,?)")
                .toString();
            }

            SQLLogger.logSQL(sql);

            if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                        "Prepared assert objects call - begining batch assertion of {0} objects", objects.size());

            cs1 = prepareCall(conn, sql);
            for(TypedLexicalValue object : objects)
            {
                // isHashed decides by type code alone; count only advances for literals actually
                // added to the batch.
                short typeCode = object.getType().code;
                if (TypedLexicalValue.isHashed(typeCode)) {
                    count++;

                    String lexical = null;
                    Long lexhash = null;
                    try {
                        lexical = object.getLexicalForm();
                        lexhash = object.getEncoded();
                    } catch (UnMappableTypeException umte) {
                        TripleStoreException tse = new TripleStoreException(
                                "RDF_INVALID_STMT_TYP", new Object[]{}, umte);
                        logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                        throw tse;
                    }

                    // handleLargeString returns null for a value that stays inline. For a long
                    // string, the text sent to ENCOBJ becomes the hex form of the MD5 digest and
                    // the code becomes STRING_BLOB, while the object hash stays as getEncoded gave
                    // it.
                    StringEntity se = handleLargeString(object);
                    if(se!=null){
                        // Reset the typecode & lexical to that of a string blob
                        lexical = ByteConversion.ByteToHex(se.md5);
                        typeCode = LiteralType.STRING_BLOB.code;

                        // Entities are keyed by object hash, so equal strings give one entity and
                        // one content write.
                        if (largeStrings.containsKey(lexhash) == false) {
                            largeStrings.put(lexhash,se);
                        }
                    }

                    cs1.setString(1, lexical);
                    cs1.setLong(2, lexhash.longValue());
                    // LocaleUtils supplies the stored form of the language and the country; the
                    // variant is passed as the literal holds it.
                    cs1.setString(3, LocaleUtils.getLanguageForDatabase(object));
                    cs1.setString(4, LocaleUtils.getCountryForDatabase(object));
                    cs1.setString(5, object.getVariant());

                    cs1.addBatch();

                    if (count > MAX_ASSERTS_PER_MERGE) {
                        count = 0;
                        if (logger.isLoggable(Level.FINEST))
                            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                                    "Reached maximum batch size of {0} - executing batch immediately", MAX_ASSERTS_PER_MERGE);
                        SQLLogger.executeBatch();
                        cs1.executeBatch();
                    }
                }
            }
            if (count > 0) {   
                if (logger.isLoggable(Level.FINEST))
                    logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                            "final batch size is {0} - executing batched call", count);
                SQLLogger.executeBatch();
                cs1.executeBatch();
            }

            // Content is written only after every ENCOBJ batch has run, because createLargeStrings
            // updates rows that must already exist.
            createLargeStrings(conn,largeStrings);

        }
        finally
        {
            if (cs1 != null) cs1.close();
        }

        if(logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);


        // Returns the map's key view, which createPredObjGraph copies into its own set with
        // addAll.
        return largeStrings.keySet();
    }


    /**
     * Returns a StringEntity only for xsd:string values long enough to be stored as blobs, and
     * null otherwise. The character test against STRING_BLOB_CHAR_MIN_THRESHOLD screens values
     * before their bytes are produced. Only a byte length above STRING_BLOB_THRESHOLD makes the
     * value a blob, so a string that passes the first test can still stay inline.
     */
    private StringEntity handleLargeString(TypedLexicalValue object) throws TripleStoreException{
        final String METHOD_NAME = "handleLargeString";

        if(logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, object);

        StringEntity retVal = null;

        try {

            if (object.getType() == LiteralType.XSD_STRING && 
                    object.getLexicalForm().length() > TypedLexicalValue.STRING_BLOB_CHAR_MIN_THRESHOLD)
            {
                byte [] objBytes = null;
                long encoded = 0;
                try {
                    encoded = object.getEncoded();

                    objBytes = object.getLexicalBytes();
                } catch (UnMappableTypeException umte) {
                    TripleStoreException tse = new TripleStoreException("RDF_INVALID_STMT_TYP", new Object[]{}, umte);
                    logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                    throw tse;
                }


                if (objBytes.length > TypedLexicalValue.STRING_BLOB_THRESHOLD) 
                {
                    MessageDigest md = null;
                    try {
                        md = MessageDigest.getInstance("MD5");
                    }catch(NoSuchAlgorithmException e) {
                        AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 727, e);
                        TripleStoreException tse = new TripleStoreException("RDF_NO_SUCH_ALGORITHM_OF_DIGEST", new Object[]{}, e);
                        logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                        throw tse;
                    }
                    // The MD5 of the bytes becomes the lexical key of the object row, while the
                    // getEncoded hash still selects the row that createLargeStrings updates.
                    byte [] md5 = md.digest(objBytes);
                    retVal = new StringEntity(encoded,objBytes,md5);

                }
            }
        }  catch (UnMappableTypeException e) {
            // getLexicalForm in the outer test can also fail to map. That failure is reported as
            // RDF_MAP_TYP_FAIL, naming String as the target type.
            AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 727, e);
            TripleStoreException tse = new TripleStoreException(
                    "RDF_MAP_TYP_FAIL", new Object[]{object,"String"}, e);
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
            throw tse;
        }

        if(logger.isLoggable(Level.FINER)) 
            logger.exiting(CLASS_NAME, METHOD_NAME,retVal);

        return retVal;
    }

	/**
	 * Inserts plain STATEMENT rows of hashes for versioned writes. The subject, predicate and
	 * object rows they refer to are expected to exist already. A constraint failure, recognised by
	 * SQL state in detectConcurrentModificationError, becomes
	 * AtheneConcurrentModificationException; any other SQL error becomes RDF_FAIL_BATCH_INSERT.
	 */
	private void assertSimpleStatements(Connection conn, Set<Long> largeStrings, Statement... statements) throws TripleStoreException, AtheneConcurrentModificationException {
		String METHOD_NAME="assertSimpleStatements";
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{largeStrings, Integer.valueOf(statements.length)});
		}

		PreparedStatement ps1 = null;

		try {
			// Create batch-insert statement call
			String sql = new StringBuilder("INSERT INTO ")
					.append(this._schemaQualifier)
					.append("STATEMENT(SUBJ_HASH, PRED_HASH, OBJ_HASH, OBJ_HASH_REL, OBJ_TYP_CD) VALUES(?,?,?,?,?)")
					.toString();
			ps1 = conn.prepareStatement(sql);
			SQLLogger.logSQL(sql);

			if(logger.isLoggable(Level.FINEST)){
				logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Prepared Create statement call - begining batch load of {0} statements", statements.length);
			}
			
			// Loop through statements and set the parameters
			int count = 0;
			for (Statement stmt : statements) {
				count++;
				if(logger.isLoggable(Level.FINEST)){
					logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Starting simple assert iteration {0}", count);
				}
				
				// Subject hash
				long subjHash = CRC64.generate(stmt.getSubject().toString());
				
				// Predicate hash
				long predHash = CRC64.generate(stmt.getPredicate().toString());
				
				// Object hash
				long objHash = 0L;
				try {
					objHash = stmt.getObject().getEncoded();
				} catch (UnMappableTypeException umte) {
					TripleStoreException tse = new TripleStoreException("RDF_INVALID_STMT_TYP", new Object[]{}, umte);
					logger.throwing(CLASS_NAME, "assertSimpleStatements", tse);
					throw tse;
				}
				
				// Object Type
				LiteralType type = stmt.getObject().getType();
				// The type code must match the one the object row was registered with. An
				// xsd:string whose hash is in largeStrings was stored as STRING_BLOB, so its
				// statement row carries that code too. largeStrings must not be null on this path;
				// createPredObjGraph supplies it.
				if (type == LiteralType.XSD_STRING && largeStrings.contains(objHash)) {
					type = LiteralType.STRING_BLOB;
				}
				
				// Set the parameter values
				ps1.setLong(1, subjHash);
				ps1.setLong(2, predHash);
				ps1.setLong(3, objHash);
				// OBJ_HASH_REL repeats the object hash only when the statement asks for
				// referential integrity, and is NULL otherwise. getEnforceReferentialIntegrity
				// decides this per statement.
				if(stmt.getEnforceReferentialIntegrity()) {
					ps1.setLong(4, objHash);
				} else {
					ps1.setNull(4, Types.BIGINT);
				}
				ps1.setShort(5, type.code);
				ps1.addBatch();
				
				// Execute if we reached the max batch size
				if(count > MAX_BATCH_SIZE){
					count = 0;
					
					if(logger.isLoggable(Level.FINEST)){
						logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Reached maximum batch size of {0} - executing batch immediately", MAX_BATCH_SIZE);
					}
					
					SQLLogger.executeBatch();
					ps1.executeBatch();
				}				
			}
			
			if(count > 0){
				if(logger.isLoggable(Level.FINEST)){
					logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "final batch size is {0} - executing batched call", count);
				}

				SQLLogger.executeBatch();
				ps1.executeBatch();
			}
		} catch (SQLException sqle) {
			// This check runs first, so a constraint violation reaches the caller as a concurrent
			// modification listing every statement of the call. The generic batch failure follows
			// only when no SQL state in the chain matches.
			detectConcurrentModificationError(sqle, "RDF_FAIL_CREATE_REL_TARGET_NOT_FOUND", statements);

			AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 867, sqle);
			logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, SQLFormatter.getLogMessage(sqle));
			TripleStoreException tse = new TripleStoreException("RDF_FAIL_BATCH_INSERT", new Object[]{}, sqle);
			logger.throwing(CLASS_NAME, "assertSimpleStatements", tse);
			throw tse;
		} finally {
			if (ps1 != null) {
				try {
					ps1.close();
				} catch (SQLException sqle) {
					AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 867, sqle);
					logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, SQLFormatter.getLogMessage(sqle));
					TripleStoreException tse = new TripleStoreException("RDF_FAIL_BATCH_INSERT", new Object[]{}, sqle);
					logger.throwing(CLASS_NAME, "assertSimpleStatements", tse);
					throw tse;
				}
			}
		}

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	/**
	 * Gathers the distinct predicates, objects and graphs of the assertions, plus the subjects
	 * when a subject set is passed. Updates contribute only their new values, since their original
	 * values are already stored. Either collection may be null. Because the targets are sets, a
	 * value shared by many statements is written once.
	 */
	private void buildUniqueValues(Set<LinkedNode> subjects,
			Set<URI> predicates, Set<TypedLexicalValue> objects,
			Set<URI> graphs, Collection<Statement> assertStatements,
			Collection<StatementUpdate> updateStatements) {

		if (assertStatements != null) {
			for (Statement stmt : assertStatements) {
				predicates.add(stmt.getPredicate());
				objects.add(stmt.getObject());

				URI graph = stmt.getGraph();
				LinkedNode subject = stmt.getSubject();
				if (graph != null)
					graphs.add(graph);
				if (subjects != null) {
					subjects.add(subject);
				}
			}
		}
		if (updateStatements != null) {
			for (StatementUpdate stmtUpdate : updateStatements) {
				objects.add(stmtUpdate.getNewValue());
			}
		}
	}

	/**
	 * Inserts statements through the 13-parameter CRTST procedure, which receives the text of each
	 * part as well as its hash. It serves every unversioned write and versioned writes on DB2_ZOS.
	 * Long xsd:string objects are sent by their MD5 digest, and their bytes are written afterwards
	 * with createLargeStrings.
	 */
	private void oldAssertStatements(Connection conn, boolean isVersioned, Statement... statements) throws TripleStoreException, AtheneConcurrentModificationException {

                String METHOD_NAME="assertStatements";
                if(logger.isLoggable(Level.FINER)){
                    logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{conn, Integer.valueOf(statements.length)});
                }
                if (statements.length > 0){
		CallableStatement createCall = null;
		int counter = 0;
		Map<Long, StringEntity> largeStrings = new HashMap<Long, StringEntity>();
		try {
			if (this._dbType == SQLSERVER) {
				createCall = conn.prepareCall(new StringBuilder("EXECUTE ")
						.append(this._schemaQualifier)
						.append("CRTST ?,?,?,?,?,?,?,?,?,?,?,?,? ").toString());
			} else {
				createCall = prepareCall(conn, new StringBuilder("CALL ")
						.append(this._schemaQualifier)
						.append("CRTST(?,?,?,?,?,?,?,?,?,?,?,?,?)").toString());
			}

			if(logger.isLoggable(Level.FINEST)){
                    logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Prepared Create statement call - begining batch load of {0} statements", statements.length);
                }

			for (Statement statement : statements) {
				counter++;
				if(logger.isLoggable(Level.FINEST)){
                    logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Starting CRTST set iteration {0}", counter);
                }

				// Notify SQL logger that we are starting an entry batch to logged call
				SQLLogger.startStoredProcedureCallBatchEntry("CRTST");

				// Set the arguments
				LinkedNode subjNode = statement.getSubject();
				URI predURI = statement.getPredicate();
				
				// A missing subject, subject text or predicate aborts the whole call with
				// RDF_INVALID_STMT_NULL. Rows already sent in earlier full batches are not undone
				// here.
				if ( subjNode == null ||
					 subjNode.asString() == null || predURI == null) {
					TripleStoreException tse = new TripleStoreException("RDF_INVALID_STMT_NULL", new Object[]{statement});
					logger.throwing(CLASS_NAME, "assertStatements", tse);
					throw tse;
				}

				// Subject, subject hash
				String subject = subjNode.toString();
				long subjHash = CRC64.generate(subject);
				
				// For versioned writes only the subject hash is passed and the subject text is
				// bound as NULL. In that flow assertSubjects has already written the subject rows.
				if (isVersioned) {
					subject = null;
				}
				
				// Predicate, predicate hash
				String predicate = predURI.toString();
				long predHash = CRC64.generate(predicate);
				
				// The flag asks CRTST to fill OBJ_HASH_REL. It is 1 only for versioned writes that
				// enforce referential integrity, so unversioned writes never ask for it.
				short objectHashRelFlag = 0;
				if (isVersioned && statement.getEnforceReferentialIntegrity()) {
					// set OBJ_HASH_REL = OBJ_HASH if enforce referential integrity
					objectHashRelFlag = 1;
				}

				setStringVarChar(1, createCall, subject, "Subject");
				setLong(2, createCall, subjHash, "Subject-hash");
				setStringVarChar(3, createCall, predicate, "Predicate");
				setLong(4, createCall, predHash, "Predicate-hash");

				
				// object & object hash
				TypedLexicalValue object = statement.getObject();
				short typeCode = object.getType().code;
				// Hashed types send the lexical form, hash, language, country and variant. Other
				// types send only the encoded value in the hash slot, with NULL in the text and
				// locale slots.
				if (TypedLexicalValue.isHashed(typeCode))
				{
					String lexical = null;
					byte[] lexbytes = null;
					long lexhash = 0;
					try {
						lexical = object.getLexicalForm();
						lexbytes = object.getLexicalBytes();
						lexhash = object.getEncoded();
					} catch (UnMappableTypeException umte) {
						TripleStoreException tse = new TripleStoreException("RDF_INVALID_STMT_TYP", new Object[]{"assert",statement}, umte);
						logger.throwing(CLASS_NAME, "assertStatements", tse);
						throw tse;
					}
					// Strings longer than 1020 bytes are stored as blobs, keyed by their MD5
					String objectLex = lexical;
					// Applies the blob rule of handleLargeString without its character screen: an
					// xsd:string over STRING_BLOB_THRESHOLD bytes is registered under its MD5 hex
					// with the STRING_BLOB code.
					if (typeCode == LiteralType.XSD_STRING.code
							&& lexbytes.length > TypedLexicalValue.STRING_BLOB_THRESHOLD) {
						MessageDigest md = null;
						try {
							md = MessageDigest.getInstance("MD5");
						} catch (NoSuchAlgorithmException e) {
							AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 727, e);
							TripleStoreException tse = new TripleStoreException("RDF_NO_SUCH_ALGORITHM_OF_DIGEST", new Object[]{Integer.valueOf(counter)}, e);
							logger.throwing(CLASS_NAME, "assertStatements", tse);
							throw tse;
						}
						
						// Build the MD5 hash to use as the lex value
						byte [] md5 = md.digest(lexbytes);
						objectLex = ByteConversion.ByteToHex(md5);
						typeCode = LiteralType.STRING_BLOB.code;
						
						// Add the large string to our list
						if (!largeStrings.containsKey(lexhash)) {
							largeStrings.put(lexhash, new StringEntity(lexhash, lexbytes, md5));
						}
						
					}

					// set the parameters
					setStringVarChar(5, createCall, objectLex, "object-lex");
					setLong(6, createCall, lexhash, "object-hash");
					setShort(7, createCall, objectHashRelFlag, "object-hash-rel");
					setStringChar(8, createCall, LocaleUtils.getLanguageForDatabase(object), "object-lang");
					setStringChar(9, createCall, LocaleUtils.getCountryForDatabase(object), "obj-country");
					setStringVarChar(10, createCall, object.getVariant(), "object-variant");
				}
				else
				{
					// set the parameters as null
					setStringVarChar(5, createCall, null, "object-lex");
					
					// get the object hash
					try {
						long value = object.getEncoded();
						setLong(6, createCall, value, "object-hash");
					} catch (UnMappableTypeException umte) {
						TripleStoreException tse = new TripleStoreException("RDF_INVALID_STMT_TYP", new Object[]{"map",statement}, umte);
						logger.throwing(CLASS_NAME, "assertStatements", tse);
						throw tse;
					}
					setShort(7, createCall, objectHashRelFlag, "object-hash-rel");
					setStringChar(8, createCall, null, "object-lang");
					setStringChar(9, createCall, null, "obj-country");
					setStringVarChar(10, createCall, null, "object-variant");
				}
				// The type code is bound last, after any switch to STRING_BLOB, so the statement
				// row matches how the value was registered.
				setShort(11, createCall, typeCode, "object-typ");
				URI graph = statement.getGraph();
				// A null graph binds NULL for both the text and the hash, the hash through the
				// boxed setLong overload.
				if (graph != null){
					String graphStr = graph.toString();
					long graphHash = CRC64.generate(graphStr);
					setStringVarChar(12, createCall, graphStr, "graph");
					setLong(13, createCall, graphHash, "graph-hash");
				} else {
					setStringVarChar(12, createCall, null, "graph");
					setLong(13, createCall, null, "graph-hash");
				}
				createCall.addBatch();
				// Follows the same flush rule as the other batches: rows 1 to 25001 go out
				// together, and then counting starts again.
				if (counter > MAX_BATCH_SIZE){
					counter = 0;
					if(logger.isLoggable(Level.FINEST)){
                        logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Reached maximum batch size of {0} - executing batch immediately", MAX_BATCH_SIZE);
                    }

					SQLLogger.executeBatch();
                    createCall.executeBatch();
				}
			}
			if(counter > 0){
				if(logger.isLoggable(Level.FINEST)){
					logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "final batch size is {0} - executing batched call", counter);
				}
                SQLLogger.executeBatch();
                createCall.executeBatch();
			} else {
				if(logger.isLoggable(Level.FINEST)){
					logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "final batch size is 0 - no execution required");
				}
			}
			// Blob contents are written after all CRTST batches, once the object rows they update
			// exist.
			createLargeStrings(conn, largeStrings);
		}
		catch (SQLException sqle) {
			// A constraint SQL state anywhere in the chain is reported as
			// AtheneConcurrentModificationException. Otherwise the counter, which is the position
			// within the current batch, is put into RDF_FAIL_BATCH_INSERT.
			detectConcurrentModificationError(sqle, "RDF_FAIL_CREATE_REL_TARGET_NOT_FOUND", statements);

			AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 867, sqle);
			logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, SQLFormatter.getLogMessage(sqle));
			TripleStoreException tse = new TripleStoreException("RDF_FAIL_BATCH_INSERT", new Object[]{Integer.valueOf(counter)}, sqle);
			logger.throwing(CLASS_NAME, "assertStatements", tse);
			throw tse;
		} finally {
			try {
				if (createCall != null) {
					if (logger.isLoggable(Level.FINEST)){
						logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Closing the prepared call to CRTST");
					}

					if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, new StringBuilder()
                          .append("TripleStoreImpl closing CallableStatement in method assertStatements with connection ")
                          .append(conn.toString())
                          .append(" in object ")
                          .append(this.toString())
                          .append(" .  This statement is : ")
                          .append("like -> CALL CRTST(?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
                          .toString());
					}

					createCall.close();
					
					if (logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, new StringBuilder()
                          .append("TripleStoreImpl closed CallableStatement in method assertStatements with connection ")
                          .append(conn.toString())
                          .append(" in object ")
                          .append(this.toString())
                          .append(" .  This statement is : ")
                          .append("like -> CALL CRTST(?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
                          .toString());
					}
				}
			} catch (SQLException sqle) {
				AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 867, sqle);
				logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, SQLFormatter.getLogMessage(sqle));
				TripleStoreException tse = new TripleStoreException("RDF_FAIL_BATCH_INSERT", new Object[]{Integer.valueOf(counter)}, sqle);
				logger.throwing(CLASS_NAME, "assertStatements", tse);
				throw tse;
			}
		}
	}
                if(logger.isLoggable(Level.FINER)){
                    logger.exiting(CLASS_NAME, METHOD_NAME);
                }
	}

        /**
	 * A helper function to turn the incoming SQLException into a CME if necessary.
	 * If any exception in the chain has a constraint violation SQL state for the
	 * current database type, an AtheneConcurrentModificationException with the given
	 * error key is thrown; otherwise the method returns normally.
	 *
	 * @param sqle the SQLException to filter
	 * @param errorKey the key of the error to throw
	 * @param errorsToReport the details to pass to the error message
	 * @throws AtheneConcurrentModificationException the filtered CME version of the input sqle
	 */
	private void detectConcurrentModificationError(SQLException sqle, String errorKey, Object[] errorsToReport) throws AtheneConcurrentModificationException {
                String METHOD_NAME="detectConcurrentModificationError";
                if(logger.isLoggable(Level.FINER)){
                    logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{sqle});
                }
		// Walk through the SQLException objects in the SQLException chain to see
		// if an error exception indicates a constraint problem.  If so, report it
		// as an AtheneConcurrentModificationException.
		String searchState = null, searchState2= null;
		// States searched per type: 23503 on both DB2 types and DERBY, S0002 or 23000 on
		// SQLSERVER, and 23000 elsewhere. Outside SQLSERVER searchState2 stays null, and
		// String.equals(null) is false, so only one state is tested.
		if (_dbType == DB2_LUW_91  || _dbType == DB2_ZOS || _dbType == DERBY) {
			searchState = "23503";
		} else if (_dbType == SQLSERVER) {
			searchState = "S0002";
			searchState2 = "23000";
		} else {
			searchState = "23000";
		}
		SQLException e = sqle;
		do {
			String state = e.getSQLState();
			if (state != null &&
			     (state.equals(searchState) ||
			      state.equals(searchState2) ) ) {
				// The exception that is thrown carries the original sqle as its cause, not the
				// chained link that matched.
				AtheneConcurrentModificationException tse = new AtheneConcurrentModificationException(errorKey, new Object[]{Arrays.asList(errorsToReport)}, sqle);
				logger.throwing(CLASS_NAME, "detectConcurrentModificationError", tse);
				throw tse;
			}
			e = e.getNextException();
		} while (e != null);
                    if(logger.isLoggable(Level.FINER)){
                        logger.exiting(CLASS_NAME, METHOD_NAME);
                    }
			
		}

	@Override
	public void retractStatements(Statement... statements) throws TripleStoreException, AtheneConcurrentModificationException {
		// Without the flag, patterns that name no graph delete from STATEMENT.
		retractStatements(false, statements);
	}

	@Override
	public void retractStatements(boolean forceGraphRetraction, Statement... statements) throws TripleStoreException, AtheneConcurrentModificationException {
		String METHOD_NAME="retractStatements";
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, Integer.valueOf(statements.length));
		}
		if(AtheneDataLogger.isLoggable()){
			AtheneDataLogger.dataLogRetraction(statements);
		}

		Connection conn = null;
		// Retract the statement
		conn = getConnection();

		try {
			// The call runs on its own connection, committed on release when caching is on, and
			// false is passed for isVersioned.
			retractStatements(conn, false, forceGraphRetraction, statements);
		} finally {
			releaseConnection(conn);
		}

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

  /*
   * Retracts statements from the triple store which match the patterns
   * provided in the Statements argument list.
   */
  private void retractStatements(Connection conn, boolean isVersioned,
      boolean forceGraphRetraction, Statement... statements)
      throws TripleStoreException,
      AtheneConcurrentModificationException
  {
    String METHOD_NAME = "retractStatements";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {conn,
          Integer.valueOf(statements.length)});

    // Builds one literal DELETE per pattern from the hashes of the parts that are set, and sends
    // them as a JDBC batch. Patterns that name only a subject are collected and deleted afterwards
    // with IN lists. Every value put into the SQL text is a number from CRC64 or getEncoded.
    if (statements.length > 0)
    {
      List<LinkedNode> fullDeletes = new ArrayList<LinkedNode>();
      java.sql.Statement deleteStmt = null;
      int counter = 0;

      try
      {
        deleteStmt = conn.createStatement();

        List<String> whereClauses = new ArrayList<String>();
        StringBuilder sql = null;

        logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
            "Begining batch retraction of " + statements.length + " statements");

        for (Statement statement : statements)
        {

          LinkedNode subject = statement.getSubject();
          URI predicate = statement.getPredicate();
          TypedLexicalValue object = statement.getObject();
          URI graph = statement.getGraph();

          // The caller wants to retract all triples associated with the subject. These are
          // collected and deleted together after the other retraction requests.

          if (subject != null && predicate == null && object == null
              && graph == null)
          {
            if (logger.isLoggable(Level.FINEST))
              logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                  "Full object delete: " + subject.asString());

            fullDeletes.add(subject);
          } else
          {
            counter++;
            if(logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                        "Starting DELETE set iteration " + counter);

            whereClauses.clear();

            // Each non-null part adds one equality, and parts left null match anything. For
            // example, subject S and predicate P give DELETE FROM STATEMENT WHERE SUBJ_HASH=h(S)
            // AND PRED_HASH=h(P). A pattern with a graph but no subject, predicate or object
            // deletes that graph's rows. If all four parts are null, the DELETE has no WHERE
            // clause and removes every row of the chosen table.
            if (subject != null)
            {
              long subjHash = CRC64.generate(subject.asString());
              whereClauses.add("SUBJ_HASH=" + subjHash);
              if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                    "Setting SUBJ_HASH = " + subjHash);
            }

            if (predicate != null)
            {
              long predHash = CRC64.generate(predicate.toString());
              whereClauses.add("PRED_HASH=" + predHash);
              if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                    "Setting PRED_HASH = " + predHash);
            }

            if (graph != null)
            {
              long graphHash = CRC64.generate(graph.toString());
              whereClauses.add("GRAPH_HASH=" + graphHash);
              if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                    "Setting GRAPH_HASH = " + graphHash);
            }

            if (object != null)
            {
              // An object adds both its hash and its type code, and the code follows the same blob
              // rule as on insert; otherwise a long string stored as STRING_BLOB would not be
              // matched.
              Short code = object.getType().code;
              long objectHash = 0;
              try
              {
                objectHash = object.getEncoded();
              }
              catch (UnMappableTypeException umte)
              {
                TripleStoreException tse = new TripleStoreException(
                    "RDF_INVALID_STMT_TYP", new Object[] {
                        " ", statement
                    }, umte);
                logger.throwing(CLASS_NAME, "retractStatements", tse);
                throw tse;
              }

              try
              {
                // only large length XSD_STRING literals are stored as BLOBS
                if (code.shortValue() == LiteralType.XSD_STRING.code
                    && object.getLexicalBytes().length > TypedLexicalValue.STRING_BLOB_THRESHOLD)
                  code = LiteralType.STRING_BLOB.code;
              }
              catch (UnMappableTypeException umte)
              {
                TripleStoreException tse = new TripleStoreException(
                    "RDF_INVALID_STMT_TYP", new Object[] {
                        " ", statement
                    }, umte);
                logger.throwing(CLASS_NAME, "retractStatements", tse);
                throw tse;
              }

              whereClauses.add("OBJ_HASH=" + objectHash);
              whereClauses.add("OBJ_TYP_CD=" + code);
              if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                    "Setting OBJ_HASH = " + objectHash + ", OBJ_TYP_CD = "
                        + code);

              // Language is compared only when the literal has one, so a literal without a
              // language matches rows of any language.
              if (object.getLanguage() != null)
              {
                String language = LocaleUtils.getLanguageForDatabase(object);
                // quotes are doubled so the value stays inside the SQL literal
                whereClauses.add("LANG='" + String.valueOf(language).replace("'", "''") + "'");
                if (logger.isLoggable(Level.FINEST))
                  logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                      "Setting LANG = " + language);
              }
            }

            // This part is used to delete graphs or statements

            if (graph == null && !forceGraphRetraction)
              sql = new StringBuilder("DELETE FROM " + getStmtName());
            else
              sql = new StringBuilder("DELETE FROM " + getGStmtName());

            // add the identified clauses to the statement.
            for (int whereIndex = 0; whereIndex < whereClauses.size(); whereIndex++)
              sql.append(whereIndex == 0 ? " WHERE " : " AND ").append(
                  whereClauses.get(whereIndex));

            // A pattern is sent to GSTATEMENT when it names a graph or when forceGraphRetraction
            // is set, and to STATEMENT otherwise.
            deleteStmt.addBatch(sql.toString());

            // Only pattern deletes count toward the batch size; subject-only requests do not.
            if (counter > MAX_BATCH_SIZE)
            {
              if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                    "Reached maximum batch size - executing batch immediately");

              SQLLogger.executeBatch();

              deleteStmt.executeBatch();

              // reset the counters for the next batch.

              counter = 0;
            }
          }

        }

        if (counter > 0)
        {
          if (logger.isLoggable(Level.FINEST))
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                "final batch size is " + counter + " - executing batched call");

          SQLLogger.executeBatch();

          deleteStmt.executeBatch();
        } else
        {
          if (logger.isLoggable(Level.FINEST))
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                "final batch size is 0 - no execution required");
        }

        // maximum number of values per IN clause; 0 means no limit
        int setMax = _dbType == ORA_10_2 ? 1000 : 0;

        // Worked example on ORA_10_2: 2300 subjects give three DELETE statements holding 1000,
        // 1000 and 300 hashes. Other types put every hash into one IN list. These deletes run
        // after the pattern batch and target STATEMENT, or GSTATEMENT under forceGraphRetraction.
        if (fullDeletes.size() > 0)
        {
          counter = 0;
          for (LinkedNode subj : fullDeletes)
          {
            if (counter == 0)
            {
              if (!forceGraphRetraction)
                sql = new StringBuilder("DELETE FROM " + getStmtName()
                    + " WHERE SUBJ_HASH IN (");
              else
                sql = new StringBuilder("DELETE FROM " + getGStmtName()
                    + " WHERE SUBJ_HASH IN (");
            } else
              sql.append(", ");

            counter++;
            sql.append(CRC64.generate(subj.asString()));

            // When the cap is reached the list is closed and queued, and counter 0 makes the next
            // subject open a new DELETE.
            if (setMax != 0 && counter == setMax)
            {
              sql.append(")");

              deleteStmt.addBatch(sql.toString());

              // reset the counters for the next set of values.
              counter = 0;
            }

          }

          // Closes and queues the last, partly filled list. Counter is 0 only when the subject
          // count is an exact multiple of setMax.
          if (counter > 0)
          {
            sql.append(")");

            deleteStmt.addBatch(sql.toString());
          }

          if (logger.isLoggable(Level.FINEST))
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                "executing batch for full object deletes");
          SQLLogger.executeBatch();

          deleteStmt.executeBatch();
        }

      }
      catch (SQLException sqle)
      {
        // Concurrent-modification detection applies only when subject-only deletes were requested,
        // and it then reports those subjects.
        if (fullDeletes.size() > 0)
          detectConcurrentModificationError(sqle, "RDF_FAIL_INSTANCE_DELETE",
              fullDeletes.toArray());

        AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1126, sqle);
        logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
            SQLFormatter.getLogMessage(sqle));
        TripleStoreException tse = new TripleStoreException(
            "RDF_FAIL_BATCH_RETRACT", new Object[] {
              counter
            }, sqle);
        logger.throwing(CLASS_NAME, METHOD_NAME, tse);
        throw tse;
      }
      finally
      {
        if (deleteStmt != null)
          try
          {
            deleteStmt.close();

            if (logger.isLoggable(Level.FINEST))
              logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                  "closed batch statement");
          }
          catch (SQLException sqle)
          {
            AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1126,
                sqle);
            logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                SQLFormatter.getLogMessage(sqle));
            TripleStoreException tse = new TripleStoreException(
                "RDF_FAIL_BATCH_RETRACT", new Object[] {
                  counter
                }, sqle);
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
          }
      }
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, METHOD_NAME);
  }

  /**
   * Runs the retraction before the assertion on one shared connection, so with caching on both are
   * committed by a single release.
   */
  @Override
  public void applyModification(Collection<Statement> retractions,
      Collection<Statement> assertions, boolean forceGraphRetraction)
      throws TripleStoreException,
      AtheneConcurrentModificationException
  {
    String METHOD_NAME = "applyModification";
    if (logger.isLoggable(Level.FINER))
      logger
          .entering(CLASS_NAME, METHOD_NAME, new Object[] {retractions, assertions});

    // Statements that are in both the retract and assert groups are only retracted
    Collection<Statement> checkedAssertions = new HashSet<Statement>(assertions);
    checkedAssertions.removeAll(retractions);

    if (AtheneDataLogger.isLoggable())
      AtheneDataLogger.dataLog(retractions, assertions, null);

    Connection conn = null;
    conn=getConnection();

    try
    {
      retractStatements(conn, false, forceGraphRetraction, retractions.toArray(TEMPLATE_STMT_ARRAY));
      assertStatements(conn, false, null, checkedAssertions.toArray(TEMPLATE_STMT_ARRAY));
    }
    finally
    {
      releaseConnection(conn);
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, METHOD_NAME);
  }

  @Override
  public void applyModification(Collection<Statement> retractions,
      Collection<Statement> assertions) throws TripleStoreException,
      AtheneConcurrentModificationException
  {
    // Delegates with forceGraphRetraction set to false.
    applyModification(retractions, assertions, false);
  }

  @Override
  public ResultMatrix query(TripleQuery query) throws TripleStoreException
  {
    String METHOD_NAME = "query";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, METHOD_NAME, query);

    // The query is validated before a connection is borrowed, so an invalid query never reaches
    // the database.
    validateQuery(query);

    Connection conn = null;
    ResultMatrix results = null;
    try
    {
      conn=getConnection();

      // The runner builds and runs the SQL for the query and returns the result matrix, which is
      // then logged and returned.
      results = _queryRunner.executeQuery(query, conn);
    }
    finally
    {
      releaseConnection(conn);
    }

    if (logger.isLoggable(Level.FINEST))
      logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
          "Query returned [{0}x{1}] results", new Object[] {
            results.getRows(), results.getColumns()
          });
    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, METHOD_NAME, results);

    return results;
  }

  /**
   * Validates a triple query
   *
   * @param tq a {@link TripleQuery} to validate
   * @throws TripleStoreException if the query is not valid
   */
  private void validateQuery(TripleQuery tq) throws TripleStoreException
  {
    String METHOD_NAME = "validateQuery";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, METHOD_NAME, tq);
    if (tq == null)
    {
      TripleStoreException tse = new TripleStoreException("RDF_TQ_NULL",
          new Object[] {});
      logger.throwing(CLASS_NAME, METHOD_NAME, tse);
      throw tse;
    }
    boolean hasCountNode = false;
    // The scan stops at the first count node; one is enough to rule out a limit.
    for (QueryNode resultNode: tq.results())
    {
      if (resultNode.isCount())
      {
        hasCountNode = true;
        if (logger.isLoggable(Level.FINEST))
          logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
              "Query does contain at least one count node");
        break;
      }
    }
    if (hasCountNode && tq.getLimit() != null)
    {
      TripleStoreException tse = new TripleStoreException(
          "RDF_TQ_COUNT_AND_LIMIT", new Object[] {});
      logger.throwing(CLASS_NAME, METHOD_NAME, tse);
      throw tse;
    }
    // Every ORDER BY node has to be one of the result nodes.
    for (QueryNode orderNode : tq.getOrderBy())
    {
      if (!tq.results().contains(orderNode))
      {
        TripleStoreException tse = new TripleStoreException(
            "RDF_TQ_ORDER_NOT_RESULT", new Object[] {
              orderNode
            });
        logger.throwing(CLASS_NAME, METHOD_NAME, tse);
        throw tse;
      }
    }
    // An offset, when given, must be at least 1: an offset of 0 is rejected with
    // RDF_TQ_OFFSET_INV, while 1 is accepted.
    if (tq.getOffset() != null && 1 > tq.getOffset())
    {
      TripleStoreException tse = new TripleStoreException(
          "RDF_TQ_OFFSET_INV", new Object[] {
            tq.getOffset()
          });
      logger.throwing(CLASS_NAME, METHOD_NAME, tse);
      throw tse;
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, METHOD_NAME);
    return;
  }

  /**
   * Insert or update a blob in the store.
   */
  private void storeBlob(BlobEntry blobEntry, boolean update)
      throws TripleStoreException
  {
    String METHOD_NAME = "storeBlob";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {
          blobEntry, update
      });

    if (AtheneDataLogger.isLoggable())
      AtheneDataLogger.dataLogBlob(blobEntry);

    Connection conn = null;
    ResultSet queryResult = null;
    PreparedStatement queryStatement=null;
    PreparedStatement preparedStatement = null;
    boolean caughtException = false;
    try
    {
      conn=getConnection();
      String query = new StringBuilder("SELECT 1 FROM ").append(_schemaQualifier)
          .append("OBJECT WHERE HASH=?").toString();
      queryStatement = conn.prepareStatement(query);
      queryStatement.setLong(1, blobEntry.getID());
      queryResult = queryStatement.executeQuery();
      // An existing row with this id is overwritten only when update is true; otherwise its
      // content is kept and the call is only logged. A missing row is inserted in both cases.
      if (queryResult != null && queryResult.next())
      {
        if (update)
        {
          // DB2_ZOS replaces the row with a delete followed by an insert instead of updating
          // CONTENT. Both run on the same connection and are committed together on release.
          if (_dbType == DB2_ZOS)
          { // replace the content by DELETE & INSERT
            String deleteSQL = new StringBuilder("DELETE FROM ").append(_schemaQualifier)
                .append("OBJECT WHERE HASH = ?").toString();
            preparedStatement = conn.prepareStatement(deleteSQL);
            preparedStatement.setLong(1, blobEntry.getID());
            // log the delete statement
            SQLLogger.logSQL(deleteSQL, blobEntry);
            preparedStatement.executeUpdate();
            insertBlob(conn, blobEntry);
          } else
          {
            String sql = new StringBuilder("UPDATE ").append(_schemaQualifier)
                .append("OBJECT SET CONTENT=? WHERE HASH=?").toString();
            preparedStatement = conn.prepareStatement(sql);
            preparedStatement.setBytes(1, blobEntry.getContent());
            preparedStatement.setLong(2, blobEntry.getID());

            // log the update statement
            SQLLogger.logSQL(sql, blobEntry);

            preparedStatement.executeUpdate();
          }
        } else
        {
          if (logger.isLoggable(Level.FINEST))
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                new StringBuilder("BLOB content exists with ID ").append(
                    blobEntry).toString());
        }
      } else
      {
        // An integrity violation here, for example from a row inserted by another writer after the
        // existence check, is caught below and ignored.
        insertBlob(
            conn,
            blobEntry);
      }

    }
    catch (SQLIntegrityConstraintViolationException e)
    {
      // ignore - as it simply means that the record exists in the table
    }
    catch (SQLException sqle)
    {
      // Integrity violations may also be reported through a driver specific exception class
      // or through an SQL state of class 23.

      if (sqle.getClass().getName().endsWith("SqlIntegrityConstraintViolationException")
          || (sqle.getSQLState() != null && sqle.getSQLState().startsWith("23")))
      {
        // ignore - as it simply means that the record exists in the table
      } else
      {
        AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1301, sqle);
        // caughtException stops a failure during cleanup from replacing this exception.
        caughtException = true;
        // throw (sql statement failed)
        logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
            SQLFormatter.getLogMessage(sqle));
        TripleStoreException sqlFailure = new TripleStoreException(
            "SQL_FAIL", new Object[] {}, sqle);
        logger.throwing(CLASS_NAME, METHOD_NAME, sqlFailure);
        throw sqlFailure;
      }
    }
    catch (AtheneException ae)
    {
      caughtException = true;
      TripleStoreException blobFailure = new TripleStoreException(
          "RDF_UNABLE_RETRIEVE_BLOB", new Object[] {}, ae);
      logger.throwing(CLASS_NAME, METHOD_NAME, blobFailure);
      throw blobFailure;
    }
    finally
    {
      try
      {
        if(preparedStatement!=null) preparedStatement.close();
        if(queryStatement!=null)queryStatement.close();
        if (queryResult != null)
          queryResult.close();
        // The connection is released in the same cleanup block, which commits any write when
        // caching is on.
        if (conn != null)
          releaseConnection(conn);
      }
      catch (SQLException sqle1)
      {
        AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1336, sqle1);
        if (!caughtException)
        {
          TripleStoreException releaseFailure = new TripleStoreException(
              "DB_FAIL_RELEASE", new Object[] {}, sqle1);
          logger.throwing(CLASS_NAME, METHOD_NAME, releaseFailure);
          throw releaseFailure;
        }
      }
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, METHOD_NAME);
  }

    /**
     * Insert an object into the database
     */
    private void insertBlob(Connection conn, BlobEntry blobEntry) throws SQLException {
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, "insertBlob", new Object[]{blobEntry});

        PreparedStatement preparedStatement = null;
        try {
            final StringBuilder sbSql = new StringBuilder();
            sbSql.append("INSERT INTO ").append(_schemaQualifier).append("OBJECT(HASH, STRING, CONTENT) VALUES (?,?,?)");
            final String sql = sbSql.toString();
            preparedStatement = conn.prepareStatement(sql);
            preparedStatement.setLong(1, blobEntry.getID());
            // The STRING column receives the decimal text of the id, so id 42 stores "42".
            preparedStatement.setString(2, blobEntry.getID().toString());
            preparedStatement.setBytes(3, blobEntry.getContent());
            SQLLogger.logSQL(sql, blobEntry);
            preparedStatement.executeUpdate();
        } finally {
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
        // Any dbType other than 0, 1, 2 or DERBY, including the unset -1, gets an empty string, so SQL
        // built with it must still be valid with no FROM clause.
        String ret = "";
        if (_dbType == DB2_LUW_91 || _dbType == DB2_ZOS || _dbType == DERBY) {
                ret = "FROM SYSIBM.SYSDUMMY1";
        } else if (_dbType == ORA_10_2) {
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

        /**
         * Lists the streams still open on the shared statement. The statement and the connection
         * are released only when this list becomes empty.
         */
        private List<InputStream> streamIds;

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
         * Removing a stream that was never registered still triggers cleanup once the list is
         * empty, so every stream has to be registered through waitOnStream before any of them is
         * closed.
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

                    // The statement is closed before the connection is released. Release returns
                    // the connection to the pool with a commit, or closes it in direct mode.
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
        // An empty id array returns an empty iterator without borrowing a connection.
        if (blobIds.length != 0) {
            Connection conn = null;
            java.sql.Statement sqlStatement = null;
            StringBuffer sqlStatementString = null;

            sqlStatementString = new StringBuffer ("SELECT HASH,CONTENT FROM " + getObjName() + " WHERE HASH IN " );
            // Ids are Long values written as decimal literals into one IN list; ids 5 and 9, for
            // example, give "WHERE HASH IN ( 5, 9)". The list is not split into chunks.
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
                // On success this method neither closes nor releases the result set, statement and
                // connection; all three are handed to BlobInputStreamIterator.
                returnStreams = new BlobInputStreamIterator(this, rs, sqlStatement, conn);
            } catch (SQLException sqle) {
                AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1613, sqle);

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



    /**
     * Returns a stream over the CONTENT blob of the row with the given hash, or null when no row
     * matches. The connection and statement stay open while the stream is in use. Closing the
     * returned stream closes the blob stream and then, through StreamTerminator, the statement and
     * the connection, so a caller that never closes it keeps the connection out of the pool.
     */
    @Override
    public InputStream getBlobById(Long blobId) throws TripleStoreException {

        final String METHOD_NAME = "getBlobById";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{blobId});

        Connection conn = null;
        java.sql.Statement sqlStatement = null;
        StringBuffer sqlStatementString = null;

        // A null blobId is concatenated as the text null, which gives WHERE HASH = null and
        // matches no row.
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
            // One terminator per call ties the statement and connection to the single blob stream
            // below.
            StreamTerminator st = new StreamTerminator(this, sqlStatement, conn);
            if (rs.next()) {
                Blob blob = rs.getBlob("CONTENT");

                final InputStream inputStream = blob.getBinaryStream();
                // The raw blob stream is registered before it is wrapped, so the wrapper's close
                // can trigger the cleanup.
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

                        inputStream.close();

                        if (logger.isLoggable(Level.FINEST)) {
                            logger.log(
                                Level.FINEST,
                                "TripleStoreImpl closed InputStream in method " + METHOD_NAME
                                                                                + " in object " + toString() + " .  This inputstream is : " + inputStream.toString());
                        }

                        // Cleanup failures are turned into IOException, the only checked type
                        // close may throw. The message holds the stack trace text and the cause is
                        // the TripleStoreException.
                        try {
                            st.closeStream(inputStream);
                        } catch (TripleStoreException tse) {
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            tse.printStackTrace(pw);
                            pw.flush();

                            IOException ex = new IOException("INPUTSTREAM_STATEMENT_CLOSURE_ERROR " + sw.toString(), tse);
                            logger.throwing(CLASS_NAME, METHOD_NAME, ex);
                            throw ex;
                        }
                    }

                    // The remaining methods pass straight through to the blob stream; only close
                    // adds behaviour.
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
                returnedInputStream = wrappedInputStream;
            } else {
                // With no row, the result set, statement and connection are all released at once
                // and null is returned.
                rs.close();
                sqlStatement.close();
                releaseConnection(conn);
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

        // Nothing is done for a null or empty schema, or for SQLSERVER and DB2_ZOS, whose table
        // names carry the qualifier built in the constructor. The schema text is concatenated into
        // the SQL rather than bound as a parameter.
        if ((dbSchema != null) && !dbSchema.isEmpty() && (dbType != SQLSERVER) && (dbType != DB2_ZOS)) {
            PreparedStatement stmtSchema = null;
            PreparedStatement stmtFuncPath = null;
            try {
                    if (dbType == ORA_10_2) {
                        final String sql = "ALTER SESSION SET CURRENT_SCHEMA = " + dbSchema;
                        stmtSchema = conn.prepareStatement(sql);

                        SQLLogger.logSQL(sql);
                        stmtSchema.execute();

                } else if (dbType == DB2_LUW_91) {
                        // DB2_LUW_91 sets the function path as well as the schema, so unqualified
                        // function and procedure references also resolve in that schema.
                        final String funcPathSql = "SET CURRENT FUNCTION PATH " + dbSchema;
                        stmtFuncPath = conn.prepareStatement(funcPathSql);

                        final String schemaSql = "SET SCHEMA " + dbSchema;
                        stmtSchema = conn.prepareStatement(schemaSql);

                        SQLLogger.logSQL(funcPathSql);
                        stmtFuncPath.execute();
                        SQLLogger.logSQL(schemaSql);
                        stmtSchema.execute();
                } else {
                    // DERBY and any other type besides ORA_10_2 and DB2_LUW_91 get a plain SET
                    // SCHEMA.
                    final String sql = "SET SCHEMA " + dbSchema;
                    stmtSchema = conn.prepareStatement(sql);

                    SQLLogger.logSQL(sql);
                    stmtSchema.execute();
                }
            } finally {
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
        // The returned literal is built from the entry id before anything is stored. A blobId of 0
        // stores with update false, so an existing row under that id keeps its content; any other
        // id overwrites it.
        value = TypedLexicalValue.createBase64Binary(entry.getID());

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
            // The subject's statements are read through the query runner, which receives the
            // qualifier, false for its flag and the given AtheneVersion.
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
        // Uses AtheneVersion.POST85.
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
            // The runner reads the statements of every given subject in one query on a single
            // connection.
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

        // With instanceOnly, the filter is appended only to the SVC_STATEMENT query, which then
        // lists rows without a graph; the other tables are always dumped in full.
        String statementStr = instanceOnly ? " WHERE GRAPH IS NULL" : "";

        try {
            conn = getConnection();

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
            // A failing table query is logged and the dump moves on to the next table.
            for (String selStr : selContents) {
                try {
                    SQLLogger.logSQL(selStr);
                    rs = stmt.executeQuery(selStr);

                    System.out.println("\n--------------");
                    System.out.println(selStr.toUpperCase());
                    System.out.println("--");

                    int cols = rs.getMetaData().getColumnCount();

                    while (rs.next()) {
                        for (int i = 1; i <= cols; i++) {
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

            if (conn != null) {
                releaseConnection(conn);
            }

            conn = null;
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
    }
	
	/**
	 * Delete everything from the database related to this triplestore using constructed
     * DELETE queries.
	 */
	public void deleteEverythingInDatabase() throws TripleStoreException{
		final String METHOD_NAME = "deleteEverythingInDatabase";

        if (logger.isLoggable(Level.FINER)){
            logger.entering(CLASS_NAME, METHOD_NAME);
        }
		Connection conn = null;
		java.sql.Statement stmt = null;
		try{
			conn = getConnection();
			try{
				stmt = conn.createStatement();
			}catch(SQLException sqle){
				AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1965, sqle);
		        TripleStoreException tse = new TripleStoreException("SQL_FAIL_METHOD", new Object[] {"java.util.Connection#createStatement()",""}, sqle);
		        logger.throwing(CLASS_NAME, METHOD_NAME, tse);
		        throw tse;
			}
			
			// Statement tables are emptied before the value tables, so no statement row still
			// refers to a subject, predicate, object or graph when those are deleted. The first
			// DELETE that fails stops the sequence, and the remaining tables keep their rows. With
			// caching on, all deletes commit together on release.
			String[] delStmtStrs = new String[] {"delete from " + getStmtName(), "delete from " + getGStmtName(),
					"delete from " + getSubjName(), "delete from " + getPredName(), "delete from " + getObjName(),
					"delete from " + getGraphName()
					};
			
			for (String delStmtStr : delStmtStrs) {
				try {
					SQLLogger.logSQL(delStmtStr);
	                stmt.execute(delStmtStr);
				} catch (SQLException sqle) {
					TripleStoreException tse = new TripleStoreException("SQL_FAIL_METHOD", new Object[] {"java.util.Connection#execute()",""}, sqle);
			        logger.throwing(CLASS_NAME, METHOD_NAME, tse);
			        throw tse;
				}	
			}
		}finally{
			if (stmt != null){
				try{
					stmt.close();
				}catch (SQLException e){
					AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1983, e);
				}
			}
			if (conn != null){
				releaseConnection(conn);
			}
			conn = null;
		}
		
		if (logger.isLoggable(Level.FINER)){
            logger.exiting(CLASS_NAME, "deleteEverythingInDatabase");
        }
		
		return;
	}


    /**
     * Removes value rows that no statement refers to. Subjects, predicates and objects are checked
     * against both STATEMENT and GSTATEMENT, and graphs against GSTATEMENT only. Each DELETE runs
     * on its own, and a failure is logged without stopping the others.
     */
    @Override
    public void cleanseDatabase() throws TripleStoreException {
        final String METHOD_NAME = "cleanseDatabase";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME);
        }
        Connection conn = null;
        java.sql.Statement stmt = null;
        try {
            conn = getConnection();
            try {
                stmt = conn.createStatement();
            } catch (SQLException sqle) {
                AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1965, sqle);
                TripleStoreException tse = new TripleStoreException("SQL_FAIL_METHOD", new Object[] {
                    "java.util.Connection#createStatement()", "" }, sqle);
                logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                throw tse;
            }

            String[] delStmtStrs = new String[] {
                "delete from " + getSubjName() + " where not exists (select 1 from " + getStmtName() + " where "
                    + getStmtName() + ".SUBJ_HASH = " + getSubjName() + ".HASH) and not exists (select 1 from "
                    + getGStmtName() + " where " + getGStmtName() + ".SUBJ_HASH = " + getSubjName() + ".HASH) ",

                "delete from " + getPredName() + " where not exists (select 1 from " + getStmtName() + " where "
                    + getStmtName() + ".PRED_HASH = " + getPredName() + ".HASH) and not exists (select 1 from "
                    + getGStmtName() + " where " + getGStmtName() + ".PRED_HASH = " + getPredName() + ".HASH)",

                "delete from " + getObjName() + " where not exists (select 1 from " + getStmtName() + " where "
                    + getStmtName() + ".OBJ_HASH = " + getObjName() + ".HASH) and not exists (select 1 from "
                    + getGStmtName() + " where " + getGStmtName() + ".OBJ_HASH = " + getObjName() + ".HASH)",

                "delete from " + getGraphName() + " where not exists (select 1 from " + getGStmtName() + " where "
                    + getGStmtName() + ".GRAPH_HASH = " + getGraphName() + ".HASH)"
                };

            for (String delStmtStr : delStmtStrs) {
                try {
                    SQLLogger.logSQL(delStmtStr);
                    stmt.execute(delStmtStr);
                } catch (SQLException sqle) {
                    // log it and continue
                    AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1983, sqle);
                }
            }
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                    AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1983, e);
                }
            }
            if (conn != null) {
                releaseConnection(conn);
            }
            conn = null;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }

    }


	@Override
	public void applyModification(Collection<Statement> retractions,
			Collection<Statement> assertions,
			Collection<StatementUpdate> updates)
			throws TripleStoreException, AtheneConcurrentModificationException {
		final String METHOD_NAME = "applyModification";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {retractions, assertions, updates});
        }
        
		if(AtheneDataLogger.isLoggable())
			AtheneDataLogger.dataLog(retractions, assertions, updates);
		
		Connection conn = null;
        
        conn = getConnection();
		try {
			// Unversioned modification on one connection. No subject rows are touched, and CRTST
			// and UPDST handle the values, so largeStrings stays null.
			applyModification(retractions, assertions, updates, false, conn);
		} finally {
			releaseConnection(conn);
		}
		
        if (logger.isLoggable(Level.FINER)){
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
		return;
	}

    // Inserts the predicates and objects (and subjects when migrating) used by the statements
    // and returns the hashes of the large strings among them.
	private Set<Long> createPredObjGraph(Connection conn, Collection<Statement> assertions, Collection<StatementUpdate> updates, boolean migration) throws TripleStoreException{
        final String METHOD_NAME = "createStringValues";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {assertions, updates});
        }
		
		Set<LinkedNode> subjects = null;
        if(migration)
        	subjects = new HashSet<LinkedNode>();
		Set<URI> predicates = new HashSet<URI>();
		Set<TypedLexicalValue> objects = new HashSet<TypedLexicalValue>();
		Set<URI> graphs = new HashSet<URI>();

		// Value tables are written before any statement row, so later inserts find their
		// predicates and objects. Subjects are written here only for migration; versioned
		// modifications insert them through assertSubjects.
		buildUniqueValues(subjects, predicates, objects, graphs, assertions, updates);
		
		Set<Long> largeStrings = new HashSet<Long>();
		try {
        	if(migration)
        		assertSubjectsForMigration(conn, subjects);
            assertPredicates(conn, predicates);
            largeStrings.addAll(assertObjects(conn, objects));
        } catch (SQLException sqle) {
            AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 867, sqle);
            logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, SQLFormatter.getLogMessage(sqle));
            TripleStoreException tse = new TripleStoreException("RDF_FAIL_BATCH_INSERT", new Object[0], sqle);
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
            throw tse;
        }
		
		// updates must not be null. For each update whose original object is a long string, its
		// hash is added so updateSimpleStatements can find the old row by the STRING_BLOB code;
		// the original value itself is not written.
		for (StatementUpdate stmt : updates) {
			if(handleLargeString(stmt.getOriginalStatement().getObject()) != null){
				try{
					largeStrings.add(stmt.getOriginalStatement().getObject().getEncoded());
				}catch(UnMappableTypeException umte){
			        TripleStoreException tse = new TripleStoreException("RDF_INVALID_STMT_TYP", new Object[0], umte);
			        logger.throwing(CLASS_NAME, METHOD_NAME, tse);
			        throw tse;
				}
			}
		}
			
		if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
		
		return largeStrings;
	}
	
	/**
	 * Shared body of the modification calls, run on a connection the caller owns. The order is
	 * fixed: values first (versioned, and not on DB2_ZOS), then retractions, assertions and
	 * updates. On the other paths largeStrings stays null, and the procedure-based writers build
	 * their own blob lists.
	 */
	private void applyModification(Collection<Statement> retractions, Collection<Statement> assertions, Collection<StatementUpdate> updates, boolean isVersioned, Connection conn) throws TripleStoreException, AtheneConcurrentModificationException{
		final String METHOD_NAME = "applyModification";
		Set<Long> largeStrings = null;

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {retractions, assertions, updates});
        }


		if (isVersioned && _dbType != DB2_ZOS) {
			largeStrings = createPredObjGraph(conn, assertions, updates, false);
		}

		// Statements that appear in both groups are left out of the assertion list before anything
		// runs.
		Collection<Statement> checkedAssertions = new HashSet<Statement>(assertions);
		// statements that are both asserted and retracted are only retracted
		checkedAssertions.removeAll(retractions);

		retractStatements(conn, isVersioned, false, retractions.toArray(TEMPLATE_STMT_ARRAY));
		
		assertStatements(conn, isVersioned, largeStrings, checkedAssertions.toArray(TEMPLATE_STMT_ARRAY));
		
		updateStatements(conn, isVersioned, largeStrings, updates.toArray(TEMPLATE_STMTUPDATE_ARRAY));

		if (logger.isLoggable(Level.FINER)){
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
	}
	
	

	/**
	 * Versioned modification on one connection. New subjects are inserted, updated subjects have
	 * their version raised by one, and then the statement changes run. Retracted subjects are
	 * deleted last, after their statements are gone. An existing subject, a version that no longer
	 * matches, or a subject that is still referenced raises AtheneConcurrentModificationException.
	 */
	@Override
	public void applyModification(final List<URIAndVersion> retractedSubjects, List<URIAndVersion> assertedSubjects,
			List<URIAndVersion> updatedSubjects, Collection<Statement> retractions, Collection<Statement> assertions,
			Collection<StatementUpdate> updates)
			throws AtheneConcurrentModificationException, TripleStoreException {
		final String METHOD_NAME = "applyModification";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] 
            		{retractedSubjects, assertedSubjects, updatedSubjects, retractions, assertions, updates});
        }
        
        Connection conn = null;

        
        conn = getConnection();
		try {
			if(AtheneDataLogger.isLoggable())
				AtheneDataLogger.dataLogWithSubjects(retractedSubjects, assertedSubjects, updatedSubjects,
														retractions, assertions, updates);
			
			assertSubjects(assertedSubjects, conn);
			updateSubjects(updatedSubjects, conn);
			
			applyModification(retractions, assertions, updates, true, conn);
			
			retractSubjects(retractedSubjects, conn);
		} finally {
			releaseConnection(conn);
		}

		
        if (logger.isLoggable(Level.FINER)){
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
		return;
	}

	/**
	 * Inserts new subject rows through SubjAction. Except on DB2_ZOS the insert is guarded by NOT
	 * EXISTS, so an existing subject inserts 0 rows and executeBatch reports
	 * RDF_FAIL_INSTANCE_CREATE. On DB2_ZOS the plain insert fails instead with state 23505 or code
	 * -803, which run turns into the same exception.
	 */
	private void assertSubjects(List<URIAndVersion> assertedSubjects, Connection conn)
			throws TripleStoreException, AtheneConcurrentModificationException {
		final String METHOD_NAME = "assertSubjects";

		if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {assertedSubjects});
        }
       
        if(assertedSubjects.size() > 0){
        	SubjAction sa = new SubjAction(){
	
				
				@Override
				public String getStatementText() {
					final String METHOD_NAME = "getStatementText";

		            if (logger.isLoggable(Level.FINER)) {
		                logger.entering(CLASS_NAME, METHOD_NAME, new Object[0]);
		            }
		            
					String stmtText = null;
					
					// For DB2_LUW_91 releases below 9.7, the select-list parameters are cast to
					// explicit types; newer releases bind them untyped.
					if(_dbType == DB2_LUW_91){
						if (db295OrBelow)
							stmtText = "INSERT INTO " + getSubjName() + " (HASH,URI) " +
									"SELECT CAST (? as BIGINT), CAST (? as VARCHAR(1024)) FROM SYSIBM.SYSDUMMY1 WHERE NOT EXISTS " +
									"(SELECT 1 FROM " + getSubjName() + " WHERE HASH = CAST (? as BIGINT))";
						else
							stmtText = "INSERT INTO " + getSubjName() + " (HASH,URI) " +
									"SELECT ?, ? FROM SYSIBM.SYSDUMMY1 WHERE NOT EXISTS " +
									"(SELECT 1 FROM " + getSubjName() + " WHERE HASH = ?)";
					}
					else if(_dbType == DB2_ZOS){
						// DB2_ZOS uses a plain two-parameter VALUES insert and relies on the
						// duplicate-key error rather than on a row count.
						stmtText = "INSERT INTO " + getSubjName() + " (HASH,URI) VALUES(?,?)";
					}else if(_dbType == ORA_10_2){
						stmtText = "INSERT INTO " + getSubjName() + " (HASH,URI) " +
									"SELECT ?,? FROM DUAL WHERE NOT EXISTS " +
									"(SELECT 1 FROM " + getSubjName() + " WHERE HASH = ?)";
					}else if (_dbType == SQLSERVER) {
						stmtText = "INSERT INTO " + getSubjName() + " (HASH,URI) " +
								"SELECT ?,? WHERE NOT EXISTS " +
								"(SELECT 1 FROM " + getSubjName() + " WHERE HASH = ?)";
					}else if (_dbType == DERBY) {
						// Derby needs the select list's parameters typed.
						stmtText = "INSERT INTO " + getSubjName() + " (HASH,URI) " +
								"SELECT CAST (? as BIGINT), CAST (? as VARCHAR(1024)) FROM SYSIBM.SYSDUMMY1 WHERE NOT EXISTS " +
								"(SELECT 1 FROM " + getSubjName() + " WHERE HASH = ?)";
					}
                    
		            if (logger.isLoggable(Level.FINER)) {
		                logger.exiting(CLASS_NAME, METHOD_NAME);
		            }
					return stmtText;
				}

				@Override
				public void processSubject(PreparedStatement stmt,
						URIAndVersion subject) throws SQLException {
					final String METHOD_NAME = "processSubject";

		            if (logger.isLoggable(Level.FINER)) {
		                logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {stmt, subject});
		            }
					
		            // The CRC64 of the URI text is both the stored key and, outside DB2_ZOS, the
		            // value tested in NOT EXISTS.
		            String subjectStr = subject.getURI().toString();
					long subjHash = CRC64.generate(subjectStr);
					stmt.setLong(1, subjHash);
					stmt.setString(2, subjectStr);
				
					// the plain VALUES insert has no third parameter
					if(_dbType != DB2_ZOS){
						stmt.setLong(3, subjHash);
					}

					if (logger.isLoggable(Level.FINER)){
		                logger.exiting(CLASS_NAME, METHOD_NAME);
		            }
				}

				@Override
				public String getAction() {
					return "create";
				}

				@Override
				public String getFailureExceptionKey() {
					return "RDF_FAIL_INSTANCE_CREATE";
				}

				@Override
				public String getSQLErrorExceptionKey() {
					return "RDF_FAIL_BATCH_INSERT";
				}
				
				// Row counts are checked everywhere except DB2_ZOS, where the insert either adds a
				// row or fails.
				@Override
				public boolean checkForFailedChange(){
					if(_dbType == DB2_ZOS){
						return false;
					}else{
						return true;
					}
				}
				
				// duplicate-key SQL state for the database type
				@Override
				public String getErrorSQLState(){
					String searchState = null;
					
					if(_dbType == SQLSERVER || _dbType == ORA_10_2)
						searchState = "23000";
					else if(_dbType == DB2_LUW_91 || _dbType == DB2_ZOS || _dbType == DERBY)
						searchState = "23505";
					
					return searchState;
				}
				
				@Override
				public Integer getErrorSQLCode(){
					Integer searchCode = null;
					
					// Only the two DB2 types also match on the vendor error code -803; other types
					// rely on the SQL state alone.
					if(_dbType == DB2_LUW_91 || _dbType == DB2_ZOS)
						searchCode = -803;
					
					return searchCode;
				}
        	};
        	
        	sa.run(conn, assertedSubjects);
        }
        
		
		if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
		
		return;
	}

	/**
	 * Optimistic version check on subject rows: each subject's version v becomes v+1 only if the
	 * row still holds v. For example, a caller that read version 4 sets 5. If another writer
	 * already moved the row to 5, the update changes 0 rows and executeBatch raises
	 * RDF_FAIL_INSTANCE_UPDATE for that subject.
	 */
	private void updateSubjects(List<URIAndVersion> updatedSubjects, Connection conn)
			throws TripleStoreException, AtheneConcurrentModificationException {
		final String METHOD_NAME = "updateSubjects";

		if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {updatedSubjects});
        }

		if(updatedSubjects.size() > 0){
			SubjAction sa = new SubjAction() {
				
				@Override
				public String getStatementText() {
					if(_dbType == DB2_LUW_91 && db295OrBelow)
						return "UPDATE " + getSubjName() + " SET VERSION = CAST (? as BIGINT) WHERE HASH = CAST (? AS BIGINT) AND VERSION = CAST (? AS BIGINT)";
					else
						return "UPDATE " + getSubjName() + " SET VERSION = ? WHERE HASH = ? AND VERSION = ?";
				}
				
				@Override
				public void processSubject(PreparedStatement stmt,
						URIAndVersion subject) throws SQLException {
					final String METHOD_NAME = "processSubject";

		            if (logger.isLoggable(Level.FINER)) {
		                logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {stmt, subject});
		            }
					
		            String subjectStr = subject.getURI().toString();
					long version = subject.getVersion();
					long subjHash = CRC64.generate(subjectStr);
					// Parameter order follows the SQL text: the new version first, then the hash
					// and the expected old version in the WHERE clause.
					stmt.setLong(1, version + 1);
		            stmt.setLong(2, subjHash);
		            stmt.setLong(3, version);

		            if (logger.isLoggable(Level.FINER)) {
		                logger.exiting(CLASS_NAME, METHOD_NAME);
		            }
				}
				
				@Override
				public String getAction() {
					return "update";
				}

				@Override
				public String getFailureExceptionKey() {
					return "RDF_FAIL_INSTANCE_UPDATE";
				}

				@Override
				public String getSQLErrorExceptionKey() {
					return "RDF_FAIL_BATCH_UPDATE";
				}
				
				@Override
				public boolean checkForFailedChange(){
					// Always true, because a row count of 0 is the only sign that the version race
					// was lost.
					return true;
				}
				
				// duplicate-key SQL state for the database type
				@Override
				public String getErrorSQLState(){
					String searchState = null;
					if(_dbType == SQLSERVER || _dbType == ORA_10_2)
						searchState = "23000";
					else if(_dbType == DB2_LUW_91 || _dbType == DB2_ZOS || _dbType == DERBY)
						searchState = "23505";
					
					return searchState;
				}
			};
	    	
	    	sa.run(conn, updatedSubjects);
		}
		
        if (logger.isLoggable(Level.FINER)){
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
		return;
	}
  
  /**
   * Deletes the given subjects from the subject table.
   */
  private void retractSubjects(List<URIAndVersion> retractedSubjects, Connection conn) throws TripleStoreException, 
  AtheneConcurrentModificationException {
    
    final String METHOD_NAME = "retractSubjects";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {retractedSubjects}); 
    } 
    
    if ( retractedSubjects.size() > 0 ) {
      SubjAction sa = new SubjAction() {
        public String getStatementText() {
          
          if ((_dbType == DB2_LUW_91) && (db295OrBelow)) {
            return new StringBuilder("DELETE FROM ").append(getSubjName()).append(" WHERE HASH = CAST (? AS BIGINT)").toString(); 
          }
          else {
            return new StringBuilder("DELETE FROM ").append(getSubjName()).append(" WHERE HASH = ?").toString();
          }
        }
        
        public void processSubject(PreparedStatement stmt, URIAndVersion subject) throws SQLException {
          final String METHOD_NAME = "processSubject";
          if (logger.isLoggable(Level.FINER)) {      
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { stmt, subject }); 
          }

          String subjectStr = subject.getURI().toString();
          long subjHash = CRC64.generate(subjectStr);
          stmt.setLong(1, subjHash);         

          if (logger.isLoggable(Level.FINER)) {                  
            logger.exiting(CLASS_NAME, METHOD_NAME);        
          }
        }
        public String getAction() {
          return "delete";
        }
        public String getFailureExceptionKey() {
          return "RDF_FAIL_INSTANCE_DELETE";
        }
        public String getSQLErrorExceptionKey() {
          return "RDF_FAIL_BATCH_RETRACT";
        }
        // A subject that is already gone is not an error, so row counts are not checked.
        public boolean checkForFailedChange() {
          return false;
        }
        public String getErrorSQLState() {
          // SQL state of a constraint violation for the current database type
          String searchState = null;
          // Constraint states per type: 23000 for SQLSERVER and ORA_10_2, 23504 for both DB2
          // types, 23503 for DERBY. OTHER_DB gets null, which makes run skip the state check.
          if ((_dbType == SQLSERVER) || (_dbType == ORA_10_2)) {
            searchState = "23000";
          }
          else if ((_dbType == DB2_LUW_91) || (_dbType == DB2_ZOS)) {
            searchState = "23504";
          }
          else if (_dbType == DERBY) {
            searchState = "23503";
          }
          return searchState;
        }
      };
      
      sa.run(conn, retractedSubjects);
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);             
    }
  }
  
  /**
   * The generic engine for processing a list of subjects
   *
   */
  private abstract class SubjAction {
    /**
     * Prepares the subclass statement once, binds each subject and adds it to the batch, and sends
     * the batch whenever more than MAX_BATCH_SIZE are pending. totalCounter tracks the overall
     * position, so executeBatch can name the failing subject. A matching SQL state or error code
     * anywhere in the exception chain becomes AtheneConcurrentModificationException carrying the
     * whole list; anything else becomes the subclass's SQL error key.
     */
    public void run(Connection conn, List<URIAndVersion> subjects) throws TripleStoreException, AtheneConcurrentModificationException {
      final String METHOD_NAME = "run";
      if (logger.isLoggable(Level.FINER)) {
        logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {subjects}); 
      }
      int totalCounter = 0;
      int counter = 0;
      PreparedStatement stmt = null;
      try {
        stmt = conn.prepareStatement(getStatementText());
        stmt.setFetchSize(QUERY_FETCH_SIZE);
        
        if (logger.isLoggable(Level.FINEST)) {
          logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Subject table alteration call - begining batch {0} of {1} subjects", 
                      new Object[] {getAction(), Integer.valueOf(subjects.size())} );
        }

        for(URIAndVersion subject : subjects) {
          counter++;
          totalCounter++;

          processSubject(stmt, subject);
          stmt.addBatch();

          if (counter > MAX_BATCH_SIZE) {
            if (logger.isLoggable(Level.FINEST)) {
              logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Reached maximum batch size of {0} - executing batch immediately", 
                          Integer.valueOf(MAX_BATCH_SIZE));
            }

            executeBatch(stmt, subjects, totalCounter, counter);
            counter = 0;
          }
        }

        // execute final batch
        if(counter > 0) {
          if (logger.isLoggable(Level.FINEST)) {
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "final batch size is {0} - executing batched call", Integer.valueOf(counter)); 
          }
          executeBatch(stmt, subjects, totalCounter, counter);
        }
        else if (logger.isLoggable(Level.FINEST)) {
          logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "final batch size is 0 - no execution required"); 
        }
      } catch (SQLException sqle) {
        String searchState = getErrorSQLState();
        Integer searchCode = getErrorSQLCode();
        
        // With a null searchState the chain is not scanned at all, so a vendor code alone is never
        // matched.
        if (searchState != null) {
          SQLException e = sqle;
          do {
            String state = e.getSQLState();
            int code = e.getErrorCode();
            if ((state != null && state.equals(searchState)) ||
                (searchCode != null && searchCode.equals(Integer.valueOf(code)))) {
              AtheneConcurrentModificationException tse = 
                new AtheneConcurrentModificationException(getFailureExceptionKey(), new Object[] {subjects}, sqle);
              logger.throwing(CLASS_NAME, METHOD_NAME, tse);  
              throw tse;
            }
            e = e.getNextException();
          } while (e != null);
        }

        AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 2068, sqle);
        logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, SQLFormatter.getLogMessage(sqle));
        TripleStoreException tse = 
          new TripleStoreException(getSQLErrorExceptionKey(), new Object[] {Integer.valueOf(counter)}, sqle);
        logger.throwing(CLASS_NAME, METHOD_NAME, tse);        
        throw tse;
      } finally {
        if (stmt != null) {
          try {
            stmt.close();
          } catch (SQLException sqle) {
            AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 2261, sqle);
            logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, SQLFormatter.getLogMessage(sqle));
            TripleStoreException tse = 
              new TripleStoreException(getSQLErrorExceptionKey(), new Object[] {Integer.valueOf(counter)}, sqle);
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);                    
            throw tse;
          }

        }
      }

      if (logger.isLoggable(Level.FINER)) {
        logger.exiting(CLASS_NAME, METHOD_NAME);
      }
    } 

    /**
     * Index mapping example: after 30000 subjects the final batch holds 4999, so row i of that
     * batch is subject 30000 - 4999 + i, that is index 25001 + i. ORA_10_2 instead compares the
     * statement's total update count with the batch size and then reports the whole list.
     */
    private void executeBatch(PreparedStatement stmt, List<URIAndVersion> subjects, int totalCounter, int batchCounter) throws SQLException, 
    AtheneConcurrentModificationException {
      final String METHOD_NAME = "executeBatch";
      if (logger.isLoggable(Level.FINER)) {
        logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {stmt}); 
      }       

      SQLLogger.executeBatch();
      int[] rowsChanged = stmt.executeBatch();
      if (checkForFailedChange()) {
        if (_dbType != ORA_10_2) {
          for(int i=0; i < rowsChanged.length; i++) {
            if (logger.isLoggable(Level.FINEST)) {
              logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "rowsChanged data for {0} operation, row number {1}: {2}", 
                        new Object[] {getAction(), Integer.valueOf(i), Integer.valueOf(rowsChanged[i])} );
            }

            // A count of 0 means the guard or the WHERE clause matched nothing. Any negative
            // count, Statement.SUCCESS_NO_INFO (-2) included, is also treated as a failed change.
            if (rowsChanged[i] <= 0) {
              AtheneConcurrentModificationException tse = new AtheneConcurrentModificationException(getFailureExceptionKey(), 
                                                                                                   new Object[] {subjects.get(totalCounter - batchCounter + i)});
              logger.throwing(CLASS_NAME, METHOD_NAME, tse);
              throw tse;
            }
          }
        }
        else {
          int changed = stmt.getUpdateCount();
          if (logger.isLoggable(Level.FINEST)) {
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Number of rows changed for {0} operation: {1}", 
                        new Object[] {getAction(), Integer.valueOf(changed)} );
          }

          if (changed < batchCounter) {
            AtheneConcurrentModificationException tse = new AtheneConcurrentModificationException(getFailureExceptionKey(), 
                                                                                                 new Object[] {subjects});
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
            throw tse;
          }          
        }
      }

      if (logger.isLoggable(Level.FINER)) {
        logger.exiting(CLASS_NAME, METHOD_NAME);
      }
    }
    
    /**
     * Default for actions that have no vendor code; only the create action overrides it.
     */
    public Integer getErrorSQLCode() {
      return null;
    }
    public abstract String getStatementText();
    public abstract void processSubject(PreparedStatement stmt, URIAndVersion subject) throws SQLException;
    public abstract String getAction();
    public abstract String getFailureExceptionKey();
    public abstract String getSQLErrorExceptionKey();
    public abstract boolean checkForFailedChange();
    public abstract String getErrorSQLState(); 
  }
  
  /**
   * Uses the same dispatch as assertStatements: versioned updates outside DB2_ZOS rewrite
   * STATEMENT rows directly, and all others go through UPDST.
   */
  private void updateStatements(Connection conn, boolean isVersioned, 
                                Set<Long> largeStrings, StatementUpdate... statements) throws TripleStoreException, AtheneConcurrentModificationException {

    final String METHOD_NAME = "updateStatements";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {conn, Integer.valueOf(statements.length)});
    }
    
    if (statements.length > 0) {
      if ((isVersioned) && (_dbType != DB2_ZOS)) {
        updateSimpleStatements(conn, largeStrings, statements);
      }
      else {
        oldUpdateStatements(conn, statements);
      }
    }      
    
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }        
  }

  /**
   * Rewrites the object of existing STATEMENT rows, found by subject hash, predicate hash, old
   * object hash and old type code. An update that matches no row changes nothing, and no row count
   * is checked here.
   */
  private void updateSimpleStatements(Connection conn, Set<Long> largeStrings, StatementUpdate... statements) throws TripleStoreException, 
  AtheneConcurrentModificationException {
    final String METHOD_NAME = "updateSimpleStatements";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {conn, Integer.valueOf(statements.length)} );       
    }

    PreparedStatement ps1 = null;
    try {
      String sql = new StringBuilder("UPDATE ").append(_schemaQualifier).append("STATEMENT SET OBJ_HASH = ?, OBJ_TYP_CD = ?, OBJ_HASH_REL = "
                                                                           + "? WHERE SUBJ_HASH = ? AND PRED_HASH = ? AND OBJ_HASH = ? AND OBJ_TYP_CD = ?").toString(); 
      SQLLogger.logSQL(sql);
      
      if (logger.isLoggable(Level.FINEST)) {
        logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Update statement call - begining batch load of {0} statements",
                    Integer.valueOf(statements.length));
      }

      ps1 = conn.prepareStatement(sql);

      int count=0;
      for(StatementUpdate stmt : statements) {
        count++;
        if( logger.isLoggable(Level.FINEST) ) {
          logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Starting simple update iteration {0}", Integer.valueOf(count));
        }

        long subjHash = CRC64.generate(stmt.getOriginalStatement().getSubject().toString());
        long predHash = CRC64.generate(stmt.getOriginalStatement().getPredicate().toString());
        long oldObjHash = 0L;
        long newObjHash = 0L;
        try {
          oldObjHash = stmt.getOriginalStatement().getObject().getEncoded();
          newObjHash = stmt.getNewValue().getEncoded();
        } catch (UnMappableTypeException umte) {
          TripleStoreException tse = new TripleStoreException("RDF_INVALID_STMT_TYP", new Object[] {}, umte);
          logger.throwing(CLASS_NAME, METHOD_NAME, tse);
          throw tse;
        }
        LiteralType oldType = stmt.getOriginalStatement().getObject().getType();
        LiteralType newType = stmt.getNewValue().getType();

        // large strings of type xsd:string are stored with the string blob type code
        if (newType == LiteralType.XSD_STRING) {
          if ( largeStrings.contains(Long.valueOf(newObjHash)) ) {
            newType = LiteralType.STRING_BLOB;
          }
        }
        if (oldType == LiteralType.XSD_STRING) {
          if ( largeStrings.contains(Long.valueOf(oldObjHash)) ) {
            oldType = LiteralType.STRING_BLOB;
          }
        }

        ps1.setLong(1, newObjHash);
        ps1.setShort(2, newType.code);

        // OBJ_HASH_REL follows the insert rule: the new object hash when referential integrity is
        // requested, NULL otherwise.
        if (stmt.getEnforceReferentialIntegrity()) {        
          ps1.setLong(3, newObjHash);
        }
        else {
          ps1.setNull(3, java.sql.Types.BIGINT);
        }

        ps1.setLong(4, subjHash);
        ps1.setLong(5, predHash);
        ps1.setLong(6, oldObjHash);
        ps1.setShort(7, oldType.code);        

        ps1.addBatch();

        // execute the batch once it exceeds the maximum size
        if ( count > MAX_BATCH_SIZE ) {
          count=0;
          if (logger.isLoggable(Level.FINEST)) {
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Reached maximum batch size of {0} - executing batch immediately", 
                        Integer.valueOf(MAX_BATCH_SIZE));
          }
          
          SQLLogger.executeBatch();
          ps1.executeBatch();
        }
      }
      if( count > 0) {
        if (logger.isLoggable(Level.FINEST)) {
          logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "final batch size is {0} - executing batched call", Integer.valueOf(count)); 
        }
        SQLLogger.executeBatch();
        ps1.executeBatch();
      }
    }  catch (SQLException sqle) {
      // report a concurrent modification if the error shows one
      detectConcurrentModificationError(sqle, "RDF_FAIL_CREATE_REL_TARGET_NOT_FOUND", statements);

      AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 867, sqle);  
      logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, SQLFormatter.getLogMessage(sqle));
      TripleStoreException tse = new TripleStoreException("RDF_FAIL_BATCH_INSERT", new Object[] {}, sqle);
      logger.throwing(CLASS_NAME, METHOD_NAME, tse);
      throw tse;
    } finally {
      if( ps1 != null) {
        try {
          ps1.close();
        } catch (SQLException sqle) {
          AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 867, sqle);
          logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, SQLFormatter.getLogMessage(sqle));
          TripleStoreException tse = new TripleStoreException("RDF_FAIL_BATCH_UPDATE", new Object[] {}, sqle);
          logger.throwing(CLASS_NAME, METHOD_NAME, tse);                               
          throw tse;
        }
      }
    }
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    } 
  }
	
	/**
	 * Updates statements through the 13-parameter UPDST procedure. The first six parameters locate
	 * the current row: subject hash, predicate hash, old object hash, old language, old type code
	 * and graph hash. The last seven describe the new object the same way CRTST does. Long new
	 * xsd:string values are collected and written after the batches by createLargeStrings.
	 */
	private void oldUpdateStatements(Connection conn, StatementUpdate... statements )
			throws TripleStoreException, AtheneConcurrentModificationException  {
		String METHOD_NAME = "updateStatements";
		boolean trace = logger.isLoggable(Level.FINER);
		if ( trace ) logger.entering(CLASS_NAME,METHOD_NAME, new Object[] {conn,statements.length} );

		
		if ( statements.length > 0 ) {
			int counter = 0;
			Map<Long, StringEntity> largeStrings = new HashMap<Long, StringEntity>();
			CallableStatement createCall = null;
			try {
				if ( _dbType == SQLSERVER ){
					createCall = conn.prepareCall( "EXECUTE "+_schemaQualifier+"UPDST ?,?,?,?,?,?,?,?,?,?,?,?,? " );
				} else {
					createCall = prepareCall(conn, "CALL "+_schemaQualifier+"UPDST(?,?,?,?,?,?,?,?,?,?,?,?,?)" );
				}

				// let's batch and execute
				if ( trace ) logger.logp(Level.FINEST,CLASS_NAME,METHOD_NAME, "Update statement call - begining batch load of {0} statements", statements.length);
				for(StatementUpdate updateStatement : statements) {
					counter++;
					if ( trace ) 
						logger.logp(Level.FINEST,CLASS_NAME,METHOD_NAME, "Starting UPDST set iteration {0}", counter);
					SQLLogger.startStoredProcedureCallBatchEntry("UPDST");
					Statement statement = updateStatement.getOriginalStatement();

					LinkedNode subjNode = statement.getSubject();
					URI predURI = statement.getPredicate();
					if (( subjNode == null )||( subjNode.asString() == null )||( predURI == null )){
						TripleStoreException tse = 
								new TripleStoreException("RDF_INVALID_STMT_NULL", 
										new Object[] {statement});
						logger.throwing(CLASS_NAME, METHOD_NAME, tse);
						throw tse;
					}

					String subject =  subjNode.toString();
					long subjHash = CRC64.generate( subject );
					String predicate = predURI.toString();
					long predHash = CRC64.generate( predicate ); 

					// Set enforce Ref Int flag
					short objectHashRelFlag = 0;
					// The flag is set from the update itself, with no versioning condition, unlike
					// the CRTST path.
					if(updateStatement.getEnforceReferentialIntegrity()) {
						objectHashRelFlag = 1;
					}

					// we must inject new lines into the SP call in correct order
					// the old statement is used to find the target to modify
					// used to fill search hash...
					setLong(1, createCall, subjHash, "Subject-hash");
					setLong(2, createCall, predHash, "Predicate-hash");

					TypedLexicalValue origObject = statement.getObject();
					short typeCode = origObject.getType().code;
					long lexhash = 0;
					try {
						lexhash = origObject.getEncoded();
					} catch (UnMappableTypeException umte) {
						TripleStoreException tse = 
								new TripleStoreException("RDF_INVALID_STMT_TYP", 
										new Object[] {"assert",
												statement},
												umte);
						logger.throwing(CLASS_NAME, METHOD_NAME, tse);
						throw tse;
					}

					setLong(3, createCall, lexhash, "object-hash");
					String language = LocaleUtils.getLanguageForDatabase(origObject);
					setStringVarChar(4, createCall, language, "object-lang");
					setShort(5, createCall, typeCode, "object-typ");
					URI graph = statement.getGraph();
					if (graph != null) {
						String graphStr = graph.toString();
						long graphHash = CRC64.generate( graphStr );
						setLong(6, createCall, graphHash, "graph-hash");
					} else {
						setLong(6, createCall, null, "graph-hash");
					}

					// Set statement data		
					TypedLexicalValue object = updateStatement.getNewValue();

					typeCode = object.getType().code;
					if ( TypedLexicalValue.isHashed( typeCode )) {

						String lexical = null; 
						byte[] lexbytes = null;  
						lexhash = 0;
						try {
							lexical = object.getLexicalForm();
							lexbytes = object.getLexicalBytes();
							lexhash = object.getEncoded();
						} catch (UnMappableTypeException umte) {
							TripleStoreException tse = 
									new TripleStoreException("RDF_INVALID_STMT_TYP", 
											new Object[] {"assert",
													statement},
													umte);
							logger.throwing(CLASS_NAME, METHOD_NAME, tse);
							throw tse;
						}

						// xsd:string values longer than 1020 bytes are stored as a LOB,
						//  referenced by the MD5 of their bytes
						String objectlex = lexical;
						if(( typeCode == LiteralType.XSD_STRING.code ) &&( lexbytes.length > TypedLexicalValue.STRING_BLOB_THRESHOLD )){

							MessageDigest md = null;
							try {
								md = MessageDigest.getInstance("MD5");
							} catch (NoSuchAlgorithmException e) {
								AthnMsgs.captureException( logger, CLASS_NAME, METHOD_NAME, 2137, e);
								TripleStoreException tse = 
										new TripleStoreException("RDF_NO_SUCH_ALGORITHM_OF_DIGEST", 
												new Object[] {counter}, e );
								logger.throwing(CLASS_NAME, METHOD_NAME, tse);
								throw tse;
							}
							byte[] md5 = md.digest(lexbytes); 
							objectlex = ByteConversion.ByteToHex(md5);
							typeCode = LiteralType.STRING_BLOB.code;
							//We need to collect unique hashes
							if(!( largeStrings.containsKey(lexhash))){
								largeStrings.put(lexhash, new StringEntity(lexhash,lexbytes,md5));
							}
						}

						// Set statement data		
						setStringVarChar(7, createCall, objectlex, "object-lex");
						setLong(8, createCall, lexhash, "object-hash");
						setShort(9, createCall, objectHashRelFlag, "object-hash-rel");
						// for string literals
						if (( typeCode == LiteralType.XSD_STRING.code )
								||( typeCode == LiteralType.STRING_BLOB.code ))  {
							setStringChar(10, createCall, 
									LocaleUtils.getLanguageForDatabase(object), 
									"object-lang");
							setStringChar(11, createCall, 
									LocaleUtils.getCountryForDatabase(object), 
									"obj-country");
							setStringVarChar(12, createCall, 
									object.getVariant(),"object-variant");
						} else {
							setStringChar(10, createCall, null, "object-lang");
							setStringChar(11, createCall, null, "obj-country");
							setStringVarChar(12, createCall, null, "object-variant");
						}
					} else { // non-hashed types carry their value in the encoded hash

						setStringVarChar(7, createCall, null, "object-lex");
						try {
							long value = object.getEncoded();
							setLong(8, createCall, value, "object-hash");
						} catch (UnMappableTypeException umte) {
							TripleStoreException tse = 
									new TripleStoreException("RDF_INVALID_STMT_TYP", 
											new Object[] { "map", statement },
											umte);
							logger.throwing(CLASS_NAME, METHOD_NAME, tse);
							throw tse;
						}
						setShort(9, createCall, objectHashRelFlag, "object-hash-rel");
						setStringChar(10, createCall, null, "object-lang");
						setStringChar(11, createCall, null, "obj-country");
						setStringVarChar(12, createCall, null, "object-variant");
					}
					// The final type code reflects any switch to STRING_BLOB, so the rewritten row
					// matches the registered value.
					setShort(13, createCall, typeCode, "object-typ");
					createCall.addBatch();

					if ( counter > MAX_BATCH_SIZE ) {
						counter = 0; // make sure reset
						if ( trace ) logger.logp(Level.FINEST,CLASS_NAME,METHOD_NAME, "Reached maximum batch size of {0} - executing batch immediately", MAX_BATCH_SIZE);
						SQLLogger.executeBatch();
						createCall.executeBatch();
					}
				}

				// capture any outstanding..
				if ( counter > 0 ) {
					if ( trace ) logger.logp(Level.FINEST,CLASS_NAME,METHOD_NAME, "final batch size is {0} - executing batched call", counter);
					SQLLogger.executeBatch();
					createCall.executeBatch();
				} else {
					if ( trace ) logger.logp(Level.FINEST,CLASS_NAME,METHOD_NAME, "final batch size is 0 - no execution required");
				}

				// Content is written only after every UPDST batch has run, for the same reason as
				// in oldAssertStatements.
				createLargeStrings(conn, largeStrings);

			} catch ( SQLException sqle ) {

				detectConcurrentModificationError(sqle, "RDF_FAIL_CREATE_REL_TARGET_NOT_FOUND", statements);

				AthnMsgs.captureException( logger, CLASS_NAME, METHOD_NAME, 2277, sqle);

				// Log the message
				logger.logp( Level.SEVERE, CLASS_NAME, METHOD_NAME, 
						SQLFormatter.getLogMessage(sqle) );

				TripleStoreException tse = 
						new TripleStoreException("RDF_FAIL_BATCH_UPDATE", 
								new Object[] { counter },  sqle);
				logger.throwing(CLASS_NAME, METHOD_NAME, tse);
				throw tse;

			} finally {
				try {
					if ( createCall != null ) {
						if ( trace ) logger.logp(Level.FINEST,CLASS_NAME,METHOD_NAME, "Closing the prepared call to UPDST");
						if ( logger.isLoggable(java.util.logging.Level.FINEST) ) {
							StringBuilder stringBuilder = new StringBuilder();
							stringBuilder.append("TripleStoreImpl closing CallableStatement in method ");
							stringBuilder.append(METHOD_NAME);
							stringBuilder.append(" with connection ");
							stringBuilder.append(conn.toString());
							stringBuilder.append(" in object ");
							stringBuilder.append(this.toString());
							stringBuilder.append(" .  This statement is : ");
							stringBuilder.append("like -> CALL CRTST(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
							String statementString = stringBuilder.toString();
							logger.log(java.util.logging.Level.FINEST, statementString);
						}
						createCall.close();
						if ( logger.isLoggable(java.util.logging.Level.FINEST) ) {
							StringBuilder stringBuilder = new StringBuilder();
							stringBuilder.append("TripleStoreImpl closed CallableStatement in method ");
							stringBuilder.append(METHOD_NAME);
							stringBuilder.append(" with connection ");
							stringBuilder.append(conn.toString());
							stringBuilder.append(" in object ");
							stringBuilder.append(this.toString());
							stringBuilder.append(" .  This statement is : ");
							stringBuilder.append("like -> CALL CRTST(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
							String statementString = stringBuilder.toString();
							logger.log(java.util.logging.Level.FINEST, statementString);
						}
					}
				} catch ( SQLException sqle ) {

					AthnMsgs.captureException( logger, CLASS_NAME, METHOD_NAME, 2277, sqle);

					// Log the message
					logger.logp( Level.SEVERE, CLASS_NAME, METHOD_NAME, 
							SQLFormatter.getLogMessage(sqle) );

					TripleStoreException tse = 
							new TripleStoreException("RDF_FAIL_BATCH_UPDATE", 
									new Object[] { counter },  sqle);
					logger.throwing(CLASS_NAME, METHOD_NAME, tse);
					throw tse;
				}
			}
		}

		if ( trace ) logger.exiting(CLASS_NAME, METHOD_NAME);
	}


	/**
	 * Writes the bytes of each long string into the CONTENT column of its object row, found by
	 * hash; ENCOBJ, CRTST or UPDST created that row earlier. Hashes reported by
	 * BlobUtil.findExistingBlobIds are skipped. An empty map does nothing and prepares no
	 * statement.
	 */
	private void createLargeStrings(Connection conn, Map<Long, StringEntity> largeStrings ) 
			throws SQLException, TripleStoreException {

		final  String METHOD_NAME = "createLargeStrings";
		boolean trace = logger.isLoggable(Level.FINER);
		if ( trace ) logger.entering(CLASS_NAME,METHOD_NAME, new Object[] { conn, largeStrings } );

		if (!(largeStrings.size()==0)) {
			PreparedStatement writeStringBlob = null;
			String sql = "UPDATE " + this.getObjName() + " SET CONTENT=? WHERE HASH=?";
			try {


				writeStringBlob = conn.prepareStatement(sql);

				// Populate binary parameters
				StringEntity largeStr = null;

				//retrieve all ids at one go.
				Set<Long> existingIds = null;
				try {
					// All ids are looked up in one call, before any write, so rows that already
					// have content are left untouched.
					existingIds = BlobUtil.findExistingBlobIds(largeStrings.keySet(), conn, _dbType, _schemaQualifier);
				} catch (AtheneException e1) {
					TripleStoreException tse = 
							new TripleStoreException("SQL_FAIL", 
									new Object[] { },  e1);
					logger.throwing(CLASS_NAME, METHOD_NAME, tse);
					throw tse;
				}
				
				int counter =0;
				for(Iterator<StringEntity> itr = largeStrings.values().iterator(); itr.hasNext();) {
					largeStr = itr.next();
					
					//dont create if it already exists.
					if(existingIds.contains(largeStr.hash))
						continue;
					
					java.io.InputStream ins = largeStr.ins;
					// The stream length is the byte count, so exactly the encoded string is read.
					writeStringBlob.setBinaryStream(1, ins, largeStr.bytes.length);
					writeStringBlob.setLong(2,largeStr.hash);
					SQLLogger.logBatchEntryBlob(sql,largeStr.hash,largeStr.bytes.length);
					writeStringBlob.addBatch();

					counter++;
					// Same flush rule: batches of 25001 updates, then counting starts again.
					if ( counter > MAX_BATCH_SIZE ) {
						counter = 0; // make sure reset
						if ( trace ) logger.logp(Level.FINEST,CLASS_NAME,METHOD_NAME, "Reached maximum batch size of {0} - executing batch immediately", MAX_BATCH_SIZE);
						SQLLogger.executeBatch();
						writeStringBlob.executeBatch();
					}

				}

				// capture any outstanding..
				if ( counter > 0 ) {
					if ( trace ) logger.logp(Level.FINEST,CLASS_NAME,METHOD_NAME, "final batch size is {0} - executing batched call", counter);
					SQLLogger.executeBatch();
					writeStringBlob.executeBatch();
				} else {
					if ( trace ) logger.logp(Level.FINEST,CLASS_NAME,METHOD_NAME, "final batch size is 0 - no execution required");
				}
				// Every stream is closed afterwards, including the streams of skipped entries.
				for(Iterator<StringEntity> itr = largeStrings.values().iterator(); itr.hasNext();) {
					largeStr = itr.next();
					try {
						largeStr.ins.close();
					} catch (IOException e) {
						AthnMsgs.captureException( logger, CLASS_NAME, METHOD_NAME, 859, e);
						TripleStoreException tse = 
								new TripleStoreException("RDF_FAIL_BATCH_UPDATE", 
										new Object[] { counter },  e);
						logger.throwing(CLASS_NAME, METHOD_NAME, tse);
						throw tse;
					}
				}

			} finally {
				if(writeStringBlob  != null)
					writeStringBlob.close();
				
			}
		}

		if ( trace ) logger.exiting(CLASS_NAME, METHOD_NAME);
	}


	/**
	 * Bind helpers for the stored-procedure calls. Each one logs the value under its parameter
	 * label at FINEST and to SQLLogger before binding, so a logged batch shows every argument by
	 * name.
	 */
	void setShort(int index, CallableStatement createCall, short value, String parameterName) throws SQLException {
		String METHOD_NAME = "setShort";
		if ( logger.isLoggable(Level.FINEST) ) logger.logp(Level.FINEST,CLASS_NAME,METHOD_NAME, "Setting [BIND "+ index +" ("+parameterName+")  ] = {0} [java.lang.Short]", value);
		SQLLogger.logParameter(index, parameterName, value);
		createCall.setShort(index, value);
	}

	void setLong(int index, CallableStatement createCall, long value, String parameterName) throws SQLException {
		String METHOD_NAME = "setLong";
		if ( logger.isLoggable(Level.FINEST) ) logger.logp(Level.FINEST,CLASS_NAME,METHOD_NAME,"Setting [BIND "+ index +" ("+parameterName+")  ] = {0} [java.lang.Long]", value);
		SQLLogger.logParameter(index, parameterName, value);
		createCall.setLong(index, value);
	}

	/**
	 * Boxed overload for optional hashes: null binds SQL NULL of type BIGINT.
	 */
	void setLong(int index, CallableStatement createCall, Long value, String parameterName) throws SQLException {
		String METHOD_NAME = "setLong";
		if ( logger.isLoggable(Level.FINEST) ) logger.logp(Level.FINEST,CLASS_NAME,METHOD_NAME,"Setting [BIND "+ index +" ("+parameterName+")  ] = {0} [java.lang.Long]", value);
		SQLLogger.logParameter(index, parameterName, value);
		if ( value != null ) {
			createCall.setLong(index, value.longValue());
		} else {
			createCall.setNull(index, Types.BIGINT);
		}
	}

	void setStringChar(int index, CallableStatement createCall, String value, String parameterName) throws SQLException {
		String METHOD_NAME = "setStringChar";
		if ( logger.isLoggable(Level.FINEST) ) logger.logp(Level.FINEST,CLASS_NAME,METHOD_NAME,"Setting [BIND "+ index +" ("+parameterName+")  ] = {0} [java.lang.String]", value);
		SQLLogger.logParameter(index, parameterName, value);
		if ( value != null ) {
			createCall.setString(index, value);
		} else {
			// A null string binds NULL typed VARCHAR on DB2_ZOS and CHAR on every other type.
			if ( _dbType == DB2_ZOS ) {
				createCall.setNull(index, java.sql.Types.VARCHAR);
			} else {
				createCall.setNull(index, java.sql.Types.CHAR);
			}
		}
	}

	void setStringVarChar(int index, CallableStatement createCall, String value, String parameterName) throws SQLException {
		String METHOD_NAME = "setStringVarChar";
		if ( logger.isLoggable(Level.FINEST) ) logger.logp(Level.FINEST,CLASS_NAME,METHOD_NAME,"Setting [BIND "+ index +" ("+parameterName+")  ] = {0} [java.lang.String]", value);
		SQLLogger.logParameter(index, parameterName, value);
		if ( value != null ) {
			createCall.setString(index, value);
		} else {
			// Unlike setStringChar, a null value is always typed VARCHAR, whatever the database.
			createCall.setNull(index, Types.VARCHAR);
		}
	}

	/**
	 * Derby has no CRTST, UPDST or ENCOBJ procedures: DerbyCallableStatementAgent does their work
	 * on the connection instead.
	 */
	private CallableStatement prepareCall(Connection conn, String sql) throws SQLException {
		// The same agent type is built for ENCOBJ, CRTST and UPDST calls alike; on every other
		// type the call is prepared by the connection.
		return _dbType == DERBY ? new DerbyCallableStatementAgent(sql, conn, 13) : conn.prepareCall(sql);
	}

	/**
	 * Table names are rebuilt on each call, so they follow _schemaQualifier after getConnection
	 * clears it for ORA_10_2.
	 */
	public String getStmtName    () { return _schemaQualifier + "STATEMENT"; }
	public String getGStmtName    () { return _schemaQualifier + "GSTATEMENT"; }
	public String getSvcStmtName    () { return _schemaQualifier + "SVC_STATEMENT"; }
	public String getSubjName    () { return _schemaQualifier + "SUBJECT"; }
	public String getPredName    () { return _schemaQualifier + "PREDICATE"; }
	public String getObjName     () { return _schemaQualifier + "OBJECT"; }
	public String getGraphName     () { return _schemaQualifier + "GRAPH"; }

}
