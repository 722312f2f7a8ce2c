/*
 * Models one node of a query graph and records where it is used: four lists hold the arcs that use
 * it as subject, predicate, object or graph. The package-private use and remove methods keep those
 * lists free of duplicates, and QueryScope calls the remove methods when it detaches arcs. Two
 * constraint sets filter the node's values, one for the ordinary pattern and one for not-exists
 * patterns. Each set-style method clears its set before storing one new constraint, while the add
 * methods and the language setters append. Usage roles and constraints drive isBound,
 * isBoundAsResource and getTypeUri, and toStringBuffer renders both as text.
 */
package com.ibm.athene.types.query;

import com.ibm.athene.constants.XsdTypeUris;
import com.ibm.athene.types.TypedLexicalValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class QueryNode
{
    public static final String copyrightStatement =
        "Licensed Materials - Property of Example Corp\n\n5724-N72 5655-WBS\n\nCopyright Example Corp. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.";

    /**
     * Each list holds the arcs that use this node in one role. An arc appears at most once per
     * list, but the same arc can sit in several lists when it uses the node in several roles.
     */
    private final List<QueryArc> _asSubject   = new ArrayList<QueryArc>(TYPICAL_USAGE_UPPER_BOUND);
    private final List<QueryArc> _asPredicate = new ArrayList<QueryArc>(TYPICAL_USAGE_UPPER_BOUND);
    private final List<QueryArc> _asObject    = new ArrayList<QueryArc>(TYPICAL_USAGE_UPPER_BOUND);
    private final List<QueryArc> _asGraph     = new ArrayList<QueryArc>(TYPICAL_USAGE_UPPER_BOUND);
    private final String         _name;
    private final String         _symbol;
    private boolean              _isCount     = false;
    private boolean              _isGroupBy   = false;

    /**
     * Constraints on the node's value in the ordinary pattern. Because this is a HashSet,
     * iteration order is unspecified, so "first" elsewhere in this class means whichever element
     * the iterator yields first.
     */
    private Set<NodeConstraint>  _constraints;
    /**
     * Same kinds of constraints, applied when the node sits in a not-exists pattern; the two sets
     * are read and written separately.
     */
    private Set<NodeConstraint>  _notexistsConstraints;
    /**
     * Last language value passed to either language setter. Both setters write here, so the latest
     * call wins whichever set it went to.
     */
    private String               _langExact;
    @SuppressWarnings("unused")
    private boolean              _setLangExact;

    /**
     * Initial capacity for the four usage lists; the lists still grow past it when a node is used
     * more often.
     */
    private static final int     TYPICAL_USAGE_UPPER_BOUND = 4;

    QueryNode(String name, String symbol)
    {
        _name = name;
        _symbol = symbol;
        _constraints = new HashSet<NodeConstraint>();
        _notexistsConstraints = new HashSet<NodeConstraint>();
        _setLangExact = false;
    }

    public String getName()
    {
        return _name;
    }

    public String getSymbol()
    {
        return _symbol;
    }

    /**
     * 
     * @return XSD anyURI if the node is used as a resource, otherwise the type of its first
     *         constraint, or null if there is none
     */
    public URI getTypeUri()
    {
        // A node in subject, predicate or graph position gets anyURI whatever constraints it
        // carries; a node used only as an object falls through to its constraints.
        if (isBoundAsResource())
        {
            return XsdTypeUris.XSD_ANY_URI;
        }

        if (isConstrained())
        {
            // With several constraints, the one read here depends on HashSet order. A constraint
            // reporting no type yields null without trying the others.
            URI type = _constraints.iterator().next().getTypeUri();
            if (type != null)
            {
                return type;
            }
        }

        return null;
    }

    public boolean isConstrained()
    {
        if (_constraints.size() > 0)
        {
            return true;
        }
        return false;
    }

    public boolean isNotexistsConstrained()
    {
        if (_notexistsConstraints.size() > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * True once the node fills two or more arc positions. For example, subject of A0 plus object
     * of A1 gives a count of 2 and true, while a single use gives false.
     */
    public boolean isBound()
    {
        if (getUsageCount() > 1)
        {
            return true;
        }
        return false;
    }

    /**
     * Counts only subject, predicate and graph usages, so a node used only as an object gives
     * false.
     */
    public boolean isBoundAsResource()
    {
        if ((_asSubject.size() + _asPredicate.size() + _asGraph.size()) > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * True if any ordinary constraint is an ExactConstraint, even when other kinds sit beside it.
     */
    public boolean isExact()
    {
        for (NodeConstraint nc : this._constraints)
        {
            if (nc instanceof ExactConstraint)
            {
                return true;
            }
        }
        return false;
    }

    public boolean isNotexistsExact()
    {
        for (NodeConstraint nc : _notexistsConstraints)
        {
            if (nc instanceof ExactConstraint)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces every ordinary constraint, including a language constraint added by setLangExact.
     * Calling any set method after setLangExact therefore drops the language filter, so call order
     * matters.
     */
    public void setConstraint(NodeConstraint constraint)
    {
        _constraints.clear();
        _constraints.add(constraint);
    }

    public void setNotexistsConstraint(NodeConstraint constraint)
    {
        _notexistsConstraints.clear();
        _notexistsConstraints.add(constraint);
    }

    /**
     * Appends without clearing; a constraint the set already holds by equals is not added a second
     * time.
     */
    public void addConstraint(NodeConstraint constraint)
    {
        _constraints.add(constraint);
    }

    public void addNotexistsConstraint(NodeConstraint constraint)
    {
        _notexistsConstraints.add(constraint);
    }

    /**
     * Returns the live set, so a caller that changes it changes this node's constraints.
     */
    public Set<NodeConstraint> getConstraints()
    {
        return _constraints;
    }

    public Set<NodeConstraint> getNotexistsConstraints()
    {
        return _notexistsConstraints;
    }

    /**
     * This and the following exact, like, range, type, one-of and not-in setters each wrap their
     * argument in a new constraint. They pass it to setConstraint or setNotexistsConstraint, so
     * each one replaces the whole set rather than adding to it.
     */
    public void setExact(String value)
    {
        setConstraint(new ExactConstraint(value));
    }

    public void setNotexistsExact(String value)
    {
        setNotexistsConstraint(new ExactConstraint(value));
    }

    public void setExact(URI uri)
    {
        setConstraint(new ExactConstraint(uri));
    }

    public void setNotexistsExact(URI uri)
    {
        setNotexistsConstraint(new ExactConstraint(uri));
    }

    public void setExact(TypedLexicalValue tlv)
    {
        setConstraint(new ExactConstraint(tlv));
    }

    public void setNotexistsExact(TypedLexicalValue tlv)
    {
        setNotexistsConstraint(new ExactConstraint(tlv));
    }

    public void setLike(String value, boolean caseInsensitive)
    {
        setConstraint(new LikeConstraint(value, caseInsensitive, false));
    }

    public void setNotexistsLike(String value, boolean caseInsensitive)
    {
        setNotexistsConstraint(new LikeConstraint(value, caseInsensitive, false));
    }

    /**
     * Differs from setLike only in passing true as the third LikeConstraint argument.
     */
    public void setNotLike(String value, boolean caseInsensitive)
    {
        setConstraint(new LikeConstraint(value, caseInsensitive, true));
    }

    public void setNotexistsNotLike(String value, boolean caseInsensitive)
    {
        setNotexistsConstraint(new LikeConstraint(value, caseInsensitive, true));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setRange(URI type, RangeConstraint.Operator operator, Object value)
    {
        final RangeConstraint cRange = new RangeConstraint(type, operator, value);
        setConstraint(cRange);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setNotexistsRange(URI type, RangeConstraint.Operator operator, Object value)
    {
        final RangeConstraint cRange = new RangeConstraint(type, operator, value);
        setNotexistsConstraint(cRange);
    }

    public void setType(URI type)
    {
        final TypeConstraint cType = new TypeConstraint(type);
        setConstraint(cType);
    }

    public void setNotexistsType(URI type)
    {
        final TypeConstraint cType = new TypeConstraint(type);
        setNotexistsConstraint(cType);
    }

    public void setOneOf(URI ... values)
    {
        final OneOfConstraint cOneOf = new OneOfConstraint(values);
        setConstraint(cOneOf);
    }

    public void setNotexistsOneOf(URI ... values)
    {
        final OneOfConstraint cOneOf = new OneOfConstraint(values);
        setNotexistsConstraint(cOneOf);
    }

    public void setOneOf(String ... values)
    {
        final OneOfConstraint cOneOf = new OneOfConstraint(values);
        setConstraint(cOneOf);
    }

    public void setNotexistsOneOf(String ... values)
    {
        final OneOfConstraint cOneOf = new OneOfConstraint(values);
        setNotexistsConstraint(cOneOf);
    }

    public void setOneOf(TypedLexicalValue ... values)
    {
        final OneOfConstraint cOneOf = new OneOfConstraint(values);
        setConstraint(cOneOf);
    }

    public void setNotexistsOneOf(TypedLexicalValue ... values)
    {
        final OneOfConstraint cOneOf = new OneOfConstraint(values);
        setNotexistsConstraint(cOneOf);
    }

    public void setNotIn(String ... values)
    {
        final NotInConstraint cNotIn = new NotInConstraint(values);
        setConstraint(cNotIn);
    }

    public void setNotexisstsNotIn(String ... values)
    {
        final NotInConstraint cNotIn = new NotInConstraint(values);
        setNotexistsConstraint(cNotIn);
    }

    public void setNotIn(URI ... values)
    {
        final NotInConstraint cNotIn = new NotInConstraint(values);
        setConstraint(cNotIn);
    }

    public void setNotexistsNotIn(URI ... values)
    {
        final NotInConstraint cNotIn = new NotInConstraint(values);
        setNotexistsConstraint(cNotIn);
    }

    public void setNotIn(TypedLexicalValue ... values)
    {
        final NotInConstraint cNotIn = new NotInConstraint(values);
        setConstraint(cNotIn);
    }

    public void setNotexistsNotIn(TypedLexicalValue ... values)
    {
        final NotInConstraint cNotIn = new NotInConstraint(values);
        setNotexistsConstraint(cNotIn);
    }

    /**
     * Registers the arc in the subject role only when it is not already there, so repeated calls
     * leave one entry; matching uses QueryArc.equals.
     */
    void useAsSubject(QueryArc arc)
    {
        if (!_asSubject.contains(arc))
        {
            _asSubject.add(arc);
        }
    }

    /**
     * Removing an arc that is not registered does nothing.
     */
    void removeAsSubject(QueryArc arc)
    {
        if (_asSubject.contains(arc))
        {
            _asSubject.remove(arc);
        }
    }

    /**
     * Returns the live list, which changes as arcs are attached or detached.
     */
    public List<QueryArc> getSubjectUsages()
    {
        return _asSubject;
    }

    void useAsPredicate(QueryArc arc)
    {
        if (!_asPredicate.contains(arc))
        {
            _asPredicate.add(arc);
        }
    }

    void removeAsPredicate(QueryArc arc)
    {
        if (_asPredicate.contains(arc))
        {
            _asPredicate.remove(arc);
        }
    }

    public List<QueryArc> getPredicateUsages()
    {
        return _asPredicate;
    }

    void useAsObject(QueryArc arc)
    {
        if (!_asObject.contains(arc))
        {
            _asObject.add(arc);
        }
    }

    void removeAsObject(QueryArc arc)
    {
        if (_asObject.contains(arc))
        {
            _asObject.remove(arc);
        }
    }

    public List<QueryArc> getObjectUsages()
    {
        return _asObject;
    }

    void useAsGraph(QueryArc arc)
    {
        if (!_asGraph.contains(arc))
        {
            _asGraph.add(arc);
        }
    }

    void removeAsGraph(QueryArc arc)
    {
        if (_asGraph.contains(arc))
        {
            _asGraph.remove(arc);
        }
    }

    public List<QueryArc> getGraphUsages()
    {
        return _asGraph;
    }

    /**
     * Returns the first arc found in the order subject, predicate, object, graph, or null for an
     * unused node. For example, a node used only as object of A2 and graph of A3 yields A2.
     */
    public QueryArc getSomeUsage()
    {
        if (_asSubject.size() > 0)
        {
            return _asSubject.get(0);
        }
        else if (_asPredicate.size() > 0)
        {
            return _asPredicate.get(0);
        }
        else if (_asObject.size() > 0)
        {
            return _asObject.get(0);
        }
        else if (_asGraph.size() > 0)
        {
            return _asGraph.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Checks subject, object, predicate, then graph usages, which is a different order from
     * getSomeUsage. Only the scope's own arc list is searched, not its child scopes. Returns null
     * when no usage lies in that scope.
     */
    public QueryArc getScopeUsage(QueryScope scope)
    {
        for (QueryArc arc : _asSubject)
        {
            if (scope.arcs().contains(arc))
            {
                return arc;
            }
        }
        for (QueryArc arc : _asObject)
        {
            if (scope.arcs().contains(arc))
            {
                return arc;
            }
        }
        for (QueryArc arc : _asPredicate)
        {
            if (scope.arcs().contains(arc))
            {
                return arc;
            }
        }
        for (QueryArc arc : _asGraph)
        {
            if (scope.arcs().contains(arc))
            {
                return arc;
            }
        }
        return null;
    }

    /**
     * One count per role per arc, so an arc using this node as both subject and object counts
     * twice.
     */
    public int getUsageCount()
    {
        return _asSubject.size() + _asPredicate.size() + _asObject.size() + _asGraph.size();
    }

    @Override
    public String toString()
    {
        return toStringBuffer(new StringBuffer(), "", true).toString();
    }

    /**
     * Writes "name: symbol { A0(s) A1(o) } " with one tag per usage in subject, predicate, object,
     * graph order. When addConstraint is true it then writes the ordinary constraints; not-exists
     * constraints are never printed here.
     */
    public StringBuffer toStringBuffer(StringBuffer buffer, String prefix, boolean addConstraint)
    {
        buffer.append(prefix).append(getName()).append(": ").append(getSymbol());
        buffer.append(" {");
        for (int i = 0; i < _asSubject.size(); i++) {
            buffer.append(' ');
            QueryArc arc = _asSubject.get(i);
            buffer.append(arc.getName());
            buffer.append("(s)");
        }
        for (int i = 0; i < _asPredicate.size(); i++) {
            buffer.append(' ');
            QueryArc arc = _asPredicate.get(i);
            buffer.append(arc.getName());
            buffer.append("(p)");
        }
        for (int i = 0; i < _asObject.size(); i++) {
            buffer.append(' ');
            QueryArc arc = _asObject.get(i);
            buffer.append(arc.getName());
            buffer.append("(o)");
        }
        for (int i = 0; i < _asGraph.size(); i++) {
            buffer.append(' ');
            QueryArc arc = _asGraph.get(i);
            buffer.append(arc.getName());
            buffer.append("(g)");
        }
        buffer.append(" } ");
        if (addConstraint)
        {
            // hasLine starts true so the first constraint follows the usage list on the same line;
            // each later one starts a new line indented by a space and the prefix.
            boolean hasLine = true;
            for (NodeConstraint nc : _constraints)
            {
                if (!hasLine)
                {
                    buffer.append("\n ").append(prefix);
                }
                // Set and sub-query constraints format themselves with a prefix two spaces deeper,
                // and any other constraint falls back to its toString.
                if (nc instanceof BaseSetConstraint)
                {
                    ((BaseSetConstraint)nc).toStringBuffer(buffer, prefix + "  ", 20);
                }
                else if (nc instanceof SubQueryConstraint)
                {
                    ((SubQueryConstraint)nc).toStringBuffer(buffer, prefix + "  ");
                }
                else
                {
                    buffer.append(nc);
                }
                hasLine = false;
            }
            return buffer;
        }
        else
        {
            return buffer;
        }
    }

    /**
     * Null-safe short form: the node's symbol, or null for a null node.
     */
    public static String summary(QueryNode node)
    {
        return (node == null ? null : node.getSymbol());
    }

    public void setCount(boolean isCount)
    {
        _isCount = isCount;
    }

    public boolean isCount()
    {
        return _isCount;
    }

    public void setGroupBy(boolean isGroupBy)
    {
        _isGroupBy = isGroupBy;
    }

    public boolean isGroupBy()
    {
        return _isGroupBy;
    }

    public String getLangLike()
    {
        // Returns the value of the first LangExactConstraint found in the ordinary set, or null
        // when there is none. With several such constraints, HashSet order decides which value is
        // returned.
        Iterator<NodeConstraint> it = _constraints.iterator();
        String langLike = null;
        while (it.hasNext())
        {
            NodeConstraint nc = it.next();
            if (nc instanceof LangExactConstraint)
            {
                langLike = ((LangExactConstraint)nc).getLangLike();
                break;
            }
        }
        return langLike;
    }

    public String getNotexistsLangLike()
    {
        Iterator<NodeConstraint> it = _notexistsConstraints.iterator();
        String langLike = null;
        while (it.hasNext())
        {
            NodeConstraint nc = it.next();
            if (nc instanceof LangExactConstraint)
            {
                langLike = ((LangExactConstraint)nc).getLangLike();
                break;
            }
        }
        return langLike;
    }

    public void setLangExact(String langExact)
    {
        // Accepts null, the empty string or exactly two characters, such as "en". A value like
        // "eng" throws before any field or constraint changes.
        if ((langExact != null) && !langExact.equals("") && (langExact.length() != 2))
        {
            final String message =
                "setLangLike has got wrong the parameter value \""
                    + langExact
                    + "\".  A right one should be either two-character string or empty string or NULL.";
            throw new RuntimeException(message);
        }
        this._langExact = langExact;
        this._setLangExact = true;

        // Adds rather than replaces, so the language filter sits beside any existing constraint
        // until a later set method clears the set.
        addConstraint(new LangExactConstraint(langExact));
    }

    public void setNotexistsLangExact(String langExact)
    {
        if ((langExact != null) && !langExact.equals("") && (langExact.length() != 2))
        {
            final String message =
                "setLangLike has got wrong the parameter value \""
                    + langExact
                    + "\".  A right one should be either two-character string or empty string or NULL.";
            throw new RuntimeException(message);
        }
        // Writes the same fields as setLangExact, so _langExact reflects whichever of the two
        // setters was called last.
        this._langExact = langExact;
        this._setLangExact = true;

        addNotexistsConstraint(new LangExactConstraint(langExact));
    }
}
