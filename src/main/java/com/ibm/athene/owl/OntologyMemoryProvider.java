/*
 * Declares a cache of query results looked up by string key, split into four families by result
 * shape: URI collections, TypedLexicalValue collections, ResultMatrix values, and describe maps
 * from LinkedNode to statement lists. Each family has a store, a get and a modify method. The
 * modify method takes one map of updates and one of removals, keyed like the store calls. purge
 * and tidy take no key.
 */
package com.ibm.athene.owl;

import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Holds cached query results, keyed by query, for an ontology manager.
 */

public interface OntologyMemoryProvider
{

    public static final String copyrightStatement = "Licensed Materials - Property of Acme Software\n\n5724-N72 5655-WBS\n\nCopyright Acme Software 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Software.";

    void storeSimpleQuery (String key, Collection<URI> results);

    Collection<URI> getSimpleQueryResults (String key);

    /**
     * The ? extends bound lets callers pass maps whose values are any Collection subtype, such as
     * Map<String, Set<URI>> or Map<String, List<URI>>.
     */
    void modifySimpleQueries (
            Map<String, ? extends Collection<URI>> updates,
            Map<String, ? extends Collection<URI>> removals);

    void storeTypedQuery (String key, Collection<TypedLexicalValue> results);

    Collection<TypedLexicalValue> getTypedQueryResults (String key);

    void modifyTypedQueries (
            Map<String, ? extends Collection<TypedLexicalValue>> updates,
            Map<String, ? extends Collection<TypedLexicalValue>> removals);

    void storeCompositeQuery (String key, ResultMatrix results);

    ResultMatrix getCompositeQueryResults (String key);

    /**
     * Unlike the simple and typed families, changes here arrive as lists of TypedLexicalValue
     * arrays rather than in the stored ResultMatrix form. As with the describe family there is no
     * wildcard, so the map type must match exactly.
     */
    void modifyCompositeQueries (
            Map<String, List<TypedLexicalValue[]>> updates,
            Map<String, List<TypedLexicalValue[]>> removals);

    void storeDescribe (String key,
                        Map<LinkedNode, List<Statement>> results);

    Map<LinkedNode, List<Statement>> getDescribeResults (String key);

    void modifyDescribeQueries (
            Map<String, Map<LinkedNode, List<Statement>>> updates,
            Map<String, Map<LinkedNode, List<Statement>>> removals);

    void purge ();

    /**
     * Tidies up the cached results held by this provider.
     */
    void tidy ();

}
// End of OntologyMemoryProvider
