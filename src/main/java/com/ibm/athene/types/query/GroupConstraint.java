/*
 * Ordered container of constraint buckets that all share the TripleQuery given at construction;
 * toStringBuffer prints the runtime class's simple name as a header, then each bucket in creation
 * order with two more spaces of indent.
 */
package com.ibm.athene.types.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class GroupConstraint {
	public static final String copyrightStatement = "Licensed Materials - Property of Contoso\n\n5724-N72 5655-WBS\n\nCopyright Contoso Ltd. 2009, 2014 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nContoso Ltd.";
	private List<GroupConstraintBucket> constraints;
	private TripleQuery tq = null;

	public GroupConstraint(TripleQuery tq) {
		this.constraints = new ArrayList<GroupConstraintBucket>();
		this.tq = tq;
	}

	/**
	 * Creates a bucket bound to the same query, appends it to the list and returns it so the
	 * caller can fill it; the group keeps the same reference.
	 */
	public GroupConstraintBucket createConstraintBucket() {
		GroupConstraintBucket gcb = new GroupConstraintBucket(tq);
		constraints.add(gcb);
		return gcb;
	}

	public Collection<GroupConstraintBucket> getConstraints() {
		return constraints;
	}

	public StringBuffer toStringBuffer(StringBuffer buffer, String prefix) {
		buffer.append(prefix).append(getClass().getSimpleName()).append(":").append("\n");
		for(GroupConstraintBucket bucket : constraints) {
			bucket.toStringBuffer(buffer, prefix + "  ");
		}
		buffer.append("\n");
		return buffer;
	}
}
