package com.ibm.athene;
import com.ibm.athene.exception.AtheneConcurrentModificationException;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.query.QueryRunner;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.StatementUpdate;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.ExactConstraint;
import com.ibm.athene.types.query.QueryArc;
import com.ibm.athene.types.query.TripleQuery;
import com.ibm.athene.util.SQLFormatter;
import com.ibm.athene.util.SQLLogger;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class TripleStoreImpl implements TripleStore {

    public static final String copyrightStatement = "Licensed Materials - Property of Example Corp\n\n" +
            "5724-N72 5655-WBS\n\n" +
            "Copyright Example Corp. 2009, 2011 All Rights Reserved.\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Example Corp.";

    private static final String CLASS_NAME = TripleStoreImpl.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    private static final Statement[] TEMPLATE_STMT_ARRAY = new Statement[0];
    private static final StatementUpdate[] TEMPLATE_STMTUPDATE_ARRAY = new StatementUpdate[0];

    /**
     * This is compared against the start of the upper-cased product version in setDBType.
     */
    private static final String DB2_ON_ZOS = "DSN";

    // Supported database types
    public static final short DB2_LUW_91 = 0;
    public static final short ORA_10_2 = 1;
    public static final short DB2_ZOS = 2;
    public static final short SQLSERVER = 3;
    public static final short DERBY = 4;
    public static final short OTHER_DB = -1;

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
     * These static flags are written by checkDB2SkipInsertDelete and shared by every instance in
     * the class loader.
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
     * _freeConnections also serves as the lock for creating and handing out pooled connections.
     */
    private final List<Connection> _freeConnections;
    private final List<Connection> _allConnections;

    private static final List<String> _allValidDatabases = new ArrayList<String>(MAX_CONNECTIONS);

    // The following items are used by validateConnection to check the configured database
    static final String DB_VALID_SUBJECT_STRING = "http://www.vendor.example/athene/databaseValidationSubject";
    static final URI DB_VALID_SUBJECT_URI = URI.create(DB_VALID_SUBJECT_STRING);
    /**
     * The subject contains upper-case letters, so the lower-case form always differs from it. That
     * difference is what the case sensitivity check depends on.
     */
    static final String DB_VALID_SUBJECT_STRING_LOWER_CASE = DB_VALID_SUBJECT_STRING.toLowerCase();
    static final URI DB_VALID_SUBJECT_URI_LOWER_CASE = URI.create(DB_VALID_SUBJECT_STRING_LOWER_CASE);

    static final String DB_VALID_PREDICATE_STRING = "http://www.vendor.example/athene/databaseValidationPredicate";
    static final URI DB_VALID_PREDICATE_URI = URI.create(DB_VALID_PREDICATE_STRING);

    static byte[] DB_VALID_OBJECT_BYTES;

    static
    {
        if (logger.isLoggable(Level.FINEST)) {
            logger.logp(Level.FINEST, CLASS_NAME, "", "$URL$ $Rev$");
        }
    }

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
        _freeConnections = new ArrayList<Connection>(MAX_CONNECTIONS);
        _allConnections = new ArrayList<Connection>(MAX_CONNECTIONS);

        _dbSchema = dbSchema;
        _schemaQualifier = _dbSchema;

        // _schemaQualifier still equals _dbSchema here, so a null or empty schema leads to the ""
        // qualifier.
        if (_schemaQualifier != null && !_dbSchema.isEmpty()) {

            // Reject schema names containing characters that are not allowed
            if (_dbSchema.matches("^.*([\\\\*?\"<>|/,\\^&:;=+%'#${}\\[\\]])+.*$")) {
                TripleStoreException tse = new TripleStoreException("SQL_INVALID_SCHEMA", new Object [] { _dbSchema });
                AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 213, tse);
                logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                throw tse;
            }

            // For example, schema "ATHN" gives tables referenced as "ATHN.table".
            _schemaQualifier = _dbSchema + ".";
        }
        else {
            _schemaQualifier = "";
        }

        Connection conn = null;
        try {
            // This holds the UTF-8 bytes of a mixed-script, non-ASCII text. validateConnection
            // stores and reads it back to check that the database keeps such characters unchanged.
            // The static field is reassigned with the same bytes on every construction.
            DB_VALID_OBJECT_BYTES = "This is hello world.Это привет мир.这是你好世界。".getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 99999, e);
            TripleStoreException tse = new TripleStoreException("RDF_UNSUPPORTED_ENCODING", new Object[0], e);
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
            throw tse;
        }

        try {
            conn = getConnection();
            // This must come after getConnection(). The first connection sets _dbType and, for
            // ORA_10_2, resets _schemaQualifier to "", so the QueryRunner is built with the
            // detected type and the final qualifier rather than OTHER_DB and the schema prefix.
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
            // Exactly READ_COMMITTED is required. Any other level, stricter ones included, fails
            // with DB_FAIL_ISOLATION.
            if (Connection.TRANSACTION_READ_COMMITTED != isolation) {
                TripleStoreException tse =
                        new TripleStoreException("DB_FAIL_ISOLATION", new Object[] { Connection.TRANSACTION_READ_COMMITTED, isolation });
                logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                throw tse;
            }

            String databaseDetail = null;
            try {
                DatabaseMetaData dmd = conn.getMetaData();
                databaseDetail = dmd.getDatabaseProductName() + dmd.getDatabaseProductVersion();
            } catch (SQLException sqle) {
                AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 223, sqle);
                TripleStoreException tse =
                        new TripleStoreException("SQL_FAIL_METHOD", new Object[] {
                                "java.util.Connection#getMetaData() or java.sql.DatabaseMetaData methods", "" }, sqle);
                logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                throw tse;
            }

            // _allValidDatabases is static, so validation runs once per distinct product name plus
            // version per class loader, across all instances. The key is the two strings joined
            // with no separator, so name "X" with version "1.0" gives "X1.0".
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

            // The skip-variable check runs on every construction for DB2_LUW_91 and is not cached
            // like validation. It also sets the static dbSupportsReadDuringUpdate and db295OrBelow
            // flags shared by all instances.
            if (_dbType == TripleStoreImpl.DB2_LUW_91) {

                if (!checkDB2SkipInsertDelete(conn)) {
                    TripleStoreException tse = new TripleStoreException("DB_FAIL_SKIP_PARMS", null);
                    logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                    throw tse;
                }
            }

        } finally {
            // The validation connection is handed back whether construction succeeds or throws.
            if (conn != null) {
                releaseConnection(conn);
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, "TripleStoreImpl", this);
        }
    }

    protected Connection getConnection() throws TripleStoreException {
        final String METHOD_NAME = "getConnection";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME);
        }

        Connection conn = null;

        try {
            if (_cacheConnections) {
                // if there are no free connections and the maximum number of connections is reached wait until one is available
                while (_freeConnections.isEmpty() && MAX_CONNECTIONS == _allConnections.size()) {
                    Thread.yield();
                }
                synchronized (_freeConnections) {
                    if (_freeConnections.isEmpty()) {
                        conn = _datasource.getConnection();
                        // Only pooled connections have auto-commit turned off; the direct path
                        // below keeps whatever the datasource hands out.
                        conn.setAutoCommit(false);
                        // The type is detected only on the first connection. Once _dbType is no
                        // longer OTHER_DB, setDBType returns it unchanged without reading
                        // metadata.
                        _dbType = setDBType(conn, _dbType);
                        // For ORA_10_2 the schema is set on each new connection, so table names
                        // need no prefix and the qualifier becomes "".
                        if (_dbType == TripleStoreImpl.ORA_10_2) {
                            TripleStoreImpl.setSchema(conn, _dbType, _dbSchema);
                            _schemaQualifier = "";
                        }
                        _allConnections.add(conn);
                        if (logger.isLoggable(Level.FINEST))
                            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Connection {0} created as none were available from the pool", conn);
                    } else {
                        conn = _freeConnections.remove(0);
                        if (logger.isLoggable(Level.FINEST))
                            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Connection {0} issued from the pool", conn);
                    }
                }
            } else {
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

        // With upgrade set, the validation statement must already be stored; otherwise the query
        // below finds no rows and fails with DB_DATASOURCE_VALIDATION_FAIL_NO_DATA.
        if (!upgrade) {

            // Create initial validation string and insert it
            TypedLexicalValue object = new TypedLexicalValue(validStr);
            Statement stmt = new Statement(DB_VALID_SUBJECT_URI, DB_VALID_PREDICATE_URI, object, null);

            try {
                // A concurrent modification while inserting the validation statement is reported
                // as INTERNAL_ERROR.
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
        QueryArc queryArc = tripleQuery.arc("aSubject", "aPredicate", "anObject");
        queryArc.getSubject().setConstraint(new ExactConstraint(DB_VALID_SUBJECT_URI));
        queryArc.getPredicate().setConstraint(new ExactConstraint(DB_VALID_PREDICATE_URI));
        tripleQuery.addResult(queryArc.getObject());

        ResultMatrix results = _queryRunner.executeQuery(tripleQuery, conn);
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
            // Any matching row is enough. When no row matches, the loop leaves i equal to the row
            // count, which the check below tests.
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

            int onCount = 0;

            while (rs.next()) {
                String var = rs.getString(1);
                String val = rs.getString(2);
                if (logger.isLoggable(Level.FINEST)) {
                    logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, var + "=" + val);
                }

                // The query selects only the two skip variables, so onCount ranges from 0 to 2.
                // Values are compared ignoring case.
                if ("ON".equalsIgnoreCase(val)) {
                    onCount++;
                }
            }

            // Set the flag based on the version of the DB
            if ((dbmajor < 9) || (dbmajor == 9 && dbminor < 7)) {
                if (onCount == 2)
                    isValid = true;
                dbSupportsReadDuringUpdate = false;
                // Nothing in this class sets db295OrBelow back to false once it has been set.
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

        // -1 is OTHER_DB, so detection only happens while the type is still unknown.
        if (-1 == dbType) {
            if (logger.isLoggable(Level.FINER)) {
                logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { conn, dbType });
            }

            DatabaseMetaData dbMetadata = conn.getMetaData();

            String productName = dbMetadata.getDatabaseProductName();
            String productVersion = null;

            // "oracle" is matched whole and ignoring case, while the other names are
            // case-sensitive prefixes. Any product not recognised here is treated as DB2.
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
                // The version string is upper-cased before the DSN prefix test, so a lower-case
                // "dsn" prefix also selects DB2_ZOS.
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

}
