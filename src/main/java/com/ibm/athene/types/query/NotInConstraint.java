package com.ibm.athene.types.query;

import com.ibm.athene.types.TypedLexicalValue;

import java.net.URI;

/**
 * Match according to the given list of possible values, meaning the one the object should NOT match.
 */
public class NotInConstraint extends BaseSetConstraint
{
	public static final String copyrightStatement = "Licensed Materials - Property of Contoso\n\n5724-N72 5655-WBS\n\nCopyright Contoso Ltd. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nContoso Ltd.";

	/** Empty constuctor */
	public NotInConstraint()
	{
		super();
	}

	/**
	 * Creates a "NOT in" constraint using the given lexical values as strings
	 * Strings are made into lexical forms without type or language URIs.
	 *
	 * @param values array of string values
	 */
	public NotInConstraint(String... values)
	{
		super(values);
	}

	/**
	 * Creates a "NOT in" constraint using the given lexical values as URIs
	 * URIs are made into lexical forms without type or language URIs.
	 *
	 * @param values array of URIs
	 */
	public NotInConstraint(URI... values)
	{
		super(values);
	}

	/**
	 * Create a NotInConstraint with the given typed lexical values.
	 * All values *must* be of the same type.
	 *
	 * @param values array of typed lexical values
	 */
	public NotInConstraint(TypedLexicalValue... values)
	{
		super(values);
	}

	/**
	 * Creates a new NotInConstraint based on the original constraint.
	 * The values of the original are copied into this constraint's own set.
	 *
	 * @param originalNotInConstraint
	 */
	private NotInConstraint(NotInConstraint originalNotInConstraint)
	{
		// The copy gets its own value set and keeps the original's type URI.
		super(originalNotInConstraint);
	}

	public boolean apply(QueryNode node, ConstraintHandler handler)
	{
		// Passing this selects the NotInConstraint overload of handle.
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
		// Supplies the "NOT IN" label; the shared base method formats the values and type.
		return super.toStringBuffer(buffer, "NOT IN", prefix, limit);
	}

	public NodeConstraint copyConstraint()
	{
		return new NotInConstraint(this);
	}
}
