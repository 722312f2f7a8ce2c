/*
 * Defines the RDF namespace vocabulary as interface constants. For most terms there is a bare
 * local name (FRAG), a full name formed by appending that local name to RDF_NS and passing the
 * text through AtheneStaticURICache.getKey, and a java.net.URI obtained by handing that returned
 * key to getOrCreateUnsafe. Interface fields initialize in textual order, so RDF_NS and each FRAG
 * must stay above the lines that concatenate them. The list class, the nil term and the empty name
 * also get TypedLexicalValue wrappers built from those constants.
 */
package com.ibm.athene.constants;

import com.ibm.athene.types.AtheneStaticURICache;
import com.ibm.athene.types.TypedLexicalValue;

import java.net.URI;

/**
 * Constants relevant to the RDF namespace.
 */
public interface RdfConstants {
   /**
    * Licensing notice text kept as a constant; it plays no part in building the vocabulary below.
    */
   public static final String copyrightStatement = "Licensed Materials - Property of Northwind\n\n5724-N72 5655-WBS\n\nCopyright Northwind Ltd. 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Ltd.";

	/**
	 * RDF namespace vocabulary.
	 * Please note: not all URIs are present.
	 */
	
	public static final String RDF_SCHEME        = "http";
	/**
	 * These are the scheme and the scheme-specific part as java.net.URI splits the namespace, so
	 * "http" + ":" + this value + "#" gives the same text passed to getKey on the next line; keep
	 * all three in step if the namespace changes.
	 */
	public static final String RDF_SCHEME_SPECIFIC_PART = "//www.w3.org/1999/02/22-rdf-syntax-ns";
	public static final String RDF_NS            = AtheneStaticURICache.getKey("http://www.w3.org/1999/02/22-rdf-syntax-ns#");
	/**
	 * Built from the value getKey returned rather than from the literal, so RDF_NS and RDF_NS_URI
	 * both derive from what the cache handed back; every term URI below follows the same two-step
	 * pattern.
	 */
	public static final URI RDF_NS_URI   = AtheneStaticURICache.getOrCreateUnsafe(RDF_NS);
	                                     
	public static final String RDF_RDF_FRAG          = "RDF";
	/**
	 * Unlike the other full names, this one is a plain concatenation of RDF_NS and "RDF" that is
	 * not routed through getKey, and it has no URI companion.
	 */
	public static final String RDF_RDF           = RDF_NS + RDF_RDF_FRAG;
	                                     
	public static final String RDF_ID_FRAG           = "ID";
	/**
	 * The local name constant is reused here, so editing a FRAG value changes the full name and
	 * URI derived from it.
	 */
	public static final String RDF_ID            = AtheneStaticURICache.getKey(RDF_NS + RDF_ID_FRAG);
	public static final URI RDF_ID_URI   = AtheneStaticURICache.getOrCreateUnsafe(RDF_ID);
	                                     
	public static final String RDF_ABOUT_FRAG        = "about";
	public static final String RDF_ABOUT         = AtheneStaticURICache.getKey(RDF_NS + RDF_ABOUT_FRAG);
	public static final URI RDF_ABOUT_URI= AtheneStaticURICache.getOrCreateUnsafe(RDF_ABOUT);
	                                     
	public static final String RDF_TYPE_FRAG         = "type";
	public static final String RDF_TYPE          = AtheneStaticURICache.getKey(RDF_NS + RDF_TYPE_FRAG);
	public static final URI RDF_TYPE_URI = AtheneStaticURICache.getOrCreateUnsafe(RDF_TYPE);

	public static final String RDF_PARSE_TYPE_FRAG    = "parseType";
	public static final String RDF_PARSE_TYPE     = AtheneStaticURICache.getKey(RDF_NS + RDF_PARSE_TYPE_FRAG);
	public static final URI RDF_PARSE_TYPE_URI    = AtheneStaticURICache.getOrCreateUnsafe(RDF_PARSE_TYPE);

	public static final String RDF_RESOURCE_FRAG     = "resource";
	public static final String RDF_RESOURCE      = AtheneStaticURICache.getKey(RDF_NS + RDF_RESOURCE_FRAG);
	public static final URI RDF_RESOURCE_URI= AtheneStaticURICache.getOrCreateUnsafe(RDF_RESOURCE);
										 
	public static final String RDF_DATATYPE_FRAG     = "datatype";
	public static final String RDF_DATATYPE      = AtheneStaticURICache.getKey(RDF_NS + RDF_DATATYPE_FRAG);
	public static final URI RDF_DATATYPE_URI     = AtheneStaticURICache.getOrCreateUnsafe(RDF_DATATYPE);

	public static final String RDF_DESCRIPTION_FRAG= "Description";
	public static final String RDF_DESCRIPTION   = AtheneStaticURICache.getKey(RDF_NS + RDF_DESCRIPTION_FRAG);
	public static final URI RDF_DESCRIPTION_URI=   AtheneStaticURICache.getOrCreateUnsafe(RDF_DESCRIPTION);

// Collection vocabulary

	public static final String RDF_LIST_FRAG          = "List";
	public static final String RDF_LIST           = AtheneStaticURICache.getKey(RDF_NS + RDF_LIST_FRAG);
	public static final URI RDF_LIST_URI  = AtheneStaticURICache.getOrCreateUnsafe(RDF_LIST);
	/**
	 * Uses the TypedLexicalValue constructor that takes a URI; RDF_NIL_TLV below uses the same
	 * overload.
	 */
	public static final TypedLexicalValue RDF_LIST_TLV  = new TypedLexicalValue(RDF_LIST_URI);

	public static final String RDF_FIRST_FRAG         = "first";
	public static final String RDF_FIRST          = AtheneStaticURICache.getKey(RDF_NS + RDF_FIRST_FRAG);
	public static final URI RDF_FIRST_URI = AtheneStaticURICache.getOrCreateUnsafe(RDF_FIRST);
									  
	public static final String RDF_REST_FRAG          = "rest";
	public static final String RDF_REST           = AtheneStaticURICache.getKey(RDF_NS + RDF_REST_FRAG);
	public static final URI RDF_REST_URI  = AtheneStaticURICache.getOrCreateUnsafe(RDF_REST);
									  
	public static final String RDF_NIL_FRAG           = "nil";
	public static final String RDF_NIL            = AtheneStaticURICache.getKey(RDF_NS + RDF_NIL_FRAG);
	public static final URI RDF_NIL_URI   = AtheneStaticURICache.getOrCreateUnsafe(RDF_NIL);
	public static final TypedLexicalValue RDF_NIL_TLV   = new TypedLexicalValue(RDF_NIL_URI);

	/**
	 * Applies the same key-then-URI pattern as the terms above to an empty name with no namespace
	 * prefix.
	 */
	public static final String EMPTY_STRING        = AtheneStaticURICache.getKey("");
	public static final URI EMPTY_URI            = AtheneStaticURICache.getOrCreateUnsafe(EMPTY_STRING);
	/**
	 * Built with the String-taking constructor, unlike the list and nil wrappers above, which are
	 * built from URIs.
	 */
	public static final TypedLexicalValue EMPTY_TLV            = new TypedLexicalValue(EMPTY_STRING);
}
