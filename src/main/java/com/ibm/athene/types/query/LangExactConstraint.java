/*
 * Constraint holding a language tag string, set through the constructor or setExactLike and read
 * back with getLangLike; its type is always XSD string and it prints as language like "tag".
 */
package com.ibm.athene.types.query;

import com.ibm.athene.constants.XsdTypeUris;

import java.net.URI;

/**
 * Matches nodes by their language tag.
 */
public class LangExactConstraint extends NodeConstraint
{
	public static final String copyrightStatement = "Licensed Materials - Property of Contoso\n\n5724-N72 5655-WBS\n\nCopyright Contoso Ltd. 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nContoso Ltd.";
	private String _langExact;

	/**
	 * Leaves the tag null until setExactLike is called, in which case toString prints language
	 * like "null".
	 */
	public LangExactConstraint()
	{
	}

	public LangExactConstraint(String langLike)
	{
		setExactLike(langLike);
	}

	public void setExactLike(String langExact)
	{
		_langExact = langExact;
	}

	public String getLangLike()
	{
		return _langExact;
	}

	/** {@inheritDoc} */
	public String toString()
	{
		return new StringBuilder()
			.append(" language like \"")
			.append(getLangLike())
			.append("\"")
			.toString();
	}

	/** {@inheritDoc} */
	public URI getTypeUri()
	{
		return XsdTypeUris.XSD_STRING;
	}

	/**
	 * Copying the field makes the copy independent: later setExactLike calls on either object
	 * leave the other unchanged.
	 */
	private LangExactConstraint(LangExactConstraint original)
	{
		_langExact = original._langExact;
	}

	public NodeConstraint copyConstraint()
	{
		return new LangExactConstraint(this);
	}
}
