/*
 * Builds a triple-pattern query: nodes are looked up or created by symbol in one table, arcs and
 * nested scopes are built under a single root scope, and results, ordering and paging settings sit
 * alongside them. Methods that take a symbol always go through node(symbol), so the same symbol
 * always maps to the same QueryNode within one query. The copy constructor rebuilds the node table
 * first and then resolves results and ordering by symbol, so the copy points at its own nodes.
 * massage() must be called on the finished scope tree: it pushes shared arcs and optional or
 * not-exists scopes down into every union branch.
 */
package com.ibm.athene.types.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A triple pattern matching query against some triple store.
 */
public final class TripleQuery
{
    public static final String copyrightStatement = "Licensed Materials - Property of Example Corp.\n\nCopyright Example Corp. All Rights Reserved.";

    private static final String ROOT_SCOPE = "root";

    /**
     * A LinkedHashMap keeps insertion order, so nodes() and the debug output list nodes in
     * creation order, and node ids come from the map size at creation time.
     */
    private final Map<String, QueryNode> _symToNode =
        new LinkedHashMap<String, QueryNode>();
    /**
     * May hold the same node more than once, because both addResult and addCount append without
     * checking.
     */
    private final List<QueryNode> _results = new ArrayList<QueryNode>();
    /**
     * Parallel to _isDescending: entry i of that list gives the direction of entry i here, so the
     * two must only grow together through addOrderBy.
     */
    private final List<QueryNode> _ordering = new ArrayList<QueryNode>();
    private final List<Boolean> _isDescending;
    private final QueryScope _rootScope;
    /**
     * Seed for generated symbols; node() pre-increments it, so the first generated symbol is
     * "U1001".
     */
    private int _ucount = 1000;
    private Integer _limit = null;
    private Integer _offset = null;
    private boolean _distinct = false;
    private boolean _describe;
    private boolean _graphDescribe = false;
    private String _id = null;
    private boolean _languageQuery = false;
    private boolean processed = false;

    private boolean _isOntologyQuery = false;

    public TripleQuery() {
        this(false);
    }

    public TripleQuery(boolean describe) {
        this(describe, false);
    }

    public TripleQuery(boolean describe, boolean isOntologyQuery)
    {
        setDescribed(describe);
        _rootScope = new QueryScope(ROOT_SCOPE, this, null);
        _isDescending = new ArrayList<Boolean>();

        _isOntologyQuery = isOntologyQuery;
    }

    public boolean isOntologyQuery() {
        return _isOntologyQuery;
    }

    /**
     * Sets whether this query reads the ontology (graph) statements.
     */
    public void setOntologyQuery(boolean isOntologyQuery) {
        _isOntologyQuery = isOntologyQuery;
    }

    /**
     * The nodes are rebuilt first so that the later node(symbol) calls in addResult and the
     * ordering loop find the copies rather than create fresh nodes. Constraint objects are handed
     * over as they are, without calling copyConstraint.
     */
    public TripleQuery(TripleQuery originalTripleQuery)
    {
        Collection<QueryNode> origQueryNodes = originalTripleQuery._symToNode.values();
        QueryNode newNode, currentOrigQueryNode;
        for(Iterator<QueryNode> it = origQueryNodes.iterator(); it.hasNext();) {
            currentOrigQueryNode = it.next();
            // The new map starts empty, so each symbol creates a node whose id follows its
            // position in the original's iteration order.
            newNode = node(currentOrigQueryNode.getSymbol());

            for(NodeConstraint newConstraint : currentOrigQueryNode.getConstraints()) {
                newNode.setConstraint(newConstraint);
            }
        }

        _rootScope = new QueryScope(originalTripleQuery._rootScope, this, null);

        for(QueryNode origResultQueryNode : originalTripleQuery._results) {
            addResult(origResultQueryNode.getSymbol());
        }

        for (QueryNode origOrderingQueryNode : originalTripleQuery._ordering) {
            // Ordering entries are resolved by symbol to this query's nodes, not taken over as the
            // original node objects.
            _ordering.add(node (origOrderingQueryNode.getSymbol()));
        }

        // Copied as a new list so that later addOrderBy calls on either query leave the other's
        // directions intact.
        _isDescending = new ArrayList<Boolean>(originalTripleQuery._isDescending);
        _ucount = originalTripleQuery._ucount;
        _limit = originalTripleQuery._limit;
        _offset = originalTripleQuery._offset;
        _distinct = originalTripleQuery._distinct;
        _describe = originalTripleQuery._describe;
        _isOntologyQuery = originalTripleQuery._isOntologyQuery;
        _graphDescribe = originalTripleQuery._graphDescribe;
        _languageQuery = originalTripleQuery._languageQuery;

        // The id is deliberately not carried over to the copy.
        _id = null;
    }

    /**
     * Whether this query is part of a DESCRIBE statement.
     */
    public boolean isDescribed() {
        return _describe;
    }

    /**
     * Whether this query is associated with a DESCRIBE operation and is expected to produce nodes in graphs.
     */
    public boolean isGraphDescribed() {
        return _graphDescribe;
    }

    /**
     * Sets whether this query is part of a DESCRIBE statement.
     */
    public void setDescribed(boolean isDescribed) {
        _describe = isDescribed;
    }

    /**
     * If this query is associated with a SPARQL DESCRIBE operation, set if the results from this query
     * are expected to produce nodes in graphs.
     */
    public void setGraphDescribed(boolean isGraphDescribed) {
        _graphDescribe = isGraphDescribed;
    }

    /**
     * Sets whether this is a language query.
     */
    public void setLanguageQuery(boolean isLanguageQuery) {
        _languageQuery = isLanguageQuery;
    }

    /**
     * Whether this is a language query.
     */
    public boolean isLanguageQuery() {
        return _languageQuery;
    }


    public QueryArc arc()
    {
        return _rootScope.arc();
    }

    public QueryArc arc(
        final String subjSym,
        final String predSym,
        final String objSym)
    {
        return _rootScope.arc(subjSym, predSym, objSym, null);
    }

    public QueryArc arc(
        final String subjSym,
        final String predSym,
        final String objSym,
        final String graphSym)
    {
        return _rootScope.arc(subjSym, predSym, objSym, graphSym);
    }

    public QueryArc arc(
            final String subjSym,
            final String predSym,
            final String objSym,
            final boolean isGraphArc)
    {
        return _rootScope.arc(subjSym, predSym, objSym, isGraphArc);
    }


    /**
     * Set an id.
     *
     * @param id Any id, or null.
     */
    public void setID(
        final String id)
    {
        _id = id;
    }

    /**
     * Gets the id.
     *
     * @return The id, or null.
     */
    public String getID()
    {
        return _id;
    }

    /**
     * Retrieves the limit should it exist
     * @return the limit, or null if none.
     */
    public Integer getLimit()
    {
        return _limit;
    }

    public boolean isDistinct() {
        return _distinct;
    }

    public void setDistinct(boolean distinct) {
        _distinct = distinct;
    }

    public void setLimit (Integer l)
    {
        _limit = l;
    }

    public Integer getOffset()
    {
        return _offset;
    }

  /** Adds a node to the list of the order by clause in ascending order. */
    public void addOrderBy(QueryNode orderingNode)
    {
        addOrderBy(orderingNode, false);
    }

    /**
     * Appends to both lists in one step to keep them index-aligned.
     */
    public void addOrderBy(QueryNode orderingNode, boolean descending) {
        _ordering.add(orderingNode);
        _isDescending.add(descending);
    }

    /**
     * Grouping also adds an ascending order entry, so a grouped node shows up in getOrderBy as
     * well.
     */
    public void addGroupBy(QueryNode aNode)
    {
        addOrderBy(aNode, false);
        aNode.setGroupBy(true);
    }

    public void setOffset (Integer o)
    {
        _offset = o;
    }

    public List<QueryNode> getOrderBy ()
    {
        return _ordering;
    }

    public List<Boolean> getIsDescending() {
        return _isDescending;
    }

    /** The arcs of the root scope. */
    public List<QueryArc> arcs()
    {
        return _rootScope.arcs();
    }


    /** Whether the result node is nullable or not. */
    public boolean isResultNodeNullable(QueryNode node) {
        return getRoot().isNodeNullable(node);
    }

    public QueryNode node()
    {
        // Skips any "U" symbol that already exists, for example one registered earlier through
        // node("U1001"), which would make the next candidate "U1002". The counter is never reset,
        // so numbers are not reused.
        String candidate;
        do {
            candidate = ("U" + ++_ucount);
        } while(_symToNode.containsKey(candidate));
        return node(candidate);
    }

    public QueryNode node(final String symbol)
    {
        // Lookup-or-create: a new node gets id "N" plus the current map size, so the first node is
        // N0 and the second N1.
        QueryNode n = _symToNode.get(symbol);
        if(n == null) {
            n = new QueryNode("N" + _symToNode.size(), symbol);
            _symToNode.put(symbol, n);
        }
        return n;
    }

    public QueryNode newnode(final String base)
    {
        // Uses the base symbol if it is free, otherwise appends 0, 1 and so on with no separator:
        // if "x" and "x0" are taken, the result is "x1".
        String symbol = base;
        int i = 0;
        while(_symToNode.keySet().contains(symbol)) {
            symbol = base + i;
            ++i;
        }

        return node(symbol);
    }

    public Collection<QueryNode> nodes()
    {
        return _symToNode.values();
    }

    public void addResult(final String symbol)
    {
       // Resolving through node(symbol) means adding a result for an unknown symbol also registers
       // a new node.
       _results.add(node(symbol));
    }

    public void clearResults()
    {
        _results.clear();
    }

    public void addResult(final QueryNode node)
    {
       addResult(node.getSymbol());
    }

    public boolean[] getNullableResults() {
        // The array is index-aligned with results(), and nullability is asked of the root scope.
        boolean[] nullables = new boolean[_results.size()];
        for(int i = 0; i < _results.size(); i++)
        {
            QueryNode qn = _results.get(i);
            nullables[i] = isResultNodeNullable(qn);
        }
        return nullables;
    }

    public List<QueryNode> results()
    {
        return _results;
    }

    public void addCount(final String symbol)
    {
        addCount(node(symbol));
    }

    public void addCount(final QueryNode node)
    {
       // Count nodes go straight into the result list and are flagged, so they occupy a result
       // position like any other node.
       _results.add(node);
       node.setCount(true);
    }

    @Override
    public String toString()
    {
        return toStringBuffer(new StringBuffer(), "").toString();
    }


    public StringBuffer toStringBuffer(
        final StringBuffer buffer,
        final String prefix)
    {
        // The describe header is written without the prefix, ahead of the scope dump.
        if (_describe)
            buffer.append("'Describe' query\n");
        buffer.append(prefix).append("Scopes:\n");
        getRoot().toStringBuffer(buffer, prefix);
        buffer.append(prefix).append("Nodes:\n");
        for(final QueryNode n : nodes()) {
            // A linear contains check on the ordering list, run once per node.
            final String oFlag = (getOrderBy().contains(n) ? " OrderBy" : "");
            n.toStringBuffer(buffer, prefix + "  ", true).
            		append(oFlag + "\n");
        }
        buffer.append(prefix).append("Results:\n");
        for(final QueryNode r : results()) {
            r.toStringBuffer(buffer, prefix + "  ", false).append("\n");
        }
        return buffer;
    }

    public QueryScope scope() {
        return _rootScope.scope();
    }

    public QueryScope getRoot() {
        return _rootScope;
    }

    public void massage() {
        massage(_rootScope);
    }

    /**
     * Copies the arcs and the optional and not-exists scopes of the given
     * scope into every union branch, then removes them from the scope itself.
     */
    @SuppressWarnings("unchecked")
    private void massage(QueryScope scope) {
        QueryScope union = null;
        boolean isMassaged = false;
        // For each child scope that starts a union chain, walks every branch through get_union.
        // Each branch gets a copy of this scope's arcs, rebuilt by symbol with the graph flag
        // kept, plus the same optional and not-exists scope objects, shared rather than copied. It
        // then recurses so that nested unions are handled too.
        for (QueryScope childrenScope : scope.scopes()) {
            if (childrenScope.get_union() != null) {
                union = childrenScope;
                isMassaged = false;
                while(union != null) {
                    for (QueryArc arc : scope.arcs()) {
                        union.arc(arc.getSubject().getSymbol(), arc.getPredicate().getSymbol(),
                            arc.getObject().getSymbol(),
                            arc.getGraph() == null ? null : arc.getGraph().getSymbol()).setIsGraphArc(arc.isGraphArc());
                    }
                    for (QueryScope s : scope.scopes()) {
                        if (s.is_notExists() || s.is_optional()) {
                            union.scopes().add(s);
                        }
                    }
                    massage(union);
                    union = union.get_union();
                    // The while loop runs at least once whenever a union child is found, so this
                    // ends up true if any child starts a union.
                    isMassaged = true;
                }
            }
        }
        // Removal waits until after the loop so that scope.scopes() is not changed while it is
        // being iterated. The iterator's remove drops the pushed-down scopes from the parent only.
        if (isMassaged) {
            scope.removeAllArcs();
            Iterator<QueryScope> i = scope.scopes().iterator();
            while (i.hasNext()) {
                QueryScope s = i.next();
                if (s.is_notExists() || s.is_optional())
                    i.remove();
            }
        }
    }

	public boolean isProcessed() {
		return processed;
	}

	/**
	 * One-way flag: nothing in this class clears it.
	 */
	public void setProcessed() {
		processed = true;
	}
}
