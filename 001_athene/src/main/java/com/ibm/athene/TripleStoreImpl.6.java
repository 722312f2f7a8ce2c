package com.ibm.athene;

import com.ibm.athene.exception.AtheneConcurrentModificationException;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.StatementUpdate;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.URIAndVersion;
import com.ibm.athene.util.CRC64;
import com.ibm.athene.util.SQLFormatter;
import com.ibm.athene.util.SQLLogger;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TripleStoreImpl implements TripleStore{

	private static final String CLASS_NAME = TripleStoreImpl.class.getName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Zero-length arrays used only to give toArray its element type.
	 */
	private static final Statement[] TEMPLATE_STMT_ARRAY = new Statement[0];
	private static final StatementUpdate[] TEMPLATE_STMTUPDATE_ARRAY = new StatementUpdate[0];
	protected short _dbType = -1;
	/**
	 * Static, so one setting applies to every instance.
	 */
	public static boolean db295OrBelow = false;
	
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
			
			String[] delStmtStrs = new String[] {"delete from " + getStmtName(), "delete from " + getGStmtName(),
					"delete from " + getSubjName(), "delete from " + getPredName(), "delete from " + getObjName(),
					"delete from " + getGraphName()
					};
			
			// Statement tables are emptied before the subject, predicate, object and graph tables.
			// The first failure throws and stops the loop; tables already emptied are not restored
			// here.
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
			// The statement is closed and the connection released even when a delete throws. A
			// close failure is only logged, so it never hides the original exception.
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

            // A subject, predicate or object row is kept while either statement table still refers
            // to its hash. Graph rows are checked against the graph statement table only.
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
                    + getGStmtName() + ".GRAPH_HASH = GRAPH.HASH)"
                };

            // Unlike deleteEverythingInDatabase, a failing delete here is only logged, and the
            // remaining tables are still cleansed.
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
        
        // getConnection sits outside the try, so if it throws there is no connection to release.
        conn = getConnection();
		try {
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
		
		// subjects stays null unless migrating; buildUniqueValues receives null in that case, and
		// assertSubjectsForMigration is never reached.
		Set<LinkedNode> subjects = null;
        if(migration)
        	subjects = new HashSet<LinkedNode>();
		Set<URI> predicates = new HashSet<URI>();
		Set<TypedLexicalValue> objects = new HashSet<TypedLexicalValue>();
		Set<URI> graphs = new HashSet<URI>();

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
		
		// The original object of each update whose value handleLargeString accepts is added as
		// well, keyed by its encoded hash. An object that cannot be encoded aborts the whole call.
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
	
	private void applyModification(Collection<Statement> retractions, Collection<Statement> assertions, Collection<StatementUpdate> updates, boolean isVersioned, Connection conn) throws TripleStoreException, AtheneConcurrentModificationException{
		final String METHOD_NAME = "applyModification";
		Set<Long> largeStrings = null;

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {retractions, assertions, updates});
        }


		// Large-string hashes are gathered only for versioned writes and only when _dbType is not
		// 2; otherwise null is passed on to assertStatements and updateStatements.
		if (isVersioned && _dbType != 2) {
			largeStrings = createPredObjGraph(conn, assertions, updates, false);
		}

		// Copying into a HashSet also folds duplicate assertions into one before they are written.
		Collection<Statement> checkedAssertions = new HashSet<Statement>(assertions);
		// statements that are both asserted and retracted are only retracted
		checkedAssertions.removeAll(retractions);

		// Retractions run before assertions. Together with the removeAll above, a statement that
		// is both asserted and retracted ends up removed and is never re-inserted.
		retractStatements(conn, isVersioned, false, retractions.toArray(TEMPLATE_STMT_ARRAY));
		
		assertStatements(conn, isVersioned, largeStrings, checkedAssertions.toArray(TEMPLATE_STMT_ARRAY));
		
		updateStatements(conn, isVersioned, largeStrings, updates.toArray(TEMPLATE_STMTUPDATE_ARRAY));

		if (logger.isLoggable(Level.FINER)){
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
	}
	
	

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
			
			// Subject rows are created and version-bumped before any statement is changed and are
			// retracted only after the statements, so statement writes run while their subjects
			// exist. Keep this order.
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

	private void assertSubjects(List<URIAndVersion> assertedSubjects, Connection conn)
			throws TripleStoreException, AtheneConcurrentModificationException {
		final String METHOD_NAME = "assertSubjects";

		if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {assertedSubjects});
        }
       
        // An empty list issues no SQL at all.
        if(assertedSubjects.size() > 0){
        	SubjAction sa = new SubjAction(){
	
				
				@Override
				public String getStatementText() {
					final String METHOD_NAME = "getStatementText";

		            if (logger.isLoggable(Level.FINER)) {
		                logger.entering(CLASS_NAME, METHOD_NAME, new Object[0]);
		            }
		            
					String stmtText = null;
					
					if(_dbType == 0){
						// With db295OrBelow set, parameters are wrapped in explicit CASTs so the
						// untyped markers in the SELECT list get BIGINT and VARCHAR(1024) types.
						if (db295OrBelow)
							stmtText = "INSERT INTO " + getSubjName() + " (HASH,URI) " +
									"SELECT CAST (? as BIGINT), CAST (? as VARCHAR(1024)) FROM SYSIBM.SYSDUMMY1 WHERE NOT EXISTS " +
									"(SELECT 1 FROM " + getSubjName() + " WHERE HASH = CAST (? as BIGINT))";
						else
							stmtText = "INSERT INTO " + getSubjName() + " (HASH,URI) " +
									"SELECT ?, ? FROM SYSIBM.SYSDUMMY1 WHERE NOT EXISTS " +
									"(SELECT 1 FROM " + getSubjName() + " WHERE HASH = ?)";
					}
					else if(_dbType == 2){
						// This type uses a plain insert with no existence guard, so an existing
						// subject raises a duplicate-key error instead of being skipped.
						stmtText = "INSERT INTO " + getSubjName() + " (HASH,URI) VALUES(?,?)";
					}else if(_dbType == 1){
						stmtText = "INSERT INTO " + getSubjName() + " (HASH,URI) " +
									"SELECT ?,? FROM DUAL WHERE NOT EXISTS " +
									"(SELECT 1 FROM " + getSubjName() + " WHERE HASH = ?)";
					}else if (_dbType == 3) {
						stmtText = "INSERT INTO " + getSubjName() + " (HASH,URI) " +
								"SELECT ?,? WHERE NOT EXISTS " +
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
					
		            String subjectStr = subject.getURI().toString();
					// The CRC64 of the URI string is the row key. The same value fills HASH and
					// the existence check, so both must come from the same string.
					long subjHash = CRC64.generate(subjectStr);
					stmt.setLong(1, subjHash);
					stmt.setString(2, subjectStr);
				
					// the plain VALUES insert has no third parameter
					if(_dbType != 2){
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
				
				@Override
				public boolean checkForFailedChange(){
					// The plain insert for type 2 either adds a row or fails with an error, so
					// there is no silent no-op to check for.
					if(_dbType == 2){
						return false;
					}else{
						return true;
					}
				}
				
				// duplicate-key SQL state for the database type
				@Override
				public String getErrorSQLState(){
					String searchState = null;
					
					if(_dbType == 3 || _dbType == 1)
						searchState = "23000";
					else if(_dbType == 0 || _dbType == 2)
						searchState = "23505";
					
					return searchState;
				}
				
				@Override
				public Integer getErrorSQLCode(){
					// Only types 0 and 2 supply a vendor error code; the others return null and
					// offer just the SQL state.
					Integer searchCode = null;
					
					if(_dbType == 0 || _dbType == 2)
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
					if(_dbType == 0 && db295OrBelow)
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
					// Optimistic version check: the row moves from version to version + 1 only
					// while it still holds the version the caller read. For example, a subject
					// read at version 4 is set to 5 only if its VERSION is still 4; a concurrent
					// writer that already moved it to 5 leaves zero rows updated.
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
				
				// Always true because a stale version updates no row, and that must be detected
				// rather than ignored.
				@Override
				public boolean checkForFailedChange(){
					return true;
				}
				
				// duplicate-key SQL state for the database type
				@Override
				public String getErrorSQLState(){
					String searchState = null;
					if(_dbType == 3 || _dbType == 1)
						searchState = "23000";
					else if(_dbType == 0 || _dbType == 2)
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
	
}
