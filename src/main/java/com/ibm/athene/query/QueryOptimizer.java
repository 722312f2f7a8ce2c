package com.ibm.athene.query;

import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.ExactConstraint;
import com.ibm.athene.types.query.NodeConstraint;
import com.ibm.athene.types.query.OneOfConstraint;
import com.ibm.athene.types.query.QueryArc;
import com.ibm.athene.types.query.QueryNode;
import com.ibm.athene.types.query.QueryScope;
import com.ibm.athene.types.query.TripleQuery;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Rewrite/optimize a query to improve evaluation performance.
 *
 */
public class QueryOptimizer {
	private static final String CLASS_NAME = QueryOptimizer.class.getName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Create a query optimizer.
	 */
	public QueryOptimizer() {
		String METHOD_NAME = "QueryOptimizer";
		if (logger.isLoggable(Level.FINER)) {
			logger.logp(Level.FINER, CLASS_NAME, METHOD_NAME, toString());
		}
	}

	/**
	 * Rewrite/optimize the provided query.
	 *
	 * @param tq the query to optimize
	 */
	public void optimizeQuery(TripleQuery tq) {
		String METHOD_NAME = "optimizeQuery";

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, tq);
		}

		optimizeScope(tq.getRoot());

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, tq);
		}
	}

	/**
	 * Rewrite/optimize the scope.
	 *
	 * @param scope the scope to optimize
	 */
	private void optimizeScope(QueryScope scope) {
		String METHOD_NAME = "optimizeScope";

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, scope);
		}

		// Look at union scopes...
		for (Iterator<QueryScope> childIter = scope.scopes().iterator(); childIter.hasNext(); ) {
			QueryScope child = childIter.next();

			QueryScope union = child.get_union();
			if (union != null) {
				// Optimize child scopes first (to assure that child union scopes
				// get optimized before we try to optimize the parents).
				optimizeScope(child);
				optimizeScope(union);

				// If the child scope and its union each have a single arc
				// then we see if they can be merged...
				if (child.arcs().size() == 1 && union.arcs().size() == 1) {
					QueryArc childArc = child.arcs().get(0);
					QueryArc unionArc = union.arcs().get(0);
					// A successful merge places the collapsed arc in the parent scope, not in the
					// child.
					tryOptimizeOR(scope, child, union, childArc, unionArc);
				}

				// Remove empty unions/children...
				if (union.arcs().isEmpty()) {
					child.removeUnion();
					if (child.arcs().isEmpty())
						childIter.remove();
				}
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}
	/**
	 * If the two specified scopes are doing an OR that can be collapsed into a single scope then
	 * attempt to do so by modifying the parent scope.
	 *
	 * @param parent the parent scope.
	 * @param child the child scope.
	 * @param union the child scopes union
	 * @param childArc the single arc in the child scope.
	 * @param unionArc the single arc in the union scope.
	 */
	private void tryOptimizeOR(
			QueryScope parent,
			QueryScope child,
			QueryScope union,
			QueryArc childArc,
			QueryArc unionArc) {
		// At most one of asObject and asPredicate ends up true, and it selects which node receives
		// the merged constraint.
		NodeConstraint mergedConstraints = null;
		boolean asObject = false;
		boolean asPredicate = false;

		// Only arcs with the same subject can be collapsed;
		// If the predicates are the same too then the object constraints are merged;
		// Otherwise the predicate constraints are merged if neither object is constrained...
		if (childArc.getSubject() == unionArc.getSubject()) {
			if (childArc.getPredicate() == unionArc.getPredicate()) {
				mergedConstraints = mergeConstraints(childArc.getObject(), unionArc.getObject());
				asObject = true;
			} else if (!childArc.getObject().isConstrained() && !unionArc.getObject().isConstrained()) {
				mergedConstraints = mergeConstraints(childArc.getPredicate(), unionArc.getPredicate());
				asPredicate = true;
			}
		}

		// If the constraints were merged then we can collapse this rule...
		if (mergedConstraints != null) {
			// The new arc reuses the child arc's subject, predicate, object and graph nodes, then
			// takes the merged constraint on one of them.
			QueryArc arc = parent.arc();
			arc.setSubject(childArc.getSubject());
			arc.setPredicate(childArc.getPredicate());
			arc.setObject(childArc.getObject());
			arc.setGraph(childArc.getGraph());
			arc.setIsGraphArc(childArc.isGraphArc());

			if (asPredicate)
				arc.getPredicate().setConstraint(mergedConstraints);
			else if (asObject)
				arc.getObject().setConstraint(mergedConstraints);

			child.removeArc(childArc);
			union.removeArc(unionArc);
		}
	}
	/**
	 * See if the constraints for the two specified nodes can be merged. Each node
	 * must have a single constraint which is an exact or one-of constraint,
	 * otherwise they can't be merged.
	 *
	 * @param node1 the first node.
	 * @param node2 the second node.
	 * @return the merged constraint, or null if they can't be merged.
	 */
	@SuppressWarnings("unchecked")
	private NodeConstraint mergeConstraints(QueryNode node1, QueryNode node2) {
		NodeConstraint result = null;
		// A node with zero or several constraints blocks the merge.
		if (node1.getConstraints().size() == 1 && node2.getConstraints().size() == 1) {
			NodeConstraint cons1 = node1.getConstraints().iterator().next();
			NodeConstraint cons2 = node2.getConstraints().iterator().next();

			// The set drops repeated values. For example, Exact(a) and OneOf(a, b) give OneOf(a,
			// b).
			Set<TypedLexicalValue> mergedValues = new HashSet<TypedLexicalValue>();
			if (cons1 instanceof ExactConstraint) {
				mergedValues.add(((ExactConstraint)cons1).getValue());
			} else if (cons1 instanceof OneOfConstraint) {
				mergedValues.addAll(((OneOfConstraint)cons1).getValues());
			} else {
				// A null here marks an unsupported constraint kind. Both nodes are inspected
				// before the result is decided.
				cons1 = null;
			}
			if (cons2 instanceof ExactConstraint) {
				mergedValues.add(((ExactConstraint)cons2).getValue());
			} else if (cons2 instanceof OneOfConstraint) {
				mergedValues.addAll(((OneOfConstraint)cons2).getValues());
			} else {
				cons2 = null;
			}

			if (cons1 != null && cons2 != null)
				result = new OneOfConstraint(mergedValues.toArray(new TypedLexicalValue[0]));
		}

		return result;
	}

	public static final String copyrightStatement =
			"Licensed Materials - Property of Example Org\n\n" +
					"5724-N72 5655-WBS\n\n" +
					"Copyright Example Org 2009, 2010 All Rights Reserved.\n\n" +
					"US Government Users Restricted Rights - Use, duplication or\n" +
					"disclosure restricted by GSA ADP Schedule Contract with\n" +
					"Example Org.";
}
