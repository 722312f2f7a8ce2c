/*
 * A blank node that prints and serialises by its global name but compares and hashes by its local
 * name. Both names are set by BNContext after construction, so equals and hashCode assume the
 * local name is already set.
 */
package com.ibm.athene.types;

public class BlankNode implements LinkedNode {
	public static final String copyrightStatement = "Licensed Materials - Property of Example Corp.\n\n5724-N72 5655-WBS\n\nCopyright Example Corp. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.";
	
	private String _localName;
	private String _globalName;
	private BNContext _context;
	
	/**
	 * Package-private, so nodes are created through BNContext, which assigns both names.
	 */
	BlankNode(BNContext context) {
		_context = context;
	}
	
	@Override
	public String getFragment() {
		return _globalName;
	}
	
	@Override
	public String asString() {
		return _globalName;
	}
	
	public String get_localName() {
		return _localName;
	}
	
	public void set_localName(String localName) {
		this._localName = localName;
	}
	
	public void set_globalName(String globalName) {
		this._globalName = globalName;
	}
	
	public BNContext get_context() {
		return _context;
	}
	
	/**
	 * Two nodes with equal local names are equal even if their global names differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (obj instanceof BlankNode)
			return this._localName.equals(((BlankNode)obj)._localName);
		else
			return false;
	}
	
	@Override
	public int hashCode() {
		return this._localName.hashCode();
	}
	
	@Override
	public String toString() {
		return asString();
	}
}
