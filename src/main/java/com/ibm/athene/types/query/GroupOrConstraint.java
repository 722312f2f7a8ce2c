/*
 * Adds no behavior to GroupConstraint; only its class name differs, and toStringBuffer prints that
 * name as the group's header.
 */
package com.ibm.athene.types.query;

public class GroupOrConstraint extends GroupConstraint {
	public static final String copyrightStatement = "Licensed Materials - Property of Contoso\n\n5724-N72 5655-WBS\n\nCopyright Contoso Ltd. 2009, 2014 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nContoso Ltd.";

	public GroupOrConstraint(TripleQuery tq) {
		super(tq);
	}
	
}
