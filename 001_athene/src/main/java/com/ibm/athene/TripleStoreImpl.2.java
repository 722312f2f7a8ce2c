package com.ibm.athene;

import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.exception.AtheneConcurrentModificationException;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.helper.ByteConversion;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.LiteralType;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.util.CRC64;
import com.ibm.athene.util.LocaleUtils;
import com.ibm.athene.util.SQLLogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TripleStoreImpl implements TripleStore {
    private static final String CLASS_NAME = TripleStoreImpl.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * Batch flush threshold shared by the predicate, subject and object loops. Because they test
     * count > this value, each full flush carries one row more than this number.
     */
    private static final int MAX_ASSERTS_PER_MERGE = 25000;

    protected String _schemaQualifier;
    /**
     * -1 until set. Values 0 to 3 pick the SQL dialect and the assert path used below.
     */
    protected short _dbType = -1;
    private final boolean _cacheConnections;

    private final List<Connection> _freeConnections;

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
                if (_cacheConnections) {
                    // The pool list is changed only while holding its own monitor.
                    synchronized(_freeConnections){

                        if (logger.isLoggable(Level.FINEST)) 
                            logger.log(Level.FINEST, 
                                    new StringBuilder().append("This is non-WAS cacheConnections in object ").append(toString()).toString());

                        if (logger.isLoggable(Level.FINEST))
                            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                                    "returning connection {0} to the connection pool after commiting work", connection);

                        //everytime connection is retunred back to the pool ensure there are no no commited units of work left unaccounted for.
                        connection.commit();

                        if (logger.isLoggable(Level.FINEST))
                            logger.log(Level.FINEST, 
                                    new StringBuilder().append("Connection ").append(connection.toString()).append(" is added to connection pool ").append("in object ").append(toString()).toString());

                        _freeConnections.add(connection);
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

                    // Connections are not pooled in this mode, so each release closes the
                    // connection for good.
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

            // A null connection is treated as a failed release, not ignored.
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

        // Every object is checked before a connection is taken, so one null object or untyped
        // object rejects the whole call without touching the database.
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
            assertStatements(conn,false,null, statements);
        } 
        finally {
            // Release happens even if the assert fails. With cached connections, releaseConnection
            // commits, so work done before the failure is committed too.
            releaseConnection(conn);
        }
        if(logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }


    /**
     * Holds a long string's encoded hash, its lexical bytes, their MD5 digest, and a stream over
     * those same bytes.
     */
    private class StringEntity{
        Long index;
        byte [] bytes;
        byte [] md5;
        InputStream ins;

        StringEntity(Long index,byte [] encodedbytes,byte [] md5) throws TripleStoreException{
            this.index = index;
            this.bytes = encodedbytes;
            this.md5 = md5;
            this.ins = new ByteArrayInputStream(encodedbytes);
        }
    }

    private void assertStatements(Connection conn, boolean isVersioned, Set<Long> largeStrings, Statement... statements)
    throws TripleStoreException, AtheneConcurrentModificationException
    {
        final String METHOD_NAME = "assertStatements";
        if(logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME,METHOD_NAME, statements.length);

        // An empty array does nothing. Versioned asserts take the simple path except when _dbType
        // is 2, and unversioned asserts always take the old path.
        if(statements.length > 0){    
            if (isVersioned && _dbType != 2) {
                assertSimpleStatements(conn, largeStrings, statements);
            } else {
                oldAssertStatements(conn, isVersioned, statements);
            }
        }

        if(logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    @Override
    public void assertStatementsForMigration(Statement... statements) throws TripleStoreException, AtheneConcurrentModificationException{
        final String METHOD_NAME = "assertStatementsForMigration";
        if(logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME,METHOD_NAME, new Object[]{statements});

        Connection conn = null;
        conn = getConnection();
        List<Statement> statementUnique = new ArrayList<Statement>(statements.length);
        Set<Statement> statementSet = new HashSet<Statement>(statements.length);

        // Keeps the first occurrence of each statement in its original order. Only this
        // deduplicated list is passed to createPredObjGraph.
        for (Statement s:statements) {
            if (statementSet.add(s)) 
                statementUnique.add(s);   
        }
        try {
            Set<Long> largeStrings = null;
            // largeStrings stays null when _dbType is 2, which is the only case that uses
            // oldAssertStatements and never reads it.
            if (_dbType != 2) {
                largeStrings = createPredObjGraph(conn, statementUnique, new ArrayList<>(), true);
            }

            if(statements.length > 0)
            {       
                if (_dbType == 2) {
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

            // _dbType selects the MERGE dialect. 0 and 2 share one form, 3 adds a trailing
            // semicolon, and any other value uses a SELECT FROM DUAL source. In every form, a row
            // is inserted only when no predicate with the same hash exists.
            if (_dbType == 0 || _dbType == 2) {

                sql = new StringBuilder()
                .append("MERGE INTO ").append(_schemaQualifier).append("PREDICATE pred (HASH, URI)")
                .append(" USING (VALUES (?, ?)) AS p(HASH, URI) ON pred.HASH = p.HASH WHEN NOT MATCHED THEN INSERT(HASH, URI)")
                .append(" VALUES (p.HASH, p.URI)").toString();

            } else {

                if (_dbType == 3) {
                    sql = new StringBuilder()
                    .append("MERGE INTO ").append(_schemaQualifier).append("PREDICATE pred")
                    .append(" USING (VALUES (?, ?)) AS p (HASH, URI) ON p.HASH = pred.HASH")
                    .append(" WHEN NOT MATCHED THEN INSERT (HASH, URI)")
                    .append(" VALUES (p.HASH, p.URI);")
                    .toString();

                } else {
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


            int count = 0;
            for(URI pred : predicates)
            {
                count++;
                String predicate = pred.toString();
                // The CRC64 of the URI text is the key. A URI whose hash is already stored is
                // skipped by the MERGE, whatever its text.
                long predHash = CRC64.generate(predicate);
                ps1.setLong(1, predHash);
                ps1.setString(2, predicate);

                ps1.addBatch();

                // The check runs after the increment, so a flush happens once 25001 rows are
                // batched. For 60000 items, flushes come at 25001 and 50002, and the final batch
                // holds 9998.
                if (count > MAX_ASSERTS_PER_MERGE) {
                    count = 0;
                    if (logger.isLoggable(Level.FINEST))
                        logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                                "Reached maximum batch size of {0} - executing batch immediately", MAX_ASSERTS_PER_MERGE);
                    // The SQL log entry is written before the batch runs, so it is recorded even
                    // if the batch throws.
                    SQLLogger.executeBatch();
                    ps1.executeBatch();
                }
            }
            // This skips an empty executeBatch when nothing is left after the last full flush or
            // the set is empty.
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

            // Parameters 1 and 3 both carry the subject hash, so a subject is inserted only when
            // no row with that hash exists.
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


    private Set<Long> assertObjects(Connection conn, Set<TypedLexicalValue> objects)
    throws SQLException, TripleStoreException
    {
        final String METHOD_NAME = "assertObjects";

        if(logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, objects);

        CallableStatement cs1 = null;
        Map<Long,StringEntity> largeStrings = new HashMap<Long,StringEntity>();

        // This removes from the caller's own set, so the caller sees the empty value gone after
        // this returns.
        if(_dbType == 1)objects.remove(RdfConstants.EMPTY_TLV);

        try
        {
            int count = 0;

            String sql;
            // Dialect 3 invokes the procedure with EXECUTE and unparenthesised arguments. All
            // others use CALL. Both take the same five parameters.
            if (_dbType == 3) {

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

            cs1 = conn.prepareCall(sql);
            for(TypedLexicalValue object : objects)
            {
                short typeCode = object.getType().code;
                // Only hashed type codes are sent to ENCOBJ. count tracks only those, so a set
                // with no hashed values never executes a batch.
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

                    StringEntity se = handleLargeString(object);
                    if(se!=null){
                        // Reset the typecode & lexical to that of a string blob
                        lexical = ByteConversion.ByteToHex(se.md5);
                        typeCode = LiteralType.STRING_BLOB.code;

                        // When several objects share one encoded hash, the first entity is kept
                        // and later ones are ignored.
                        if (largeStrings.containsKey(lexhash) == false) {
                            largeStrings.put(lexhash,se);
                        }
                    }

                    cs1.setString(1, lexical);
                    cs1.setLong(2, lexhash.longValue());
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

            // This runs only after every ENCOBJ batch has executed. The returned key set holds the
            // encoded hashes of the stored large strings and is empty when there were none.
            createLargeStrings(conn,largeStrings);

        }
        finally
        {
            if (cs1 != null) cs1.close();
        }

        if(logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);


        return largeStrings.keySet();
    }


    private StringEntity handleLargeString(TypedLexicalValue object) throws TripleStoreException{
        final String METHOD_NAME = "handleLargeString";

        if(logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, object);

        StringEntity retVal = null;

        try {

            // Only XSD_STRING values take this path. Any other type, or a string of at most 250
            // characters, returns null without its bytes being read.
            if (object.getType() == LiteralType.XSD_STRING && 
                    object.getLexicalForm().length() > 250)
            {
                byte [] objBytes = (byte [])  null;
                long encoded = 0;
                try {
                    encoded = object.getEncoded();

                    objBytes = object.getLexicalBytes();
                } catch (UnMappableTypeException umte) {
                    TripleStoreException tse = new TripleStoreException("RDF_INVALID_STMT_TYP", new Object[]{}, umte);
                    logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                    throw tse;
                }


                // A large-string entity is built only when both limits are passed: more than 250
                // characters and more than 1020 encoded bytes. If getLexicalBytes yields 1200
                // bytes, an entity is returned. If it yields 600 bytes, the method returns null
                // even though the character test passed.
                if (objBytes.length > 1020) 
                {
                    MessageDigest md = null;
                    try {
                        // MD5 is required. If the platform lacks it, the failure is reported as
                        // RDF_NO_SUCH_ALGORITHM_OF_DIGEST.
                        md = MessageDigest.getInstance("MD5");
                    }catch(NoSuchAlgorithmException e) {
                        AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 727, e);
                        TripleStoreException tse = new TripleStoreException("RDF_NO_SUCH_ALGORITHM_OF_DIGEST", new Object[]{}, e);
                        logger.throwing(CLASS_NAME, METHOD_NAME, tse);
                        throw tse;
                    }
                    byte [] md5 = md.digest(objBytes);
                    retVal = new StringEntity(encoded,objBytes,md5);

                }
            }
        }  catch (UnMappableTypeException e) {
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



}
