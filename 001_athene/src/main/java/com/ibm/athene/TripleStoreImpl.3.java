package com.ibm.athene;
import com.ibm.athene.exception.AtheneConcurrentModificationException;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.helper.ByteConversion;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.LiteralType;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.StatementUpdate;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.util.CRC64;
import com.ibm.athene.util.LocaleUtils;
import com.ibm.athene.util.SQLFormatter;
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
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Triple store backed by JDBC. Statements are written in batches of at most 25001 entries per
 * execution, and SQL constraint failures are reported as concurrent modification errors.
 */
public class TripleStoreImpl implements TripleStore {

	/** logger constant */
    private static final String CLASS_NAME = TripleStoreImpl.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Prepended verbatim to table and procedure names, so it must include its own trailing
	 * separator, for example "ATHN." giving "ATHN.STATEMENT".
	 */
	protected String _schemaQualifier = null;	// Database schema prefix
    /**
     * Selects the call syntax and the SQL states treated as constraint violations; -1 until
     * assigned, which falls into the default branches.
     */
    protected short  _dbType = -1;				// Database type
	
	/**
	 * Large strings require a collection-like store so their entities are created during the CRTST
	 * processing and used to batch load the large strings collection
	 */
	private class StringEntity {
		Long index;
		byte[] bytes;
		byte[] md5;
		InputStream ins;

		/**
		 * The stream reads the same array held in bytes, so the array must not be modified after
		 * construction.
		 */
		StringEntity (Long index, byte[] encodedbytes, byte[] md5) throws TripleStoreException {
			this.index = index;
			this.bytes = encodedbytes;
			this.md5   = md5;
			this.ins = new ByteArrayInputStream(encodedbytes);
		}
	}

	/**
	 * Inserts rows straight into the STATEMENT table, bypassing CRTST. largeStrings holds object
	 * hashes of strings already stored as blobs, so those rows get the STRING_BLOB type code.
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
				// Only XSD strings whose hash is in largeStrings are relabelled; other types keep
				// their own code even if their hash happens to match.
				if (type == LiteralType.XSD_STRING && largeStrings.contains(objHash)) {
					type = LiteralType.STRING_BLOB;
				}
				
				// Set the parameter values
				ps1.setLong(1, subjHash);
				ps1.setLong(2, predHash);
				ps1.setLong(3, objHash);
				// OBJ_HASH_REL repeats OBJ_HASH only when referential integrity is enforced;
				// otherwise it is NULL.
				if(stmt.getEnforceReferentialIntegrity()) {
					ps1.setLong(4, objHash);
				} else {
					ps1.setNull(4, Types.BIGINT);
				}
				ps1.setShort(5, type.code);
				ps1.addBatch();
				
				// Execute if we reached the max batch size
				if(count > 25000){
					count = 0;
					
					if(logger.isLoggable(Level.FINEST)){
						logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Reached maximum batch size of {0} - executing batch immediately", 25000);
					}
					
					SQLLogger.executeBatch();
					ps1.executeBatch();
				}				
			}
			
			// Flushes the remainder. An empty statements array reaches here with count 0, so no
			// batch is executed.
			if(count > 0){
				if(logger.isLoggable(Level.FINEST)){
					logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "final batch size is {0} - executing batched call", count);
				}

				SQLLogger.executeBatch();
				ps1.executeBatch();
			}
		} catch (SQLException sqle) {
			// Throws AtheneConcurrentModificationException if any exception in the chain is a
			// constraint violation; only otherwise does control reach the generic failure below.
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
	 * Collects the distinct values referenced by the statements into the caller's sets. Either
	 * collection may be null and is then skipped, and subjects may be null to skip subject
	 * collection. Null graphs are not added, and updates contribute only their new values.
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
	 * Writes statements through the CRTST procedure. Large strings are collected along the way and
	 * written only after every CRTST batch has run.
	 */
	private void oldAssertStatements(Connection conn, boolean isVersioned, Statement... statements) throws TripleStoreException, AtheneConcurrentModificationException {

                String METHOD_NAME="assertStatements";
                if(logger.isLoggable(Level.FINER)){
                    logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{conn, Integer.valueOf(statements.length)});
                }
                // An empty array prepares no call and touches no database resource.
                if (statements.length > 0){
		CallableStatement createCall = null;
		int counter = 0;
		Map<Long, StringEntity> largeStrings = new HashMap<Long, StringEntity>();
		try {
			// Type 3 uses EXECUTE with unparenthesised arguments; all others use CALL syntax.
			if (this._dbType == 3) {
				createCall = conn.prepareCall(new StringBuilder("EXECUTE ")
						.append(this._schemaQualifier)
						.append("CRTST ?,?,?,?,?,?,?,?,?,?,?,?,? ").toString());
			} else {
				createCall = conn.prepareCall(new StringBuilder("CALL ")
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
				
				// Rejects the statement before any parameter is bound, so the batch never receives
				// a partly set entry.
				if ( (subjNode == null && !isVersioned) ||
					 subjNode.asString() == null || predURI == null) {
					TripleStoreException tse = new TripleStoreException("RDF_INVALID_STMT_NULL", new Object[]{statement});
					logger.throwing(CLASS_NAME, "assertStatements", tse);
					throw tse;
				}

				// Subject, subject hash
				String subject = subjNode.toString();
				// The hash is taken before the subject text is cleared, so versioned statements
				// still send a subject hash but a null subject.
				long subjHash = CRC64.generate(subject);
				
				if (isVersioned) {
					subject = null;
				}
				
				// Predicate, predicate hash
				String predicate = predURI.toString();
				long predHash = CRC64.generate(predicate);
				
				short setObjectHashRel = 0;
				// Passed to CRTST as a flag (1 or 0), not as a hash; only versioned statements
				// enforcing referential integrity set it.
				if (isVersioned && statement.getEnforceReferentialIntegrity()) {
					// set OBJ_HASH_REL = OBJ_HASH if enforce referential integrity
					setObjectHashRel = 1;
				}

				setStringVarChar(1, createCall, subject, "Subject");
				setLong(2, createCall, subjHash, "Subject-hash");
				setStringVarChar(3, createCall, predicate, "Predicate");
				setLong(4, createCall, predHash, "Predicate-hash");

				
				// object & object hash
				TypedLexicalValue object = statement.getObject();
				short typeCode = object.getType().code;
				if (TypedLexicalValue.isHashed(typeCode))
				{
					String lexical = null;
					byte[] lexbytes = (byte[]) null;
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
					// Strings over 1020 encoded bytes are replaced by the hex MD5 of their bytes
					// (32 characters) and typed STRING_BLOB. The full bytes are written later by
					// createLargeStrings.
					if (typeCode == LiteralType.XSD_STRING.code
							&& lexbytes.length > 1020) {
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
					setShort(7, createCall, setObjectHashRel, "object-hash-rel");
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
					setShort(7, createCall, setObjectHashRel, "object-hash-rel");
					setStringChar(8, createCall, null, "object-lang");
					setStringChar(9, createCall, null, "obj-country");
					setStringVarChar(10, createCall, null, "object-variant");
				}
				// typeCode may already have been switched to STRING_BLOB above.
				setShort(11, createCall, typeCode, "object-typ");
				URI graph = statement.getGraph();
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
				// Same 25001-entry flush point as assertSimpleStatements; counter is reset, so the
				// error reported below counts only the current batch.
				if (counter > 25000){
					counter = 0;
					if(logger.isLoggable(Level.FINEST)){
                        logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Reached maximum batch size of {0} - executing batch immediately", 25000);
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
			// Runs only after every CRTST batch succeeded; any SQLException from the calls above
			// skips it.
			createLargeStrings(conn, largeStrings);
		}
		catch (SQLException sqle) {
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
		// Only the first exception's state and its getNextException chain are checked. For types
		// other than 3, searchState2 stays null, and equals(null) is always false.
		if (_dbType == 0  || _dbType == 2) {
			searchState = "23503";
		} else if (_dbType == 3) {
			searchState = "S0002";
			searchState2 = "23000";
		} else {
			searchState = "23000";
		}
		SQLException e = sqle;
		// do-while so the first exception is always examined even when it has no chained
		// exceptions.
		do {
			String state = e.getSQLState();
			if (state != null &&
			     (state.equals(searchState) ||
			      state.equals(searchState2) ) ) {
				// The whole statement list is reported, not just the failing one, and the original
				// exception is kept as the cause.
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
		retractStatements(false, statements);
	}

	@Override
	public void retractStatements(boolean forceGraphRetraction, Statement... statements) throws TripleStoreException, AtheneConcurrentModificationException {
		String METHOD_NAME="retractStatements";
		if(logger.isLoggable(Level.FINER)){
			logger.entering(CLASS_NAME, METHOD_NAME, Integer.valueOf(statements.length));
		}
		// Retractions are data-logged before a connection is obtained, so they are logged even if
		// the retraction later fails.
		if(AtheneDataLogger.isLoggable()){
			AtheneDataLogger.dataLogRetraction(statements);
		}

		Connection conn = null;
		// Retract the statement
		conn = getConnection();

		try {
			retractStatements(conn, false, forceGraphRetraction, statements);
		} finally {
			// The connection is released whether or not the retraction throws.
			releaseConnection(conn);
		}

		if(logger.isLoggable(Level.FINER)){
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

}
