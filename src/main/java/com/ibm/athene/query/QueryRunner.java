/*
 * Runs triple queries and subject lookups against the relational statement tables and returns the
 * rows as result matrices. executeQuery optimizes a TripleQuery and translates it to SQL, while
 * the two getStatements overloads build parameterized SQL themselves, matching rows on SUBJ_HASH
 * against the CRC64 hash of each subject URI. Each method that runs a query retries it, up to
 * TripleResultMatrix.MAX_QUERY_RETRIES attempts in total, when a concurrent modification is
 * reported, and then fails with an unrecoverable-modification error. Blank nodes found in
 * describe-style results are resolved level by level in followBlankNodes, which chains child
 * matrices under the first result. The SQL text is made of a fetch-query prefix plus an equality
 * or IN clause, with read-only and Oracle clause-splitting variants chosen by the database type.
 */
package com.ibm.athene.query;

import com.ibm.athene.AtheneVersion;
import com.ibm.athene.TripleStore;
import com.ibm.athene.TripleStoreImpl;
import com.ibm.athene.exception.AtheneConcurrentModificationException;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.query.exception.TranslationException;
import com.ibm.athene.stats.Performance;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.TripleResultMatrix;
import com.ibm.athene.types.query.TripleQuery;
import com.ibm.athene.util.CRC64;
import com.ibm.athene.util.SQLFormatter;
import com.ibm.athene.util.SQLLogger;

import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Per-instance state is one translator, one optimizer and two SQL strings that are built on first
 * use and then reused, all bound to the database type and schema prefix given at construction.
 */
public class QueryRunner {

	public static final String copyrightStatement = "Licensed Materials - Property of Acme Inc.\n\n" +
			"5724-N72 5655-WBS\n\n" +
			"Copyright Acme Inc. 2009, 2011 All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with\n" +
			"Acme Inc.";

	private static final String CLASS_NAME = QueryRunner.class.getName();
	
	private static final Logger logger = Logger.getLogger(CLASS_NAME);
	
	/**
	 * The trailing space lets "= ?" or "IN (...)" be appended straight after the column name.
	 */
	private static final String SQL_FETCH_WHERE_VARIABLE = "SUBJ_HASH ";
	
	private static final String SQL_FOR_READ_ONLY = "FOR READ ONLY ";
	
	/**
	 * Largest number of subjects bound into one statement by the collection form of getStatements.
	 * Larger collections are run in chunks of this size.
	 */
	private static final int MAX_SUBJECTS_PER_QUERY = 2000;
	
	private final QueryTranslator _translate;
	private final QueryOptimizer _optimize;

	/**
	 * Cached single-subject SQL for the STATEMENT table, filled by getStatementSQLString and null
	 * until first use.
	 */
	private String statementSQLString;
	/**
	 * Cached single-subject SQL for the GSTATEMENT table, filled the same way.
	 */
	private String statementGraphSQLString;
	
	/**
	 * Database type code. It selects the FOR READ ONLY suffix and the Oracle IN-clause splitting
	 * when SQL is built.
	 */
	private short _dbType;
	private String _dbSchemaPrefix;
	
	public QueryRunner(short dbType, String dbSchemaPrefix) {
		final String METHOD_NAME = "QueryRunner";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME,
					METHOD_NAME,
					new Object[] {Short.valueOf(dbType)});
		}
			
		_dbType = dbType;
		_dbSchemaPrefix = dbSchemaPrefix;
		// The translator gets the same type and prefix, so translated queries target the same
		// dialect and tables as the hand-built SQL here.
		_translate = new QueryTranslator(dbType, dbSchemaPrefix);
		_optimize = new QueryOptimizer();
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, this);
		}
	}

	/**
	 * This function returns a string containing a SQL parameter string.  It can be used in the
	 * context "WHERE SUBJ_HASH IN " + getParameterSQLString(4).
	 * @param nParameters
	 * @return String
	 */
	private StringBuilder getParameterSQLString(int nParameters) {
		StringBuilder stringBuilder;
		// Builds the marker list in the form "(?, ?, ?) ". For 12 markers it appends "(?", then a
		// block of ten ", ?" at i=1 (12-1=11 >= 10, so i becomes 11), then one ", ?" (i becomes
		// 12), for 12 markers in all. The size computed below is only the initial capacity and
		// does not limit the output.
		if (nParameters > 1) {
			/*
			 * There are 2 parenthesis, n parameter markers and
			 * (n -1) commas
			 */
			int length = 2 + ((nParameters - 1) * 3) + 2;
			stringBuilder = new StringBuilder(length);
			stringBuilder.append("(?");
			for (int i = 1; i < nParameters; ) {
				if ((nParameters - i) >= 10) {
					stringBuilder.append(", ?, ?, ?, ?, ?, ?, ?, ?, ?, ?");
					i += 10;
				} else {
					stringBuilder.append(", ?");
					i += 1;
				}
			}
			stringBuilder.append(") ");
			
		} else if (nParameters == 1) {
			// One parameter needs no commas.
			stringBuilder = new StringBuilder("(?) ");
		} else {
			// Zero or negative counts give a single space and no parentheses.
			stringBuilder = new StringBuilder(" ");
		}
		return stringBuilder;
	}
	
	/**
	 * This function will get the SQL string for simple get statements
	 * @param isOntologyQuery Whether the query is against the ontology or not
	 * @return String
	 */
	private String getStatementSQLString(boolean isOntologyQuery) {
		
		String retVal;
		// Both branches build the text only once per instance and return the cached string
		// afterwards, so a change to the prefix methods shows up only in a new QueryRunner.
		if (isOntologyQuery) {
			
			if (statementGraphSQLString == null) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(getGraphFetchQuery());
				stringBuilder.append(SQL_FETCH_WHERE_VARIABLE).append("= ? ");
				// DB2 and Derby get FOR READ ONLY after the WHERE clause. Other types get no
				// suffix.
				if (_dbType == TripleStoreImpl.DB2_LUW_91 || _dbType == TripleStoreImpl.DB2_ZOS || _dbType == TripleStoreImpl.DERBY) {
					stringBuilder.append(SQL_FOR_READ_ONLY);
				}
								
				statementGraphSQLString = stringBuilder.toString();
			}
			
			retVal = statementGraphSQLString;
			
		} else {
			
			if (statementSQLString == null) {
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(getFetchQuery());
				stringBuilder.append(SQL_FETCH_WHERE_VARIABLE).append("= ? ");
				if (_dbType == TripleStoreImpl.DB2_LUW_91 || _dbType == TripleStoreImpl.DB2_ZOS || _dbType == TripleStoreImpl.DERBY) {
					stringBuilder.append(SQL_FOR_READ_ONLY);
				}
								
				statementSQLString = stringBuilder.toString();
			}
			
			retVal = statementSQLString;
		}
		return retVal;
	}
		
	/**
	 * This function will get the SQL string for simple get statements
	 * @param isOntologyQuery Whether the query is against the ontology or not.
	 * @param size The size of the parameter markers to generate.
	 * @return String
	 */
	private String getStatementsSQLString (boolean isOntologyQuery, int size) {
		String statementsSQLString;
		final int IN_CLAUSE_SIZE = 1000;
		// A single value reuses the cached "SUBJ_HASH = ? " form instead of a one-element IN list.
		if (size == 1) {
			statementsSQLString = getStatementSQLString(isOntologyQuery);
		} else if (size > IN_CLAUSE_SIZE && _dbType == TripleStoreImpl.ORA_10_2) {
			/*
			 * Split the parameters into IN clauses of at most
			 * IN_CLAUSE_SIZE parameters each, joined by OR
			 */
			StringBuilder stringBuilder;
			if (isOntologyQuery) {
				stringBuilder = new StringBuilder(getGraphFetchQuery());
			} else {
				stringBuilder = new StringBuilder(getFetchQuery());
			}
			stringBuilder.append("(");
			// For size 2000 (MAX_SUBJECTS_PER_QUERY) this gives 2 complete clauses and a remainder
			// of 0, so no trailing partial clause is added.
			int nCompleteInClauses = size / IN_CLAUSE_SIZE;
			int nParamsInIncompleteInClause = size % IN_CLAUSE_SIZE;
			
			for (int i = 0; i < nCompleteInClauses; i++) {
				// OR goes before every complete clause except the first. The partial clause below
				// always follows at least one complete clause, because size exceeds 1000 here.
				if (i != 0) {
					stringBuilder.append("OR ");
				}
				stringBuilder.append(SQL_FETCH_WHERE_VARIABLE);
				stringBuilder.append("IN ");
				stringBuilder.append(getParameterSQLString(IN_CLAUSE_SIZE));
			}
			
			if (nParamsInIncompleteInClause > 0) {
				stringBuilder.append("OR ");
				stringBuilder.append(SQL_FETCH_WHERE_VARIABLE);
				stringBuilder.append("IN ");
				stringBuilder.append(getParameterSQLString(nParamsInIncompleteInClause));
			}
			stringBuilder.append(") ");
			
			if (_dbType == TripleStoreImpl.DB2_LUW_91 || _dbType == TripleStoreImpl.DB2_ZOS || _dbType == TripleStoreImpl.DERBY) {
				stringBuilder.append(SQL_FOR_READ_ONLY);
			}
			
			statementsSQLString = stringBuilder.toString();
		} else {
			// Every other case puts all markers in one IN list. The caller must then bind exactly
			// size parameters, starting at index 1.
			StringBuilder stringBuilder;
			if (isOntologyQuery) {
				stringBuilder = new StringBuilder(getGraphFetchQuery());
			} else {
				stringBuilder = new StringBuilder(getFetchQuery());
			}
			stringBuilder.append(SQL_FETCH_WHERE_VARIABLE);
			
			stringBuilder.append("IN ");
			stringBuilder.append(getParameterSQLString(size));
			if (_dbType == TripleStoreImpl.DB2_LUW_91 || _dbType == TripleStoreImpl.DB2_ZOS || _dbType == TripleStoreImpl.DERBY) {
				stringBuilder.append(SQL_FOR_READ_ONLY);
			}
			
			statementsSQLString = stringBuilder.toString();
		}
		return statementsSQLString;
	}
	
	public TripleResultMatrix executeQuery(TripleQuery tq, Connection conn) throws TripleStoreException {
		final String METHOD_NAME = "executeQuery";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME,
					METHOD_NAME,
					new Object[] {tq, conn});
		}
		
		TripleResultMatrix results = null;
		TranslatedQuery query=null;
		ResultSet rs = null;
		int retryCount = 0;
		boolean retry = false;
		// Each attempt resets the per-attempt state, so a retry re-optimizes, re-translates and
		// re-executes the whole query.
		do {
			retry = false;
			retryCount++;
			Performance.startTimingQuery();
			try {
				rs = null;
				query=null;
				retry = false;

				Performance.startTimer();
				
				// Optimize triple query before translation into SQL
				_optimize.optimizeQuery(tq);
				// Optimization runs on tq in place before translation, and it runs again on each
				// retry.
				query = _translate.translateQuery(tq);

	            Performance.finishTimer("TQ -> SQL TRANSLATE");

	            rs = query.execute(conn);
				
				// With a LIMIT, the JDBC fetch size is set to the limit value.
				if (tq.getLimit() != null) {
					rs.setFetchSize(tq.getLimit().intValue());
				}
                // This timer is finished only after any blank-node following below, so "SQL FETCH
                // / MAP" covers row mapping and the describe traversal.
                Performance.startTimer();
	            // The matrix is built inside the try, so it has consumed rs before the finally
	            // block closes the query.
	            results = new TripleResultMatrix(_dbType, _dbSchemaPrefix, rs, conn, 
	            		tq.isDescribed(), tq.isLanguageQuery(), tq.getNullableResults());
	            
				/*
				 * Now we've received the triples we're done
				 * except that if the user asked for describe
				 * then we may need to follow blank nodes
				 */
			} catch (TranslationException te) {
				final TripleStoreException tse = new TripleStoreException(
						"RDF_TQ_INVALID",
						new Object[] {tq, ""},
						te);

				logger.throwing(CLASS_NAME, METHOD_NAME, tse);

				throw tse;
			} catch (SQLException sqle) {
				// The formatted SQL is placed in the exception's parameters next to the
				// TripleQuery.
				AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 149, sqle);

				final TripleStoreException tse = new TripleStoreException(
						"SQL_FAIL_QUERY_EXEC",
				                 new Object[] {tq, SQLFormatter.formatSQL(query.toString())},
				                 sqle);

				logger.throwing(CLASS_NAME, METHOD_NAME, tse);

				throw tse;
			} catch (AtheneConcurrentModificationException cme) {
				// Retry is the only flag that keeps the loop going. Any other exception leaves the
				// method at once.
				retry = true;
			} finally {
				// shut down the query
				if (query != null) {
					try {
						query.closeQuery();
					} catch (SQLException sqle) {
						AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 149, sqle);

						final TripleStoreException tse = new TripleStoreException(
							"SQL_FAIL_QUERY_EXEC",
		                            new Object[] {tq, SQLFormatter.formatSQL(query.toString())},
		                            	sqle);

						logger.throwing(CLASS_NAME, METHOD_NAME, tse);

						throw tse;
					}
				}
			}
		} while (retry == true && retryCount < TripleResultMatrix.MAX_QUERY_RETRIES);
		
		// Retry is still true here only when the last permitted attempt also hit a concurrent
		// modification.
		if (retry == true) {
			// The query failed to complete due to null subject or predicate.
			logger.fine("Encountered null subject or predicate.  This indicates data changing during the query in a manner we can't cope with: retry the query");
			final TripleStoreException tse = new TripleStoreException(
				"RDF_UNRECOVERABLE_CONCURRENT_MOD_DURING_QUERY",
	                            new Object[]{tq});
			logger.throwing(CLASS_NAME, METHOD_NAME, tse);
			throw tse;
		}

		// Only describe queries follow blank nodes. Their extra rows are chained onto results by
		// followBlankNodes.
		if (tq.isDescribed()) {
			Set<Long> bnVals = results.getBlanksToResolve();
			if (bnVals != null && !bnVals.isEmpty()) {
	
				// traverse the tree of blanks and see what's left
	            results = followBlankNodes(bnVals, results, conn, tq.isOntologyQuery());

			}
		}
        Performance.finishTimer("SQL FETCH / MAP");
        // The matrix argument is passed as null, and query is the translation from the last
        // attempt.
        Performance.finishTimingQuery(query, (ResultMatrix)null);		

		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, results.toString());
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME,
					METHOD_NAME,
					new StringBuilder(String.valueOf(results.getColumns()))
					.append("x")
					.append(results.getRows())
					.toString());
		}

		return results;
	}

	public ResultMatrix getStatements (URI subject, Connection conn, String schemaPrefix, boolean isOntologyQuery, AtheneVersion version) throws TripleStoreException {
		final String METHOD_NAME = "getStatements";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME,
					METHOD_NAME,
					new Object[] {subject, conn});
		}
		
		PreparedStatement stmt = null;
		// The SQL is computed once, outside the retry loop. It is a single "SUBJ_HASH = ?"
		// comparison for the chosen table.
		final String sqlString = getStatementSQLString(isOntologyQuery);
		
		TripleResultMatrix trs = null;
		ResultSet rs = null;
		int retryCount = 0;
		boolean retry = false;
		do {
			retry = false;
			retryCount++;
			try {
				
				rs = null;
				stmt = null;
				retry = false;
								
				stmt = conn.prepareStatement(sqlString);
                stmt.setFetchSize(TripleStore.QUERY_FETCH_SIZE);
				// Rows are matched by the CRC64 hash of the URI text, not by the URI itself, so
				// the hash must agree with how SUBJ_HASH values were stored.
				long hash = CRC64.generate(subject.toString());
				stmt.setLong(1, hash);
				SQLLogger.logSQL(sqlString, subject);

				rs = stmt.executeQuery();

				// The describe flag is passed as true, so blank nodes in the subject's statements
				// are collected for resolution below.
				trs = new TripleResultMatrix(_dbType, schemaPrefix, rs, conn, true, false, version, new boolean[]{});
				
				Set<Long> bnVals = trs.getBlanksToResolve();
				// Blank nodes are followed inside the try, so a concurrent modification during the
				// traversal also restarts the whole lookup.
				if (bnVals != null && !bnVals.isEmpty()) {
                    trs = followBlankNodes(bnVals, trs, conn, isOntologyQuery);
				}  // finished following blank nodes

			} catch (SQLException sqle) {
				final TripleStoreException tse = new TripleStoreException(
						"SQL_FAIL_QUERY_EXEC",
						new Object[] {"", SQLFormatter.formatSQL(sqlString)},
						sqle);
				logger.throwing(CLASS_NAME, METHOD_NAME, tse);
				throw tse;
			} catch (AtheneConcurrentModificationException cme) {
				retry = true;
			} finally {
				// The ResultSet and statement are closed after every attempt. Close failures are
				// only logged, so they never hide the main result or exception.
				try {
					if (rs != null) {
						rs.close();
					}
					if (stmt != null) {
						stmt.close();
					}
				} catch (SQLException sqle) {
					AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 318, sqle);
				}
			}
		} while (retry == true && retryCount < TripleResultMatrix.MAX_QUERY_RETRIES);
		
		if (retry == true) {
			// The query failed to complete due to null subject or predicate.
			logger.fine("Encountered null subject or predicate.  This indicates data changing during the query in a manner we can't cope with: retry the query");
			final TripleStoreException tse = new TripleStoreException(
				"RDF_UNRECOVERABLE_CONCURRENT_MOD_DURING_QUERY",
	                            new Object[]{SQLFormatter.formatSQL(sqlString)});
			logger.throwing(CLASS_NAME, METHOD_NAME, tse);
			throw tse;
		}

		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, trs.toString());
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME,
					METHOD_NAME,
					new StringBuilder(String.valueOf(trs.getColumns()))
					.append("x")
					.append(trs.getRows())
					.toString());
		}
		
		return trs;
	}
	
	private PreparedStatement buildSQLStatement (Connection conn, int count, boolean isOntologyQuery) throws SQLException {
        final String qStr = getStatementsSQLString(isOntologyQuery, count);
        SQLLogger.logSQL(qStr);
        return conn.prepareStatement(qStr);
    }
    
	private TripleResultMatrix populateAndExecuteSQLStatement (Connection conn, PreparedStatement stmt,
                                                               TripleResultMatrix trs, Collection<URI> subjects)
        throws SQLException, TripleStoreException
    {
        final String METHOD_NAME = "populateAnExecuteSQLStatement";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME,
                    METHOD_NAME,
                    new Object[] {subjects});
        }

        // Hashes are bound in iteration order from index 1. stmt must have been prepared for
        // exactly subjects.size() markers, which is why buildSQLStatement receives the chunk size.
        int index = 1;
        final Iterator<URI> subjIter = subjects.iterator();
        while (subjIter.hasNext()) {
            final URI subject = subjIter.next();
            final long hash = CRC64.generate(subject.toString());
            stmt.setLong(index++, hash);
        }
        
        // Parameters are bound once before the loop, so a retry re-executes with the same values.
        ResultSet rs = null;
        int retryCount = 0;
        boolean retry = false;
        do {
            retry = false;
            retryCount++;
            try {
                rs = null;
                rs = stmt.executeQuery();
                // A null trs means this is the first chunk, so a new matrix is created. Later
                // chunks add their rows to the same matrix, so all chunks end up in one result.
                if (trs == null) {
                    // This is the first iteration so create a
                    // TripleResultMatrix
                    trs = new TripleResultMatrix(_dbType, _dbSchemaPrefix, rs, conn, true, false, false, new boolean[]{});
                } else {
                    trs.addResultSet(rs, conn);
                }
            } catch (AtheneConcurrentModificationException cme) {
                retry = true;
            } finally {
                // rs is closed here while stmt stays open, because the caller owns the statement
                // and may reuse it for the next chunk.
                if (rs != null) {
                    rs.close();
                }
            }
        } while (retry == true && retryCount < TripleResultMatrix.MAX_QUERY_RETRIES);

        if (retry == true) {
            // The query failed to complete due to null subject or predicate.
            logger.fine("Encountered null subject or predicate.  This indicates data changing during the query in a manner we can't cope with: retry the query");
            final TripleStoreException tse = new TripleStoreException(
                "RDF_UNRECOVERABLE_CONCURRENT_MOD_DURING_QUERY",
                        new Object[]{"populateAndExecuteSQLStatement"});
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
            throw tse;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
        
        return trs;
    }
        
    public ResultMatrix getStatements (Collection<URI> subjects, Connection conn, boolean isOntologyQuery) throws TripleStoreException {

		final String METHOD_NAME = "getStatements";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME,
					METHOD_NAME,
					new Object[] {subjects.size(), conn});
		}
		
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, subjects.toString());
		}

        TripleResultMatrix trs = null;
        
        /*
         * We first run as many queries as possible with the maximum number of subjects
         * we can.  Then run the last query with however many are outstanding.
         */
        
        int count = subjects.size();
        try {
            Collection<URI> subjectChunk;
            if (count > MAX_SUBJECTS_PER_QUERY) {
                /*
                 * We've got more subjects than we can stuff into 1 statement
                 * so run as many as we can with the maximum number per
                 * statment.
                 */
                PreparedStatement stmt = null;
                try {
                    // One statement sized for 2000 markers is prepared once and reused for every
                    // full chunk except the last.
                    stmt = buildSQLStatement(conn, MAX_SUBJECTS_PER_QUERY, isOntologyQuery);

                    /*
                     * execute the statement at least once.
                     * run more times while there are outstanding subjects to run over.
                     */
                    final Iterator<URI> subjIter = subjects.iterator();

                    subjectChunk = new ArrayList<URI>(MAX_SUBJECTS_PER_QUERY);
                    
                    // With exactly 4000 subjects, the second chunk of 2000 ends with count at 0.
                    // It is not run here and becomes the final chunk below.
                    while (count > 0) {
                        int i;
                        for (i = 0;
                             i < MAX_SUBJECTS_PER_QUERY && count > 0;
                             --count, ++i) {
                            final URI subject = subjIter.next();
                            subjectChunk.add(subject);
                        }

                        // the last chunk is left for the final query below
                        if (count > 0) { 
                            trs = populateAndExecuteSQLStatement(conn, stmt, trs, subjectChunk);
                            subjectChunk.clear();
                        }                        
                    }
                } finally {
                    if (stmt != null) {
                        stmt.close();
                    }
                }
            } else {
                // At or below the limit, the caller's collection is used directly as the only
                // chunk.
                subjectChunk = subjects;
            }

            PreparedStatement stmt = null;
            try {
                // The final statement is sized to whatever remains, which may be fewer than 2000
                // markers.
                stmt = buildSQLStatement(conn, subjectChunk.size(), isOntologyQuery);
                trs = populateAndExecuteSQLStatement(conn, stmt, trs, subjectChunk);
                
                // Blank nodes are followed only once, after every chunk has been merged into trs,
                // so the traversal covers blanks from all subjects together.
                Set<Long> bnVals = trs.getBlanksToResolve();
                if (bnVals != null && !bnVals.isEmpty()) {
                    trs = followBlankNodes(bnVals, trs, conn, isOntologyQuery);
                }

                // finalise is called only on this path, after all chunks and blank-node levels are
                // merged.
                trs.finalise();
                
            } finally {
                if (stmt != null) {
                    stmt.close();
                }
            }

        } catch (SQLException sqle) {
            AthnMsgs.captureException(logger, CLASS_NAME,
                    METHOD_NAME, 234,
                    sqle);
            final TripleStoreException tse = new TripleStoreException(
                    "SQL_FAIL_QUERY_EXEC",
                    new Object[] {},
                    sqle);
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
            throw tse;
        }
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, trs.toString());
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME,
					METHOD_NAME,
					new StringBuilder(String.valueOf(trs.getColumns()))
					.append("x")
					.append(trs.getRows())
					.toString());
		}
		return trs;
	}

	private TripleResultMatrix followBlankNodes(Set<Long> bnVals, TripleResultMatrix results, Connection conn, boolean isOntologyQuery) throws TripleStoreException {
		final String METHOD_NAME = "followBlankNodes";
		if (logger.isLoggable(Level.FINER)) {
			// Null is replaced only inside this logging block. The loop below treats null as an
			// empty set anyway.
			if (bnVals == null) {
				bnVals = Collections.emptySet();
			}
			logger.entering(CLASS_NAME,
					METHOD_NAME,
					new Object[] {bnVals.size(), results, conn});
			if (logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, bnVals.toString());
			}
		}
				
		PreparedStatement stmt = null;
		String sqlString = null;
		try {

			// Holds every blank-node hash already queried, so cycles or shared blanks are never
			// queried twice and the traversal ends.
			Set<Long> allResolved = new HashSet<Long>();
			
			TripleResultMatrix parent = results;
			ResultSet rs = null;
            TripleResultMatrix child = null;

			// Each pass queries one level. All pending hashes are bound as SUBJ_HASH values in a
			// single IN list, and the rows found become a child matrix.
			while ((bnVals != null) && (!bnVals.isEmpty())) {
				int retryCount = 0;
				boolean retry = false;
				do {
					retry = false;
					retryCount++;
					try {
						rs = null;
						stmt = null;
						retry = false;
                        // The marker count follows the set size, so on Oracle 10.2 a level with
                        // more than 1000 blanks uses the OR-split form.
                        sqlString = getStatementsSQLString(isOntologyQuery, bnVals.size());
						stmt = conn.prepareStatement(sqlString);
						
						stmt.setFetchSize(TripleStore.QUERY_FETCH_SIZE);
						
						int index = 1;
						Iterator<Long> bnIter = bnVals.iterator();
						while (bnIter.hasNext()) {
							long bnVal = bnIter.next();
							// Blank-node values are bound as they are. They are already SUBJ_HASH
							// values, so they are not hashed again.
							stmt.setLong(index, bnVal);
							index++;
						}
						SQLLogger.logSQL(sqlString);

						rs = stmt.executeQuery();

						child = new TripleResultMatrix(_dbType, _dbSchemaPrefix, rs, conn, true, false, new boolean[]{});

					} catch (AtheneConcurrentModificationException cme) {
						retry = true;
					} finally {
						if (rs != null) {
							rs.close();
						}
                        if (stmt != null) {
                            stmt.close();
                        }
                    }
				} while (retry == true && retryCount < TripleResultMatrix.MAX_QUERY_RETRIES);
				
				if (retry == true) {
					// The query failed to complete due to null subject or predicate.
					logger.fine("Encountered null subject or predicate.  This indicates data changing during the query in a manner we can't cope with: retry the query");
					final TripleStoreException tse = new TripleStoreException(
						"RDF_UNRECOVERABLE_CONCURRENT_MOD_DURING_QUERY",
	                            new Object[]{SQLFormatter.formatSQL(sqlString)});
					logger.throwing(CLASS_NAME, METHOD_NAME, tse);
					throw tse;
				}
				
                // Each child is attached to the previous level's matrix, not to the root, which
                // builds a chain: results, then level 1, then level 2, and so on.
                parent.addChildResults(child);
                
				allResolved.addAll(bnVals);

				// get the blanks from this chained result
				bnVals = child.getBlanksToResolve();
				if (bnVals != null) {
					// Look to see if we've covered this blank
					// already because if we have then we don't need to do any work
					bnVals.removeAll(allResolved);
				}
				
				// The loop continues from the new child.
				parent = child;
			}
		} catch (SQLException sqle) {
			AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 320, sqle);
			final TripleStoreException tse = new TripleStoreException(
					"SQL_FAIL_QUERY_EXEC",
					new Object[] {"", SQLFormatter.formatSQL(sqlString)},
					sqle);
			logger.throwing(CLASS_NAME, METHOD_NAME, tse);
			throw tse;
		} finally {
			// Close failures at this point are ignored, so only the SQLException caught above is
			// reported.
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException sqle) {

			}
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, results.toString());
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME,
					METHOD_NAME,
					new StringBuilder(String.valueOf(results.getColumns()))
					.append("x")
					.append(results.getRows())
					.toString());
		}
		// The root matrix is returned, with the whole chain of child results hanging below it.
		return results;
	}
	
	/**
	 * This function returns the query statement portion of the SQL for fetching
	 * statements
	 *
	 * @return String
	 */
	private String getFetchQuery() {
		// select columns
		StringBuilder sb = new StringBuilder();
		// The SUBJ, PRED and OBJ_LEX columns are resolved from their hash columns by scalar
		// subqueries against the SUBJECT, PREDICATE and OBJECT tables. OBJ_VAL and OBJ_CD are
		// returned raw.
		sb.append("SELECT ");
		sb.append("(SELECT URI FROM ").append(_dbSchemaPrefix).append("SUBJECT WHERE HASH = SUBJ_HASH) AS SUBJ, ");
		sb.append("(SELECT URI FROM ").append(_dbSchemaPrefix).append("PREDICATE WHERE HASH = PRED_HASH) AS PRED, ");
		sb.append("(SELECT STRING FROM ").append(_dbSchemaPrefix).append("OBJECT WHERE HASH = OBJ_HASH) AS OBJ_LEX, ");
		sb.append("OBJ_HASH AS OBJ_VAL, ");
		sb.append("OBJ_TYP_CD AS OBJ_CD ");
		// The schema prefix is placed directly before each table name, so any separator must
		// already be part of it.
		sb.append("FROM ").append(_dbSchemaPrefix).append("STATEMENT ");
		// The text ends in "WHERE " so callers can append the SUBJ_HASH condition directly.
		sb.append("WHERE ");
		return sb.toString();
	}
	
    /**
     * Same columns and subqueries as getFetchQuery, but the rows come from GSTATEMENT. Ontology
     * queries use this form.
     */
    private String getGraphFetchQuery() {
		// select columns
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("(SELECT URI FROM ").append(_dbSchemaPrefix).append("SUBJECT WHERE HASH = SUBJ_HASH) AS SUBJ, ");
		sb.append("(SELECT URI FROM ").append(_dbSchemaPrefix).append("PREDICATE WHERE HASH = PRED_HASH) AS PRED, ");
		sb.append("(SELECT STRING FROM ").append(_dbSchemaPrefix).append("OBJECT WHERE HASH = OBJ_HASH) AS OBJ_LEX, ");
		sb.append("OBJ_HASH AS OBJ_VAL, ");
		sb.append("OBJ_TYP_CD AS OBJ_CD ");
		sb.append("FROM ").append(_dbSchemaPrefix).append("GSTATEMENT ");
		sb.append("WHERE ");
		return sb.toString();
	} 
	
}
