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

/**
 * Query subclass used to hold a the information in a SPARQL Model Mapping SELECT Query
 */

public class SparqlReadQuery implements SparqlQuery {
	protected TripleStore ts;
	protected Session session;
	protected ResultMatrix tripleResults;
	protected TripleQuery tripleQuery;
	protected List<TripleQueryParser.Node> resultnodes;

	/** Parsed data from a SPARQL query */
	TripleQueryParser.ParsedQueryData query;

	/** Model Mapping Logger */
	private static Logger logger = Logger.getLogger("com.ibm.athene.modelMapping");
	private static final String CLASS_NAME = SparqlReadQuery.class.getName();

	/**
	 * Creates a SPARQL query from the parsed result and WHERE Nodes
	 * @param query Parsed data from a SPARQL query
	 * @throws URISyntaxException
	 *             if a URI is malformed
	 * @throws ModelMappingException
	 *             if there are no WHERE triples in the query
	 */

	public SparqlReadQuery(TripleQueryParser.ParsedQueryData query)
			throws URISyntaxException, ModelMappingException {
		final String METHOD_NAME = "SparqlReadQuery";
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLASS_NAME, METHOD_NAME, query);

		this.query = query;
		this.resultnodes = query.getOperationNodes();

		// WHERE has to have something in it
		if (query.getWhereTripleCount() == 0) {
			throw new ModelMappingException(Messages.formatMessage(MessageConstants.ERR_NO_WHERE_CLAUSE_FOUND, null));
		}

		TripleQuery tripleq = queryListToTripleQuery(query.getWhereTriples());
		// handle results
		for (int i = 0; i < resultnodes.size(); i++) {
			TripleQueryParser.Node node = resultnodes.get(i);
			// Only variables become result columns. IRIs and literals in the SELECT list are
			// supplied per row by getTripleResults instead.
			if (node.isVar())
				tripleq.addResult(node.getValue());
		}
		this.tripleQuery = tripleq;
		if (logger.isLoggable(Level.FINER))
			logger.exiting(CLASS_NAME, METHOD_NAME, this);
	}
	
	/**
	 * Sets database and session information.
	 * @param ts    Triple Store
	 * @param session Session
	 */
	
	public void setDBInfo(TripleStore ts, Session session) {
		this.ts = ts;
		this.session = session;
	}

	/**
	 * Return the Nodes
	 * @return Nodes
	 */

	public List<TripleQueryParser.Node> getResultNodes() {
		// This is a read-only view, not a copy, so changes to the list held by the parsed query
		// still show through.
		return Collections.unmodifiableList(this.resultnodes);
	}

	protected TripleQuery queryListToTripleQuery(List<List<TripleQueryParser.Node>> wheretriples)
			throws URISyntaxException {
		final String METHOD_NAME = "queryListToTripleQuery";
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLASS_NAME, METHOD_NAME, wheretriples);
		TripleQuery tripleQuery = new TripleQuery();
		for (int i = 0; i < wheretriples.size(); i++) {
			List<TripleQueryParser.Node> triple = wheretriples.get(i);
			// Each WHERE entry is read as subject, predicate and object at positions 0, 1 and 2. A
			// shorter list throws IndexOutOfBoundsException.
			TripleQueryParser.Node subject = triple.get(0);
			TripleQueryParser.Node predicate = triple.get(1);
			TripleQueryParser.Node object = triple.get(2);

			QueryArc arc = tripleQuery.arc(subject.toString(), predicate.toString(), object.toString());
			// Subject and predicate are pinned only when they are IRIs. The object is also pinned
			// for literals, converted through Utils.nodeToTLV. Other nodes stay unpinned.
			if (subject.isIri())
				arc.getSubject().setExact(subject.getValue());
			if (predicate.isIri()) {
				arc.getPredicate().setExact(predicate.getValue());
			}

			if (object.isIri()) {
				arc.getObject().setExact(object.getValue());
			} else if (object.isLiteral()) {
				arc.getObject().setExact(Utils.nodeToTLV(object));
			}
		}
		tripleQuery.setDistinct(true); // avoid repeated result rows
		if (logger.isLoggable(Level.FINER))
			logger.exiting(CLASS_NAME, METHOD_NAME, tripleQuery);
		return tripleQuery;
	}

	/**
	 * Return the string representation of this query
	 * @return String
	 */
	public String toString() {
		final String METHOD_NAME = "toString";
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLASS_NAME, METHOD_NAME);
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		for (int i = 0; i < resultnodes.size(); i++) {
			sb.append(resultnodes.get(i)).append(" ");
		}
		sb.append("\n");
		sb.append(Utils.getPrintableWhere(query.getWhereTriples()));
		String ret = sb.toString();
		if (logger.isLoggable(Level.FINER))
			logger.exiting(CLASS_NAME, METHOD_NAME, ret);
		return ret;
	}

	protected TripleQuery getTripleQuery() {
		return tripleQuery;
	}

	/**
	 * Returns whether this object is just a read query or not
	 * @return boolean
	 */
	
	public boolean isUpdate() {
		return false;
	}

	/**
	 * Run the SPARQL queries on the given database
	 */

	public void runQueries() throws TripleStoreException {
		final String METHOD_NAME = "runQueries";
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLASS_NAME, METHOD_NAME);

		Utils.printString(Messages.formatMessage(MessageConstants.PERFORMING_QUERY, null), true, false, logger, Level.INFO);
		// ts must have been supplied through setDBInfo before this call.
		this.tripleResults = ts.query(getTripleQuery());

		if (logger.isLoggable(Level.FINER))
			logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Close all the relevant queries.
	 */

	public void closeQueries() {
		// Iterators from getTripleResults read this field on each call, so close only after they
		// are exhausted.
		this.tripleResults = null;
	}

	/**
	 * Get the results from the query
	 * @return Results
	 */

	public Iterator<List<NodeWrapper>> getTripleResults() throws URISyntaxException {
		final String METHOD_NAME = "getTripleResults";
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLASS_NAME, METHOD_NAME);
		// staticnodes will cache the values that are the same for every row.

		final List<NodeWrapper> staticnodes = new ArrayList<NodeWrapper>();
		for (TripleQueryParser.Node n : resultnodes) {
			if (n.isIri()) {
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
				// tripleResults is read on every call, so runQueries must have run and
				// closeQueries must not have run yet.
				if (row < tripleResults.getRows()) {
					return true;
				}
				return false;
			}

			@Override
			public List<NodeWrapper> next() {
				List<NodeWrapper> nodes = new ArrayList<NodeWrapper>();
				int col = 0;
				// Result matrix columns follow the order in which variables were added in the
				// constructor, so col advances only on null slots. For SELECT ?a <x> ?b, ?a reads
				// column 0, <x> uses the cached node and ?b reads column 1.
				for (int i = 0; i < staticnodes.size(); i++) {
					if (staticnodes.get(i) == null) {
						nodes.add(new NodeWrapper(tripleResults, row, col));
						col++;
					} else {
						// The same cached NodeWrapper instance is shared by every row.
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
		if (logger.isLoggable(Level.FINER))
			logger.exiting(CLASS_NAME, METHOD_NAME, nwIterator);
		return nwIterator;
	}

	/**
	 * Node wrapper class
	 */

	public class NodeWrapper {
		TypedLexicalValue asTLV;
		LinkedNode asLinkedNode;

		/**
		 * Constructor for the Node wrapper class
		 * @param rm Result matrix
		 * @param row Row
		 * @param col Column 
		 */

		public NodeWrapper(ResultMatrix rm, int row, int col) {
			final String METHOD_NAME = "NodeWrapper";
			if (logger.isLoggable(Level.FINER))
				logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {rm, row, col});
			URI type = rm.getType(row, col);
			// Values typed xsd:anyURI or unknown are kept as linked nodes, and every other type as
			// a typed lexical value, so only one of the two fields is set.
			if (type.equals(LiteralType.XSD_ANY_URI.uri) || type.equals(LiteralType.UNKNOWN.uri)) {
				this.asLinkedNode = rm.getNode(row, col);
			} else {
				this.asTLV = rm.getTypedLexicalValue(row, col);
			}
			if (logger.isLoggable(Level.FINER))
				logger.exiting(CLASS_NAME, METHOD_NAME, this);
		}

		/**
		 * Constructor for the Node wrapper class with a Typed Lexical Value as its parameter
		 * @param t Typed Lexical Value
		 */
		
		public NodeWrapper(TypedLexicalValue t) {
			this.asTLV = t;
		}

		/**
		 * Constructor for the Node wrapper class with a linked node as its parameter
		 * @param ln Linked Node
		 */
		
		public NodeWrapper(LinkedNode ln) {
			this.asLinkedNode = ln;
		}

		/**
		 * Constructor for the Node wrapper class with a URI as its parameter
		 * @param u URI
		 */
		
		public NodeWrapper(URI u) {
			this.asLinkedNode = new NamedNode(u);
		}

		/**
		 * Return the String representation of this node
		 */
		
		public String toString(){
			// When the linked node is set, it takes precedence over the typed value.
			if(this.asLinkedNode!=null){
				return this.asLinkedNode.toString();
			} else{
				return this.asTLV.toString();
			}
		}
	}
}
