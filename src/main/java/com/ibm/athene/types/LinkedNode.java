package com.ibm.athene.types;

/**
 * A node that can be written out as a string, either an IRI node or a blank node.
 */
public interface LinkedNode {
	/**
	 * BlankNode returns the same string, its global name, from both methods.
	 */
	public static final String copyrightStatement = "Licensed Materials - Property of Example Corp.\n\n5724-N72 5655-WBS\n\nCopyright Example Corp. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.";
	
	/**
	 * @return string suitable for insertion into NQuads, reflecting the fragment part of 
	 * a node's URI, or the blank ID encoding
	 */
	public String getFragment();

	/**
	 * @return string suitable for insertion into NQuads and encoding
	 * the IRI for an IRI node or the blank ID encoding for a blank node
	 */
	public String asString();	
}
