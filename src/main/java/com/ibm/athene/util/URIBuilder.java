package com.ibm.athene.util;

import com.ibm.athene.types.AtheneStaticURICache;

import java.net.URI;

/**
 * Utility class used for converting between string representations of URIs and java.net.URIs, backed by the
 * AtheneStaticURICache.
 */
public class URIBuilder
{
    public static final String copyrightStatement =
            "Licensed Materials - Property of Example Corp.\n\n"+
                    "5724-N72 5655-WBS\n\n"+
                    "Copyright Example Corp. 2009, 2011 All Rights Reserved.\n\n"+
                    "US Government Users Restricted Rights - Use, duplication or\n"+
                    "disclosure restricted by GSA ADP Schedule Contract with\n"+
                    "Example Corp.";
    
    /**
     * Every method here resolves through AtheneStaticURICache, so equal strings map to whatever
     * instance the cache holds.
     */
    public final static URI create(String lexical) {
        return AtheneStaticURICache.getOrCreateUnsafe(lexical);
    }

    /**
     * Create a URI with a fragment based on an existing namespaceURI URI and a fragment name. If the existing namespace
     * URI ends in #, create the fragment URI by concatenating namespace and fragment. Otherwise append a # and then
     * concatenate namespace + # + fragment.
     */
    public final static URI create(URI namespaceURI, String fragment) {
        String namespaceUri = namespaceURI.toString();
        String fullUri;
        if (namespaceUri.endsWith("#")) {
            fullUri = namespaceUri + fragment;
        } else {
            fullUri = namespaceUri + '#' + fragment;
        }

        return AtheneStaticURICache.getOrCreateUnsafe(fullUri);
    }

    /**
     * Get the namespace URI for a full URI with a fragment. For example the namespace URI for
     * http://www.w3.org/2001/XMLSchema#date is http://www.w3.org/2001/XMLSchema# and the namespace URI for
     * http://www.w3.org/2001/XMLSchema#anySimpleType is http://www.w3.org/2001/XMLSchema# The namespaceURI is the fully
     * delimited URI up to and including the last #. If there is no #, one is appended.
     */
    public final static URI getNamespace(URI fullURI) {
        String fullUri = fullURI.toString();
        int lastHashIndex = fullUri.lastIndexOf('#');
        String namespace;
        if (lastHashIndex == -1) {
            namespace = fullUri + '#';
        } else {
            namespace = fullUri.substring(0, lastHashIndex + 1);
        }

        return AtheneStaticURICache.getOrCreateUnsafe(namespace);
    }
}
