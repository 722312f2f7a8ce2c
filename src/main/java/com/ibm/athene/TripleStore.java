package com.ibm.athene;

import com.ibm.athene.exception.AtheneConcurrentModificationException;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.types.BlobInputStream;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.StatementUpdate;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.URIAndVersion;
import com.ibm.athene.types.query.TripleQuery;

import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** 
 * Defines the API of a TripleStore implementation. A TripleStore is used to interact with a
 * backend database (data store).
 * 
 *  The {@link TripleStore} allows you to assert and retract groups of statements in the data
 *  store to which this instance is bound. Additionally, it allows you to query the data that
 *  has previously been asserted into that data store.
 */
public interface TripleStore
{
	String copyrightStatement = "Lircensed Materials - Property of Acme Systems\n\n5724-N72 5655-WBS\n\nCopyright Acme Systems 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.";

	/**
	 * Interface fields are implicitly public static final. This compile-time constant is inlined
	 * into callers, so a change needs those classes recompiled.
	 */
	int QUERY_FETCH_SIZE = 100;

	/**
	 * Asserts some number of statements to the database bound to this instance of
	 * {@link TripleStore}.
	 * 
	 * @param asserts The data to be written to the triple data store
	 * 
	 * @throws TripleStoreException
	 * @throws AtheneConcurrentModificationException 
	 * 
	 */
	void assertStatements(Statement ... asserts) throws TripleStoreException, AtheneConcurrentModificationException;

	/**
	 * Asserts statements as part of a migration. See documentation for assertStatements().
	 */
	void assertStatementsForMigration(Statement ... asserts) throws TripleStoreException, AtheneConcurrentModificationException;

	/** 
	 * Applies a list of statements for deletion (retractions), and another list of statements
	 * to apply to the database (asserts).
	 * 
	 * @param retractions Statements to delete
	 * @param asserts Statements to add
	 * 
	 * @throws TripleStoreException
	 * @throws AtheneConcurrentModificationException 
	 */
	void applyModification(Collection<Statement> retractions,
			Collection<Statement> asserts) throws TripleStoreException, AtheneConcurrentModificationException;

	/**
	 * See documentation for applyModification(). The 'newTXforAddedContex' parameter determines whether
	 * the statements should be applied in a separate transaction.
	 * 
	 * @param retractions Statements to delete
	 * @param asserts Statements to add
	 * @param newTXforAddedContex Whether this should be a separate transaction 
	 * 
	 * @throws TripleStoreException
	 * @throws AtheneConcurrentModificationException 
	 */
	void applyModification(Collection<Statement> retractions,
			Collection<Statement> asserts,
			boolean newTXforAddedContex) throws TripleStoreException, AtheneConcurrentModificationException;

	/**
	 * Each StatementUpdate pairs an original statement with a new object value, as the data logger
	 * reads them through getOriginalStatement and getNewValue.
	 */
	void applyModification(Collection<Statement> retractions,
			Collection<Statement> asserts,
			Collection<StatementUpdate> updates) throws TripleStoreException, AtheneConcurrentModificationException;

	/**
	 * The widest overload. Each subject list pairs a URI with a version for retracted, asserted
	 * and updated subjects, beside the same three statement collections as the other overloads.
	 */
	void applyModification(List<URIAndVersion> retractedSubjects, 
			List<URIAndVersion> assertedSubjects, 
			List<URIAndVersion> updatedSubjects, 
			Collection<Statement> retractions,
			Collection<Statement> asserts,
			Collection<StatementUpdate> updates) throws AtheneConcurrentModificationException, TripleStoreException;	
	/**
	 * Retracts a collection of statements from a triple store. See documentation for
	 * assertStatements() for associated error conditions raised.
	 *
	 * @param toDelete Statements to delete
	 * @throws TripleStoreException
	 * @throws AtheneConcurrentModificationException 
	 */
	void retractStatements(Statement ... toDelete) throws TripleStoreException, AtheneConcurrentModificationException;

	/**
	 * Same contract as retractStatements(Statement...) with an added ignoreSubjectType flag.
	 * Calling it with only the boolean passes an empty array, not null.
	 */
	void retractStatements(boolean ignoreSubjectType, Statement ... toDelete) throws TripleStoreException, AtheneConcurrentModificationException;

	/**
	 * Using the provided query, query this associated TripleStore data store.
	 * 
	 * @param query The query to perform in the data store
	 * 
	 * @return The result matrix
	 * @throws TripleStoreException
	 */
    ResultMatrix query(TripleQuery query) throws TripleStoreException;

	/**
	 * Retrieves the blobs stored under the given keys.
	 *
	 * @param keys the binary data's keys
	 * @return Iterator over the binary data of the blobs associated with the given keys
	 * @throws TripleStoreException
	 */
	Iterator<BlobInputStream> getBlobByIds(Long ... keys) throws TripleStoreException;

	/**
	 * Retrieves the blob stored under the given key.
	 *
	 * @param key the binary data's key
	 * @return InputStream containing the binary data of this blob or possible null if unable to locate
	 * the blob associated with the given key.
	 * @throws TripleStoreException
	 */
	InputStream getBlobById(Long key) throws TripleStoreException;

	/**
	 * Explicitly store the given content into storage as a blob.  The caller must ensure that the
	 * hash parameter is generated from the content. 
	 * 
	 * @param content
	 * @param hash
	 * @return TypedLexicalValue for the stored blob
	 */
	public TypedLexicalValue storeAsBlob(byte[] content, long hash) throws TripleStoreException;

	/**
	 * Gets all of the statements with the given subject from the triple store. For larger
	 * result sets query() should be used instead.
	 * 
	 * @param subject The subject to retrieve
	 * @return The associated statements
	 * @throws TripleStoreException 
	 */
	Statement[] getStatements(URI subject) throws TripleStoreException;
	/**
	 * Batch form of getStatements(URI), taking a collection rather than varargs. The same note
	 * about large result sets applies.
	 */
	Statement[] getStatements(Collection<URI> subjects) throws TripleStoreException;


	void cleanseDatabase() throws TripleStoreException;

}
