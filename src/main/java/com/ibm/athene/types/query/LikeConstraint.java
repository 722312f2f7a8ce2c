package com.ibm.athene.types.query;

import com.ibm.athene.constants.XsdTypeUris;

import java.net.URI;

/**
 * Like expression constraint for textual objects.  This constraint can support LIKE and NOT LIKE
 * semantics.
 * <p/>
 * TODO: Provide more documentation about the LIKE semantics we support.
 */
public final class LikeConstraint extends NodeConstraint
{
	public static final String copyrightStatement = "Licensed Materials - Property of Contoso\n\n5724-N72 5655-WBS\n\nCopyright Contoso Ltd. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nContoso Ltd.";
	private String _expression;
	private boolean _caseInsensitive;
	private boolean _inverse;

	/**
	 * Defaults are a null expression, case-sensitive, and not inverse. toString then prints "LIKE
	 * (null) (sensitive)".
	 */
	public LikeConstraint()
	{
	}

	/**
	 * insensitive selects case-insensitive matching, and inverse turns LIKE into NOT LIKE.
	 */
	public LikeConstraint(String expression, boolean insensitive, boolean inverse)
	{
		setLikeExpression(expression);
		setCaseInsensitive(insensitive);
		setInverse(inverse);
	}

	/** Sets the expression to use within the LIKE */
	public void setLikeExpression(String expression)
	{
		if (_expression != null && (_expression.indexOf('\"') >= 0 || _expression.indexOf('\'') >= 0))
		{
			//  TODO: Double quote this expression
		}
		_expression = expression;
	}

	/** Gets the expression to use within the LIKE */
	public String getLikeExpression()
	{
		return _expression;
	}

	/** Sets whether we want to perform case insensitive expressions */
	public void setCaseInsensitive(boolean caseInsensitive)
	{
		_caseInsensitive = caseInsensitive;
	}

	/** Sets whether this LIKE is inverse (NOT LIKE) */
	public void setInverse(boolean inverse)
	{
		_inverse = inverse;
	}

	/** Returns whether this like is an inverse.  That is, it represents LIKE or NOT LIKE. */
	public boolean isInverse()
	{
		return _inverse;
	}

	/** Gets if the like expression is to be evaluated case insensitively */
	public boolean isCaseInsensitive()
	{
		return _caseInsensitive;
	}

	public boolean apply(QueryNode node, ConstraintHandler handler)
	{
		// Passing this selects the LikeConstraint overload of handle.
		return handler.handle(node, this);
	}

	/** {@inheritDoc} */
	public URI getTypeUri()
	{
		// LIKE works on text, so the reported type is always XSD_STRING.
		return XsdTypeUris.XSD_STRING;
	}

	/** {@inheritDoc} */
	public String toString()
	{
		// For example, expression "a%" with insensitive and inverse set prints "NOT LIKE (a%)
		// (insensitive)".
		return new StringBuilder()
			.append(isInverse() ? "NOT LIKE (" : "LIKE (")
			.append(_expression)
			.append(")")
			.append((_caseInsensitive ? " (insensitive)" : " (sensitive)"))
			.toString();
	}

	private LikeConstraint(LikeConstraint original)
	{
		// All three fields are copied. The expression string is immutable, so sharing it is
		// enough.
		_expression = original._expression;
		_caseInsensitive = original._caseInsensitive;
		_inverse = original._inverse;
	}

	public NodeConstraint copyConstraint()
	{
		return new LikeConstraint(this);
	}
}
