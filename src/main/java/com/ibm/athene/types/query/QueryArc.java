/*
 * Describes one triple pattern of a query as named subject, predicate and object nodes plus an
 * optional graph node and scope. Each setter keeps links both ways: it unregisters the arc from
 * the node it replaces and registers it with the new node, so node usage collections stay in step
 * with arcs. An arc counts as complete once subject, predicate and object are all set.
 */
package com.ibm.athene.types.query;

public final class QueryArc
{
	public static final String copyrightStatement = "Licensed Materials - Property of Contoso\n\n5724-N72 5655-WBS\n\nCopyright Contoso Ltd. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nContoso Ltd.";
	private final String _name;
	private QueryNode _subject;
	private QueryNode _predicate;
	private QueryNode _object;
	private QueryNode _graph;

	private QueryScope _scope;
	private boolean isGraphArc = false;

	/**
	 * Package-private: only code in this package can create arcs, and the name is fixed for the
	 * arc's life.
	 */
	QueryArc(String name)
	{
		_name = name;
	}

	public QueryScope get_scope() {
		return _scope;
	}

	public void set_scope(QueryScope _scope) {
		this._scope = _scope;
	}

	/**
	 * Reads the flag from the scope, so a scope must be set before calling this.
	 */
	public boolean isNotExistsArc() {
		boolean isNotExistsArc ;
		if(_scope.is_notExists()) {
			isNotExistsArc = true;
		} else {
			isNotExistsArc = false;
		}
		return isNotExistsArc;
	}

	public boolean isGraphArc() {
		return isGraphArc;
	}

	public void setIsGraphArc(boolean isGraphArc) {
		this.isGraphArc = isGraphArc;
	}

	public void setSubject(QueryNode subject)
	{
		// Removal must happen before reassignment, because afterwards the old node is no longer
		// reachable from this arc; passing null just detaches the arc.
		if (_subject != null)
			_subject.getSubjectUsages().remove(this);

		_subject = subject;

		if (subject != null)
			subject.useAsSubject(this);
	}

	public QueryNode getSubject()
	{
		return _subject;
	}

	public void setPredicate(QueryNode predicate)
	{
		if (_predicate != null)
			_predicate.getPredicateUsages().remove(this);

		_predicate = predicate;

		if (predicate != null)
			predicate.useAsPredicate(this);
	}

	public QueryNode getPredicate()
	{
		return _predicate;
	}

	public void setObject(QueryNode object)
	{
		if (_object != null)
			_object.getObjectUsages().remove(this);

		_object = object;

		if (object != null)
			object.useAsObject(this);
	}

	public QueryNode getObject()
	{
		return _object;
	}

	public void setGraph(QueryNode graph)
	{
		if (_graph != null)
			_graph.getObjectUsages().remove(this);

		_graph = graph;

		if (graph != null)
			graph.useAsGraph(this);
	}


	public QueryNode getGraph()
	{
		return _graph;
	}

	/** Get the arc's name */
	public String getName()
	{
		return _name;
	}

	/** Return true if this arc has been completely configured (has subject, predicate and object) */
	public boolean isComplete()
	{
		return _subject != null && _predicate != null && _object != null;
	}

	/**
	 * Renders as name: (subject predicate object) using node summaries; graph and scope are not
	 * shown.
	 */
	public String toString()
	{
		return toStringBuffer(new StringBuffer(), "").toString();
	}

	public StringBuffer toStringBuffer(StringBuffer buffer, String prefix)
	{
		return buffer
			.append(prefix)
			.append(getName())
			.append(": ")
			.append("(")
			.append(QueryNode.summary(_subject))
			.append(" ")
			.append(QueryNode.summary(_predicate))
			.append(" ")
			.append(QueryNode.summary(_object))
			.append(")");
	}
}
