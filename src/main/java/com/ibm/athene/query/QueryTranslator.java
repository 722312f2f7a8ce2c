/*
 * Builds the SQL text for a TripleQuery inside a TranslatedQuery, and picks dialect details from
 * the database type given at construction. translateQuery first turns a DESCRIBE into a query with
 * extra predicate, object and graph results and runs massage(). It then nests three layers: an
 * external select that resolves hashes to URIs and lexical strings, a row window
 * (buildLimitedQuery) or an ordered wrapper (buildOrderedQuery), and the scope-tree query from
 * buildInnerQuery. processScope walks the scopes recursively and writes comma-joined statement
 * tables, UNION and INTERSECT branches, LEFT JOINs for OPTIONAL scopes, and NOT EXISTS or NOT IN
 * forms, while addConstraints writes each WHERE clause. Inner selects expose columns named NAME,
 * NAME_VAL, NAME_CD and NAME_CT, which outer layers reference by name, and the constraint helpers
 * pass a first flag along so only the first condition opens with WHERE.
 */
package com.ibm.athene.query;

import com.ibm.athene.TripleStoreImpl;
import com.ibm.athene.constants.XsdTypeUris;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.query.exception.TranslationException;
import com.ibm.athene.types.LiteralType;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.BaseSetConstraint;
import com.ibm.athene.types.query.ExactConstraint;
import com.ibm.athene.types.query.GroupConstraint;
import com.ibm.athene.types.query.GroupConstraintBucket;
import com.ibm.athene.types.query.GroupOrConstraint;
import com.ibm.athene.types.query.LangExactConstraint;
import com.ibm.athene.types.query.LikeConstraint;
import com.ibm.athene.types.query.NodeConstraint;
import com.ibm.athene.types.query.NotInConstraint;
import com.ibm.athene.types.query.QueryArc;
import com.ibm.athene.types.query.QueryNode;
import com.ibm.athene.types.query.QueryScope;
import com.ibm.athene.types.query.RangeConstraint;
import com.ibm.athene.types.query.SubQueryConstraint;
import com.ibm.athene.types.query.TripleQuery;
import com.ibm.athene.types.query.TypeConstraint;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Translates a TripleQuery into a SQL query that runs against the statement tables.  The translation looks only at
 * the query itself, not at what is returned.
 */
public class QueryTranslator {

    // @formatter:off
    public static final String copyrightStatement = "" +
        "Licensed Materials - Property of Acme\n\n" +
        "5724-N72 5655-WBS\n\n" +
        "Copyright Acme Corp. 2009, 2011 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "Acme Corp.";
    // @formatter:on

    private static final String CLASS_NAME = QueryTranslator.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * Passed as the second constructor argument of each TranslatedQuery created by translateQuery.
     */
    private static final boolean INLINE_VALUES = true;
    private static final boolean EXTERNALIZE = true;

    /**
     * Compared with the TripleStoreImpl type constants to choose dialect details: whether derived
     * tables get an AS alias, the row-numbering function or OFFSET/FETCH window, where ORDER BY is
     * placed, and the FOR READ ONLY suffix.
     */
    private final short _dbType;
    /**
     * Prepended with no separator to every table name written here (STATEMENT, GSTATEMENT,
     * SUBJECT, PREDICATE, OBJECT, GRAPH), so a prefix of S. yields S.OBJECT and the prefix must
     * carry any dot itself.
     */
    private final String _dbSchemaPrefix;

    /**
     * Instantiate a SQL Translator.
     *
     * @param dbType         database type code
     * @param dbSchemaPrefix preamble for DB tables
     */
    public QueryTranslator(short dbType, String dbSchemaPrefix) {
        String METHOD_NAME = "QueryTranslator";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{dbType});
        }
        // Both fields are final and only read afterwards, so one instance keeps a single dialect
        // and schema prefix for every query it translates.
        this._dbType = dbType;
        this._dbSchemaPrefix = dbSchemaPrefix;
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Translate the given (optimized) TripleQuery into a SQL quer that can be run against the DB and yield results.
     *
     * @param tq a Triple Query
     * @return a TranslatedQuery
     */
    @SuppressWarnings("unused")
    public TranslatedQuery translateQuery(TripleQuery tq) throws TranslationException {
        String METHOD_NAME = "translateQuery";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, tq);
        }

        // The SQL is appended to this object by the build methods below and returned as is; tq
        // itself is changed in place by the DESCRIBE expansion and by massage() before any SQL is
        // written.
        TranslatedQuery query = new TranslatedQuery(tq, INLINE_VALUES);

        // a DESCRIBE query is turned into a query for the described subject plus its
        // (predicate, object[, graph]) as additional results
        if (tq.isDescribed() && !tq.isProcessed()) {

            // 1.  ensure we're dealing with a describe query for starters
            if (1 != tq.results().size()) {
                // A DESCRIBE must name exactly one subject; with zero or two results, for example,
                // the exception carries that count and nothing has been appended to the query yet.
                TranslationException te = new TranslationException("ORM_QUERY_DESCRIBE_INVALID", new Object[]{Integer.valueOf(tq.results().size())});
                logger.throwing(CLASS_NAME, METHOD_NAME, te);
                throw te;
            }
            QueryNode subject = tq.results().get(0);

            // 2.  reuse existing unconstrained arcs of the subject as results where possible
            List<QueryArc> subjectUsages = subject.getSubjectUsages();
            // Stays true only if no existing subject arc qualifies; every qualifying arc adds its
            // predicate, object and (if present) graph nodes as results, so two such arcs add two
            // groups of result columns.
            boolean requiresNew = true;
            if (!subjectUsages.isEmpty()) {
                for (QueryArc subjectUse : subjectUsages) {
                    QueryNode graph = subjectUse.getGraph();
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, new StringBuilder("Arc [ ").append(subjectUse).append(" ]").toString());
                        logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, new StringBuilder("Predicate Bound =  [ ").append(subjectUse.getPredicate().isConstrained()).append(" ]").toString());
                        logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, new StringBuilder("Object    Bound =  [ ").append(subjectUse.getObject().isConstrained()).append(" ]").toString());
                        logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, new StringBuilder("Graph     Bound =  [ ").append(graph == null ? false : graph.isConstrained()).append(" ]").toString());
                    }
                    // An arc qualifies only when its predicate, object and any graph are all
                    // unconstrained, so its rows already list every statement of the subject and
                    // no new join is needed.
                    if ((!subjectUse.getPredicate().isConstrained())
                            && (!subjectUse.getObject().isConstrained())
                            && (graph == null || (!graph.isConstrained()))) {

                        // we can leverage !!!
                        tq.addResult(subjectUse.getPredicate());
                        tq.addResult(subjectUse.getObject());
                        if (graph != null) {
                            tq.addResult(graph);
                        }
                        requiresNew = false;
                    }
                }
            }

            // 3.  failed to get anything, so let's get down in the data
            if (requiresNew) {

                // push in the predicate/object pair as new results
                QueryArc resultArc = tq.arc();
                // A fresh arc with new predicate and object nodes is joined to the subject; a
                // graph node is attached only for ontology or graph-described queries, which makes
                // getStatementTableName read GSTATEMENT for this arc.
                resultArc.setSubject(subject);
                resultArc.setPredicate(tq.node());
                resultArc.setObject(tq.node());
                if (tq.isOntologyQuery() || tq.isGraphDescribed()) {
                    resultArc.setGraph(tq.node());
                }

                // push it in as a result
                tq.addResult(resultArc.getPredicate());
                tq.addResult(resultArc.getObject());
                if (tq.isOntologyQuery() || tq.isGraphDescribed()) {
                    tq.addResult(resultArc.getGraph());
                }
            }

            // Any NotInConstraint on any node of the expanded query switches it to DISTINCT, which
            // innerCheckForDistinct later writes into each inner SELECT unless a result is a
            // count.
            for (QueryNode node : tq.nodes()) {
                for (NodeConstraint constaint : node.getConstraints()) {
                    if (constaint instanceof NotInConstraint) {
                        tq.setDistinct(true);
                    }

                }

            }

            // 4.  got new query nodes, flag it and move on
            tq.setProcessed();
        }

        // Runs for every query, described or not, and only after the DESCRIBE expansion, so the
        // added arc and nodes are prepared together with the rest.
        tq.massage();
        if (logger.isLoggable(Level.FINEST)) {
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, new StringBuilder().append("Final TQ:\n").append(tq.toString()).toString());
        }

        Integer limit = tq.getLimit();
        // Without a limit or offset the ordered query is used directly, and the outer query repeats
        // the ORDER BY. With a limit or offset, rows are numbered and windowed instead.
        boolean leftBranch = (limit != null || tq.getOffset() != null) ? false : true;

        // All SQL is written by this one call; the layers nest as external select, then limited or
        // ordered query, then the scope-tree query.
        buildExternalQuery(tq, query, leftBranch);

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME, query);
        }
        return query;
    }

    /**
     * Builds the outermost query, which externalizes the result values (hash codes are resolved to their lexical
     * form).  Ordering nodes are already externalized by the ordered query and are only selected here.
     *
     * @param tq
     * @param query
     * @param left
     * @throws TranslationException
     */
    private void buildExternalQuery(TripleQuery tq, TranslatedQuery query, boolean left) throws TranslationException {
        // The select list refers to columns of the nested query: NAME for resources, NAME_LEX,
        // NAME_VAL and NAME_CD for literals, and NAME_CT for counts.
        query.append("SELECT ");

        List<QueryNode> orderingNodes = tq.getOrderBy();
        // Duplicates are found with List.contains, so a node listed twice among the results throws
        // RDF_DUP_NODE; by then SELECT and the earlier columns have already been appended to
        // query.
        List<QueryNode> checkDup = new java.util.ArrayList<QueryNode>();
        boolean first = true;
        for (QueryNode resultNode : tq.results()) {
            if (checkDup.contains(resultNode)) {
                throw new TranslationException("RDF_DUP_NODE", new Object[]{resultNode.getName()});
            } else {
                checkDup.add(resultNode);
            }
            // Counts were computed as COUNT(...) AS NAME_CT by the inner select list, so the outer
            // query only passes that column through and does not externalize it.
            if (resultNode.isCount()) {
                if (!first) {
                    query.append(", ");
                }
                query.append(new StringBuilder().append(resultNode.getName()).append("_CT").toString());
                first = false;
                continue;
            }
            // processResultNode always returns false, so every later node is preceded by a comma.
            first = processResultNode(query, first, resultNode, orderingNodes.contains(resultNode), tq.isLanguageQuery());
        }

        query.append(" FROM (");
        // left is false when a limit or offset is set; the row window then wraps the ordered query
        // instead of the ordered query being used directly.
        if (!left) {
            buildLimitedQuery(tq, query);
        } else {
            buildOrderedQuery(tq, query, left);
        }

        query.append(")");
        // EXT is the qualifier addExternalizedResults writes before column names, and it qualifies
        // columns only for these same four database types, so the alias and the references always
        // appear together.
        if (_dbType == TripleStoreImpl.DB2_LUW_91 || _dbType == TripleStoreImpl.DB2_ZOS || _dbType == TripleStoreImpl.SQLSERVER || _dbType == TripleStoreImpl.DERBY) {
            query.append(" AS EXT");
        }

        // SQL does not carry the order of a derived table through to the enclosing SELECT, so
        // the order is applied again on the outer query (nothing without an ORDER BY).
        appendOrdering(tq, query);

        // retrieve only
        if (_dbType == TripleStoreImpl.DB2_LUW_91 || _dbType == TripleStoreImpl.DB2_ZOS || _dbType == TripleStoreImpl.DERBY) {
            query.append(" FOR READ ONLY");
        }
    }

    /*
     * Process and prepare resultNode.
     *
     * @param boolean first, is this result the first result, Yes = true, No = false.
     *
     * @QueryNode resultNode, the node to be processed.
     *
     * @return boolean, if this result is the first one processed, Yes = true, No = false.
     */
    private boolean processResultNode(TranslatedQuery query, boolean first, QueryNode resultNode, boolean isOrderingNode, boolean isLanguageQuery) {
        // Ordering nodes were already externalized by buildOrderedQuery, so only column names are
        // repeated: a resource r gives r, and a literal o gives o_LEX, o_VAL, o_CD, followed in
        // language queries by three OBJECT subselects keyed by o_VAL and aliased o_LAN, o_DIS and
        // o_VAR.
        if (isOrderingNode) {
            query.append(first ? "" : ", ");
            query.append(resultNode.getName());
            if (!resultNode.isBoundAsResource()) {
                query.append("_LEX, ");
                query.append(resultNode.getName());
                query.append("_VAL, ");
                query.append(resultNode.getName());
                if (isLanguageQuery) {
                    query.append("_CD, ");
                    query.append("(SELECT LANG FROM " + _dbSchemaPrefix + "OBJECT WHERE HASH = ");
                    query.append(resultNode.getName());
                    query.append("_VAL) AS ");
                    query.append(resultNode.getName());
                    query.append("_LAN, ");
                    query.append("(SELECT DISTRICT FROM " + _dbSchemaPrefix + "OBJECT WHERE HASH = ");
                    query.append(resultNode.getName());
                    query.append("_VAL) AS ");
                    query.append(resultNode.getName());
                    query.append("_DIS, ");
                    query.append("(SELECT LVARIANT FROM " + _dbSchemaPrefix + "OBJECT WHERE HASH = ");
                    query.append(resultNode.getName());
                    query.append("_VAL) AS ");
                    query.append(resultNode.getName());
                    query.append("_VAR ");
                } else {
                    query.append("_CD ");
                }
            }

            first = false;

        } else {
            // Other results are externalized here, resolving hashes read from the EXT derived
            // table to URIs or lexical strings.
            first = addExternalizedResults(resultNode, query, first, "EXT", isLanguageQuery);
        }

        return first;
    }

    /*
     * Build a query that performs its own limiting. Only called with a limit, an offset or both.
     */
    private void buildLimitedQuery(TripleQuery tq, TranslatedQuery query) throws TranslationException {

        // Rows are numbered from 1, so a missing offset starts at row 1; offset 11 with limit 10
        // keeps rows 11 to 20, written as OFFSET 10 ROWS FETCH NEXT 10 ROWS ONLY on DERBY.
        long offset = (tq.getOffset() == null) ? 1 : tq.getOffset();
        // DERBY gets no row-number column: the ordered query is wrapped as INQ, sorted by the
        // order the other branch numbers rows with, and cut with OFFSET and FETCH; without a limit
        // only OFFSET is written.
        if (_dbType == TripleStoreImpl.DERBY) {
            // Derby numbers no rows in an order: the ordered rows are fetched from the window.
            query.append("SELECT * FROM (");
            buildOrderedQuery(tq, query, false);
            query.append(") INQ ORDER BY ");
            appendRowNumberOrder(tq, query);
            query.append(" OFFSET ");
            query.add(offset - 1);
            query.append(" ROWS");
            if (tq.getLimit() != null) {
                query.append(" FETCH NEXT ");
                query.add(tq.getLimit().longValue());
                query.append(" ROWS ONLY");
            }
        } else {
            // Other database types compute a row number RN over the ordered rows INQ, and the
            // outer OUQ select keeps the rows whose RN lies in the window.
            query.append("SELECT * FROM (SELECT INQ.*, ");

            // DB2 types spell the function ROWNUMBER(), while ORA_10_2 and SQLSERVER spell it
            // ROW_NUMBER ().
            if (_dbType == TripleStoreImpl.DB2_LUW_91 || _dbType == TripleStoreImpl.DB2_ZOS) {
                query.append("ROWNUMBER()");
            } else if ((TripleStoreImpl.ORA_10_2 == _dbType) || (TripleStoreImpl.SQLSERVER == _dbType)) {
                query.append("ROW_NUMBER ()");
            }

            query.append(" OVER (ORDER BY ");
            appendRowNumberOrder(tq, query);
            query.append(") AS RN FROM (");
            buildOrderedQuery(tq, query, false);

            if (_dbType == TripleStoreImpl.DB2_LUW_91 || _dbType == TripleStoreImpl.DB2_ZOS) {
                query.append(") AS INQ) AS OUQ WHERE RN BETWEEN ");
            } else {
                query.append(") INQ) OUQ WHERE RN BETWEEN ");
            }

            // The window bounds go through query.add like the other values; with no limit the
            // upper bound is Long.MAX_VALUE, so every row from the offset on is kept.
            query.add(offset);

            query.append(" AND ");

            long upperBound = (tq.getLimit() == null) ? Long.MAX_VALUE : tq.getLimit() + offset - 1;       // RN is a 1-based row index
            query.add(upperBound);
        }
    }

    /*
     * Appends the order in which a limited query numbers its rows.
     */
    private void appendRowNumberOrder(TripleQuery tq, TranslatedQuery query) {
            List<QueryNode> orderNodes;
            List<Boolean> isDesc;

            // if no order by then ordering on first result is expected, otherwise use actual order requested
            if (tq.getOrderBy().isEmpty()) {
                // Without an ORDER BY, rows are numbered by the first result in ascending order;
                // results() must then hold at least one node, because get(0) is called.
                orderNodes = new ArrayList<QueryNode>();
                isDesc = new ArrayList<Boolean>();
                orderNodes.add(tq.results().get(0));
                isDesc.add(false);
            } else {
                orderNodes = tq.getOrderBy();
                isDesc = tq.getIsDescending();
            }

            for (int i = 0; i < orderNodes.size(); ++i) {
                QueryNode orderNode = orderNodes.get(i);
                // isDesc is read at the same index as orderNodes, so both lists from tq must have
                // the same length.
                boolean descending = isDesc.get(i);

                if (i > 0) {
                    query.append(", ");
                }

                // Resources are numbered by their column, and literals by type code, then lexical
                // form when an ORDER BY is given, and then hash.
                if (orderNode.isBoundAsResource()) {
                    query.append(orderNode.getName());
                } else {
                    query.append(orderNode.getName());
                    query.append("_CD, ");
                    // _LEX exists only when buildOrderedQuery externalized the order nodes, which
                    // it does only with an ORDER BY; a descending literal x then gives x_CD, x_LEX
                    // DESC, x_VAL DESC, and without an ORDER BY a literal is numbered by type
                    // code, then hash.
                    if (!tq.getOrderBy().isEmpty()) {
                        query.append(orderNode.getName());
                        query.append(descending ? "_LEX DESC, " : "_LEX, ");
                    }
                    query.append(orderNode.getName());
                    query.append("_VAL");
                }

                if (descending) {
                    query.append(" DESC");
                }

            }
    }

    /*
     * Build an ordered query.
     */
    private void buildOrderedQuery(TripleQuery tq, TranslatedQuery query, boolean leftBranch) throws TranslationException {
        // With an ORDER BY the inner query is wrapped so that the order nodes get their _LEX
        // columns, which this layer and the outer layers sort on.
        List<QueryNode> orderByNodes = tq.getOrderBy();

        if (orderByNodes.isEmpty() == false) {
            query.append("SELECT * FROM ( SELECT ");
            boolean first = true;

            // first to the headers and externalization
            for (QueryNode orderByNode : orderByNodes) {
                // Order nodes are externalized with qualifier IQ, the alias given to the inner
                // query on the dialects whose columns are qualified.
                first = addExternalizedResults(orderByNode, query, first, "IQ", tq.isLanguageQuery());
            }
            // Other results pass through as raw columns: NAME_CT for counts, NAME for resources,
            // NAME_CD and NAME_VAL for literals. The leading comma is correct because at least one
            // order node was written above.
            for (QueryNode resultNode : tq.results()) {
                if (orderByNodes.contains(resultNode) == false) {
                    query.append(", ");
                    query.append(resultNode.getName());
                    if (resultNode.isCount()) {
                        query.append("_CT");
                    } else if (!resultNode.isBoundAsResource()) {
                        query.append("_CD, ");
                        query.append(resultNode.getName());
                        query.append("_VAL");
                    }
                }
            }

            query.append(" FROM (");
            buildInnerQuery(tq, query);     // recurse into sub-query

            // These four types alias the derived tables IQ and OQ; the others close both
            // parentheses without aliases.
            if (_dbType == TripleStoreImpl.DB2_LUW_91 || _dbType == TripleStoreImpl.DB2_ZOS
                    || _dbType == TripleStoreImpl.SQLSERVER || _dbType == TripleStoreImpl.DERBY) {
                query.append(") AS IQ) AS OQ");
            } else {
                query.append("))");
            }

            // SQLSERVER and DERBY get no ORDER BY inside this derived table; their order comes
            // from the outer appendOrdering in buildExternalQuery or from the row-number or OFFSET
            // order in buildLimitedQuery.
            if (_dbType != TripleStoreImpl.SQLSERVER && _dbType != TripleStoreImpl.DERBY) {
                appendOrdering(tq, query);
            }

        } else {
            // Without an ORDER BY the scope query is used as is, so no _LEX columns exist at this
            // level.
            buildInnerQuery(tq, query);     // recurse into sub-query
        }
    }

    /*
     * Appends ordering (ORDER BY) to the query.
     *
     * @TranslateQuery query, the query that is being appended to.
     */
    private void appendOrdering(TripleQuery tq, TranslatedQuery query) {
        // Writes nothing for a null or empty order list, so callers may call it unconditionally.
        List<QueryNode> orderNodes = tq.getOrderBy();
        List<Boolean> descending = tq.getIsDescending();

        if (orderNodes == null || orderNodes.isEmpty()) {
            return;
        }

        query.append(" ORDER BY ");

        for (int i = 0; i < orderNodes.size(); ++i) {
            QueryNode orderNode = orderNodes.get(i);
            boolean desc = descending.get(i);

            if (i > 0) {
                query.append(", ");
            }

            // Literals sort by type code, then lexical form, then hash; a descending literal x
            // gives x_CD, x_LEX  DESC,x_VAL DESC, which leaves the type code in ascending order.
            if (orderNode.isBoundAsResource()) {
                query.append(orderNode.getName());
            } else {
                query.append(orderNode.getName());
                query.append("_CD, ");
                query.append(orderNode.getName());
                query.append("_LEX ");
                if (desc) {
                    query.append(" DESC,");
                } else {
                    query.append(", ");
                }
                query.append(orderNode.getName());
                query.append("_VAL");
            }

            if (desc) {
                query.append(" DESC");
            }
        }
    }

    /**
     * Check for NotExists scope(s).
     *
     * @param s scope (or tree)
     * @return true if the scope include one NotExists sub-scope.
     */
    boolean hasValidNotExists(QueryScope s) throws TranslationException {
        // Looks only at the direct children of s. With no children it returns false, and with
        // exactly one not-exists child and no other it returns true. Mixing not-exists with other
        // children, or having two or more not-exists children, throws; for example [NE] gives
        // true, while [NE, plain] and [NE, NE] throw.
        boolean hasValidNotExists = false;

        if (s.scopes().size() == 0) {
            hasValidNotExists = false; // no sub scopes
        } else {
            int notexistsCount = 0;
            boolean hasOtherScopes = false;

            for (QueryScope scope : s.scopes()) {
                if (scope.is_notExists()) {
                    notexistsCount++;
                } else {
                    hasOtherScopes = true;
                }
            }

            // The mixed case is checked first, so [NE, NE, plain] reports
            // RDF_UNABLE_CONTAIN_OTHER_SCOPE_WITH_NOTEXISTS rather than the error for multiple
            // scopes.
            if (notexistsCount > 0 && hasOtherScopes) {
                throw new TranslationException("RDF_UNABLE_CONTAIN_OTHER_SCOPE_WITH_NOTEXISTS", new Object[]{s});
            }

            if (notexistsCount > 1) {
                throw new TranslationException("RDF_MULTIPLE_NOTEXISTS_SCOPES", new Object[]{s});
            } else if (notexistsCount == 1) {
                hasValidNotExists = true;
            }
        }
        return hasValidNotExists;
    }

    /**
     * Only meaningful after hasValidNotExists(s) returned true, because scopes().get(0) is taken
     * to be the single not-exists child; returns that child's nodes that also occur in s but are
     * not query results, in the child's node order.
     */
    private List<QueryNode> getExtraBoundQueryNodes(QueryScope s, TripleQuery tq) {
        List<QueryNode> extraBoundQueryNodes = new ArrayList<QueryNode>();
        List<QueryNode> baseScopeNodes = s.getNodes(true);
        List<QueryNode> notexistsScopeNodes = s.scopes().get(0).getNodes(true);
        for (QueryNode node : notexistsScopeNodes) {
            if (baseScopeNodes.contains(node) && !tq.results().contains(node)) {
                extraBoundQueryNodes.add(node);
            }
        }

        return extraBoundQueryNodes;
    }

    /**
     * Writes SELECT results FROM (SELECT results and extra nodes FROM base arcs WHERE base
     * constraints) AS scopeName WHERE NOT EXISTS (SELECT 1 FROM child arcs WHERE child constraints
     * AND correlations).
     */
    private void processNotExistsRelatedScopes(QueryScope s, TripleQuery tq, TranslatedQuery query) throws TranslationException {
        List<QueryNode> extraBoundQueryNodes = null;
        // nodes bound on both sides but not selected as results are carried up from the base side,
        // so the not exists sub query can be joined on them
        extraBoundQueryNodes = getExtraBoundQueryNodes(s, tq);

        // The outer list reads the derived table's columns through the scope name, so the inner
        // list below must expose each result as NAME, NAME_VAL and NAME_CD, or NAME_CT.
        query.append("SELECT ");
        innerCheckForDistinct(tq, query);
        addInternalResultsForNotExists(s, tq, query);
        query.append(" FROM ( SELECT ");
        innerCheckForDistinct(tq, query);
        addInternalResults(s, tq, query);
        // The extra nodes follow the results, each with its own leading comma, so the result
        // columns keep their positions.
        addExtraInternalResultsForNotexists(s, tq, query, extraBoundQueryNodes);

        query.append(" FROM ");
        addStatements(s, query);
        addConstraints(s, query);
        // ORA_10_2 takes a derived-table alias without AS; all other types get AS.
        if (_dbType == TripleStoreImpl.ORA_10_2) {
            query.append(" ) " + s.getName());
        } else {
            query.append(" ) AS " + s.getName());
        }

        // The not-exists arcs are joined and constrained on their own, and the correlation terms
        // below are added with AND after those constraints.
        query.append(" WHERE NOT EXISTS ( SELECT 1 FROM ");
        QueryScope notexistsScope = s.scopes().get(0);
        addStatements(notexistsScope, query);
        addConstraints(notexistsScope, query);

        // Each extra node is compared as scopeName.NAME, or scopeName.NAME_VAL for object usages,
        // against its hash column in the not-exists arcs.
        for (QueryNode node : extraBoundQueryNodes) {
            query.append(" AND ");
            addInnerAlias2(s, node, query);
            query.append(" = ");
            addInnerAlias(notexistsScope, node, query);
        }

        // Result nodes used in the not-exists scope are correlated too: resources through NAME,
        // literals through NAME_VAL, the hash columns exposed by the inner select.
        List<QueryNode> notexistsScopeNodes = s.scopes().get(0).getNodes(false);
        for (QueryNode node : tq.results()) {
            if (notexistsScopeNodes.contains(node)) {
                String name = null;
                if (node.isBoundAsResource()) {
                    name = node.getName();
                } else {
                    name = node.getName() + "_VAL";
                }

                query.append(" AND " + s.getName() + "." + name + " = ");
                addInnerAlias(notexistsScope, node, query);
            }
        }

        query.append(")");
    }


    /*
     * Build multi scope query.
     *
     * @QueryScope, scope, current scope to be processed
     *
     * @TripleQuery, tq, current query which the scope belongs to
     */
    private void processScope(QueryScope s, TripleQuery tq, TranslatedQuery query) throws TranslationException {

        // A root whose children form a single not-exists scope is written entirely by
        // processNotExistsRelatedScopes, with no further recursion here.
        if (s.getName().equals("root") && hasValidNotExists(s)) {
            processNotExistsRelatedScopes(s, tq, query);
            return;
        }

        // Optional and not-exists children are collected during the loop and written after it,
        // because each needs this scope's own statements inside its construct.
        List<QueryScope> optionalScopes = new ArrayList<QueryScope>();
        List<QueryScope> notExistsScopes = new ArrayList<QueryScope>();

        // A root without children writes its own SELECT ... FROM. For child scopes this header is
        // written by the parent before recursing, and each leaf's body is then filled in by the
        // final else branch below.
        if (s.getName().equals("root") && s.scopes().size() == 0) {
            query.append("SELECT ");
            innerCheckForDistinct(tq, query);
            addInternalResults(tq, query);
            query.append(" FROM ");
        }

        // Set after a union group, so a later union group is joined with INTERSECT, as in (A )
        // UNION ( B) INTERSECT (C ) UNION ( D); plain children in between do not reset it.
        boolean processedUnion = false;

        for (QueryScope scope : s.scopes()) {
            if (scope.get_union() != null) {
                if (processedUnion) {
                    query.append(" INTERSECT ");
                    processedUnion = false;
                }

                // DERBY writes union branches without the surrounding parentheses.
                if (_dbType != TripleStoreImpl.DERBY) {
                    query.append("(");
                }

                if (scope.scopes().size() == 0) {
                    query.append("SELECT ");
                    innerCheckForDistinct(tq, query);
                    addInternalResults(scope, tq, query);
                    query.append(" FROM ");
                }

                processScope(scope, tq, query);

                QueryScope unionScope = scope.get_union();
                while (unionScope != null) {
                    if (_dbType != TripleStoreImpl.DERBY) {
                        query.append(" ) UNION ( ");
                    } else {
                        query.append(" UNION ");
                    }

                    if (unionScope.scopes().size() == 0) {
                        query.append("SELECT ");
                        innerCheckForDistinct(tq, query);
                        addInternalResults(unionScope, tq, query);
                        query.append(" FROM ");
                    }

                    processScope(unionScope, tq, query);
                    unionScope = unionScope.get_union();
                }

                if (_dbType != TripleStoreImpl.DERBY) {
                    query.append(")");
                }

                processedUnion = true;
            } else if (scope.is_optional()) {
                // OPTIONAL and NOT EXISTS children cannot share a parent; the check on each side
                // makes the order in which they appear irrelevant.
                if (!notExistsScopes.isEmpty()) {
                    throw new TranslationException("RDF_UNABLE_MIX_SCOPES", new Object[]{"OPTIONAL", "NOT EXISTS"});
                }
                optionalScopes.add(scope);
            } else if (hasValidNotExists(scope)) {
                processNotExistsRelatedScopes(scope, tq, query);
            } else if (scope.is_notExists()) {
                if (!optionalScopes.isEmpty()) {
                    throw new TranslationException("RDF_UNABLE_MIX_SCOPES", new Object[]{"OPTIONAL", "NOT EXISTS"});
                }
                notExistsScopes.add(scope);
            } else {

                // A plain child with no children of its own gets its select list from here, before
                // the recursive call writes its statements and constraints.
                if (scope.scopes().size() == 0) {
                    query.append("SELECT ");
                    innerCheckForDistinct(tq, query);
                    addInternalResults(scope, tq, query);
                    query.append(" FROM ");
                }

                processScope(scope, tq, query);
            }
        }

        // Optional children become LEFT JOINs onto a derived table of this scope's own arcs and
        // constraints, named after one of its arcs.
        if (!optionalScopes.isEmpty()) {
            query.append("SELECT ");
            innerCheckForDistinct(tq, query);
            addInternalResults(s, tq, query);
            query.append(" FROM ");

            QueryArc arc;
            QueryNode node;
            String rName = null;
            // The derived table takes the name of the first arc of s that shares a node symbol
            // with the first optional scope, trying subject, predicate and object of each optional
            // arc in turn; with no shared node the first arc of s is used.
            for (QueryArc arc2 : optionalScopes.get(0).arcs()) {
                arc = arc2;

                // name the outer query after the parent arc that shares a node with the optional scope
                node = arc.getSubject();
                rName = genParentArc(node.getSymbol(), s);
                if (rName != null) {
                    break;
                }

                node = arc.getPredicate();
                rName = genParentArc(node.getSymbol(), s);
                if (rName != null) {
                    break;
                }

                node = arc.getObject();
                rName = genParentArc(node.getSymbol(), s);
                if (rName != null) {
                    break;
                }
            }
            if (rName == null) {
                rName = s.arcs().get(0).getName();
            }

            query.append("(SELECT " + rName + ".* FROM ");
            addStatements(s, query);
            addConstraints(s, query);
            if (TripleStoreImpl.ORA_10_2 == _dbType) {
                query.append(" ) " + rName);
            } else {
                query.append(" ) AS " + rName);
            }

            // Each optional scope is joined on the first position of its arcs whose node also
            // occurs in s: parentC is the matching column in s, and thisC is the same position on
            // the optional arc.
            for (QueryScope oScope : optionalScopes) {
                String parentC = null;
                String thisC = null;
                for (QueryArc arc2 : oScope.arcs()) {
                    arc = arc2;
                    node = arc.getSubject();
                    parentC = genParentStr(node.getSymbol(), s);
                    if (parentC != null) {
                        thisC = arc.getName() + ".SUBJ_HASH";
                        break;
                    }

                    node = arc.getPredicate();
                    parentC = genParentStr(node.getSymbol(), s);
                    if (parentC != null) {
                        thisC = arc.getName() + ".PRED_HASH";
                        break;
                    }

                    node = arc.getObject();
                    parentC = genParentStr(node.getSymbol(), s);
                    if (parentC != null) {
                        thisC = arc.getName() + ".OBJ_HASH";
                        break;
                    }
                }

                query.append(" LEFT JOIN ");

                // addSelect wraps only the first arc of the optional scope, together with that
                // scope's constraints, and returns its alias.
                String thisOne = addSelect(oScope, query);

                // With no shared node the join falls back to equal subject hashes of the derived
                // table and the optional arc.
                if ((parentC == null) || (thisC == null)) {
                    parentC = rName + ".SUBJ_HASH";
                    thisC = thisOne + ".SUBJ_HASH";
                }

                query.append(" ON " + parentC
                        + " = " + thisC + " ");
            }
        } else if (!notExistsScopes.isEmpty()) {
            // Not-exists children become extra conditions rName.COL NOT IN (SELECT COL ...), where
            // COL is chosen from the not-exists arc and rName is the first arc of s.
            query.append("SELECT ");
            innerCheckForDistinct(tq, query);
            addInternalResults(s, tq, query);
            query.append(" FROM ");
            String rName = s.arcs().get(0).getName();
            s.arcs().get(0).getName();
            addStatements(s, query);
            addConstraints(s, query);

            for (QueryScope neScope : notExistsScopes) {
                query.append(" AND " + rName + "." + extractHashNameInNeScope(neScope) + " NOT IN ");
                addNeSelect(neScope, query);
            }
        } else {
            // A leaf or plain scope writes its comma-joined statement tables and its WHERE clause,
            // completing the SELECT ... FROM written by its parent.
            addStatements(s, query);
            addConstraints(s, query);
        }

    }


    /**
     * Makes three passes: any arc with the symbol as subject wins over any predicate match, which
     * wins over any object match, and graph positions are not searched. Returns arcName.SUBJ_HASH,
     * PRED_HASH or OBJ_HASH, or null when no arc in the scope uses the symbol.
     */
    private String genParentStr(String symbol, QueryScope scope) {
        for (QueryArc arc : scope.arcs()) {
            if (arc.getSubject().getSymbol().equals(symbol)) {
                return arc.getName() + ".SUBJ_HASH";
            }
        }
        for (QueryArc arc : scope.arcs()) {
            if (arc.getPredicate().getSymbol().equals(symbol)) {
                return arc.getName() + ".PRED_HASH";
            }
        }
        for (QueryArc arc : scope.arcs()) {
            if (arc.getObject().getSymbol().equals(symbol)) {
                return arc.getName() + ".OBJ_HASH";
            }
        }
        return null;
    }

    /**
     * Uses the same search order as genParentStr but returns only the arc name, which names the
     * derived table that optional scopes join onto.
     */
    private String genParentArc(String symbol, QueryScope scope) {
        for (QueryArc arc : scope.arcs()) {
            if (arc.getSubject().getSymbol().equals(symbol)) {
                return arc.getName();
            }
        }
        for (QueryArc arc : scope.arcs()) {
            if (arc.getPredicate().getSymbol().equals(symbol)) {
                return arc.getName();
            }
        }
        for (QueryArc arc : scope.arcs()) {
            if (arc.getObject().getSymbol().equals(symbol)) {
                return arc.getName();
            }
        }
        return null;
    }


    /**
     * Picks the first constrained position of the arc in the order subject, predicate, object,
     * graph. Both the outer NOT IN column and the subselect column use this name, so an arc with
     * only a constrained object gives rName.OBJ_HASH NOT IN (SELECT OBJ_HASH ...).
     */
    private String extractHashNameInNeScope(QueryScope neScope) {
        // the not exists scope is expected to hold a single arc
        QueryArc qa = neScope.arcs().get(0);

        String hashName = null;

        if (qa.getSubject().isConstrained()) {
            hashName = "SUBJ_HASH";
        }
        else if (qa.getPredicate().isConstrained()) {
            hashName = "PRED_HASH";
        }
        else if (qa.getObject().isConstrained()) {
            hashName = "OBJ_HASH";
        }
        else if (qa.getGraph() != null && qa.getGraph().isConstrained()) {
            hashName = "GRAPH_HASH";
        } else {
            // no constrained position on the arc; fall back to the subject
            hashName = "SUBJ_HASH";
        }
        return hashName;
    }


    /*
     * Build the sql query with the tripple query, the sql query will be used by DB to retrive data.
     */
    private void buildInnerQuery(TripleQuery tq, TranslatedQuery query) throws TranslationException {
        // Writes the scope tree first and then any GROUP BY. addSubQueryConstraint also uses this
        // method for nested queries, so it writes no ordering, limit or externalization.
        processScope(tq.getRoot(), tq, query);

        List<QueryNode> groupBy = new ArrayList<QueryNode>();
        boolean first;

        for (QueryNode resultNode : tq.results()) {
            // Only result nodes flagged for grouping are listed, in result order.
            if (resultNode.isGroupBy()) {
                groupBy.add(resultNode);
            }
        }

        if (groupBy.isEmpty() == false) {
            query.append(" GROUP BY ");
            first = true;
            for (QueryNode groupNode : groupBy) {
                if (!first) {
                    query.append(", ");
                }
                // Resources group on the first subject, predicate or graph usage column in the
                // whole query. Literals group on OBJ_TYP_CD and OBJ_HASH of getSomeUsage(), the
                // arc and columns that addInternalResults(tq, ...) selects.
                if (groupNode.isBoundAsResource()) {
                    addInnerAlias(groupNode, query);
                } else {
                    String nodeName = groupNode.getSomeUsage().getName();
                    query.append(nodeName + ".OBJ_TYP_CD, ");
                    query.append(nodeName + ".OBJ_HASH");
                }
                first = false;
            }

        }
    }

    /**
     * When any result is a count, DISTINCT is left out of the select here because
     * addInternalResults writes it inside COUNT(DISTINCT ...) instead.
     */
    private void innerCheckForDistinct(TripleQuery tq, TranslatedQuery query) {
        if (tq.isDistinct()) {
            boolean count = false;
            for (QueryNode result : tq.results()) {
                count = result.isCount();
                if (count) {
                    break;
                }
            }
            if (!count) {
                query.append("DISTINCT ");
            }
        }
    }


    /*
     * Add result node(s).
     *
     * @boolean, is this node the first?
     *
     * @String, alias
     *
     * @return boolean, is this node the first?
     */
    private boolean addExternalizedResults(QueryNode node, TranslatedQuery query, boolean first, String qualifier, boolean isLanguageQuery) {
        // Always returns false, so the caller's next column gets a leading comma. The two branches
        // write the same SQL, except that the first prefixes the hash column with the qualifier
        // and a dot.
        if (!first) {
            query.append(", ");
        }

        // Columns are qualified only for the database types whose derived tables get an alias; a
        // null qualifier always takes the unqualified branch.
        if (qualifier != null && (_dbType == TripleStoreImpl.DB2_LUW_91 || _dbType == TripleStoreImpl.DB2_ZOS
                || _dbType == TripleStoreImpl.SQLSERVER || _dbType == TripleStoreImpl.DERBY)) {
            // out-externalize and reuse values
            if (node.isBoundAsResource()) {
                // A resource is looked up in SUBJECT, then PREDICATE, then GRAPH, using its first
                // usage outside a not-exists arc; resource s with qualifier IQ gives (SELECT URI
                // FROM <prefix>SUBJECT WHERE HASH = IQ.s) AS s.
                for (QueryArc arc : node.getSubjectUsages()) {
                    if (!arc.isNotExistsArc()) {
                        query.append("(SELECT URI FROM ");
                        query.append(_dbSchemaPrefix);
                        query.append("SUBJECT");
                        query.append(" WHERE HASH = ");
                        query.append(qualifier);
                        query.append(".");
                        query.append(node.getName());
                        query.append(") AS ");
                        query.append(node.getName());
                        return false;
                    }
                }

                for (QueryArc arc : node.getPredicateUsages()) {
                    if (!arc.isNotExistsArc()) {
                        query.append("(SELECT URI FROM ");
                        query.append(_dbSchemaPrefix);
                        query.append("PREDICATE");
                        query.append(" WHERE HASH = ");
                        query.append(qualifier);
                        query.append(".");
                        query.append(node.getName());
                        query.append(") AS ");
                        query.append(node.getName());
                        return false;
                    }
                }

                for (QueryArc arc : node.getGraphUsages()) {
                    if (!arc.isNotExistsArc()) {
                        query.append("(SELECT URI FROM ");
                        query.append(_dbSchemaPrefix);
                        query.append("GRAPH");
                        query.append(" WHERE HASH = ");
                        query.append(qualifier);
                        query.append(".");
                        query.append(node.getName());
                        query.append(") AS ");
                        query.append(node.getName());
                        return false;
                    }
                }
            }

            // literal values: lexical form, hash and type code
            query.append("(SELECT STRING FROM ");
            // Reached for literals and for resources with no usable subject, predicate or graph
            // usage. Literal o with qualifier IQ gives (SELECT STRING FROM <prefix>OBJECT WHERE
            // HASH = IQ.o_VAL) AS o_LEX, o_VAL, o_CD, with _VAL and _CD passed through
            // unqualified.
            query.append(_dbSchemaPrefix);
            query.append("OBJECT WHERE HASH = ");
            query.append(qualifier);
            query.append(".");
            query.append(node.getName());
            query.append("_VAL) AS ");
            query.append(node.getName());
            query.append("_LEX, ");
            query.append(node.getName());
            query.append("_VAL, ");
            query.append(node.getName());

            // Language queries add LANG, DISTRICT and LVARIANT from OBJECT for the same hash,
            // aliased NAME_LAN, NAME_DIS and NAME_VAR after NAME_CD.
            if (isLanguageQuery) {
                query.append("_CD, ");
                query.append("(SELECT LANG FROM " + _dbSchemaPrefix + "OBJECT WHERE HASH = ");
                query.append(qualifier);
                query.append(".");
                query.append(node.getName());
                query.append("_VAL) AS ");
                query.append(node.getName());
                query.append("_LAN, ");
                query.append("(SELECT DISTRICT FROM " + _dbSchemaPrefix + "OBJECT WHERE HASH = ");
                query.append(qualifier);
                query.append(".");
                query.append(node.getName());
                query.append("_VAL) AS ");
                query.append(node.getName());
                query.append("_DIS, ");
                query.append("(SELECT LVARIANT FROM " + _dbSchemaPrefix + "OBJECT WHERE HASH = ");
                query.append(qualifier);
                query.append(".");
                query.append(node.getName());
                query.append("_VAL) AS ");
                query.append(node.getName());
                query.append("_VAR ");
            } else {
                query.append("_CD ");
            }

        } else {
            // in-externalize
            if (node.isBoundAsResource()) {

                // Unqualified form of the resource lookup above, used when no derived-table alias
                // can be referenced.
                for (QueryArc arc : node.getSubjectUsages()) {
                    if (!arc.isNotExistsArc()) {
                        query.append("(SELECT URI FROM ");
                        query.append(_dbSchemaPrefix);
                        query.append("SUBJECT");
                        query.append(" WHERE HASH = ");
                        query.append(node.getName());
                        query.append(") AS ");
                        query.append(node.getName());
                        return false;
                    }
                }

                for (QueryArc arc : node.getPredicateUsages()) {
                    if (!arc.isNotExistsArc()) {
                        query.append("(SELECT URI FROM ");
                        query.append(_dbSchemaPrefix);
                        query.append("PREDICATE");
                        query.append(" WHERE HASH = ");
                        query.append(node.getName());
                        query.append(") AS ");
                        query.append(node.getName());
                        return false;
                    }
                }

                for (QueryArc arc : node.getGraphUsages()) {
                    if (!arc.isNotExistsArc()) {
                        query.append("(SELECT URI FROM ");
                        query.append(_dbSchemaPrefix);
                        query.append("GRAPH");
                        query.append(" WHERE HASH = ");
                        query.append(node.getName());
                        query.append(") AS ");
                        query.append(node.getName());
                        return false;
                    }
                }
            }

            // literal values: lexical form, hash and type code
            query.append("(SELECT STRING FROM ");
            // Unqualified literal externalization, with the same columns as the qualified branch.
            query.append(_dbSchemaPrefix);
            query.append("OBJECT WHERE HASH = ");
            query.append(node.getName());
            query.append("_VAL) AS ");
            query.append(node.getName());
            query.append("_LEX, ");
            query.append(node.getName());
            query.append("_VAL, ");
            query.append(node.getName());
            if (isLanguageQuery) {
                query.append("_CD, ");
                query.append("(SELECT LANG FROM " + _dbSchemaPrefix + "OBJECT WHERE HASH = ");
                query.append(node.getName());
                query.append("_VAL) AS ");
                query.append(node.getName());
                query.append("_LAN, ");
                query.append("(SELECT DISTRICT FROM " + _dbSchemaPrefix + "OBJECT WHERE HASH = ");
                query.append(node.getName());
                query.append("_VAL) AS ");
                query.append(node.getName());
                query.append("_DIS, ");
                query.append("(SELECT LVARIANT FROM " + _dbSchemaPrefix + "OBJECT WHERE HASH = ");
                query.append(node.getName());
                query.append("_VAL) AS ");
                query.append(node.getName());
                query.append("_VAR ");
            } else {
                query.append("_CD ");
            }
        }
        return false;
    }

    /*
     * add the inner query alias.
     */
    private void addInnerAlias(QueryNode qn, TranslatedQuery query) {
        // Searches the whole query, not one scope, taking the first subject usage, else the first
        // predicate usage, else the first graph usage; a node used only as an object writes
        // nothing.
        QueryArc arc;
        if (!qn.getSubjectUsages().isEmpty()) {
            arc = qn.getSubjectUsages().get(0);
            query.append(arc.getName());
            query.append(".SUBJ_HASH");
        } else if (!qn.getPredicateUsages().isEmpty()) {
            arc = qn.getPredicateUsages().get(0);
            query.append(arc.getName());
            query.append(".PRED_HASH");
        } else if (!qn.getGraphUsages().isEmpty()) {
            arc = qn.getGraphUsages().get(0);
            query.append(arc.getName());
            query.append(".GRAPH_HASH");
        }
    }

    /**
     * Scope-restricted variant that tries subject, predicate, graph, then object usages, taking
     * the first arc of each list that lies in the scope; it returns false, having written nothing,
     * when no usage lies in the scope.
     */
    private boolean addInnerAlias(QueryScope scope, QueryNode qn, TranslatedQuery query) {
        // add the inner query scope alias, using the first usage that lies in the scope
        if (!qn.getSubjectUsages().isEmpty()) {

            QueryArc subjectArc = null;
            for (QueryArc arc : qn.getSubjectUsages()) {
                if (scope.arcs().contains(arc)) {
                    subjectArc = arc;
                    break;
                }
            }
            if (subjectArc != null) {
                query.append(subjectArc.getName());
                query.append(".SUBJ_HASH");
                return true;
            }
        }

        if (!qn.getPredicateUsages().isEmpty()) {

            QueryArc predicateArc = null;
            for (QueryArc arc : qn.getPredicateUsages()) {
                if (scope.arcs().contains(arc)) {
                    predicateArc = arc;
                    break;
                }
            }

            if (predicateArc != null) {
                query.append(predicateArc.getName());
                query.append(".PRED_HASH");
                return true;
            }
        }

        if (!qn.getGraphUsages().isEmpty()) {

            QueryArc graphArc = null;
            for (QueryArc arc : qn.getGraphUsages()) {
                if (scope.arcs().contains(arc)) {
                    graphArc = arc;
                    break;
                }
            }

            if (graphArc != null) {
                query.append(graphArc.getName());
                query.append(".GRAPH_HASH");
                return true;
            }
        }

        if (!qn.getObjectUsages().isEmpty()) {

            QueryArc objectArc = null;
            for (QueryArc arc : qn.getObjectUsages()) {
                if (scope.arcs().contains(arc)) {
                    objectArc = arc;
                    break;
                }
            }

            if (objectArc == null) {
                return false;
            }
            query.append(objectArc.getName());
            query.append(".OBJ_HASH");
            return true;
        }

        return false;
    }


    /*
     * add the inner query scope alias.
     *
     * @QueryScope
     */
    private void addInnerAlias2(QueryScope scope, QueryNode qn, TranslatedQuery query) {
        // References the column exposed by the derived table named after the scope: scope.NAME
        // when the node's first in-scope usage is as subject, predicate or graph, and
        // scope.NAME_VAL when only an object usage lies in the scope.
        query.append(new StringBuilder().append(scope.getName()).append(".").toString());

        // add the inner query scope alias
        if (!qn.getSubjectUsages().isEmpty()) {
            for (QueryArc arc : qn.getSubjectUsages()) {
                if (scope.arcs().contains(arc)) {
                    query.append(qn.getName());
                    return;
                }
            }
        }

        if (!qn.getPredicateUsages().isEmpty()) {
            for (QueryArc arc : qn.getPredicateUsages()) {
                if (scope.arcs().contains(arc)) {
                    query.append(qn.getName());
                    return;
                }
            }
        }

        if (!qn.getGraphUsages().isEmpty()) {
            for (QueryArc arc : qn.getGraphUsages()) {
                if (scope.arcs().contains(arc)) {
                    query.append(qn.getName());
                    return;
                }
            }
        }

        if (!qn.getObjectUsages().isEmpty()) {
            for (QueryArc arc : qn.getObjectUsages()) {
                if (scope.arcs().contains(arc)) {
                    query.append(qn.getName());
                    query.append("_VAL");
                    return;
                }

            }
        }
    }

    /*
     * add result.
     *
     * @TripleQuery tq, the TUP query.
     *
     * @TranSlatedQuery query, the query string under generating.
     */
    private void addInternalResults(TripleQuery tq, TranslatedQuery query) {
        // Select list for a root with no child scopes. A resource r gives ARC.SUBJ_HASH AS r (or
        // PRED or GRAPH), a literal o gives ARC.OBJ_HASH AS o_VAL, ARC.OBJ_TYP_CD AS o_CD, and a
        // count c gives COUNT([DISTINCT ]column) AS c_CT.
        boolean first = true; // first result to be added or not.
        for (QueryNode resultNode : tq.results()) {
            if (!first) {
                query.append(", ");
            }

            if (resultNode.isCount()) {
                query.append("COUNT(");
                if (tq.isDistinct()) {
                    query.append("DISTINCT ");
                }
            }

            // Cleared only for a literal that is not a count, whose aliases are already written;
            // otherwise the closing parenthesis for counts and the AS alias follow below.
            boolean notObject = true;   // not an object

            if (resultNode.isBoundAsResource()) {
                addInnerAlias(resultNode, query);
            } else {
                // The literal's columns come from whichever arc getSomeUsage() returns, read from
                // its OBJ_HASH and OBJ_TYP_CD columns.
                QueryArc anyArc = resultNode.getSomeUsage();
                query.append(anyArc.getName());
                query.append(".OBJ_HASH");
                if (!resultNode.isCount()) {
                    query.append(" AS ");
                    notObject = false;
                    query.append(resultNode.getName());
                    query.append("_VAL, ");
                    query.append(anyArc.getName());
                    query.append(".OBJ_TYP_CD AS ");
                    query.append(resultNode.getName());
                    query.append("_CD");
                }
            }

            if (notObject) {
                if (resultNode.isCount()) {
                    query.append(")");
                }
                query.append(" AS ");
                query.append(resultNode.getName());
                if (resultNode.isCount()) {
                    query.append("_CT");
                }
            }

            first = false;
        }
    }

    /**
     * Appends the extra correlation nodes after the results, each with a leading comma, in the
     * alias shapes of addInternalResults but resolved to arcs in this scope.
     */
    private void addExtraInternalResultsForNotexists(QueryScope scope, TripleQuery tq, TranslatedQuery query, List<QueryNode> extraBoundQueryNodes) {
        for (QueryNode resultNode : extraBoundQueryNodes) {
            query.append(", ");

            if (resultNode.isCount()) {
                query.append("COUNT(");
                if (tq.isDistinct()) {
                    query.append("DISTINCT ");
                }
            }

            boolean notObject = true;   // not an object

            if (resultNode.isBoundAsResource()) {
                addInnerAlias(scope, resultNode, query);
            } else {
                QueryArc anyArc = resultNode.getScopeUsage(scope);
                query.append(anyArc.getName());
                query.append(".OBJ_HASH");
                if (!resultNode.isCount()) {
                    query.append(" AS ");
                    notObject = false;
                    query.append(resultNode.getName());
                    query.append("_VAL, ");
                    query.append(anyArc.getName());
                    query.append(".OBJ_TYP_CD AS ");
                    query.append(resultNode.getName());
                    query.append("_CD");
                }
            }

            if (notObject) {
                if (resultNode.isCount()) {
                    query.append(")");
                }
                query.append(" AS ");
                query.append(resultNode.getName());
                if (resultNode.isCount()) {
                    query.append("_CT");
                }
            }
        }
    }

    /*
     * add result.
     *
     * @TripleQuery tq, the TUP query.
     *
     * @TranSlatedQuery query, the query string under generating.
     */
    private void addInternalResults(QueryScope scope, TripleQuery tq, TranslatedQuery query) {
        // Scope-aware select list for union branches, plain children and outer OPTIONAL or NOT IN
        // queries. A literal uses its usage in this scope, else any usage, and with no usage at
        // all bare NAME_VAL, NAME_CD are written.
        boolean first = true;
        for (QueryNode resultNode : tq.results()) {
            if (!first) {
                query.append(", ");
            }

            if (resultNode.isCount()) {
                query.append("COUNT(");
                if (tq.isDistinct()) {
                    query.append("DISTINCT ");
                }
            }

            boolean notObject = true;   // not an object
            // Set by addInnerAlias(scope, ...); false means no column was written, so the name is
            // appended on its own without AS.
            boolean addedInner = true;

            if (resultNode.isBoundAsResource()) {
                addedInner = addInnerAlias(scope, resultNode, query);
            } else {
                QueryArc anyArc = resultNode.getScopeUsage(scope);
                if (anyArc == null) {
                    anyArc = resultNode.getSomeUsage();
                }
                if (anyArc != null) {
                    query.append(anyArc.getName());
                    query.append(".OBJ_HASH");
                }
                if (!resultNode.isCount()) {
                    if (anyArc != null) {
                        query.append(" AS ");
                    }
                    notObject = false;
                    query.append(resultNode.getName());
                    query.append("_VAL, ");
                    if (anyArc != null) {
                        query.append(anyArc.getName());
                        query.append(".OBJ_TYP_CD AS ");
                    }
                    query.append(resultNode.getName());
                    query.append("_CD");
                }
            }

            if (notObject) {
                if (resultNode.isCount()) {
                    query.append(")");
                }
                if (addedInner) {
                    query.append(" AS ");
                }
                query.append(resultNode.getName());
                if (resultNode.isCount()) {
                    query.append("_CT");
                }
            }

            first = false;
        }

    }


    /*
     * add result.
     *
     * @TripleQuery tq, the TUP query.
     *
     * @TranSlatedQuery query, the query string under generating.
     */
    private void addInternalResultsForNotExists(QueryScope scope, TripleQuery tq, TranslatedQuery query) {
        // Outer select of the NOT EXISTS form, reading from the derived table named after the
        // scope. Resources become scope.NAME AS NAME, literals scope.NAME_VAL AS NAME_VAL and
        // scope.NAME_CD AS NAME_CD, and counts COUNT(scope.NAME or scope.NAME_VAL) AS NAME_CT.
        boolean first = true;
        for (QueryNode resultNode : tq.results()) {
            if (!first) {
                query.append(", ");
            }

            if (resultNode.isCount()) {
                query.append("COUNT(");
                if (tq.isDistinct()) {
                    query.append("DISTINCT ");
                }
            }

            boolean notObject = true;   // not an object

            if (resultNode.isBoundAsResource()) {
                query.append(scope.getName() + "." + resultNode.getName());
            } else if (resultNode.isCount()) {
                query.append(scope.getName() + "." + resultNode.getName() + "_VAL");
            } else if (!resultNode.isCount()) {
                notObject = false;
                query.append(scope.getName() + "." + resultNode.getName());
                query.append("_VAL AS ");
                query.append(resultNode.getName());
                query.append("_VAL, ");
                query.append(scope.getName() + "." + resultNode.getName());
                query.append("_CD AS ");
                query.append(resultNode.getName());
                query.append("_CD");
            }

            if (notObject) {
                if (resultNode.isCount()) {
                    query.append(")");
                }
                query.append(" AS ");
                query.append(resultNode.getName());
                if (resultNode.isCount()) {
                    query.append("_CT");
                }
            }

            first = false;
        }

    }


    /**
     * STATEMENT is used only for scopes that are not ontology queries, where the arc has no graph
     * node and is not a graph arc; anything else reads GSTATEMENT, and the choice is made per arc.
     */
    private String getStatementTableName(QueryScope scope, QueryArc arc) {
        String statementTable = null;
        if (!scope.isOntologyQuery() && arc.getGraph() == null && !arc.isGraphArc()) {
            statementTable = new StringBuilder().append(_dbSchemaPrefix).append("STATEMENT").toString();
        } else {
            statementTable = new StringBuilder().append(_dbSchemaPrefix).append("GSTATEMENT").toString();
        }
        return statementTable;
    }

    /*
     * process arc (to table mapping), include arc constraints and other "inter-arc" mappings.
     */
    private String addSelect(QueryScope scope, TranslatedQuery query) throws TranslationException {

        // Only the first arc of the scope is wrapped, as (SELECT * FROM table arc WHERE ...) AS
        // arc (without AS on ORA_10_2); the LEFT JOIN condition refers to that alias.
        QueryArc arc = scope.arcs().get(0);
        query.append("(SELECT * FROM " + getStatementTableName(scope, arc) + " ");
        query.append(arc.getName());
        addConstraints(scope, query);
        if (TripleStoreImpl.ORA_10_2 == _dbType) {
            query.append(") " + arc.getName());
        } else {
            query.append(") AS " + arc.getName());
        }

        return arc.getName();
    }

    /*
     * process arc (to table mapping) for a not exists scope, selecting only the constrained hash column.
     */
    private String addNeSelect(QueryScope scope, TranslatedQuery query) throws TranslationException {

        // Selects just the column chosen by extractHashNameInNeScope, matching the outer column in
        // the NOT IN test; the subselect gets no alias because it is used only as an IN list.
        QueryArc arc = scope.arcs().get(0);
        query.append("(SELECT " + extractHashNameInNeScope(scope) + " FROM " + getStatementTableName(scope, arc) + " ");
        query.append(arc.getName());
        addConstraints(scope, query);
        query.append(")");

        return arc.getName();
    }

    /*
     * process arcs (to table mapping).
     *
     * @param query the query string to be used by DB to retrive data.
     *
     * @QueryScope scope, the scope need to be processed.
     */
    private void addStatements(QueryScope scope, TranslatedQuery query) {
        // Tables are comma-joined, each aliased by its arc name; the join conditions between arcs
        // are written separately by addConstraints.
        boolean first = true;
        for (QueryArc arc : scope.arcs()) {
            if (!first) {
                query.append(", ");
            }

            query.append(getStatementTableName(scope, arc) + " ");
            query.append(arc.getName());
            first = false;
        }
    }

    /**
     * Writes the WHERE clause of a scope: per-node join equalities and value, type and language
     * conditions first, then the group constraints.
     */
    private void addConstraints(QueryScope scope, TranslatedQuery query) throws TranslationException {
        final String METHOD_NAME = "addConstraints";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{scope, query});
        }

        // first is passed through every helper, so the first condition opens with WHERE and later
        // ones with AND, and a scope without conditions writes no WHERE.
        boolean first = true;
        // now for query node constraints
        Set<QueryNode> nodesToProcess = new LinkedHashSet<QueryNode>();
        // Each node is collected once, in arc order and then subject, predicate, object, graph
        // order, so a node shared by arcs is processed once and the order of conditions follows
        // the arcs.
        for (QueryArc arc : scope.arcs()) {
            nodesToProcess.add(arc.getSubject());
            nodesToProcess.add(arc.getPredicate());
            nodesToProcess.add(arc.getObject());
            if (arc.getGraph() != null) {
                nodesToProcess.add(arc.getGraph());
            }
        }

        for (QueryNode node : nodesToProcess) {
            // Inside a not-exists scope the node's not-exists constraint flag decides instead of
            // the regular one; bound nodes are processed either way.
            if (node.isBound() || (scope.is_notExists() ? node.isNotexistsConstrained() : node.isConstrained())) {
                // add arc-scoped constraints
                first = addInterArcConstraints(scope, node, query, first);

                // value inlining constraints
                first = addValueConstraints(scope, node, query, first, null);

                List<QueryArc> objUseages = node.getObjectUsages();
                // Type and language checks read columns of the arc that uses the node as object,
                // so they are written only when such an arc lies in this scope.
                if (getFirstArc(objUseages, scope) != null) {
                    Collection<NodeConstraint> constraints = node.getConstraints();
                    first = addTypeAndLangConstraints(scope, query, node, constraints, first, false);
                }
            }
        }

        // group constraints
        for (GroupConstraint gConstraint : scope.getGroupConstraints()) {
            if (first) {
                query.append(" WHERE (");
            } else {
                query.append(" AND (");
            }
            first = false;
            boolean firstGroupConstraint = true;
            // OR
            if (gConstraint instanceof GroupOrConstraint) {
                // Buckets are ORed and the constraints inside a bucket are ANDed, giving for
                // example WHERE ( (a AND b) OR  (c)).
                for (GroupConstraintBucket bucket : gConstraint.getConstraints()) {
                    if (!firstGroupConstraint) {
                        query.append(" OR ");
                    }
                    firstGroupConstraint = false;
                    query.append(" (");
                    boolean firstConstraintInBucket = true;
                    Map<QueryNode, Set<NodeConstraint>> nodeConstraints = bucket.getConstraints();
                    for (QueryNode node : nodeConstraints.keySet()) {
                        // Each bucket starts with first set to true, so its first condition gets
                        // neither WHERE nor AND.
                        firstConstraintInBucket = this.addValueConstraints(scope, node, query, firstConstraintInBucket, nodeConstraints.get(node));
                    }
                    query.append(")");
                }
            }

            query.append(")");
        }


        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Add object type and language tag constraints for this node in this scope.  The generated query content is
     * appended to query.
     *
     * @param scope
     * @param query
     * @param node
     * @param constraints
     * @param first
     * @param isInternal
     * @return whether the next condition is still the first one
     * @throws TranslationException
     */
    private boolean addTypeAndLangConstraints(QueryScope scope, TranslatedQuery query, QueryNode node, Collection<NodeConstraint> constraints, boolean first, boolean isInternal) throws TranslationException {
        // Handles only LangExactConstraint and TypeConstraint and skips every other constraint;
        // both compare columns of the first arc in this scope that uses the node as object.
        final String METHOD_NAME = "addTypeAndLangConstraints";

        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{scope, query});

        for (Iterator<NodeConstraint> it = constraints.iterator(); it.hasNext(); ) {
            NodeConstraint nc = it.next();
            if (nc instanceof LangExactConstraint) {
                // Outside ontology queries a language test is rejected when any object usage of
                // the node, in any scope, is on an arc that is not a graph arc.
                if (!scope.isOntologyQuery()) {
                    for (QueryArc nodeArc : node.getObjectUsages()) {
                        if (!nodeArc.isGraphArc()) {
                            TranslationException te = new TranslationException("ORM_QUERY_LANG_DISALLOWED_OVER_INSTANCE", new Object[]{nodeArc});
                            logger.throwing(CLASS_NAME, METHOD_NAME, te);
                            throw te;
                        }
                    }
                }
                // A null tag writes LANG IS NULL; any other tag is quoted inline with single
                // quotes doubled, so en'x becomes 'en''x'.
                String langLike = ((LangExactConstraint) nc).getLangLike();

                if (_dbType == TripleStoreImpl.ORA_10_2 && langLike != null && langLike.equals("")) {
                    langLike = "  "; // an empty language tag is matched as two whitespaces
                }

                if (first) {
                    // isInternal suppresses the opening WHERE for the language test only; the type
                    // test below writes WHERE whenever it comes first.
                    if (!isInternal) {
                        query.append(" WHERE ");
                    }
                } else {
                    query.append(" AND ");
                }

                // resolve the arc in this scope that uses the node as object
                QueryArc thisArc = null;
                for (QueryArc arc : node.getObjectUsages()) {
                    if (scope.arcs().contains(arc)) {
                        thisArc = arc;
                        break;
                    }
                }

                query.append(thisArc.getName());

                if (langLike == null) {
                    query.append(".LANG IS NULL");
                } else {
                    query.append(".LANG = '");
                    query.append(langLike.replace("'", "''"));
                    query.append("' ");
                }

                first = false;

            } else if (nc instanceof TypeConstraint) {
                // The type is read from the node, not from the constraint.
                URI typeUri = node.getTypeUri();

                if (first) {
                    query.append(" WHERE ");
                } else {
                    query.append(" AND ");
                }

                // "backwards" arc is node object usage
                QueryArc thisArc = null;
                for (QueryArc arc : node.getObjectUsages()) {
                    if (scope.arcs().contains(arc)) {
                        thisArc = arc;
                        break;
                    }
                }

                // An untyped or xsd:string node accepts either the XSD_STRING or the STRING_BLOB
                // type code; any other type must match its single LiteralType code.
                if (typeUri != null && !XsdTypeUris.XSD_STRING.equals(typeUri)) {
                    query.append(thisArc.getName());
                    query.append(".OBJ_TYP_CD = ");
                    LiteralType literalType = LiteralType.valueFor(typeUri);
                    query.add(literalType.code);
                } else {
                    query.append(" ( ");
                    query.append(thisArc.getName());
                    query.append(".OBJ_TYP_CD = ");
                    query.add(LiteralType.XSD_STRING.code);
                    query.append(" OR ");
                    query.append(thisArc.getName());
                    query.append(".OBJ_TYP_CD = ");
                    query.add(LiteralType.STRING_BLOB.code);
                    query.append(" ) ");
                }

                first = false;
            }
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);

        return first;
    }

    /**
     * Nodes used fewer than twice have nothing to join. Otherwise every in-scope usage is equated
     * with the reference column from fieldName: x as subject of a1 and object of a2 gives
     * a2.OBJ_HASH = a1.SUBJ_HASH, and the a1 self-comparison is skipped.
     */
    private boolean addInterArcConstraints(QueryScope scope, QueryNode node, TranslatedQuery query, boolean first) throws TranslationException {
        int count = node.getUsageCount();
        if (count < 2) {
            return first;
        }

        first = interArcInternal(scope, node, node.getSubjectUsages(), ".SUBJ_HASH", query, first);
        first = interArcInternal(scope, node, node.getPredicateUsages(), ".PRED_HASH", query, first);
        first = interArcInternal(scope, node, node.getObjectUsages(), ".OBJ_HASH", query, first);
        first = interArcInternal(scope, node, node.getGraphUsages(), ".GRAPH_HASH", query, first);

        return first;
    }

    /*
     * Build up (inter-arc) constraints between query node and query arc.
     *
     * @QueryScope a query scope, which is the current query scope.
     *
     * @QueryNode, a query node
     *
     * @List a list of query arcs.
     */
    private boolean interArcInternal(QueryScope scope, QueryNode node, List<QueryArc> list, String match, TranslatedQuery query, boolean first) throws TranslationException {
        // ref and refArc follow the same order (subject, predicate, object, graph), so refArc is
        // the arc named in ref; both throw RDF_NODE_NOT_BOUND when the node has no usage in the
        // scope.
        QueryArc arc;
        String ref = fieldName(node, scope);
        QueryArc refArc = getArc(node, scope);

        for (int i = 0; i < list.size(); ++i) {
            arc = list.get(i);
            // Incomplete arcs and arcs from other scopes are not joined here.
            if (!arc.isComplete() || !scope.arcs().contains(arc) || !scope.arcs().contains(refArc)) {
                continue;
            }
            String other = arc.getName() + match;

            // The check compares the generated column text, so only the reference column itself is
            // skipped.
            if (!ref.equals(other)) {
                if (first) {
                    query.append(" WHERE ");
                } else {
                    query.append(" AND ");
                }
                query.append(other + " = " + ref);
                first = false;
            }
        }

        return first;
    }

    @SuppressWarnings("unused")
    protected boolean addValueConstraints(QueryScope scope, QueryNode node, TranslatedQuery query, boolean first, Collection<NodeConstraint> fixedGroupConstraints) throws TranslationException {
        // A non-null fixedGroupConstraints means the call comes from a group bucket; those
        // constraints are used, and no WHERE is written because the caller has already opened the
        // parenthesis.
        boolean isGroupConstraint = fixedGroupConstraints != null;

        Collection<NodeConstraint> constraints = fixedGroupConstraints;
        if (constraints == null) {
            // Not-exists scopes use the node's separate set of not-exists constraints.
            constraints = (scope.is_notExists() ? node.getNotexistsConstraints() : node.getConstraints());
        }

        for (NodeConstraint constraint : constraints) {
            if (first) {
                if (!isGroupConstraint) {
                    query.append(" WHERE ");
                }
            } else {
                query.append(" AND ");
            }

            int setMax = 0;
            if (constraint instanceof BaseSetConstraint) {
                BaseSetConstraint sc = (BaseSetConstraint) constraint;
                // Only type code 1 splits the list. For example, 2500 values become three IN lists
                // of 1000, 1000 and 500, ORed together (ANDed for NOT IN) inside one pair of parentheses.
                if (_dbType == TripleStoreImpl.ORA_10_2 && sc.getValues().size() > 1000) {
                    // split large IN lists into chunks of 1000
                    query.append("(");
                    setMax = 1000;
                }
            }

            // The field reference is written first, and each add...Constraint helper then appends
            // the operator and right-hand side, starting with a space.
            query.append(fieldName(node, scope));

            if (constraint instanceof RangeConstraint) {
                addRangeConstraint(node, (RangeConstraint) constraint, query);
            } else if (constraint instanceof ExactConstraint) {
                addExactConstraint(node, (ExactConstraint) constraint, query);
            } else if (constraint instanceof BaseSetConstraint) {
                addSetMemberConstraint(node, scope, (BaseSetConstraint) constraint, setMax, query);
            } else if (constraint instanceof TypeConstraint) {
                // This adds only IS NOT NULL, for every type. The type-code check itself is
                // written by addTypeAndLangConstraints.
                addTypeConstraint(node, constraint.getTypeUri(), query);
            } else if (constraint instanceof LikeConstraint) {
                addLikeConstraint(node, (LikeConstraint) constraint, query);
            } else if (constraint instanceof LangExactConstraint) {
                addLangLikeConstraint(node, (LangExactConstraint) constraint, query);
            } else if (constraint instanceof SubQueryConstraint) {
                addSubQueryConstraint(node, (SubQueryConstraint) constraint, query);
            } else {
                throw new TranslationException("RDF_UNSUPPORTED_CONSTRAINT", new Object[]{constraint});
            }

            first = false;

            // Closes the parenthesis opened for a split IN list.
            if (setMax != 0) {
                query.append(")");
            }
        }

        return first;
    }

    /**
     * Writes [NOT] IN (...) around only the nested query's scope SQL; massage() runs on the
     * subquery first, as translateQuery does for the top query.
     */
    protected void addSubQueryConstraint(QueryNode node, SubQueryConstraint subquery, TranslatedQuery query) throws TranslationException {
        if (subquery.isInverse()) {
            query.append(" NOT");
        }

        query.append(" IN (");

        TripleQuery subTq = subquery.getSubQuery();
        subTq.massage();                    // prep query
        buildInnerQuery(subTq, query);      // recursion

        query.append(")");
    }


    /**
     * Add a type constraint: the field IS NOT NULL, whatever the type; the type code is compared
     * by addTypeAndLangConstraints.
     *
     * @param node
     * @param xsdType
     * @param query
     */
    protected void addTypeConstraint(QueryNode node, URI xsdType, TranslatedQuery query) {
        query.append(" IS NOT NULL");
    }

    /**
     * Add an exact query Constraint.
     *
     * @param node
     * @param exact
     * @param query
     * @throws TranslationException
     */

    protected void addExactConstraint(QueryNode node, ExactConstraint exact, TranslatedQuery query) throws TranslationException {
        // The encoded value is compared with the hash column directly, without the value-table
        // subselect that range and LIKE tests use.
        query.append(" = ");
        setInlineValue(node, exact.getValue(), query);
    }

    /**
     * True for resources and for literals that are untyped, xsd:anyURI or xsd:string; such nodes
     * are compared by their lexical form in a value table rather than by the hash column.
     */
    private boolean handleAsLexical(QueryNode node) {
        if (!(node.isBoundAsResource() || ((node.getTypeUri() == null || XsdTypeUris.XSD_ANY_URI.equals(node.getTypeUri()) || XsdTypeUris.XSD_STRING.equals(node.getTypeUri()))))) {
            return false;
        }
        return true;
    }

    /**
     * Add query node set constraint.
     *
     * @param node   the query node the set is applied to
     * @param scope  the current scope
     * @param member the set constraint
     * @param setMax maximum number of values per IN list, 0 for no limit
     * @param query  the query being built
     */
    protected void addSetMemberConstraint(QueryNode node, QueryScope scope, BaseSetConstraint member, int setMax, TranslatedQuery query) throws TranslationException {
        // An empty set cannot form an IN list, so IN of nothing becomes IS NULL and NOT IN of
        // nothing becomes IS NOT NULL.
        if (!member.getValues().isEmpty()) {
            if (member instanceof NotInConstraint) {
                query.append(" NOT");
            }

            query.append(" IN (");
            boolean first = true; // ensure (","'item0', 'item1', ... )
            int count = 0;
            for (TypedLexicalValue value : member.getValues()) {
                // When setMax is set, each full chunk closes its list and reopens one with the
                // field name repeated, joined by OR ... IN for IN and by AND ... NOT IN for NOT
                // IN; count then restarts at 0.
                if (setMax != 0 && count == setMax) {
                    if (member instanceof NotInConstraint) {
                        query.append(") AND " + fieldName(node, scope) + " NOT IN (");
                    } else {
                        query.append(") OR " + fieldName(node, scope) + " IN (");
                    }
                    first = true;
                    count = 0;
                }
                if (!first) {
                    query.append(", ");
                }

                setInlineValue(node, value, query);
                first = false;
                count++;
            }

            query.append(")");
        } else {
            if (member instanceof NotInConstraint) {
                query.append(" IS NOT NULL");
            } else {
                query.append(" IS NULL");
            }
        }
    }

    /**
     * Add range query constraints.
     *
     * @param node  the query node range is being applied to.
     * @param range the range constraint
     * @param query the query being built
     */
    protected void addRangeConstraint(QueryNode node, RangeConstraint range, TranslatedQuery query) throws TranslationException {
        // Writes the greater, less and not-equals restrictions in that order, each only when
        // specified, all typed with the range's type URI.
        if (range.isGreaterSpecified()) {
            appendRangeRestriction(node, range.getGreaterOperator(), range.getTypeUri(), range.getGreaterValue(), query);
        }

        if (range.isLessSpecified()) {
            appendRangeRestriction(node, range.getLessOperator(), range.getTypeUri(), range.getLessValue(), query);
        }

        if (range.isNotEqualsSpecified()) {
            appendRangeRestriction(node, range.getNotEqualsOperator(), range.getTypeUri(), range.getNotEqualsValue(), query);
        }
    }

    private void appendRangeRestriction(QueryNode node, String operator, URI xsdType, Object value, TranslatedQuery query) throws TranslationException {
        // Lexical nodes compare the stored string or URI in their value table and keep the
        // matching hashes, as IN (SELECT HASH FROM table WHERE column<op><value>); other nodes
        // compare the hash column with the value directly.
        if (handleAsLexical(node)) {
            String[] table = getTableNames(node);
            query.append(" IN (SELECT HASH FROM " + table[0] + " WHERE " + table[1]);

            query.append(operator);
            query.add(value, xsdType);

            query.append(")");
        } else {
            query.append(operator);
            query.add(value, xsdType);
        }
    }


    /**
     * Adds the encoded form of a value as a query parameter.
     *
     * @param node  query node this value matches
     * @param value the value being matched (EXACT or SET, doesn't matter - they're all equivalent here)
     * @param query the query being constructed to store this
     */
    protected void setInlineValue(QueryNode node, TypedLexicalValue value, TranslatedQuery query) throws TranslationException {
        // An UnMappableTypeException from encoding becomes RDF_UNABLE_TO_INLINE, with the value as
        // argument and the original exception as cause.
        try {
            query.add(value.getEncoded());
        } catch (UnMappableTypeException umte) {
            throw new TranslationException("RDF_UNABLE_TO_INLINE", new Object[]{value}, umte);
        }
    }

    /**
     * Returns the column for the node's first usage in the scope, trying subject, predicate,
     * object and graph usages in that order; a node with no usage in the scope throws
     * RDF_NODE_NOT_BOUND.
     */
    protected String fieldName(QueryNode node, QueryScope scope) throws TranslationException {

        QueryArc subjArc = getFirstArc(node.getSubjectUsages(), scope);
        if (subjArc != null) {
            return subjArc.getName() + ".SUBJ_HASH";
        }

        QueryArc predArc = getFirstArc(node.getPredicateUsages(), scope);
        if (predArc != null) {
            return predArc.getName() + ".PRED_HASH";
        }

        QueryArc objArc = getFirstArc(node.getObjectUsages(), scope);
        if (objArc != null) {
            return objArc.getName() + ".OBJ_HASH";
        }

        QueryArc graphArc = getFirstArc(node.getGraphUsages(), scope);
        if (graphArc != null) {
            return graphArc.getName() + ".GRAPH_HASH";
        }

        throw new TranslationException("RDF_NODE_NOT_BOUND", new Object[]{node.getName()});
    }

    /**
     * Follows the same order as fieldName but returns the arc itself; interArcInternal relies on
     * both methods picking the same arc.
     */
    protected QueryArc getArc(QueryNode node, QueryScope scope) throws TranslationException {

        QueryArc subjArc = getFirstArc(node.getSubjectUsages(), scope);
        if (subjArc != null) {
            return subjArc;
        }

        QueryArc predArc = getFirstArc(node.getPredicateUsages(), scope);
        if (predArc != null) {
            return predArc;
        }

        QueryArc objArc = getFirstArc(node.getObjectUsages(), scope);
        if (objArc != null) {
            return objArc;
        }

        QueryArc graphArc = getFirstArc(node.getGraphUsages(), scope);
        if (graphArc != null) {
            return graphArc;
        }

        throw new TranslationException("RDF_NODE_NOT_BOUND", new Object[]{node.getName()});
    }

    /**
     * Returns the value table and its lexical column for the node, depending on how the node is used.
     *
     * @param node
     * @return table name and column name
     * @throws TranslationException
     */
    protected String[] getTableNames(QueryNode node) throws TranslationException {
        // Unlike fieldName, the object position comes first and usages in all scopes count, so a
        // node used as subject of one arc and object of another is looked up in OBJECT by STRING.
        if (node.getObjectUsages().size() > 0) {
            return new String[]{new StringBuilder().append(_dbSchemaPrefix).append("OBJECT").toString(), "STRING"};
        } else if (node.getPredicateUsages().size() > 0) {
            return new String[]{new StringBuilder().append(_dbSchemaPrefix).append("PREDICATE").toString(), "URI"};
        } else if (node.getSubjectUsages().size() > 0) {
            return new String[]{new StringBuilder().append(_dbSchemaPrefix).append("SUBJECT").toString(), "URI"};
        } else if (node.getGraphUsages().size() > 0) {
            return new String[]{new StringBuilder().append(_dbSchemaPrefix).append("GRAPH").toString(), "URI"};
        }
        throw new TranslationException("RDF_NODE_NOT_BOUND", new Object[]{node.getName()});

    }

    /**
     * Returns the first arc of the list, in list order, that belongs to the scope, or null when
     * none does.
     */
    protected QueryArc getFirstArc(List<QueryArc> list, QueryScope scope) {
        QueryArc result = null;
        for (QueryArc arc : list) {
            if (scope.arcs().contains(arc)) {
                result = arc;
                break;
            }
        }
        return result;
    }

    /**
     * Adds a LIKE match against the lexical values of the node.
     *
     * @param node
     * @param like
     * @param query
     * @throws TranslationException
     */
    protected void addLikeConstraint(QueryNode node, LikeConstraint like, TranslatedQuery query) throws TranslationException {

        // Matches lexical values in the node's value table and keeps their hashes; the
        // case-insensitive pattern O'B% on an object node gives IN (SELECT HASH FROM
        // <prefix>OBJECT WHERE UPPER(STRING) LIKE UPPER('O''B%') ESCAPE '\' ).
        String[] table = getTableNames(node);
        query.append(" IN (SELECT HASH FROM " + table[0] + " WHERE ");
        if (like.isCaseInsensitive()) {
            query.append("UPPER(" + table[1] + ") ");
        } else {
            query.append(table[1] + " ");
        }

        if (like.isInverse()) {
            query.append("NOT LIKE ");
        } else {
            query.append("LIKE ");
        }

        if (like.isCaseInsensitive()) {
            query.append("UPPER(");
            query.append("'");
        } else {
            query.append("'");
        }

        query.append(like.getLikeExpression().replace("'", "''"));

        if (like.isCaseInsensitive()) {
            query.append("')");
        } else {
            query.append("'");
        }

        query.append(" ESCAPE '\\' ");
        query.append(")");
    }


    /**
     * Only requires a value to be present; the LANG comparison itself is written by
     * addTypeAndLangConstraints for nodes used as objects in the scope.
     */
    protected void addLangLikeConstraint(QueryNode node, LangExactConstraint langLikeC, TranslatedQuery query) {
        query.append(" IS NOT NULL");
    }
}
