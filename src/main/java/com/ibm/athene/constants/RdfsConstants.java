/*
 * Defines RDF Schema vocabulary constants with the same scheme as the RDF constants. RDFS_NS is
 * routed through AtheneStaticURICache.getKey; each full term name is RDFS_NS plus a literal local
 * name passed through getKey; and each URI comes from getOrCreateUnsafe applied to that key.
 * Interface fields initialize in textual order, so RDFS_NS must stay above every line that
 * concatenates it.
 */
package com.ibm.athene.constants;

import com.ibm.athene.types.AtheneStaticURICache;

import java.net.URI;

/**
 * Constants relevant to the RDF Schema namespace.
 */
public interface RdfsConstants {
   public static final String copyrightStatement = "Licensed Materials - Property of Northwind\n\n5724-N72 5655-WBS\n\nCopyright Northwind Ltd. 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Ltd.";

	/**
	 * RDF Schema namespace vocabulary.
	 * Please note: not all URIs are present.
	 */
	public static final String RDFS_SCHEME        = "http";
	/**
	 * With RDFS_SCHEME and a "#" separator this rebuilds the namespace text: "http" + ":" + this
	 * value + "#" equals the literal passed to getKey on the next line.
	 */
	public static final String RDFS_SCHEME_SPECIFIC_PART = "//www.w3.org/2000/01/rdf-schema";
	public static final String RDFS_NS            = AtheneStaticURICache.getKey("http://www.w3.org/2000/01/rdf-schema#");
    /**
     * Takes the key from the line above, so the namespace string and URI come from the same getKey
     * result.
     */
    public static final URI RDFS_NS_URI = AtheneStaticURICache.getOrCreateUnsafe(RDFS_NS);            
	/**
	 * The full name spells "domain" literally instead of using RDFS_DOMAIN_FRAG, which is declared
	 * only afterwards. Editing a FRAG value therefore leaves its full name and URI unchanged, so
	 * each pair of literals must be kept in step by hand; every term in this file follows this
	 * pattern.
	 */
	public static final String RDFS_DOMAIN        = AtheneStaticURICache.getKey(RDFS_NS + "domain");
    public static final URI RDFS_DOMAIN_URI = AtheneStaticURICache.getOrCreateUnsafe(RDFS_DOMAIN);
	public static final String RDFS_DOMAIN_FRAG        = "domain";
	
	public static final String RDFS_RANGE         = AtheneStaticURICache.getKey(RDFS_NS + "range");
    public static final URI RDFS_RANGE_URI = AtheneStaticURICache.getOrCreateUnsafe(RDFS_RANGE);
	public static final String RDFS_RANGE_FRAG         = "range";
	/**
	 * For example, RDFS_NS + "subClassOf" is the text handed to getKey, and that key then feeds
	 * getOrCreateUnsafe on the next line.
	 */
	public static final String RDFS_SUB_CLASS     = AtheneStaticURICache.getKey(RDFS_NS + "subClassOf");
    public static final URI RDFS_SUB_CLASS_URI = AtheneStaticURICache.getOrCreateUnsafe(RDFS_SUB_CLASS);
	public static final String RDFS_SUB_CLASS_FRAG    = "subClassOf";
	public static final String RDFS_SUB_PROPERTY  = AtheneStaticURICache.getKey(RDFS_NS + "subPropertyOf");
    public static final URI RDFS_SUB_PROPERTY_URI = AtheneStaticURICache.getOrCreateUnsafe(RDFS_SUB_PROPERTY);
	public static final String RDFS_SUB_PROPERTY_FRAG = "subPropertyOf";

	/**
	 * The annotation terms below follow the same ordering: full name, then URI, then the FRAG
	 * literal.
	 */
	public static final String RDFS_COMMENT       = AtheneStaticURICache.getKey(RDFS_NS + "comment");
    public static final URI RDFS_COMMENT_URI = AtheneStaticURICache.getOrCreateUnsafe(RDFS_COMMENT);
	public static final String RDFS_COMMENT_FRAG      = "comment";
	public static final String RDFS_LABEL         = AtheneStaticURICache.getKey(RDFS_NS + "label");
    public static final URI RDFS_LABEL_URI = AtheneStaticURICache.getOrCreateUnsafe(RDFS_LABEL);
	public static final String RDFS_LABEL_FRAG        = "label";

	public static final String RDFS_SEE_ALSO      = AtheneStaticURICache.getKey(RDFS_NS + "seeAlso");
    public static final URI RDFS_SEE_ALSO_URI = AtheneStaticURICache.getOrCreateUnsafe(RDFS_SEE_ALSO);
	public static final String RDFS_SEE_ALSO_FRAG     = "seeAlso";
	public static final String RDFS_IS_DEFINED_BY = AtheneStaticURICache.getKey(RDFS_NS + "isDefinedBy");
    public static final URI RDFS_IS_DEFINED_BY_URI = AtheneStaticURICache.getOrCreateUnsafe(RDFS_IS_DEFINED_BY);
	public static final String RDFS_IS_DEFINED_BY_FRAG= "isDefinedBy";
}
