/*
 * Hands out one blank-node context per scope string and, within it, creates blank nodes with a
 * random global name and a sequential local name. getBlankNode with a global name returns the node
 * already registered under that name, so the same input name always maps to the same node in that
 * scope.
 */
package com.ibm.athene.types;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BNContext {
	public static final String copyrightStatement = "Licensed Materials - Property of Example Corp.\n\n5724-N72 5655-WBS\n\nCopyright Example Corp. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.";
	
	/**
	 * A static registry shared by all threads, which is why getContext is synchronized on the
	 * class.
	 */
	private static Map<String, BNContext> contextMap = new HashMap<String, BNContext>();
	private String _scope;
	private int _index;
	private Map<String, BlankNode> _globalNames;

	private BNContext() {}
	
	public static synchronized BNContext getContext(String scope) {
		BNContext result;
		if (contextMap.containsKey(scope)) result = contextMap.get(scope);
		else {
			result = new BNContext();
			result._scope = scope;
			result._index = 0;
			result._globalNames = new HashMap<String, BlankNode>();
			contextMap.put(scope, result);
		}
		return result;
	}
	
	/**
	 * Creates a new blank node with a random global name and the next
	 * local name of this scope.
	 * 
	 * @return the new blank node
	 */
	public synchronized BlankNode getBlankNode() {
		BlankNode bn = new BlankNode(this);
		String globalName = "_:" + UUID.randomUUID().toString();
		// The index is zero-padded to three digits, so scope q with index 7 gives _:q007; from
		// 1000 on it simply widens to _:q1000.
		String localName = String.format("_:%s%03d", _scope, _index++);
		bn.set_globalName(globalName);
		bn.set_localName(localName);
		_globalNames.put(globalName, bn);
		return bn;
	}

	public synchronized BlankNode getBlankNode(String globalName) {
		BlankNode bn;
		// An unseen global name is kept as given and still consumes the next local index.
		if (_globalNames.containsKey(globalName)) bn = _globalNames.get(globalName);
		else {
			bn = new BlankNode(this);
			String localName = String.format("_:%s%03d", _scope, _index++);
			bn.set_globalName(globalName);
			bn.set_localName(localName);
			_globalNames.put(globalName, bn);
		}
		return bn;
	}
}
