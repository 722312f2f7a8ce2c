package com.ibm.athene.types.query;

import com.ibm.athene.types.TypedLexicalValue;

import java.net.URI;

/**
 * Matches the given set of possible values.
 */
public class OneOfConstraint extends BaseSetConstraint
{
	public static final String copyrightStatement = "Licensed Materials - Property of Contoso\n\n5724-N72 5655-WBS\n\nCopyright Contoso Ltd. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nContoso Ltd.";

	/** Empty constructor */
	public OneOfConstraint()
	{
		super();
	}

	/**
	 * Creates a "one of" constraint using the given lexical values as strings
	 * Strings are made into lexical forms without type or language URIs.
	 *
	 * @param values array of string values
	 */
	public OneOfConstraint(String... values)
	{
		super(values);
	}

	/**
	 * Creates a "one of" constraint using the given lexical values as URIs
	 * URIs are made into lexical forms without type or language URIs.
	 *
	 * @param values array of URIs
	 */
	public OneOfConstraint(URI... values)
	{
		super(values);
	}

	/**
	 * Create a OneOfConstraint with the given typed lexical values.
	 * All values *must* be of the same type.
	 *
	 * @param values array of typed lexical values
	 */
	public OneOfConstraint(TypedLexicalValue... values)
	{
		super(values);
	}

	/**
	 * Creates a new OneOfConstraint based on the original constraint.
	 * Does not save the passed value_sets, this constraint
	 * will have it's own.
	 *
	 * @param original
	 */
	private OneOfConstraint(OneOfConstraint original)
	{
		// The copy gets its own value set and keeps the original's type URI.
		super(original);
	}

	public boolean apply(QueryNode node, ConstraintHandler handler)
	{
		// Passing this selects the OneOfConstraint overload of handle.
		return handler.handle(node, this);
	}

	/** {@inheritDoc} */
	public String toString()
	{
		// Limit 0 prints every value, each indented by the two-space prefix plus two more spaces.
		return toStringBuffer(new StringBuffer(), "  ", 0).toString();
	}

	public StringBuffer toStringBuffer(StringBuffer buffer, String prefix, int limit)
	{
		// Supplies the "IN" label; the shared base method formats the values and type.
		return super.toStringBuffer(buffer, "IN", prefix, limit);
	}

	public NodeConstraint copyConstraint()
 	{
		return new OneOfConstraint(this);
	}
}
