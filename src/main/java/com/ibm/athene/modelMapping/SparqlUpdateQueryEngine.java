/*
 * Runs a text of SPARQL-like queries against the database inside one session. run starts a session
 * on the DB agent and calls parseQueries. parseQueries lexes and parses the text with
 * TripleQueryLexer and TripleQueryParser, validates each parsed query, and wraps it as a
 * SparqlReadQuery for SELECT or as a SparqlUpdateQuery for any other type. run then hands each
 * wrapper to the agent in order. The session ends with the caller's commit flag on success, or
 * with false when one of the caught checked exceptions escapes, and that exception is rethrown.
 * Parse and validation failures surface as the nested QueryGeneratorParserException with a
 * formatted message.
 */
package com.ibm.athene.modelMapping;

import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.modelMapping.messages.MessageConstants;
import com.ibm.athene.modelMapping.messages.Messages;
import com.ibm.athene.orm.exception.InstanceException;
import com.ibm.athene.owl.exception.OntologyProcessingException;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.RecognitionException;

/**
 * Holds one DB agent, built in the constructor from the connection utilities' data source and
 * schema, and reused by every call to run.
 */
public class SparqlUpdateQueryEngine {	
	public static final String copyrightStatement =
	        "Licensed Materials - Property of Example\n\n5724-N72 5655-WBS\n\nCopyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.";
	
	private static Logger logger = 
			Logger.getLogger("com.ibm.athene.modelMapping");

	private static final String CLASS_NAME = SparqlUpdateQueryEngine.class.getName();
	
	// ----------------------- Private Members
	private SparqlUpdateDBAgent _da;
		
	// ----------------------------------------------------------------------
	// Constructor and Initialization
	// ----------------------------------------------------------------------	
	/**
	 * Create an instance of the SparqlUpdateQueryEngine, which will require a DB connection 
	 * @param dbcu 
	 * @param cacheConnections 
	 * @param force
	 * @throws ClassNotFoundException
	 * @throws TripleStoreException 
	 */
	public SparqlUpdateQueryEngine(DBConnectionUtils dbcu, boolean cacheConnections, boolean force) 
			throws ClassNotFoundException, TripleStoreException, URISyntaxException 
	{
		// Create the DA
		_da = new SparqlUpdateDBAgent(dbcu.getDataSource(), cacheConnections, dbcu.getDbSchema(), force);
	}
		
	// ----------------------------------------------------------------------
	// Query processing
	// ----------------------------------------------------------------------
	/**
	 * Runs all the queries in this QueryEngine
	 * @throws QueryGeneratorParserException 
	 * @throws ModelMappingException 
	 * @throws InstanceException 
	 * @throws TripleStoreException 
	 */
	public void run(String querydata, boolean commit) 
			throws QueryGeneratorParserException,
				ModelMappingException,
				OntologyProcessingException,
				InstanceException,
				TripleStoreException {
		String METHOD_NAME = "run";
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {querydata, commit});
		}
		
		// A line of 300 underscores and a newline: each of the 300 zero chars of a fresh char
		// array is replaced by '_'.
		final String divider = new String(new char[300]).replace('\0', '_')+'\n';
		// Parsing runs after the session has started, so a parse or validation failure also goes
		// through endSession(false) below.
		try {
			// Start the session
			_da.startSession();
			
			// Get the queries and process them sequentially
			List<SparqlQuery> queries = parseQueries(querydata);
			// Queries run in the order they were parsed, and the divider is printed only between
			// them, so three queries give two dividers.
			for (int i = 0; i < queries.size(); i++) {
				String output = Messages.formatMessage(MessageConstants.RUNNING_QUERY, new Object[] { i });
				Utils.printString(output, true, false, logger, Level.INFO);
				_da.processQuery(queries.get(i));
				if (i != queries.size()-1) {
					System.out.println(divider);
				}
			}
			
			// Only the message depends on this check; the commit decision itself is made by
			// endSession(commit), which is reached in both cases.
			if (commit == true) {
				String output = Messages.formatMessage(MessageConstants.COMMITTING_CHANGES, null);
				Utils.printString(output, true, false, logger, Level.INFO);
			}
			
			_da.endSession(commit);
		} catch (ModelMappingException me) {
			// Each failure path ends the session without committing, so changes made by queries
			// that already ran are not committed, and then rethrows the same exception unchanged.
			_da.endSession(false);
			throw me;
		} catch (QueryGeneratorParserException qe) {
			_da.endSession(false);
			throw qe;
		} catch (OntologyProcessingException e) {
			_da.endSession(false);
			throw e;	
		} catch (TripleStoreException e) {
			_da.endSession(false);
			throw e;
		} catch (InstanceException e) {
			_da.endSession(false);
			throw e;
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, this);
		}
	}

	/**
	 * Parse and prepare the queries
	 * @param querydata
	 * @throws QueryGeneratorParserException
	 */
	public List<SparqlQuery> parseQueries(String querydata) 
			throws QueryGeneratorParserException {
		String METHOD_NAME = "parseQueries";
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, querydata);
		}
		
		List<SparqlQuery> queries = new ArrayList<SparqlQuery>();
		// create the lexer from the query
		TripleQueryLexer lex = 
				new TripleQueryLexer(new ANTLRStringStream(querydata));
		// Lexer errors are checked before parsing starts, and only the first one recorded is
		// reported.
		if (lex.getErrors().size() != 0) {
			throw new QueryGeneratorParserException(
					Messages.formatMessage(MessageConstants.ERR_CANNOT_PARSE, new Object[] { lex.getErrors().get(0) }));
		}
		
		// parse
		CommonTokenStream tokens = new CommonTokenStream(lex);
		TripleQueryParser parser = new TripleQueryParser(tokens);
		try {
			parser.queries();
		} catch (EarlyExitException e) {
			QueryGeneratorParserException qe = new QueryGeneratorParserException(
					Messages.formatMessage(MessageConstants.ERR_NO_QUERIES_FOUND, null), e);
			logger.throwing(CLASS_NAME, METHOD_NAME, qe);
			throw qe;
		} catch (RecognitionException e) {
			// The message carries how many queries the parser had collected before it failed.
			QueryGeneratorParserException qe = new QueryGeneratorParserException(
					Messages.formatMessage(MessageConstants.ERR_UNKNOWN_ERROR, new Object[] { parser.getQueries().size() }), e);
			logger.throwing(CLASS_NAME, METHOD_NAME, qe);
			throw qe;
		}
		// Errors that the parser recorded without throwing still fail the whole parse, and only
		// the first one is reported.
		if (parser.getErrors().size() != 0) {
			QueryGeneratorParserException qe = new QueryGeneratorParserException(
					Messages.formatMessage(MessageConstants.ERR_CANNOT_PARSE, new Object[] { parser.getErrors().get(0)}));
			logger.throwing(CLASS_NAME, METHOD_NAME, qe);
			throw qe;
		}

		// Iterate through the statements and create queries for them
		int i=0;
		// i counts the queries that passed, so in an error message it is the zero-based position
		// of the failing query; a failure on the third query reports 2.
		for (TripleQueryParser.ParsedQueryData query : parser.getQueries()) {
			try {
				query.validate();
		
				// Any type other than SELECT becomes an update query, whose constructor can throw
				// URISyntaxException while it builds its WHERE queries.
				if (query.getType().equals(TripleQueryParser.QueryType.SELECT)) {
					queries.add(new SparqlReadQuery(query));
				} else {
					queries.add(new SparqlUpdateQuery(query));
				}
				i++;
			} catch (TripleQueryParser.ParserException e) {
				QueryGeneratorParserException qe = new QueryGeneratorParserException(
						Messages.formatMessage(MessageConstants.ERR_CANNOT_VALIDATE, new Object[] { i, e.getMessage() }), e);
				logger.throwing(CLASS_NAME, METHOD_NAME, qe);
				throw qe;
			} catch (URISyntaxException e) {
				// For URI and model-mapping failures the detail text comes from buildError, which
				// prefers the parser's recorded errors over the exception's own message.
				QueryGeneratorParserException qe = new QueryGeneratorParserException(
						Messages.formatMessage(MessageConstants.ERR_CANNOT_VALIDATE, new Object[] { i, buildError(parser.getErrors(),e)}), e);
				logger.throwing(CLASS_NAME, METHOD_NAME, qe);
				throw qe;				
			} catch (ModelMappingException e) {
				QueryGeneratorParserException qe = new QueryGeneratorParserException(
						Messages.formatMessage(MessageConstants.ERR_CANNOT_VALIDATE, new Object[] { i, buildError(parser.getErrors(),e) }), e);
				logger.throwing(CLASS_NAME, METHOD_NAME, qe);
				throw qe;				
			}
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, queries);
		}
		
		return queries;
	}

	/**
	 * Builds an error string
	 * @param errors
	 * @param e
	 */
	private String buildError(List<String> errors, Exception e) {
		String METHOD_NAME = "buildError";
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { errors, e });
		}
		
		String errVal = null;
		// Recorded errors are joined, each followed by ", ", so ["a", "b"] gives "a, b, "; with
		// none recorded, the exception's message is used, which may be null.
		if (errors.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (String err : errors) {
				sb.append(err).append(", ");
			}
			errVal = sb.toString();
		} else {
			errVal = e.getMessage();
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, errVal);
		}
		
		return errVal;
	}
	
	/**
	 * Exception with queries
	 */
	public static class QueryGeneratorParserException extends Exception {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Create exception with error message
		 * @param err
		 */
		public QueryGeneratorParserException(String err) {
			super(err);
		}
		
		/**
		 * Create exception with error message
		 * @param err
		 */
		public QueryGeneratorParserException(String err, Exception e) {
			super(err, e);
		}
	}
}
