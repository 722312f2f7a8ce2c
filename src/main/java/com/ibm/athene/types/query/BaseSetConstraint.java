package com.ibm.athene.types.query;

import com.ibm.athene.types.TypedLexicalValue;

import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Shared base for set-membership constraints such as IN and NOT IN. Values are kept in a HashSet,
 * so equal values are stored once. The type URI is taken from the first value added.
 */
public abstract class BaseSetConstraint extends NodeConstraint
{
	public static final String copyrightStatement = "Licensed Materials - Property of Contoso\n\n5724-N72 5655-WBS\n\nCopyright Contoso Ltd. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nContoso Ltd.";
	
	private final Set<TypedLexicalValue> _values;
	private URI _type;

	/**
	 * Create an empty constraint.
	 */
	public BaseSetConstraint()
	{
		_values = new HashSet<TypedLexicalValue>();
	}

	/**
	 * Creates a "one of" constraint using the given lexical values as strings.
	 * Strings are made into lexical forms without type or language URIs.
	 *
	 * @param values array of string values
	 */
	public BaseSetConstraint(String... values)
	{
		// String values are turned into TypedLexicalValues first, so the type comes from the first
		// converted value.
		this(strAsTLV(values));
	}

	/**
	 * Creates a "one of" constraint using the given lexical values as URIs.
	 * URIs are made into lexical forms without type or language URIs.
	 *
	 * @param values array of URIs
	 */
	public BaseSetConstraint(URI... values)
	{
		this(uriAsTLV(values));
	}

	/**
	 * Create a "one of" constraint with the given typed lexical values.
	 * All values *must* be of the same type.
	 *
	 * @param values array of typed lexical values
	 */
	public BaseSetConstraint(TypedLexicalValue... values)
	{
		_values = new HashSet<TypedLexicalValue>();
		for(TypedLexicalValue value : values)
			addValue(value);
	}

	/**
	 * Creates a new OneOfConstraint based on the original constraint.
	 * Does not save the passed value_sets, this constraint
	 * will have it's own.
	 * Present to support cloning.
	 *
	 * @param originalConstraint
	 */
	public BaseSetConstraint(BaseSetConstraint originalConstraint)
	{
		// Copy constructor: the new constraint gets its own set, so adding to it leaves the
		// original unchanged. The value objects themselves are shared.
		_values = new HashSet<TypedLexicalValue>();

		for(TypedLexicalValue value : originalConstraint._values)
		{
			_values.add(value);
		}

		_type = originalConstraint._type;
	}

	private static TypedLexicalValue[] uriAsTLV(URI... values)
	{
		TypedLexicalValue[] tlvs = new TypedLexicalValue[values.length];
		for(int i = 0, len = values.length; i < len; i++)
			tlvs[i] = new TypedLexicalValue(values[i]);
		return tlvs;
	}

	private static TypedLexicalValue[] strAsTLV(String... values)
	{
		TypedLexicalValue[] tlvs = new TypedLexicalValue[values.length];
		for(int i = 0, len = values.length; i < len; i++)
			tlvs[i] = new TypedLexicalValue(values[i]);
		return tlvs;
	}

	/**
	 * Adds a value to this set, setting type if not set.
	 *
	 * @param value value
	 */
	public final void addValue(TypedLexicalValue value)
	{
		// The first value added fixes the constraint's type; later values never replace it.
		if (_type == null)
			_type = value.getType().uri;
		else if (value.getType() != null && !value.getType().uri.equals(_type))
			throw new IllegalArgumentException("Value type " + value.getType().uri + " does not match set type " + _type);
		_values.add(value);
	}

	/**
	 * Method to iterate over the allowable arguments.
	 *
	 * @return valid values
	 */
	public final Collection<TypedLexicalValue> getValues()
	{
		// Returns the internal set itself, so additions made through it skip addValue and never
		// set the type.
		return _values;
	}

	/** {@inheritDoc} */
	public final URI getTypeUri()
	{
		return _type;
	}

	public abstract StringBuffer toStringBuffer(StringBuffer buffer, String prefix, int limit);

	protected StringBuffer toStringBuffer(StringBuffer buffer, String op, String prefix, int limit)
	{
		buffer.append(op).append(" (\n");
		int i = 0;
		// A limit of 0 means no limit. For example, 30 values with limit 20 print 20 value lines
		// followed by "...".
		for(Iterator<TypedLexicalValue> tlvItr = _values.iterator(); i < _values.size() && (limit == 0 || i < limit) && tlvItr.hasNext(); i++)
			buffer.append(prefix).append("  ").append(tlvItr.next()).append("\n");
		if (limit != 0 && i == limit && i < _values.size())
				buffer.append(prefix).append("  ...");
		// The type URI follows ")^^". It prints as "null" when no value has set it.
		return buffer.append(prefix).append(")^^").append(getTypeUri());
	}
}
