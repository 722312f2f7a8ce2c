/*
 * Builds and holds one block of a triple query as a tree of scopes. Each scope owns its arcs, its
 * child scopes, an optional union partner, optional and not-exists flags, and group constraints.
 * Arcs are created through arc(), which names each one from the scope name and a counter. The
 * arc(String...) forms then attach subject, predicate, object and graph nodes fetched from the
 * TripleQuery by symbol. Child scopes come from scope(), and union() moves a sibling out of the
 * parent's child list into this scope's union slot. The node list is cached lazily, and
 * isNodeNullable walks the subtree.
 */
package com.ibm.athene.types.query;

import java.util.ArrayList;
import java.util.List;

public final class QueryScope
{
    public static final String copyrightStatement =
        "Licensed Materials - Property of Example Corp\n\n5724-N72 5655-WBS\n\nCopyright Example Corp. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.";

    /**
     * Query whose nodes the arcs use; arc creation looks nodes up here by symbol.
     */
    private final TripleQuery    _tq;
    /**
     * Parent scope, which union() reads to find sibling scopes.
     */
    private final QueryScope     _parent;
    private final List<QueryArc> _arcs     = new ArrayList<QueryArc>();
    private final List<QueryScope> _scopes = new ArrayList<QueryScope>();
    /**
     * Counters for naming arcs and child scopes. They only increase, so removing an arc does not
     * free its number.
     */
    private int                  _arcId    = 0;
    private int                  _scopeId  = 0;
    private QueryScope           _union;
    private String               _name;
    private boolean              _optional;
    private boolean              _notExists;

    /**
     * Lazily built cache of the distinct nodes of this scope's own arcs; null means not yet built.
     */
    private List<QueryNode>      _nodes;
    
    private List<GroupConstraint> _groupConstraints = new ArrayList<GroupConstraint>(1);

    public boolean is_notExists()
    {
        return _notExists;
    }

    public void set_notExists(boolean notExists)
    {
        this._notExists = notExists;
    }

    public QueryScope(String name, TripleQuery tq, QueryScope parent)
    {
        this._name = name;
        this._tq = tq;
        this._parent = parent;
    }
    
    public boolean isOntologyQuery() {
    	return this._tq.isOntologyQuery();
    }

    /**
     * Deep copy into another TripleQuery. Arcs are rebuilt from their node symbols so they point
     * at nodes of tq, and children are copied recursively with this scope as parent. The union
     * partner is copied with the same parent as this scope.
     */
    public QueryScope(QueryScope originalQueryScope, TripleQuery tq, QueryScope parent)
    {
        this._name = originalQueryScope._name;
        this._tq = tq;
        this._parent = parent;
        for (QueryArc origArc : originalQueryScope._arcs)
        {
            // The four-argument arc() marks an arc as a graph arc whenever a graph symbol exists,
            // so the flag is then reset to the original's value. Copied arcs are numbered afresh
            // from A0 in copy order.
            arc(origArc.getSubject().getSymbol(), origArc.getPredicate().getSymbol(), origArc.getObject().getSymbol(),
                origArc.getGraph() == null ? null : origArc.getGraph().getSymbol()).setIsGraphArc(origArc.isGraphArc());
        }
        for (QueryScope scope : originalQueryScope._scopes)
        {
            QueryScope newScope = new QueryScope(scope, tq, this);
            _scopes.add(newScope);
        }
        // Children are copied directly rather than through scope(), so the counter is carried over
        // here. Later scope() calls then continue after the original's numbers instead of reusing
        // S0.
        this._scopeId = originalQueryScope._scopeId;
        this._union = originalQueryScope._union == null ? null
            : new QueryScope(originalQueryScope._union, tq, parent);// Clone
        // _union
        this._optional = originalQueryScope._optional;
        this._notExists = originalQueryScope._notExists;
    }

    /**
     * Names the child from this scope's name, "S" and the next counter. Under root the first child
     * is S0; under S0 the children are S0S0, then S0S1.
     */
    public QueryScope scope()
    {
        QueryScope newScope = null;
        if (_name.equals("root"))
        {
            newScope = new QueryScope("S" + (_scopeId++), _tq, this);
        }
        else
        {
            newScope = new QueryScope(_name + "S" + (_scopeId++), _tq, this);
        }
        _scopes.add(newScope);
        return newScope;
    }

    public List<QueryScope> scopes()
    {
        return _scopes;
    }

    public QueryArc arc()
    {
        // Name is the scope name, "A" and the counter; for example, the first arc in S1 is S1A0.
        QueryArc newArc = new QueryArc(_name + "A" + (_arcId++));
        newArc.set_scope(this); // keep a reference for easy get of the scope
        // in arc
        _arcs.add(newArc);
        return newArc;
    }

    public List<QueryArc> arcs()
    {
        return _arcs;
    }

    public boolean is_optional()
    {
        return _optional;
    }

    public void set_optional(boolean optional)
    {
        this._optional = optional;
    }

    public String getName()
    {
        return _name;
    }

    public QueryScope get_union()
    {
        return _union;
    }

    public void removeUnion()
    {
        this._union = null;
    }

    public QueryArc arc(String subjSym, String predSym, String objSym)
    {
        return arc(subjSym, predSym, objSym, null);
    }

    /**
     * Creates an arc and attaches the node for each symbol. A null graph symbol leaves the graph
     * unset and the graph-arc flag as the arc had it.
     */
    public QueryArc arc(String subjSym, String predSym, String objSym, String graphSym)
    {
        QueryArc newArc = arc();
        newArc.setSubject(_tq.node(subjSym));
        newArc.setPredicate(_tq.node(predSym));
        newArc.setObject(_tq.node(objSym));
        if (graphSym != null)
        {
            newArc.setGraph(_tq.node(graphSym));
            newArc.setIsGraphArc(true);
        }
        return newArc;
    }

    /**
     * Sets no graph node; the graph-arc flag is taken from the argument as given.
     */
    public QueryArc arc(String subjSym, String predSym, String objSym, boolean isGraphArc)
    {
        QueryArc newArc = arc();
        newArc.setSubject(_tq.node(subjSym));
        newArc.setPredicate(_tq.node(predSym));
        newArc.setObject(_tq.node(objSym));
        newArc.setIsGraphArc(isGraphArc);
        return newArc;
    }

    /**
     * s must currently be a direct child of this scope's parent. It is removed from that list and
     * held as this scope's union partner, so it is printed only beside this scope. Otherwise
     * UnsupportedOperationException is thrown and nothing changes.
     */
    public void union(QueryScope s)
    {
        if (_parent.scopes().remove(s))
        {
            this._union = s;
        }
        else
        {
            throw new UnsupportedOperationException("Scopes in UNION must be in the same parent scope");
        }
    }

    @Override
    public String toString()
    {
        return toStringBuffer(new StringBuffer(), "").toString();
    }

    public StringBuffer toStringBuffer(StringBuffer buffer, String prefix)
    {
        // An empty prefix marks the outermost call: the name is indented by two spaces and no
        // braces are written.
        buffer.append(prefix.length() > 0 ? (prefix + "{ ") : "  ").append(_name).append(":\n");
        String prefix2 = prefix + "    ";
        if (arcs().size() > 0)
        {
            buffer.append(prefix2).append("Arcs:\n");
            String prefix4 = prefix2 + "  ";
            for (QueryArc a : arcs())
            {
                a.toStringBuffer(buffer, prefix4).append("\n");
            }
        }
        if (_groupConstraints.size() > 0) {
        	buffer.append(prefix2).append("Group Constraints:\n");
        	String prefix4 = prefix2 + "  ";
        	for (GroupConstraint gConstraint : _groupConstraints) {
        		gConstraint.toStringBuffer(buffer, prefix4).append("\n");
        	}
        }
        for (QueryScope scope : _scopes)
        {
            scope.toStringBuffer(buffer, prefix2);
            // A child's marker is chosen in the order not-exists, optional, union. A scope with
            // both a union and one of the flags prints only the flag, and its union partner is not
            // printed.
            if (scope._notExists)
            {
                buffer.append(" NOT EXISTS");
            }
            else if (scope._optional)
            {
                buffer.append(" OPTIONAL");
            }
            else if (scope._union != null)
            {
                buffer.append(" UNION\n");
                String prefix4 = prefix2 + "  ";
                scope._union.toStringBuffer(buffer, prefix4);
            }
            buffer.append("\n");
        }
        buffer.append(prefix.length() > 0 ? (prefix + "}") : "");
        return buffer;
    }

    /**
     * Removes every arc of this scope and detaches each one from its nodes.
     */
    public void removeAllArcs()
    {
        for (QueryArc arc : this._arcs)
        {
            clearArc(arc);
        }
        // Clearing after the loop, not removing inside it, keeps the list unchanged while it is
        // iterated.
        this._arcs.clear();
    }

    public void removeArc(QueryArc arc)
    {
        clearArc(arc);
        this._arcs.remove(arc);
    }

    /**
     * Expects subject, predicate and object to be set, while the graph may be null. Takes the arc
     * out of each node's role list, so those nodes' usage counts drop.
     */
    private void clearArc(QueryArc arc)
    {
        arc.getSubject().removeAsSubject(arc);
        arc.getPredicate().removeAsPredicate(arc);
        arc.getObject().removeAsObject(arc);
        if (arc.getGraph() != null)
        {
            arc.getGraph().removeAsGraph(arc);
        }
    }

    /**
     * Collects the distinct nodes of this scope's own arcs once, in first-seen order subject,
     * predicate, object, graph per arc. The cache is not reset when arcs change, so callers pass
     * true to getNodes(boolean) after editing arcs.
     */
    private List<QueryNode> getNodes()
    {
        if (_nodes == null)
        {
            _nodes = new ArrayList<QueryNode>();
            for (QueryArc arc : arcs())
            {
                QueryNode node = null;
                node = arc.getSubject();
                if ((node != null) && (!_nodes.contains(node)))
                {
                    _nodes.add(node);
                }
                node = arc.getPredicate();
                if ((node != null) && (!_nodes.contains(node)))
                {
                    _nodes.add(node);
                }
                node = arc.getObject();
                if ((node != null) && (!_nodes.contains(node)))
                {
                    _nodes.add(node);
                }
                node = arc.getGraph();
                if ((node != null) && (!_nodes.contains(node)))
                {
                    _nodes.add(node);
                }
            }
        }

        return _nodes;
    }

    public List<QueryNode> getNodes(boolean refresh)
    {
        if (refresh)
        {
            _nodes = null;
        }
        return getNodes();
    }

    public GroupOrConstraint createGroupOrConstraint()
    {
    	final GroupOrConstraint gc = new GroupOrConstraint(_tq);
    	_groupConstraints.add(gc);
    	return gc;
    }

    public List<GroupConstraint> getGroupConstraints()
    {
    	return _groupConstraints;
    }

    /**
     * A node is non-nullable if any non-optional scope in this subtree uses it in its own arcs. An
     * optional scope skips its own nodes but still asks its children, so a plain child under an
     * optional scope can return false. Only the _scopes children are searched, not the union
     * partner. For example, ?x in the root's arcs gives false, while ?x only in an optional child
     * gives true.
     */
    public boolean isNodeNullable(QueryNode node)
    {
        boolean result = true;
        if (!is_optional())
        {
            for (QueryNode qnode : getNodes())
            {
                if (qnode.equals(node))
                {
                    result = false;
                }
            }
        }
        if (result)
        {
            for (QueryScope child : scopes())
            {
                result = child.isNodeNullable(node);
                if (!result)
                {
                    break;
                }
            }
        }
        return result;
    }
}
