package com.ibm.athene.owl.impl;

import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.owl.OntologyMemoryProvider;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.TripleQuery;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Package-private, so only types in com.ibm.athene.owl.impl can name it directly. Its methods are
 * still implicitly public, and code in other packages reaches them through the public
 * InternalOntologySession, which extends this interface. Renaming or removing a method here
 * therefore changes that public interface too. The query methods declare TripleStoreException,
 * while the list methods declare OntologyProcessingException, so callers must handle both kinds.
 */
interface InternalOntology {

	/**
	 * Interface fields are implicitly public static final, so every implementing class and
	 * extending interface inherits this constant.
	 */
	public static final String copyrightStatement = "Licensed Materials - Property of IBM\n\n" +
			"5724-N72 5655-WBS\n\n" +
			"Copyright IBM Corp. 2009, 2010 All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with\n" +
			"IBM Corp.";

	/**
	 * Returns a Collection of <code>URI</code>s representing the ID's of all
	 * the Ontologies which appear in the model in addition to the ontology
	 * against which the query is executed.
	 *
	 * The method returns an empty collection in event that there are no ID's to
	 * return but does not itself return <code>null</code>.
	 *
	 * @throws OntologyProcessingException in event of some unanticipated
	 *         problem in the underlying Jena API
	 */
	Collection<URI> listOntologyIDs() throws OntologyProcessingException;


	/**
	 * Returns a Collection of <code>URI</code>s representing the ID's of all
	 * the Classes which are declared in the ontology against which the query is
	 * directed.
	 *
	 * The method returns an empty collection in event that there are no ID's to
	 * return but does not itself return <code>null</code>.
	 *
	 * @throws OntologyProcessingException in event of some unanticipated
	 *         problem in the underlying Jena API
	 */
	Collection<URI> listClassIDs() throws OntologyProcessingException;


	/**
	 * Returns a Collection of <code>URI</code>s representing the ID's of all
	 * the Annotation Properties which are declared in the ontology against
	 * which the query is directed.
	 *
	 * The method returns an empty collection in event that there are no ID's to
	 * return but does not itself return <code>null</code>.
	 *
	 * @throws OntologyProcessingException in event of some unanticipated
	 *         problem in the underlying Jena API
	 */
	Collection<URI> listAnnotationPropertyIDs() throws OntologyProcessingException;


	/**
	 * Returns a Collection of <code>URI</code>s representing the ID's of all
	 * the Datatype Properties which are declared in the ontology against which
	 * the query is directed.
	 *
	 * The method returns an empty collection in event that there are no ID's to
	 * return but does not itself return <code>null</code>.
	 *
	 * @throws OntologyProcessingException in event of some unanticipated
	 *         problem in the underlying Jena API
	 */
	Collection<URI> listDatatypePropertyIDs() throws OntologyProcessingException;


	/**
	 * Returns a Collection of <code>URI</code>s representing the ID's of all
	 * the Object Properties which are declared in the ontology against which
	 * the query is directed.
	 *
	 * The method returns an empty collection in event that there are no ID's to
	 * return but does not itself return <code>null</code>.
	 *
	 * @throws OntologyProcessingException in event of some unanticipated
	 *         problem in the underlying Jena API
	 */
	Collection<URI> listObjectPropertyIDs() throws OntologyProcessingException;


	/**
	 * Returns a reference to the object implementing the In-Memory Ontology
	 * Store.
	 */
	public OntologyMemoryProvider getMemStore();


	/**
	 * Executes a simple <code>Select</code> query against the ontology,
	 * returning results extracted from the underlying Jena <code>QueryResult</code>
	 * object.
	 */
	public Collection<URI> executeSimpleQuery(TripleQuery query) throws TripleStoreException;


	/**
	 * Executes a 'typed' <code>Select</code> query against the ontology,
	 * returning results extracted from the underlying Jena <code>QueryResult</code>
	 * object.
	 */
	public Collection<TypedLexicalValue> executeTypedQuery(TripleQuery query) throws TripleStoreException;


	/**
	 * Executes a general purpose <code>Select</code> query against the
	 * ontology, returning results extracted from the underlying Jena
	 * <code>QueryResult</code> object.
	 */
	public ResultMatrix executeCompositeQuery(TripleQuery query) throws TripleStoreException;


	/**
	 * Executes a <code>Describe</code> query against the ontology, returning
	 * results extracted from the underlying Jena <code>QueryResult</code>
	 * object.
	 */
	public Map<LinkedNode, List<Statement>> executeDescribeQuery(TripleQuery query) throws TripleStoreException;

}
