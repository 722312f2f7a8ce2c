package com.ibm.athene.modelMapping;

import com.ibm.athene.TripleStore;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.modelMapping.messages.MessageConstants;
import com.ibm.athene.modelMapping.messages.Messages;
import com.ibm.athene.orm.Instance;
import com.ibm.athene.orm.Session;
import com.ibm.athene.orm.exception.InstanceException;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.LiteralType;
import com.ibm.athene.types.NamedNode;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.QueryArc;
import com.ibm.athene.types.query.TripleQuery;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An INSERT or DELETE of one triple pattern. Call order is constructor, setDBInfo, runQueries,
 * then the result getters; closeQueries nulls the fields those getters and the iterator read.
 */
public class SparqlUpdateQuery implements SparqlQuery {
	public static final String copyrightStatement =
	        "Licensed Materials - Property of Example\n\n5724-N72 5655-WBS\n\nCopyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.";
	
	protected TripleQuery describeQuery;
	protected TripleQuery tripleQuery; 
	TripleQueryParser.ParsedQueryData query;
	
	protected TripleQueryParser.Node subject;
	protected TripleQueryParser.Node predicate;
	protected TripleQueryParser.Node object;

	protected boolean insert;
	
	protected ResultMatrix tripleResults;
	protected Map<URI,Instance> describeResults;
	
	// Columns in which various results will reside
	protected int subjcolumn = -1;
	protected int predcolumn = -1;
	protected int objcolumn = -1;
		
	protected boolean hasWhereQuery = true;
	
	// Database info
	protected TripleStore ts;
	protected Session session;
	
	private static Logger logger = 
			Logger.getLogger("com.ibm.athene.modelMapping");
	private static final String CLASS_NAME = SparqlUpdateQuery.class.getName();

	/*
	 * In contrast to SELECT queries, an UPDATE (RDF) operation may be a single
	 * triple. Either that, or it can be specified using a DESCRIBE and/or WHERE 
	 * clause that specifies a predicate and an object. 
	 * */
	public SparqlUpdateQuery(TripleQueryParser.ParsedQueryData query) throws URISyntaxException {
		String METHOD_NAME = "SparqlUpdateQuery";
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, query);
		}

		this.query = query;
		
		// Grab the nodes from the insert/delete triple
		List<TripleQueryParser.Node> deleteorinserttriple = query.getOperationNodes();
		// The operation list must hold at least three nodes, in subject, predicate, object order.
		subject = deleteorinserttriple.get(0);
		predicate = deleteorinserttriple.get(1);
		object = deleteorinserttriple.get(2);
		
		// Insert/Delete based on the parser query type
		insert = query.type == TripleQueryParser.QueryType.INSERT;
		
		// Due to the complications involved with triple manipulations, we choose 
		// the intuitive case of breaking it down into 2 query stages:
		if (query.getWhereTripleCount() > 0) {
			// 1. Describe Query - retrieves all the instances that are subjects, but return everything
			TripleQuery describeq = queryListToTripleQuery(query.getWhereTriples());
			// Only the operation subject is a result, and the query is marked as described.
			// runQueries passes it to the session, which returns Instance objects keyed by their
			// ID.
			describeq.addResult(subject.getValue());
			describeq.setDescribed(true);
			describeQuery = describeq;

			// 2. Mapped Triple query - retrieves all object of interest
			TripleQuery tripleq = queryListToTripleQuery(query.getWhereTriples());
			// Only variables among the operation nodes become results; fixed IRIs and literals are
			// taken from the operation itself in getTripleResults.
			for (int i = 0; i < deleteorinserttriple.size(); i++) {
				TripleQueryParser.Node node = deleteorinserttriple.get(i);
				if (node.isVar()) {
					tripleq.addResult(node.getValue());
				}
			}
			tripleQuery = tripleq;
			// The result columns are the variables of the operation triple, numbered from 0 in
			// subject, predicate, object order: ?s <p> ?o gives subjcolumn 0 and objcolumn 1.
			subjcolumn = subject.isVar() ? 0 : -1;
			predcolumn = predicate.isVar() ? subjcolumn + 1 : -1;
			objcolumn = object.isVar() ? Math.max(subjcolumn, predcolumn) + 1 : -1;
		}
		// If we have an instance, we don't need a query
		else {
			// With no WHERE clause no queries are built, and tripleQuery and describeQuery stay
			// null.
			hasWhereQuery = false;
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, this);
		}
	}
	
	// ---------------------------------------------------------------------- 
	//  Methods
	// ----------------------------------------------------------------------	
	
	@Override
	public void setDBInfo(TripleStore ts, Session session) {
		this.ts = ts;
		this.session = session;
	}
	
	/**
	 * Convert a list of nodes to a TripleQuery
	 * @param whereTriples
	 * @return nodes
	 * @throws URISyntaxException
	 */
	protected TripleQuery queryListToTripleQuery(List<List<TripleQueryParser.Node>> whereTriples) 
			throws URISyntaxException {
		String METHOD_NAME = "queryListToTripleQuery";
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, whereTriples);
		}
		
		TripleQuery tripleQuery = new TripleQuery();		
		// Iterate through the triples
		for (int i = 0; i < whereTriples.size(); i++) {
			List<TripleQueryParser.Node> triple = whereTriples.get(i);
			TripleQueryParser.Node subject = triple.get(0);
			TripleQueryParser.Node predicate = triple.get(1);
			TripleQueryParser.Node object = triple.get(2);
			
			// Add the nodes to the query
			QueryArc arc = tripleQuery.arc(subject.toString(), predicate.toString(), object.toString()); 
			if (subject.isIri()) {
				arc.getSubject().setExact(subject.getValue());
			}
			
			if (predicate.isIri()) {
				arc.getPredicate().setExact(predicate.getValue());
			}
			
			if (object.isIri()) {
				arc.getObject().setExact(object.getValue());
			} else if (object.isLiteral()) {
				// A literal object is matched by its typed value, with datatype or language tag
				// taken from Utils.nodeToTLV.
				arc.getObject().setExact(Utils.nodeToTLV(object));
			}
		}
		
		// Always make the query distinct to eliminate duplicates
		tripleQuery.setDistinct(true);
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, tripleQuery);
		}
		
		return tripleQuery;
	}
	
	/**
	 * Run this query against the database and populate the internal result fields.
	 * @throws InstanceException
	 * @throws TripleStoreException
	 * @throws URISyntaxException
	 */
	protected void runQueries() throws InstanceException, TripleStoreException, URISyntaxException {	
		String METHOD_NAME = "runQueries";
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}
		
		// A fresh map is made on every run, so instances from an earlier run are dropped.
		describeResults = new HashMap<URI,Instance>();
		
		Utils.printString(Messages.formatMessage(MessageConstants.RETRIEVING_INSTANCES, null), true, false, logger, Level.INFO);
		
		// subjcolumn stays -1 when the operation subject is not a variable, which includes the case
		// with no WHERE clause. In that case the operation subject's value must parse as a URI,
		// since it is loaded directly by ID.
		if (subjcolumn != -1) {
			Collection<? extends com.ibm.athene.orm.Instance> instances = session.query(getDescribeQuery());
			for (com.ibm.athene.orm.Instance inst : instances) {
				describeResults.put(inst.getID(), inst);
			}
		} else {
			// Assume that a subject ID will always refer to a standalone object
			com.ibm.athene.orm.Instance inst = session.load(new URI(subject.getValue()));
			describeResults.put(inst.getID(), inst);
		}
		
		Utils.printString(Messages.formatMessage(MessageConstants.PERFORMING_QUERY, null), true, false, logger, Level.INFO);
		// Without a WHERE clause tripleResults is not set here, and getTripleResults relies on the
		// fixed operation nodes alone.
		if (hasWhereQuery) {
			tripleResults = ts.query(getTripleQuery());
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}
	
	/**
	 * Free up non-required memory
	 */
	@Override
	public void closeQueries() {
		tripleResults = null;
		describeResults = null;
	}
	
	/**
	 * Returns a match of triples results for the query
	 * @return triple results
	 */
	public Iterator<Statement> getTripleResults() throws URISyntaxException {
		String METHOD_NAME = "getTripleResults";
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}
		
		// Fixed nodes are converted once up front. Variable positions stay null here and are
		// filled from each row in next().
		LinkedNode staticsubj;
		if (subject.isIri()) {
			staticsubj = new NamedNode(new URI(subject.getValue()));
		} else {
			staticsubj = null;
		}
		
		URI staticpred;
		if (predicate.isIri()) {
			staticpred = new URI(predicate.getValue());
		} else {
			staticpred = null;
		}
		
		TypedLexicalValue staticobj;
		if (object.isIri()) {
			staticobj = new TypedLexicalValue(new URI(object.getValue()));
		} else if (object.isLiteral()) {
			staticobj = Utils.nodeToTLV(object);
		} else {
			staticobj = null;
		}
		
		final LinkedNode fstaticsubj = staticsubj;
		final URI fstaticpred = staticpred;
		final TypedLexicalValue fstaticobj = staticobj;
		
		// Convenience iterator so as to avoid storage/cast of results
		Iterator<Statement> stmtIterator =
			new Iterator<Statement>() {			
				// pos starts at -1 so the first next() reads row 0, and hasNext compares pos+1
				// with the row count.
				int pos = -1;
				boolean runOnce = false;
				
				@Override
				public boolean hasNext() {
					if (hasWhereQuery) {
						if (pos+1 < tripleResults.getRows()) {
							return true;
						} else {
							return false;
						}
					} else {
						// Without a WHERE clause the iterator yields exactly one statement, built
						// from the fixed operation nodes.
						return !runOnce; 
					}
				}

				@Override
				public Statement next() {
					// Change up the pos
					pos++;
					runOnce = true;
					
					LinkedNode subj = fstaticsubj;
					if (subject.isVar()) {
						subj = tripleResults.getNode(pos, subjcolumn);
					}
					
					URI pred = fstaticpred;
					if (predicate.isVar()) {
						pred = tripleResults.getURI(pos, predcolumn);
					}
					
					TypedLexicalValue obj = fstaticobj;
					if (object.isVar()) {
						// An object column typed xsd:anyURI is read as a URI, so the statement
						// object is a resource rather than a literal.
						if (tripleResults.getType(pos, objcolumn).equals(LiteralType.XSD_ANY_URI.uri)) {
							obj = new TypedLexicalValue(tripleResults.getURI(pos, objcolumn));
						} else {
							obj = tripleResults.getTypedLexicalValue(pos, objcolumn);
						}
					}
					
					return new Statement(subj, pred, obj, null);
				}
	
				@Override
				public void remove() {
					throw new UnsupportedOperationException("Cannot remove from this iterator");
				}
			};
			
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, stmtIterator);
		}
			
		return stmtIterator;
	}
	
	/**
	 * Print this query
	 */
	@Override
	public String toString() {
		String METHOD_NAME = "toString";
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}
		
		StringBuilder sb = new StringBuilder();
		if (isInsert()) {
			sb.append("INSERT {");
		} else {
			sb.append("DELETE {");
		}
		sb.append(subject).append(" ");
		sb.append(predicate).append(" ");
		sb.append(object);
		sb.append(" . }\n");
		// The WHERE block is always printed, as "WHERE { }" when there are no WHERE triples.
		sb.append(Utils.getPrintableWhere(query.getWhereTriples()));
		String ret = sb.toString();
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, ret);
		}
		
		return ret;
	}
	
	// ---------------------------------------------------------------------- 
	//  Getters/Setters
	// ----------------------------------------------------------------------
	
	public Map<URI,Instance> getDescribeResults() {
		return describeResults;
	}
	
	protected TripleQuery getDescribeQuery() {
		return describeQuery;
	}
	
	protected TripleQuery getTripleQuery() {
		return tripleQuery;
	}

	public TripleQueryParser.Node getSubject() {
		return subject;
	}

	public TripleQueryParser.Node getPredicate() {
		return predicate;
	}

	public TripleQueryParser.Node getObject() {
		return object;
	}
	
	public boolean isInsert() {
		return insert;
	}
	
	public boolean isDelete() {
		// Any type other than INSERT counts as a delete, because insert is set only by comparison
		// with INSERT.
		return !insert;
	}
	
	@Override
	public boolean isUpdate() {
		return true;
	}
}
