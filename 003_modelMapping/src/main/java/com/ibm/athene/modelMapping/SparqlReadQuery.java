/*
 * Turns a parsed read query into a store query and hands its results back row by row. The
 * constructor rejects a query with no where triples, builds a TripleQuery from those triples and
 * registers each selected variable as a result column. setDBInfo must supply the store before
 * runQueries sends the query and keeps the returned ResultMatrix. getTripleResults then walks that
 * matrix, merging fixed IRI and literal selections with the variable cells in select order, and
 * closeQueries drops the matrix. NodeWrapper gives each value one type that holds either a linked
 * node or a typed literal.
 */
package com.ibm.athene.modelMapping;

import com.ibm.athene.TripleStore;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.modelMapping.messages.MessageConstants;
import com.ibm.athene.modelMapping.messages.Messages;
import com.ibm.athene.orm.Session;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.LiteralType;
import com.ibm.athene.types.NamedNode;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.QueryArc;
import com.ibm.athene.types.query.TripleQuery;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SparqlReadQuery implements SparqlQuery {
	public static final String copyrightStatement = "Licensed Materials - Property of Example Vendor\n\n"
			+ "5724-N72 5655-WBS\n\n" + "Copyright Example Vendor 2013 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" + "Example Vendor.";

	/**
	 * Both are set only by setDBInfo; runQueries calls ts, so setDBInfo has to come first.
	 */
	protected TripleStore ts;
	protected Session session;

	/**
	 * Filled by runQueries and cleared by closeQueries; iterators from getTripleResults read this
	 * field on every call.
	 */
	protected ResultMatrix tripleResults;
	protected TripleQuery tripleQuery;
	/**
	 * All selected nodes, variables and constants alike, in select order; only the variables
	 * become result columns.
	 */
	protected List<TripleQueryParser.Node> resultnodes;
	TripleQueryParser.ParsedQueryData query;

	private static Logger logger = Logger.getLogger("com.ibm.athene.modelMapping");
	private static final String CLASS_NAME = SparqlReadQuery.class.getName();

	public SparqlReadQuery(TripleQueryParser.ParsedQueryData query) throws URISyntaxException, ModelMappingException {
		final String METHOD_NAME = "SparqlReadQuery";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, query);
		}

		this.query = query;

		resultnodes = query.getOperationNodes();

		// Checked first, so a query with no where triples fails here with its own message.
		if (query.getWhereTripleCount() == 0) {
			throw new ModelMappingException(Messages.formatMessage(MessageConstants.ERR_NO_WHERE_CLAUSE_FOUND, null));
		}
		TripleQuery tripleq = queryListToTripleQuery(query.getWhereTriples());

		// Variables are registered in select order, and getTripleResults counts result columns in
		// that same order.
		for (int i = 0; i < resultnodes.size(); i++) {
			TripleQueryParser.Node node = resultnodes.get(i);
			if (node.isVar()) {
				tripleq.addResult(node.getValue());
			}
		}

		this.tripleQuery = tripleq;

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, this);
		}
	}

	@Override
	public void setDBInfo(TripleStore ts, Session session) {
		this.ts = ts;
		this.session = session;
	}

	public List<TripleQueryParser.Node> getResultNodes() {
		// Read-only view, so callers cannot change the selection that the result iterator maps
		// columns from.
		return Collections.unmodifiableList(resultnodes);
	}

	/**
	 * creates a query that can be run by ModelMap from a sparql-formatted query
	 * 
	 * @param wheretriples
	 *            list of 3-lists (subject, predicate, object)
	 */
	protected TripleQuery queryListToTripleQuery(List<List<TripleQueryParser.Node>> wheretriples)
			throws URISyntaxException, ModelMappingException {
		final String METHOD_NAME = "queryListToTripleQuery";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, wheretriples);
		}

		TripleQuery tripleQuery = new TripleQuery();

		for (int i = 0; i < wheretriples.size(); i++) {
			List<TripleQueryParser.Node> triple = wheretriples.get(i);
			// Each inner list must hold at least three nodes; a fourth or later node is ignored.
			TripleQueryParser.Node subject = triple.get(0);
			TripleQueryParser.Node predicate = triple.get(1);
			TripleQueryParser.Node object = triple.get(2);
			// Each arc is named by the text of its three nodes. IRI ends are then pinned to their
			// exact value, while variables stay open.
			QueryArc arc = tripleQuery.arc(subject.toString(), predicate.toString(), object.toString());
			if (subject.isIri()) {
				arc.getSubject().setExact(subject.getValue());
			}

			if (predicate.isIri()) {
				arc.getPredicate().setExact(predicate.getValue());
			}

			// Only the object can be pinned to a literal, converted by Utils to a typed lexical
			// value; a literal subject or predicate stays unpinned.
			if (object.isIri()) {
				arc.getObject().setExact(object.getValue());
			} else if (object.isLiteral()) {
				arc.getObject().setExact(Utils.nodeToTLV(object));
			}

		}

		// Asks the store for distinct result rows.
		tripleQuery.setDistinct(true);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, tripleQuery);
		}
		return tripleQuery;
	}

	@Override
	public String toString() {
		final String METHOD_NAME = "toString";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		StringBuilder sb = new StringBuilder();
		// Rebuilds a readable form: SELECT, then each selected node followed by a space, then a
		// newline, then the printable where clause.
		sb.append("SELECT ");
		for (int i = 0; i < resultnodes.size(); i++) {
			sb.append(resultnodes.get(i)).append(" ");
		}
		sb.append("\n");
		sb.append(Utils.getPrintableWhere(query.getWhereTriples()));

		String ret = sb.toString();

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, ret);
		}

		return ret;
	}

	protected TripleQuery getTripleQuery() {
		return tripleQuery;
	}

	@Override
	public boolean isUpdate() {
		return false;
	}

	public void runQueries() throws TripleStoreException {
		final String METHOD_NAME = "runQueries";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		Utils.printString(Messages.formatMessage(MessageConstants.PERFORMING_QUERY, null), true, false, logger,
				Level.INFO);
		// Uses the store set by setDBInfo; the matrix is held until closeQueries.
		tripleResults = ts.query(getTripleQuery());

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	@Override
	public void closeQueries() {
		tripleResults = null;
	}

	public Iterator<List<NodeWrapper>> getTripleResults() throws URISyntaxException, ModelMappingException {
		final String METHOD_NAME = "getTripleResults";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		// One entry per selected node: a prebuilt wrapper for an IRI or literal, or null as a
		// placeholder for a variable whose value comes from each row.
		final List<NodeWrapper> staticnodes = new ArrayList<NodeWrapper>();
		for (TripleQueryParser.Node n : resultnodes) {
			if (n.isIri()) {
				// new URI throws URISyntaxException when the IRI value is not valid URI syntax,
				// and getTripleResults passes that on.
				staticnodes.add(new NodeWrapper(new URI(n.getValue())));
			} else if (n.isLiteral()) {
				staticnodes.add(new NodeWrapper(Utils.nodeToTLV(n)));
			} else {
				staticnodes.add(null);
			}
		}

		Iterator<List<NodeWrapper>> nwIterator = new Iterator<List<NodeWrapper>>() {
			int row = 0;

			@Override
			public boolean hasNext() {
				// Reads the field, not a copy, so iteration has to follow runQueries and come
				// before closeQueries.
				if (row < tripleResults.getRows()) {
					return true;
				}
				return false;
			}

			@Override
			public List<NodeWrapper> next() {
				List<NodeWrapper> nodes = new ArrayList<NodeWrapper>();
				// col advances only on variable positions. With selections ?x <iri> ?y, row r
				// yields [cell(r,0), the IRI wrapper, cell(r,1)].
				int col = 0;
				for (int i = 0; i < staticnodes.size(); i++) {
					if (staticnodes.get(i) == null) {
						nodes.add(new NodeWrapper(tripleResults, row, col));
						col++;
					} else {
						nodes.add(staticnodes.get(i));
					}
				}
				row++;
				return nodes;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("Cannot remove from this iterator");
			}

		};

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, nwIterator);
		}

		return nwIterator;
	}

	// class to wrap TypedLexicalValue and LinkedNode since triple store returns
	// both
	public class NodeWrapper {
		/**
		 * Each constructor sets just one of these two fields. As an inner class, NodeWrapper needs
		 * an enclosing SparqlReadQuery, which the iterator supplies.
		 */
		TypedLexicalValue asTLV;
		LinkedNode asLinkedNode;

		public NodeWrapper(ResultMatrix rm, int row, int col) {
			final String METHOD_NAME = "NodeWrapper";
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { rm, row, col });
			}

			URI type = rm.getType(row, col);
			// Cells typed as anyURI or of unknown type are read as graph nodes; a cell of any
			// other type is read as a typed literal.
			if (type.equals(LiteralType.XSD_ANY_URI.uri) || type.equals(LiteralType.UNKNOWN.uri)) {
				asLinkedNode = rm.getNode(row, col);
			} else {
				asTLV = rm.getTypedLexicalValue(row, col);
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME, this);
			}
		}

		public NodeWrapper(TypedLexicalValue t) {
			asTLV = t;
		}

		public NodeWrapper(LinkedNode ln) {
			asLinkedNode = ln;
		}

		public NodeWrapper(URI u) {
			asLinkedNode = new NamedNode(u);
		}

		@Override
		public String toString() {
			// The linked node is printed when it is set; otherwise the literal is printed.
			if (asLinkedNode != null) {
				return asLinkedNode.toString();
			} else {
				return asTLV.toString();
			}
		}
	}

}
