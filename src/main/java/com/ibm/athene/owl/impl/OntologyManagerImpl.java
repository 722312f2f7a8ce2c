/*
 * Answers ontology lookups (lists of ontology, class and property IDs, plus typed, composite and
 * describe queries) by first asking the in-memory provider for results under the query's ID. Only
 * on a miss does it run the query against the triple store and store the fresh result back under
 * that ID. The list methods build one rdf:type query per kind of object and cache the compiled
 * query under a string key that is also the query's ID, so one string links this class's query
 * cache with the provider's result cache. With a null triple store only cached results are
 * returned, and an empty result otherwise; purge clears both caches.
 */
package com.ibm.athene.owl.impl;

import com.ibm.athene.TripleStore;
import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.owl.OntologyMemoryProvider;
import com.ibm.athene.owl.OwlConstants;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.NamedNode;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.QueryArc;
import com.ibm.athene.types.query.TripleQuery;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OntologyManagerImpl implements InternalOntology
{
    public static final String copyrightStatement =
        "Licensed Materials - Property of IBM\n\n" +
        "5724-N72 5655-WBS\n\n" +
        "Copyright IBM Corp. 2009, 2010 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "IBM Corp.";
    
    private static final String CLASS_NAME = OntologyManagerImpl.class.getName();
    private static Logger logger = Logger.getLogger(CLASS_NAME);
    
    /**
     * A hash map of the TripleQueries to retrieve ontology object IDs rather than
     * recompiling each time
     */
    private Map<String, TripleQuery> _typeQueries;
    
    
    /**
     * May be null; every execute method then answers only from the memory provider or returns a
     * fresh empty result without storing anything.
     */
    private final TripleStore _ts;
    /**
     * Dereferenced by every execute method without a null check, so it must be non-null.
     */
    private final OntologyMemoryProvider _memStore;
    
    public OntologyManagerImpl(TripleStore ts, OntologyMemoryProvider memStore)
    {
        _ts = ts;
        _memStore = memStore;
        _typeQueries = new HashMap<String, TripleQuery>();
    }
    
    
    /**
     * Used by the internal ontology implementation to get access to the triple store
     */
    TripleStore getTripleStore()
    {
        return _ts;
    }
    
    
    @Override
    public OntologyMemoryProvider getMemStore()
    {
        return _memStore;
    }

    
    @Override
    public Collection<URI> listOntologyIDs() throws OntologyProcessingException
    {
        return listModelInfos("listOntologies", OwlConstants.OWL_ONTOLOGY_URI);
    }

    
    @Override
    public Collection<URI> listClassIDs() throws OntologyProcessingException
    {
        // The key "listClasses" is also matched by ID in executeSimpleQuery to add owl:Thing, so
        // both places must use the same string.
        return listModelInfos("listClasses", OwlConstants.OWL_CLASS_URI);
    }

    
    @Override
    public Collection<URI> listObjectPropertyIDs() throws OntologyProcessingException
    {
        return listModelInfos("listObjectProperties", OwlConstants.OWL_OBJECT_PROPERTY_URI);
    }

    
    @Override
    public Collection<URI> listDatatypePropertyIDs() throws OntologyProcessingException
    {
        return listModelInfos("listDatatypeProperties", OwlConstants.OWL_DATATYPE_PROPERTY_URI);
    }

    
    @Override
    public Collection<URI> listAnnotationPropertyIDs() throws OntologyProcessingException
    {
        return listModelInfos("listAnnotationProps", OwlConstants.OWL_ANNOTATION_PROPERTY_URI);
    }

    
    /**
     * Used internally to list specific object IDs of the requested type
     * @param type String that is a key in the hash map
     * @param typeURI URI of the type that we are looking for
     * @return Colleciton of object IDs
     * @throws OntologyProcessingException
     */
    private Collection<URI> listModelInfos(String type, URI typeURI) throws OntologyProcessingException
    {
        final String METHOD_NAME = "listModelInfos";
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS_NAME, METHOD_NAME, type);
        }

        // Marks the query as newly built so it is cached only after execution succeeds; if the
        // store throws, nothing is cached and the next call rebuilds the query.
        boolean storeQuery = false;
        TripleQuery tq = _typeQueries.get(type);
        Collection<URI> results = null;
        if(tq == null)
        {
            tq = new TripleQuery();
            tq.setID(type);
            // The arc matches "?ID rdf:type typeURI" and returns ?ID, so for OWL_CLASS_URI the
            // result is every subject typed as an OWL class.
            QueryArc typeArc = tq.arc("?ID", "type", "specify");
            typeArc.getPredicate().setExact(RdfConstants.RDF_TYPE_URI);
            typeArc.getObject().setExact(typeURI);
            tq.addResult(typeArc.getSubject());
            storeQuery  = true;
        }
        try
        {
            results = executeSimpleQuery(tq);
            if(storeQuery) // only store if no errors occurred
            {
                _typeQueries.put(type, tq);
            }
        }
        catch(TripleStoreException tse)
        {
            // The failure carries the type key (for example "listClasses") as its message argument
            // and keeps the store exception as the cause.
            OntologyProcessingException ope = new OntologyProcessingException(
                "OWL_LIST_TYPE_FAIL", new Object[] {type}, tse);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        
        if(logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS_NAME, METHOD_NAME, results);
        }
        return results;
    }


    /**
     * Executes a simple query on behalf of the ontology session impl. Queries can
     * return class IDs, ontology IDs, or property IDs
     * @param tq TripleQuery to be executed
     * @return Collection of URI objects that are the result of the query
     * @throws TripleStoreException 
     */
    @Override
    public Collection<URI> executeSimpleQuery(TripleQuery tq) throws TripleStoreException
    {
        final String METHOD_NAME = "executeSimpleQuery";
        if(logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS_NAME, METHOD_NAME, tq.getID());
        }
        
        // Lookup is by ID alone, so any two queries sharing an ID share cached results whatever
        // their arcs say.
        Collection<URI> results = _memStore.getSimpleQueryResults(tq.getID());
        if(results == null && _ts != null) // Execute query only if not in memory store
        {
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                        new StringBuilder("execute query: ").append(tq).toString());
            ResultMatrix tqrs = null;

            // This sets a flag on the caller's query object before it runs.
            tq.setOntologyQuery(true);
            tqrs = _ts.query(tq);
            // Capacity rows/0.7 keeps the set under HashSet's default 0.75 load factor, so there
            // is no rehash while filling; for example, 70 rows give capacity 100 and a threshold
            // of 75.
            results = new HashSet<URI>((int)(tqrs.getRows() / 0.7));
            
            for (int i =0; i < tqrs.getRows(); i++)
            {
                // Only column 0 is read, and values that are not NamedNode are skipped, so the
                // result can hold fewer entries than there are rows.
                LinkedNode node = tqrs.getNode(i, 0);
                if( node instanceof NamedNode )
                {
                    results.add(((NamedNode)node).get_uri());
                }
            }
            // owl:Thing is added to every class listing even if the store does not type it, and
            // this happens before storing, so cached copies include it too.
            if ("listClasses".equals(tq.getID())) 
                results.add(OwlConstants.OWL_THING_URI);
            // The provider receives the same set that the returned read-only view wraps.
            _memStore.storeSimpleQuery(tq.getID(), results);
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                new StringBuilder("executed query and stored results to mem provided = ").append(results).toString());
        }
        else if (results==null)
        {
            // This fallback is not stored in the provider, so each such call builds a new list.
            results = new ArrayList<URI>();
            if ("listClasses".equals(tq.getID())) 
                results.add(OwlConstants.OWL_THING_URI);
          logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
          "executed query and no results were found");
        }
        else if(logger.isLoggable(Level.FINEST))
        {
          logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
              new StringBuilder("loaded results from memory provider = ").append(results).toString());
        }
        
        if(logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS_NAME, METHOD_NAME, results);
        }
        // Callers get a read-only view and cannot add to the collection.
        return Collections.unmodifiableCollection(results);
    }
    

    @Override
    public Collection<TypedLexicalValue> executeTypedQuery(TripleQuery tq) throws TripleStoreException
    {
        Collection<TypedLexicalValue> results = _memStore.getTypedQueryResults(tq.getID());
        if(results == null && _ts != null)
        {
            ResultMatrix tqrs = null;

            tq.setOntologyQuery(true);
            tqrs = _ts.query(tq);
            // The hash set is sized as in executeSimpleQuery; each row's column 0 is taken as a
            // typed lexical value with no filtering.
            results = new HashSet<TypedLexicalValue>(
                    (int)(tqrs.getRows() / 0.7));
            
            for (int i =0; i < tqrs.getRows(); i++)
            {
                results.add(tqrs.getTypedLexicalValue(i,0));
            }
            
            _memStore.storeTypedQuery(tq.getID(), results);
        }
        else if (results==null)
        {
            results = new ArrayList<TypedLexicalValue>();
        }
        return Collections.unmodifiableCollection(results);
    }
    
    
    @Override
    public ResultMatrix executeCompositeQuery(TripleQuery tq) throws TripleStoreException
    {
        // The matrix is returned without a read-only wrapper, and the same instance is stored in
        // the provider, so every later caller using this ID shares it.
        ResultMatrix results = _memStore.getCompositeQueryResults(tq.getID());
        if(results == null && _ts != null)
        {
            tq.setOntologyQuery(true);
            results = _ts.query(tq);
            _memStore.storeCompositeQuery(tq.getID(), results);
        }
        else if (results==null)
        {
            // This empty matrix is not stored.
            results = new ModifiableResultMatrix();
        }
        return results;
    }
    

    /**
     * Executes a DESCRIBE query to get all of the assertional data for an object
     * @throws TripleStoreException 
     */
    @Override
    public Map<LinkedNode, List<Statement>> executeDescribeQuery(TripleQuery tq) 
        throws TripleStoreException
    {
        Map<LinkedNode, List<Statement>> results = 
            _memStore.getDescribeResults(tq.getID());
        if(results == null && _ts != null)
        {
            ResultMatrix tqrs = null;

            tq.setOntologyQuery(true);
            tqrs = _ts.query(tq);
            
            // Statements are grouped by subject in their original order; for example, s1(A),
            // s2(B), s3(A) give A→[s1, s3] and B→[s2].
            Statement[] stmts = tqrs.getStatements();
            results = new HashMap<LinkedNode, List<Statement>>();
            for(Statement stmt : stmts)
            {
                LinkedNode subject = stmt.getSubject();
                List<Statement> perSubject = results.get(subject);
                if(perSubject == null)
                {
                    perSubject = new ArrayList<Statement>();
                    results.put(subject, perSubject);
                }
                perSubject.add(stmt);
            }

            _memStore.storeDescribe(tq.getID(), results);
        }
        else if(results == null)
        {
            results = new HashMap<LinkedNode, List<Statement>>();
        }
        // The map is read-only to callers.
        return Collections.unmodifiableMap(results);
    }
    
    
    /**
     * Resets the cache of the type queries
     */
    public void resetTypeQueries()
    {
        // Replacing the map drops every compiled type query, so the next list call rebuilds and
        // recaches it.
        _typeQueries = new HashMap<String, TripleQuery>();
    }

    
    public void purge()
    {
        // Clears the provider's cached results as well as the compiled queries; both are keyed by
        // the same IDs.
        this.getMemStore().purge();
        this.resetTypeQueries();
    }
}
