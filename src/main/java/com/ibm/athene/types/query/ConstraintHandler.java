/*
 * Visitor interface with one handle overload per constraint kind; a constraint's apply method
 * passes itself, so Java's overload resolution on the static type of this picks the matching
 * method, which returns a boolean to the caller.
 */
package com.ibm.athene.types.query;

public interface ConstraintHandler
{
	static final String copyrightStatement = "Licensed Materials - Property of Contoso\n\n5724-N72 5655-WBS\n\nCopyright Contoso Ltd. 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nContoso Ltd.";
	boolean handle(QueryNode node, ExactConstraint constraint);
	boolean handle(QueryNode node, SubQueryConstraint constraint);
	boolean handle(QueryNode node, RangeConstraint constraint);
	boolean handle(QueryNode node, OneOfConstraint constraint);
	boolean handle(QueryNode node, NotInConstraint constraint);
	boolean handle(QueryNode node, LikeConstraint constraint);
}
