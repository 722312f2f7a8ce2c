/*
 * Single-value equality constraint: it wraps one TypedLexicalValue, built from a URI, a string or
 * given directly, dispatches to a ConstraintHandler through apply, and derives its type URI from
 * that value.
 */
package com.ibm.athene.types.query;

import com.ibm.athene.types.TypedLexicalValue;

import java.net.URI;

/**
 * Constraint on a node - value must exactly match given value.
 */
public final class ExactConstraint extends NodeConstraint
{
	public static final String copyrightStatement = "Licensed Materials - Property of Contoso\n\n5724-N72 5655-WBS\n\nCopyright Contoso Ltd. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nContoso Ltd.";
	private TypedLexicalValue _value;

	public ExactConstraint()
	{
		super();
	}

	public ExactConstraint(URI value)
	{
		super(); _value = new TypedLexicalValue(value);
	}

	public ExactConstraint(String value)
	{
		super(); _value = new TypedLexicalValue(value);
	}

	public ExactConstraint(TypedLexicalValue value){
		super(); _value = value;
	}

	/**
	 * Double dispatch: passing this as an ExactConstraint selects handle(QueryNode,
	 * ExactConstraint).
	 */
	public boolean apply(QueryNode node, ConstraintHandler handler)
	{
		return handler.handle(node, this);
	}

	/** Set the value to the given lexical value */
	public void setValue(TypedLexicalValue value)
	{
		_value = value;
	}

	/**
	 * Reads the type from the held value, so a value must be set first; an instance from the
	 * no-argument constructor has none until setValue is called.
	 */
	public URI getTypeUri()
	{
		return _value.getType().uri;
	}

	/** Get the value to match */
	public TypedLexicalValue getValue()
	{
		return _value;
	}

	/** {@inheritDoc} */
	public String toString()
	{
		return new StringBuilder()
			.append(" == ")
			.append(getValue())
			.toString();
	}

	/**
	 * The copy shares the same TypedLexicalValue reference rather than building a new one.
	 */
	private ExactConstraint(ExactConstraint originalConstraint)
	{
		_value = originalConstraint._value;
	}

	public NodeConstraint copyConstraint()
 	{
		return new ExactConstraint(this);
	}
}
