/*
 * Holds one subject-predicate-object triple plus its graph and a referential-integrity flag; the
 * subject is a linked node and the object a typed lexical value. Equality and hashing cover the
 * four components but not the flag. The hash is computed lazily and cached. Every component setter
 * clears that cache, so the next hashCode call recomputes it.
 */
package com.ibm.athene.types;

import java.net.URI;

/**
 * Defines a single statement (triple)
 */
public class Statement {

    public static final String copyrightStatement =
            "Licensed Materials - Property of Example Systems\n" +
                    "\n" + "5724-N72 5655-WBS\n" + "\n" +
                    "Copyright Example Systems 2009, 2010 All Rights Reserved.\n" +
                    "\n" +
                    "US Government Users Restricted Rights - Use, duplication or\n" +
                    "disclosure restricted by GSA ADP Schedule Contract with\n" +
                    "Example Systems.";
    private LinkedNode _subject;
    private URI _predicate;
    private TypedLexicalValue _object;
    private URI _graph;
    /**
     * Null means no hash computed yet; boxing keeps a computed 0 distinct from unset.
     */
    private Integer _hashCode;
    private boolean _enforceReferentialIntegrity;

    /**
     * Leaves every component null, which toString shows as placeholders and hashCode maps to 0.
     */
    public Statement() {
    }

    public Statement(LinkedNode subject, URI predicate, TypedLexicalValue object, URI graph,
                     boolean enforceReferentialIntegrity) {
        this._subject = subject;
        this._predicate = predicate;
        this._object = object;
        this._graph = graph;
        this._enforceReferentialIntegrity = enforceReferentialIntegrity;
    }

    public Statement(LinkedNode subject, URI predicate, TypedLexicalValue object, URI graph) {
        this(subject, predicate, object, graph, false);
    }

    public Statement(URI subjectURI, URI predicate, TypedLexicalValue object, URI graph) {
        this(subjectURI, predicate, object, graph, false);
    }

    public Statement(URI subjectURI, URI predicate, TypedLexicalValue object, URI graph,
                     boolean enforceReferentialIntegrity) {
        // A null subject URI stays a null subject rather than a node with no URI.
        this(subjectURI == null ? null : new NamedNode(subjectURI), predicate, object, graph,
             enforceReferentialIntegrity);
    }

    public LinkedNode getSubject() {
        return _subject;
    }

    public URI getPredicate() {
        return _predicate;
    }

    public TypedLexicalValue getObject() {
        return _object;
    }

    public URI getGraph() {
        return _graph;
    }

    public boolean getEnforceReferentialIntegrity() {
        return _enforceReferentialIntegrity;
    }

    public void setSubject(LinkedNode subject) {
        _subject = subject;
        _hashCode = null;
    }

    public void setSubject(URI subjectURI) {
        // Unlike the URI constructors, a null URI still yields a NamedNode, so the subject becomes
        // non-null with a null URI, equal to any other null-URI node.
        setSubject(new NamedNode(subjectURI));
        _hashCode = null;
    }

    public void setPredicate(URI predicate) {
        _predicate = predicate;
        _hashCode = null;
    }

    public void setObject(TypedLexicalValue object) {
        _object = object;
        _hashCode = null;
    }

    public void setGraph(URI graph) {
        _graph = graph;
        _hashCode = null;
    }

    public void setEnforceReferentialIntegrity(boolean enforceReferentialIntegrity) {
        // The flag takes no part in equals or hashCode, so the cached hash is kept.
        this._enforceReferentialIntegrity = enforceReferentialIntegrity;
    }

    @Override
    public String toString() {
        String subj, pred, obj, graph;

        if (_subject == null) {
            subj = "<NO SUBJECT>";
        } else {
            // A subject with a fragment prints as ".." plus "#" and the fragment, e.g. a URI
            // ending in #name prints as ..#name; without a fragment the full text is used. The
            // predicate and graph below follow the same rule.
            subj = _subject.getFragment();
            subj = subj == null ? _subject.toString() : "..#" + subj;
        }

        if (_predicate == null) {
            pred = "<NO PREDICATE>";
        } else {
            pred = _predicate.getFragment();
            pred = pred == null ? _predicate.toString() : "..#" + pred;
        }

        if (_object == null) {
            obj = "<NO OBJECT>";
        } else {
            obj = _object.toString();
        }

        if (_graph == null) {
            graph = "<NO GRAPH>";
        } else {
            graph = _graph.getFragment();
            graph = graph == null ? _graph.toString() : "..#" + graph;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Statement[");
        sb.append(subj).append(", ").append(pred).append(", ").append(obj);
        sb.append(", ").append(graph).append("]");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (o instanceof Statement) {
            Statement compare = (Statement) o;
            // Statements that differ only in the referential-integrity flag are equal.
            if (equals(_subject, compare._subject) &&
                    equals(_predicate, compare._predicate) &&
                    equals(_object, compare._object) &&
                    equals(_graph, compare._graph)) {
                return true;
            }
        }

        return false;
    }

    private boolean equals(Object a, Object b) {
        // Null-safe comparison: two nulls match, and a null never matches a non-null value.
        if (((a == null) && (b == null)) || ((a != null) && a.equals(b))) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {

        if (_hashCode == null) {
            // if any of the components are null just set that hashcode to zero

            int subjectHash = (_subject == null) ? 0 : _subject.hashCode();
            int predicateHash = (_predicate == null) ? 0 : _predicate.hashCode();
            int objectHash = (_object == null) ? 0 : _object.hashCode();
            int graphHash = (_graph == null) ? 0 : _graph.hashCode();

            // XOR ignores position, so equal hashes cancel; a predicate and graph that are the
            // same URI contribute 0 together. Changing a component while the statement is a key in
            // a hash collection leaves it under its old hash.
            _hashCode = subjectHash ^ predicateHash ^ objectHash ^ graphHash;
        }
        return _hashCode;
    }
}
