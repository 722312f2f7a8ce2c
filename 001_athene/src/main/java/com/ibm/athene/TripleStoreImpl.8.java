package com.ibm.athene;
import com.ibm.athene.exception.AtheneConcurrentModificationException;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.helper.BlobUtil;
import com.ibm.athene.helper.ByteConversion;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.tlns.AtheneException;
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
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TripleStoreImpl implements TripleStore
{
	private final static String CLASS_NAME = TripleStoreImpl.class.getName();
	private final static Logger logger = Logger.getLogger(CLASS_NAME);

	protected String _schemaQualifier = null; 
	
	protected short _dbType = -1;
	
	/**
	 * A long string's bytes and MD5, held until its content is written. The stream is created once
	 * over the bytes and can be consumed by a single bind.
	 */
	private class StringEntity {
		Long index;
		byte [] bytes;
		byte [] md5;
		InputStream ins;
		StringEntity (Long index, byte [] encodedbytes, byte [] md5) throws TripleStoreException{
			this.index = index;
			this.bytes = encodedbytes;
			this.md5 = md5;
			this.ins = new ByteArrayInputStream(encodedbytes);
		}
	}
	
	/**
	 * Rewrites the object of each given statement through the UPDST procedure, batched, then
	 * writes the content of any long strings. Binds 1–6 locate the existing row from the original
	 * statement; binds 7–13 carry the new object. An empty array prepares and executes nothing.
	 * Log records use the method name "updateStatements".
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
				// A _dbType of 3 needs EXECUTE syntax without parentheses. Every other type uses
				// CALL. The 13 markers must match the binds in both forms.
				if ( _dbType == 3 ){
					createCall = conn.prepareCall( "EXECUTE "+_schemaQualifier+"UPDST ?,?,?,?,?,?,?,?,?,?,?,?,? " );
				} else {
					createCall = conn.prepareCall( "CALL "+_schemaQualifier+"UPDST(?,?,?,?,?,?,?,?,?,?,?,?,?)" );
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
					// An invalid statement stops the whole call. Entries already sent by an
					// intermediate flush are not undone here.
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
					short setObjectHashRel = 0;
					if(updateStatement.getEnforceReferentialIntegrity()) {
						setObjectHashRel = 1;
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

					// The original object's encoded value is the search hash that finds the row to
					// modify.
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
						// A null argument selects the Long overload, which binds SQL NULL as
						// BIGINT for a statement without a graph.
						setLong(6, createCall, null, "graph-hash");
					}

					// Set statement data		
					TypedLexicalValue object = updateStatement.getNewValue();

					// typeCode now refers to the new value. Bind 5 already carries the original
					// object's type.
					typeCode = object.getType().code;
					if ( TypedLexicalValue.isHashed( typeCode )) {

						String lexical = null; 
						byte[] lexbytes = null;  
						// Reset so the original object's hash cannot reach bind 8 if encoding
						// fails.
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
						// The limit is counted in bytes of lexbytes, not characters. A
						// 600-character string encoded at 2 bytes per character is 1200 bytes and
						// takes this path.
						if(( typeCode == LiteralType.XSD_STRING.code ) &&( lexbytes.length > 1020 )){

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
							// From here typeCode is STRING_BLOB. Bind 13 sends it, and the
							// string-literal check below includes it so language, country and
							// variant are still sent.
							typeCode = LiteralType.STRING_BLOB.code;
							//We need to collect unique hashes
							if(!( largeStrings.containsKey(lexhash))){
								largeStrings.put(lexhash, new StringEntity(lexhash,lexbytes,md5));
							}
						}

						// Set statement data		
						setStringVarChar(7, createCall, objectlex, "object-lex");
						setLong(8, createCall, lexhash, "object-hash");
						setShort(9, createCall, setObjectHashRel, "object-hash-rel");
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

						// Non-hashed types have no lexical form. Their value travels entirely in
						// bind 8.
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
						setShort(9, createCall, setObjectHashRel, "object-hash-rel");
						setStringChar(10, createCall, null, "object-lang");
						setStringChar(11, createCall, null, "obj-country");
						setStringVarChar(12, createCall, null, "object-variant");
					}
					setShort(13, createCall, typeCode, "object-typ");
					createCall.addBatch();

					// The flush happens once counter exceeds 25000, so a full batch holds 25001
					// entries. After the reset, counter counts only the current batch, so the
					// RDF_FAIL_BATCH_UPDATE argument is a position within that batch.
					if ( counter > 25000 ) {
						counter = 0; // make sure reset
						if ( trace ) logger.logp(Level.FINEST,CLASS_NAME,METHOD_NAME, "Reached maximum batch size of {0} - executing batch immediately", 25000);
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

				// The content is written by an UPDATE, which changes only rows that already exist.
				// That is why this runs after every UPDST batch has executed.
				createLargeStrings(conn, largeStrings);

			} catch ( SQLException sqle ) {

				// This runs before logging and wrapping. If it throws, the SQLException is neither
				// logged here nor wrapped as RDF_FAIL_BATCH_UPDATE.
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
				// An exception thrown while closing replaces any exception already propagating
				// from the try block.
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
	 * Writes CONTENT for each collected long string whose hash is not already present. An empty
	 * map returns without preparing anything.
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
					// Existing hashes are fetched in one query for all keys, so skipped entries
					// never open a bind.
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
					if(existingIds.contains(largeStr.index))
						continue;
					
					java.io.InputStream ins = largeStr.ins;
					writeStringBlob.setBinaryStream(1, ins, largeStr.bytes.length);
					writeStringBlob.setLong(2,largeStr.index);
					SQLLogger.logBatchEntryBlob(sql,largeStr.index,largeStr.bytes.length);
					writeStringBlob.addBatch();

					counter++;
					// counter counts only rows actually added, not skipped ones, and flushes after
					// 25001 rows.
					if ( counter > 25000 ) {
						counter = 0; // make sure reset
						if ( trace ) logger.logp(Level.FINEST,CLASS_NAME,METHOD_NAME, "Reached maximum batch size of {0} - executing batch immediately", 25000);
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
				// Every stream is closed, including those of skipped entries, and only after all
				// batches have executed.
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
	 * A null value binds SQL NULL typed BIGINT.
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
			// A _dbType of 2 binds a null CHAR parameter as VARCHAR. Other types use CHAR.
			if ( _dbType == 2 ) {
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
			createCall.setNull(index, Types.VARCHAR);
		}
	}

	/**
	 * The qualifier is concatenated directly, so a non-empty qualifier must already include its
	 * separator.
	 */
	public String getStmtName    () { return _schemaQualifier + "STATEMENT"; }
	public String getGStmtName    () { return _schemaQualifier + "GSTATEMENT"; }
	public String getSvcStmtName    () { return _schemaQualifier + "SVC_STATEMENT"; }
	public String getSubjName    () { return _schemaQualifier + "SUBJECT"; }
	public String getPredName    () { return _schemaQualifier + "PREDICATE"; }
	public String getObjName     () { return _schemaQualifier + "OBJECT"; }
	public String getGraphName     () { return _schemaQualifier + "GRAPH"; }

}
