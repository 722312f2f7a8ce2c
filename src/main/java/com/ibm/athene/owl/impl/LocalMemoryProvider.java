/*
 * Caches query results in memory under a query ID string, with one concurrent map for each kind of
 * result: describe maps, simple URI collections, typed lexical values and composite matrices.
 * Callers put whole results in with the store methods and read them back with the getters, which
 * return null for an unknown ID. They then apply incremental changes with the modify methods,
 * which always apply every subtraction before any addition. Results that become empty are dropped
 * either while modifying or later by tidy, and purge empties all four maps.
 */
package com.ibm.athene.owl.impl;

import com.ibm.athene.owl.OntologyMemoryProvider;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalMemoryProvider implements OntologyMemoryProvider {

	public static final String copyrightStatement = "Licensed Materials - Property of IBM\n\n" +
			"5724-N72 5655-WBS\n\n" +
			"Copyright IBM Corp. 2009, 2010 All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with\n" +
			"IBM Corp.";

	/**
	 * Maps are keyed by query ID; being ConcurrentHashMaps, they reject null keys and values, so a
	 * null queryID or null result passed to a store or get method throws NullPointerException.
	 */
	private final Map<String, Map<LinkedNode, List<Statement>>> _describeQueries =
		new ConcurrentHashMap<String, Map<LinkedNode, List<Statement>>>();
	private final Map<String, Collection<URI>> _simpleQueries =
		new ConcurrentHashMap<String, Collection<URI>>();
	private final Map<String, Collection<TypedLexicalValue>> _typedQueries =
		new ConcurrentHashMap<String, Collection<TypedLexicalValue>>();
	private final Map<String, ResultMatrix> _compositeQueries =
		new ConcurrentHashMap<String, ResultMatrix>();


	public ResultMatrix getComponsiteQueryResults(String queryID) {
		return _compositeQueries.get(queryID);
	}


	@Override
	public Map<LinkedNode, List<Statement>> getDescribeResults(String queryID) {
		return _describeQueries.get(queryID);
	}


	@Override
	public Collection<URI> getSimpleQueryResults(String queryID) {
		return _simpleQueries.get(queryID);
	}


	@Override
	public Collection<TypedLexicalValue> getTypedQueryResults(String queryID) {
		return _typedQueries.get(queryID);
	}


	@Override
	public void storeCompositeQuery(String queryID,
			ResultMatrix results) {
		_compositeQueries.put(queryID, results);  // replaces, not really 'store'
	}


	@Override
	public void storeDescribe(String queryID,
			Map<LinkedNode, List<Statement>> results) {
		_describeQueries.put(queryID, results);
	}


	@Override
	public void storeSimpleQuery(String queryID,
			Collection<URI> results) {
		_simpleQueries.put(queryID, results);
	}


	@Override
	public void storeTypedQuery(String queryID,
			Collection<TypedLexicalValue> results) {
		_typedQueries.put(queryID, results);
	}


	@Override
	public ResultMatrix getCompositeQueryResults(String queryID) {
		return _compositeQueries.get(queryID);
	}


	@Override
	public void modifyCompositeQueries(Map<String, List<TypedLexicalValue[]>> additions,
			Map<String, List<TypedLexicalValue[]>> subtractions) {
		// A subtraction with an empty row list means "forget this query entirely"; otherwise only
		// the listed rows are removed, and the query is dropped once no rows remain.
		for (Map.Entry<String, List<TypedLexicalValue[]>> complexRemove : subtractions.entrySet()) {
			if (complexRemove.getValue().isEmpty()) {
				_compositeQueries.remove(complexRemove.getKey());
			} else {
				ResultMatrix queryEntries = _compositeQueries.get(complexRemove.getKey());
				if (null != queryEntries) {
					ModifiableResultMatrix entries = null;
					// A stored matrix that is not modifiable is copied into a
					// ModifiableResultMatrix and the copy replaces it in the map, so each later
					// change works on the copy.
					if (!(queryEntries instanceof ModifiableResultMatrix)) {
						entries = new ModifiableResultMatrix(queryEntries);
						_compositeQueries.put(complexRemove.getKey(), entries);
					} else {
						entries = (ModifiableResultMatrix)queryEntries;
					}
					for (TypedLexicalValue[] row : complexRemove.getValue()) {
						// removeEntry throws a RuntimeException if the row is absent or has the
						// wrong width, which aborts the rest of this call after earlier changes
						// have already been applied.
						entries.removeEntry(row);
					}
					if (0 == entries.getRows()) {
						_compositeQueries.remove(complexRemove.getKey());
					}
				}
			}
		}
		for (Map.Entry<String, List<TypedLexicalValue[]>> complexAdd : additions.entrySet()) {
			ResultMatrix queryEntries = _compositeQueries.get(complexAdd.getKey());
			if (null == queryEntries) {
				// For an unknown ID the rows become a fresh matrix; an empty row list here creates
				// a matrix with zero rows, which stays until tidy removes it.
				_compositeQueries.put(complexAdd.getKey(), new ModifiableResultMatrix(complexAdd.getValue()));
			} else {
				ModifiableResultMatrix entries = null;
				if (!(queryEntries instanceof ModifiableResultMatrix)) {
					entries = new ModifiableResultMatrix(queryEntries);
					_compositeQueries.put(complexAdd.getKey(), entries);
				} else {
					entries = (ModifiableResultMatrix)queryEntries;
				}
				for (TypedLexicalValue[] row : complexAdd.getValue()) {
					entries.addEntry(row);
				}
			}
		}
	}


	@Override
	public void modifyDescribeQueries(Map<String, Map<LinkedNode, List<Statement>>> additions,
			Map<String, Map<LinkedNode, List<Statement>>> subtractions) {
		// Subtractions come first, so {"q": {}} as a subtraction together with additions for "q"
		// leaves only the added content under "q".
		for (Map.Entry<String, Map<LinkedNode, List<Statement>>> describeRemove : subtractions.entrySet()) {
			if (describeRemove.getValue().isEmpty()) {
				_describeQueries.remove(describeRemove.getKey());
			} else {
				Map<LinkedNode, List<Statement>> queryEntries = _describeQueries.get(describeRemove.getKey());
				if (null != queryEntries) {
					for (Map.Entry<LinkedNode, List<Statement>> objStmtEntry : describeRemove.getValue().entrySet()) {
						List<Statement> stmts = queryEntries.get(objStmtEntry.getKey());
						if (null != stmts) {
							// removeAll drops every statement equal to one being subtracted, not
							// just one copy; a node whose list empties is removed, and the query
							// is removed once it has no nodes left.
							stmts.removeAll(objStmtEntry.getValue());
							if (stmts.isEmpty()) {
								queryEntries.remove(objStmtEntry.getKey());
							}
						}
					}
				}
				if (null != queryEntries && queryEntries.isEmpty()) {
					_describeQueries.remove(describeRemove.getKey());
				}
			}
		}
		for (Map.Entry<String, Map<LinkedNode, List<Statement>>> describeAdd : additions.entrySet()) {
			Map<LinkedNode, List<Statement>> queryEntries = _describeQueries.get(describeAdd.getKey());
			if (null == queryEntries) {
				// Only the outer map is copied; the statement lists stay the caller's own objects,
				// so later removeAll or addAll calls here change those caller lists too.
				_describeQueries.put(describeAdd.getKey(), new HashMap<LinkedNode, List<Statement>>(describeAdd.getValue()));
			} else {
				for (Map.Entry<LinkedNode, List<Statement>> objStmtEntry : describeAdd.getValue().entrySet()) {
					List<Statement> stmts = queryEntries.get(objStmtEntry.getKey());
					if (null == stmts) {
						// The caller's list is stored directly rather than copied, so it is shared
						// with the caller and later changes to it show up in the stored result.
						queryEntries.put(objStmtEntry.getKey(), objStmtEntry.getValue()); // saves a copy op
					} else {
						stmts.addAll(objStmtEntry.getValue());
					}
				}
			}
		}
	}


	@Override
	public void modifySimpleQueries(Map<String, ? extends Collection<URI>> additions,
			Map<String, ? extends Collection<URI>> subtractions) {
		for (Map.Entry<String, ? extends Collection<URI>> simpleRemove : subtractions.entrySet()) {
			// The stored collection is changed in place with removeAll and addAll, so a collection
			// passed to storeSimpleQuery must be modifiable. Example: stored [a, b, a],
			// subtraction [a] leaves [b], and a further addition of [b] gives [b, b], because
			// additions keep duplicates.
			if (simpleRemove.getValue().isEmpty()) {
				_simpleQueries.remove(simpleRemove.getKey());
			} else {
				Collection<URI> queryEntries = _simpleQueries.get(simpleRemove.getKey());
				if (null != queryEntries) {
					queryEntries.removeAll(simpleRemove.getValue());
					if (queryEntries.isEmpty()) {
						_simpleQueries.remove(simpleRemove.getKey());
					}
				}
			}
		}
		for (Map.Entry<String, ? extends Collection<URI>> simpleAdd : additions.entrySet()) {
			Collection<URI> queryEntries = _simpleQueries.get(simpleAdd.getKey());
			if (null == queryEntries) {
				queryEntries = new ArrayList<URI>();
				_simpleQueries.put(simpleAdd.getKey(), queryEntries);
			}
			queryEntries.addAll(simpleAdd.getValue());
		}
	}


	/**
	 * Works exactly like modifySimpleQueries, with typed lexical values in place of URIs.
	 */
	@Override
	public void modifyTypedQueries(Map<String, ? extends Collection<TypedLexicalValue>> additions, Map<String, ? extends Collection<TypedLexicalValue>> subtractions) {
		for (Map.Entry<String, ? extends Collection<TypedLexicalValue>> typedRemove : subtractions.entrySet()) {
			if (typedRemove.getValue().isEmpty()) {
				_typedQueries.remove(typedRemove.getKey());
			} else {
				Collection<TypedLexicalValue> queryEntries = _typedQueries.get(typedRemove.getKey());
				if (null != queryEntries) {
					queryEntries.removeAll(typedRemove.getValue());
					if (queryEntries.isEmpty()) {
						_typedQueries.remove(typedRemove.getKey());
					}
				}
			}
		}
		for (Map.Entry<String, ? extends Collection<TypedLexicalValue>> typedAdd : additions.entrySet()) {
			Collection<TypedLexicalValue> queryEntries = _typedQueries.get(typedAdd.getKey());
			if (null == queryEntries) {
				queryEntries = new ArrayList<TypedLexicalValue>();
				_typedQueries.put(typedAdd.getKey(), queryEntries);
			}
			queryEntries.addAll(typedAdd.getValue());
		}
	}


	@Override
	public void purge() {
		_describeQueries.clear();
		_compositeQueries.clear();
		_simpleQueries.clear();
		_typedQueries.clear();
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Simple Queries:\n");
		sb.append(_simpleQueries);
		sb.append("\n");
		sb.append("Composite Queries:\n");
		sb.append(_compositeQueries);
		sb.append("\n");
		sb.append("Typed Queries:\n");
		sb.append(_typedQueries);
		sb.append("\n");
		sb.append("Describe Queries:\n");
		sb.append(_describeQueries);
		return sb.toString();
	}


	@Override
	public void tidy() {
		// Drops every query whose stored result is empty (a matrix counts as empty when it has
		// zero rows). Keys are gathered first and removed in a second pass, and the same key list
		// is cleared between the four maps so it can be reused.
		List<String> toBeRemoved = new ArrayList<String>();
		for (Map.Entry<String, ResultMatrix> remove : _compositeQueries.entrySet()) {
			if (remove.getValue().getRows() == 0) {
				toBeRemoved.add(remove.getKey());
			}
		}
		for (String tbr : toBeRemoved) {
			_compositeQueries.remove(tbr);
		}
		toBeRemoved.clear();
		
		for (Map.Entry<String, Map<LinkedNode, List<Statement>>> remove : _describeQueries.entrySet()) {
			if (remove.getValue().isEmpty()) {
				toBeRemoved.add(remove.getKey());
			}
		}
		for (String tbr : toBeRemoved) {
			_describeQueries.remove(tbr);
		}
		toBeRemoved.clear();
		
		for (Map.Entry<String, Collection<URI>> remove : _simpleQueries.entrySet()) {
			if (remove.getValue().isEmpty()) {
				toBeRemoved.add(remove.getKey());
			}
		}
		for (String tbr : toBeRemoved) {
			_simpleQueries.remove(tbr);
		}
		toBeRemoved.clear();
		
		for (Map.Entry<String, Collection<TypedLexicalValue>> remove : _typedQueries.entrySet()) {
			if (remove.getValue().isEmpty()) {
				toBeRemoved.add(remove.getKey());
			}
		}
		for (String tbr : toBeRemoved) {
			_typedQueries.remove(tbr);
		}
		toBeRemoved.clear();
	}
	
	
}
