/*
 * Collects constraints per query node, keyed by QueryNode, where string node names are resolved
 * through the owning TripleQuery's node method before insertion. Several constraints may attach to
 * one node, each stored in a per-node set, and toStringBuffer renders the whole bucket on one
 * line.
 */
package com.ibm.athene.types.query;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GroupConstraintBucket {
	public static final String copyrightStatement = "Licensed Materials - Property of Contoso\n\n5724-N72 5655-WBS\n\nCopyright Contoso Ltd. 2009, 2014 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nContoso Ltd.";
	private Map<QueryNode, Set<NodeConstraint>> constraints;
	private TripleQuery tq;

	public GroupConstraintBucket(TripleQuery tq) {
		this.constraints = new HashMap<QueryNode, Set<NodeConstraint>>();
		this.tq = tq;
	}

	/**
	 * A plain string constraint becomes an ExactConstraint built from that string.
	 */
	public void addConstraint(String node, String constraint) {
		addConstraint(this.tq.node(node), new ExactConstraint(constraint));
	}

	public void addConstraint(String node, NodeConstraint constraint) {
		addConstraint(this.tq.node(node), constraint);
	}

	public void addConstraint(QueryNode node, NodeConstraint constraint) {
		Set<NodeConstraint> constraintSet = constraints.get(node);
		// The first constraint for a node creates its set lazily; later ones join that set, and
		// one equal to a constraint already present is not added twice.
		if (constraintSet == null)
		{
			constraintSet = new HashSet<NodeConstraint>(2);
			constraints.put(node, constraintSet);
		}
		constraintSet.add(constraint);
	}

	public Map<QueryNode, Set<NodeConstraint>> getConstraints() {
		return constraints;
	}

	public StringBuffer toStringBuffer(StringBuffer buffer, String prefix) {
		buffer.append(prefix);
		for(QueryNode node : constraints.keySet()) {
			Set<NodeConstraint> nodeConstraints = constraints.get(node);
			buffer.append(" (").append(QueryNode.summary(node));
			for(NodeConstraint nc : nodeConstraints) {
				buffer.append(" [");
				// Set constraints print at most 20 values with a deeper prefix; node order follows
				// the HashMap and is not fixed.
				if(nc instanceof BaseSetConstraint)
					((BaseSetConstraint)nc).toStringBuffer(buffer, prefix + "  ", 20);
				else if(nc instanceof SubQueryConstraint)
					((SubQueryConstraint)nc).toStringBuffer(buffer, prefix + "  ");
				else
					buffer.append(nc);
				buffer.append("] ");
			}
			buffer.append(")");
		}
		buffer.append("\n");
		return buffer;
	}
}
