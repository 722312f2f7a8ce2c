package com.ibm.athene.owl.impl;

import com.ibm.athene.owl.OntologySession;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Joins the public session API with the package-private query and listing methods of
 * InternalOntology. Each add and remove method names the OntologyMemoryProvider modify method it
 * corresponds to. Keep that pairing when a result kind is added or changed.
 */
public interface InternalOntologySession extends OntologySession, InternalOntology {

	/**
	 * Redeclaring the constant hides the one inherited from InternalOntology. Unqualified
	 * references inside this interface therefore resolve to this field, not to an ambiguous
	 * inherited one.
	 */
	public static final String copyrightStatement = "Licensed Materials - Property of IBM\n\n" +
			"5724-N72 5655-WBS\n\n" +
			"Copyright IBM Corp. 2009, 2010 All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with\n" +
			"IBM Corp.";

	/**
	 * Removes the specified URI from the Collection of results associated the
	 * OID <code>queryID</code> in the in-memory provider.
	 *
	 * @see OntologyMemoryProvider#modifySimpleQueries(java.util.Map, java.util.Map)
	 */
	public void removeSimpleQueryResult(String queryID,
			URI uri);


	/**
	 * Adds the specified URI to the Collection of results associated the OID
	 * <code>queryID</code> in the in-memory provider.
	 *
	 * @see OntologyMemoryProvider#modifySimpleQueries(java.util.Map, java.util.Map)
	 */
	public void addSimpleQueryResult(String queryID,
			URI uri);


	/**
	 * Removes the specified typed lexical declaration from the Collection of
	 * results associated the OID <code>queryID</code> in the in-memory
	 * provider.
	 *
	 * @see OntologyMemoryProvider#modifyTypedQueries(java.util.Map, java.util.Map)
	 */
	public void removeTypedQueryResult(String queryID,
			TypedLexicalValue tlv);


	/**
	 * Adds the specified typed lexical value to the Collection of results
	 * associated the OID <code>queryID</code> in the in-memory provider.
	 *
	 * @see OntologyMemoryProvider#modifyTypedQueries(java.util.Map, java.util.Map)
	 */
	public void addTypedQueryResult(String queryID,
			TypedLexicalValue tlv);


	/**
	 * Removes the specified result from the ResultMatrix associated with the
	 * OID <code>queryID</code> in the in-memory provider.
	 *
	 * @see OntologyMemoryProvider#modifyCompositeQueries(java.util.Map, java.util.Map)
	 */
	public void removeCompositeQueryResult(String queryID,
			TypedLexicalValue... tlv);


	/**
	 * Adds the specified result to the ResultMatrix associated with the OID
	 * <code>queryID</code> in the in-memory provider.
	 *
	 * @see OntologyMemoryProvider#modifyCompositeQueries(java.util.Map, java.util.Map)
	 */
	public void addCompositeQueryResult(String queryID,
			TypedLexicalValue... tlv);


	/**
	 * Removes the specified result from the Map of results associated with the
	 * OID <code>queryID</code> in the in-memory provider.
	 *
	 * @see OntologyMemoryProvider#modifyDescribeQueries(java.util.Map, java.util.Map)
	 */
	public void removeDescribeQueryResult(String queryID,
			Map<LinkedNode, List<Statement>> stmt);


	/**
	 * Adds the specified result to the Map of results associated with the OID
	 * <code>queryID</code> in the in-memory provider.
	 *
	 * @see OntologyMemoryProvider#modifyDescribeQueries(java.util.Map, java.util.Map)
	 */
	public void addDescribeQueryResult(String queryID,
			Map<LinkedNode, List<Statement>> stmt);


	/**
	 * Asserts the specified statement in the underlying Jena store.
	 */
	public void assertStatement(Statement statement);


	/**
	 * Retracts the specified statement from underlying Jena store.
	 */
	public void retractStatement(Statement statement);


	/**
	 * Returns <code>true</code> if the URI specified as the <code>id</code>
	 * parameter - which is supposed to be unique in the Table Network - is
	 * NOT unique in the Table Network.
	 */
	public boolean idAlreadyDeclared(URI id) throws OntologyProcessingException;


	/**
	 * Returns <code>true</code> if this <code>Ontology</code> is disconnected.
	 */
	public boolean isDisconnected();
}
