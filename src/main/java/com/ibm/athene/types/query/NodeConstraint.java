package com.ibm.athene.types.query;

import java.net.URI;

/**
 * Base for constraints attached to a single query node.
 */
public abstract class NodeConstraint
{
	public static final String copyrightStatement = "Licensed Materials - Property of Contoso\n\n5724-N72 5655-WBS\n\nCopyright Contoso Ltd. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nContoso Ltd.";

	/**
	 * Get the XSD type of the contraint.  Consumer should only consider nodes that match this type after applying
	 * this constraint.
	 *
	 * @return type URL
	 */
	public abstract URI getTypeUri();

	/**
	 * Each shown subclass implements this with a private copy constructor that copies its fields
	 * into a new instance.
	 */
	public abstract NodeConstraint copyConstraint();
}
