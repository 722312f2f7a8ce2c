/*
 * Runs parsed SPARQL-style queries against the triple store that this class extends. Read queries
 * print their result rows as a fixed-width table on standard output. Insert and delete queries
 * change the Instance objects from the query's describe results, and deletes also remove whole
 * instances that end up empty. Call startSession first, because it creates the ontology and ORM
 * sessions that processQuery and endSession use. processQuery may then run any number of times,
 * and endSession commits or discards the pending changes. The inner LogManager buffers the table
 * text and flushes it either to the class logger or to standard output.
 */
package com.ibm.athene.modelMapping;

import com.ibm.athene.TripleStoreImpl;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.modelMapping.messages.MessageConstants;
import com.ibm.athene.modelMapping.messages.Messages;
import com.ibm.athene.orm.Instance;
import com.ibm.athene.orm.Session;
import com.ibm.athene.orm.exception.InstanceException;
import com.ibm.athene.orm.impl.SessionImpl;
import com.ibm.athene.owl.OntologyManagerFactory;
import com.ibm.athene.owl.OntologySession;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.types.LiteralType;
import com.ibm.athene.types.NamedNode;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.QueryArc;
import com.ibm.athene.types.query.TripleQuery;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A triple store that also drives query execution through one ontology session and one ORM
 * session. Both sessions are kept in fields, so they persist across processQuery calls until
 * endSession.
 */
public class SparqlUpdateDBAgent extends TripleStoreImpl {
    public static final String copyrightStatement = "Licensed Materials - Property of IBM\n\n"
            + "5724-N72 5655-WBS\n\n"
            + "Copyright IBM Corp. 2013 All Rights Reserved.\n\n"
            + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with\n"
            + "IBM Corp.";

    /**
     * Shared with the inner LogManager, which writes update tables through it at INFO level.
     */
    private static Logger logger = Logger
            .getLogger("com.ibm.athene.modelMapping");
    private static final String CLASS_NAME = SparqlUpdateDBAgent.class
            .getName();
    /**
     * A predicate that the ontology does not model is accepted on insert only if it starts with
     * this prefix or with UDR_PREFIX.
     */
    private final static String UDP_PREFIX = "http://www.ibm.com/xmlns/prod/websphere/repository/6/3/UDP";
    private final static String UDR_PREFIX = "http://www.ibm.com/xmlns/prod/websphere/repository/6/3/UDR";
    /**
     * Predicate searched for in checkForRootGovDeletions to find records whose governed root is
     * one of the instances about to be deleted.
     */
    private final static URI GOV_REC_ROOT = URI
            .create("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#governedRoot");
    /**
     * Static, but assigned in every constructor call, so it stays null until the first agent is
     * built. It serves as the placeholder target that each object property of an instance carries.
     */
    private static URI OWL_NOTHING_URI;
    /**
     * Null until startSession assigns it; every later call goes through ontologysession and
     * session.
     */
    OntologyManagerFactory _ontologymanagerfactory;
    OntologySession ontologysession;
    Session session;
    /**
     * When true, deleting governance roots skips the interactive confirmation. It is set by the
     * force flag or when the user answers "a" to the prompt, and it then lasts for the life of
     * this agent.
     */
    boolean hasWarnedAboutGovRecs = false;

    /**
     * Always passes true to the superclass for connection caching, whatever cacheConnections
     * holds. A true force suppresses the governance-root prompt from the start.
     */
    public SparqlUpdateDBAgent(DataSource dataSource, boolean cacheConnections,
            String dbSchema, boolean force) throws TripleStoreException,
            URISyntaxException {
        super(dataSource, true, dbSchema);
        if (force) {
            this.hasWarnedAboutGovRecs = true;
        }
        OWL_NOTHING_URI = new URI("http://www.w3.org/2002/07/owl#Nothing");
    }

    /**
     * Must run before processQuery or endSession. It builds a read-write ontology session over
     * this store and an ORM session over both. Calling it again replaces the earlier sessions, and
     * any uncommitted changes held by them are no longer reachable through this agent.
     */
    public void startSession() throws OntologyProcessingException {
        final String METHOD_NAME = "startSession";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, "startSession");
        }

        this._ontologymanagerfactory = new OntologyManagerFactory(this);
        this.ontologysession = this._ontologymanagerfactory
                .newSession(OntologyManagerFactory.SESSION_TYPE.READ_WRITE);
        this.session = new SessionImpl(this, this.ontologysession);

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, "startSession");
        }
    }

    /**
     * With commit, the ORM session writes its changes. Without it, the pending in-memory changes
     * are cleared and the JDBC connection is rolled back. A failure of that rollback is reported
     * as a DB_FAIL_RELEASE TripleStoreException.
     */
    public void endSession(boolean commit) throws InstanceException,
            TripleStoreException {
        final String METHOD_NAME = "endSession";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, "endSession", Boolean.valueOf(commit));
        }

        if (commit) {
            this.session.commit();
        } else {
            this.session.clearChanges();
            try {
                getConnection().rollback();
            } catch (SQLException e) {
                TripleStoreException tse = new TripleStoreException(
                        "DB_FAIL_RELEASE", new Object[0]);

                logger.throwing(CLASS_NAME, "endSession", tse);
                throw tse;
            }
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, "endSession");
    }

    /**
     * Each query first receives this agent and the current session, so it can run its own
     * sub-queries. It is then dispatched on its flags: isUpdate plus isInsert selects insert,
     * isUpdate alone selects delete, and anything else selects select. The casts need the object's
     * class to match those flags. Only OntologyProcessingException escapes the insert path
     * unwrapped, so it is wrapped here. The delete and select paths wrap their own exceptions.
     */
    public void processQuery(SparqlQuery query) throws ModelMappingException {
        final String METHOD_NAME = "processQuery";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, "processQuery", query);
        }

        query.setDBInfo(this, this.session);
        try {
            logger.info(Messages.formatMessage(
                    MessageConstants.QUERY, null)
                    + "\n" + query.toString());

            if (query.isUpdate()) {
                SparqlUpdateQuery uquery = (SparqlUpdateQuery) query;

                if (uquery.isInsert()) {
                    runInsertQuery(uquery);
                } else {
                    runDeleteQuery(uquery);
                }
            } else {
                SparqlReadQuery rquery = (SparqlReadQuery) query;
                runSelectQuery(rquery);
            }
        } catch (OntologyProcessingException e) {
            throw new ModelMappingException(
                    Messages.formatMessage(
                            MessageConstants.ERR_ACCESSING_MODEL_DATA,
                            null), e);
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, "processQuery");
    }

    /**
     * Removes every matched triple from the in-memory instance of its subject. Afterwards, any
     * described instance left with no data values and no real object targets is deleted as a
     * whole. Any exception closes the query's sub-queries and is rethrown as a
     * ModelMappingException.
     */
    private void runDeleteQuery(SparqlUpdateQuery query)
            throws ModelMappingException {
        final String METHOD_NAME = "runDeleteQuery";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, "runDeleteQuery", query);
        }
        try {
            query.runQueries();
            Iterator<Statement> triplequeryresults = query.getTripleResults();
            Map<URI, ? extends Instance> describeresults = query
                    .getDescribeResults();
            LogManager ltm = new LogManager(query);
            int tripleCount = 0;
            HashSet<NamedNode> instanceCounter = new HashSet<NamedNode>();

            Utils.printString(
                    Messages.formatMessage(
                            MessageConstants.PERFORMING_DELETE, null),
                    true, false, logger, Level.INFO);
            int i = 0;
            while (triplequeryresults.hasNext()) {
                Statement s = triplequeryresults.next();

                // Blank-node subjects and the owl:Nothing placeholder subject are skipped, and
                // they count toward neither the progress counter nor the totals.
                if ((s.getSubject() instanceof NamedNode)
                        && (!((NamedNode) s.getSubject()).get_uri().equals(
                                OWL_NOTHING_URI))) {
                    NamedNode subj = (NamedNode) s.getSubject();

                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "DEL "
                                + s.getSubject().asString() + " "
                                + s.getPredicate().toString() + " "
                                + s.getObject().toString() + "\n");
                    }

                    i++;
                    // Progress is reported every 500 accepted statements, so 1,234 deletions give
                    // messages at 500 and 1000 only.
                    if ((i % 500 == 0) && (i != 0)) {
                        Utils.printString(
                                Messages.formatMessage(
                                        MessageConstants.DELETED_STATEMENTS,
                                        new Object[] { Integer.valueOf(i) }),
                                true, false, logger, Level.INFO);
                    }

                    ltm.logFormattedLine(new String[] { "DEL",
                            s.getSubject().asString(),
                            s.getPredicate().toString(),
                            s.getObject().toString() });

                    // The describe results are keyed by subject URI, so each subject's statements
                    // all change the same Instance object.
                    Instance inst = describeresults.get(((NamedNode) s
                            .getSubject()).get_uri());
                    deleteStatementFromInstance(inst, s, this.ontologysession);
                    tripleCount++;
                    // The set counts distinct subjects: three deleted triples on two subjects
                    // report 3 statements and 2 instances.
                    instanceCounter.add(subj);
                }
            }

            // Writes the closing divider and flushes any buffered rows before the whole-instance
            // deletions begin.
            ltm.end();
            query.closeQueries();

            List<Instance> deletions = new ArrayList<Instance>();

            // The emptiness test runs only after every triple has been removed, so an instance is
            // judged on its final state.
            for (Instance inst : describeresults.values()) {
                if (isInstanceDeleted(inst, query)) {
                    deletions.add(inst);
                }
            }

            if (deletions.size() > 0) {
                // This check comes before the delete, so the user can be warned, or prompted,
                // while nothing has yet been removed from the session.
                checkForRootGovDeletions(deletions);
                this.session.delete(deletions.toArray(new Instance[0]));
            }

            String output = Messages.formatMessage(
                    MessageConstants.DELETE_QUERY_SUCCESS,
                    new Object[] { Integer.valueOf(tripleCount),
                            Integer.valueOf(instanceCounter.size()) });
            Utils.printString(output, true, false, logger, Level.INFO);
            System.out.println();
        } catch (Exception athne) {
            query.closeQueries();
            ModelMappingException e = new ModelMappingException(
                    Messages.formatMessage(
                            MessageConstants.ERR_UNABLE_TO_PERFORM_DELETE_OPERATION,
                            new Object[] { athne.getMessage() }), athne);
            logger.throwing(CLASS_NAME, "runDeleteQuery", e);
            throw e;
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, "runDeleteQuery");
    }

    /**
     * Finds triples whose predicate is governedRoot and whose object is one of the instances about
     * to be deleted, and returns that object column. The console warning lists at most the first
     * five URIs, while the log entry lists all of them. The prompt appears only while
     * hasWarnedAboutGovRecs is false. The WARNING log entry is written whenever any row matches,
     * whether or not the prompt was shown.
     */
    private void checkForRootGovDeletions(List<Instance> deletions)
            throws TripleStoreException, IOException, ModelMappingException {
        URI[] deletedURIs = new URI[deletions.size()];
        for (int i = 0; i < deletions.size(); i++) {
            deletedURIs[i] = deletions.get(i).getID();
        }
        TripleQuery findIsGovernanceRoot = new TripleQuery();

        QueryArc arc1 = findIsGovernanceRoot.arc("?govRec", "govRecRoot",
                "?oneOf");
        arc1.getPredicate().setExact(GOV_REC_ROOT);
        arc1.getObject().setOneOf(deletedURIs);
        findIsGovernanceRoot.addResult(arc1.getObject());

        ResultMatrix rm = query(findIsGovernanceRoot);
        if (rm.getRows() > 0) {
            String reducedURIs = "";
            // With 8 matching rows, only rows 0 to 4 appear in the prompt text.
            for (int j = 0; j < Math.min(rm.getRows(), 5); j++) {
                reducedURIs = reducedURIs + rm.getURI(j, 0) + " ";
            }
            String fullURIs = "";
            for (int j = 0; j < rm.getRows(); j++) {
                fullURIs = fullURIs + rm.getURI(j, 0) + " ";
            }

            if (!this.hasWarnedAboutGovRecs) {
                Utils.printString(
                        Messages.formatMessage(
                                MessageConstants.DELETING_GOVROOT_QUERY,
                                new Object[] { reducedURIs }), true, false,
                        logger, Level.WARNING);

                // An answer of "a" sets the flag, so later delete queries run by this agent skip
                // the prompt.
                String response = Utils.confirm("a", "y");
                if (response.equalsIgnoreCase("a")) {
                    this.hasWarnedAboutGovRecs = true;
                }
            }

            logger.log(Level.WARNING, Messages.formatMessage(
                    MessageConstants.DELETING_GOVROOT,
                    new Object[] { fullURIs }));
        }
    }

    /**
     * Returns true only when every datatype property has no values and every object property is
     * either empty or holds just the owl:Nothing placeholder. For example, an object property with
     * the values {owl:Nothing} still allows deletion, but {owl:Nothing, x} or any two values do
     * not. Each loop stops at the first property that keeps the instance.
     */
    private boolean isInstanceDeleted(Instance inst, SparqlUpdateQuery query)
            throws InstanceException, TripleStoreException,
            UnMappableTypeException, URISyntaxException,
            OntologyProcessingException {
        final String METHOD_NAME = "isInstanceDeleted";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, "isInstanceDeleted", new Object[] {
                    inst, query });
        }
        boolean delete = true;

        Set<URI> propuris = inst.getDatatypeProps();

        for (URI propuri : propuris) {
            Set<TypedLexicalValue> values = inst
                    .getDatatypeProperty(propuri);

            if (values.size() > 0) {
                delete = false;
                break;
            }
        }

        propuris = inst.getObjectProps();

        for (URI propuri : propuris) {
            Set<URI> values = inst.getOPValueIDs(propuri);

            if ((values.size() > 1)
                    || ((values.size() == 1) && (!values.contains(OWL_NOTHING_URI)))) {
                delete = false;
                break;
            }

        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, "isInstanceDeleted",
                    Boolean.valueOf(delete));
        }
        return delete;
    }

    /**
     * Adds every matched triple to the in-memory instance of its subject and prints each one as a
     * table row. The reported statement count includes any placeholder triples created for new
     * relationships. Failures close the sub-queries and are wrapped as a ModelMappingException,
     * just as in runDeleteQuery.
     */
    private void runInsertQuery(SparqlUpdateQuery query)
            throws ModelMappingException, OntologyProcessingException {
        final String METHOD_NAME = "runInsertQuery";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, "runInsertQuery", query);
        }

        try {
            query.runQueries();
            Iterator<Statement> triplequeryresults = query.getTripleResults();
            Map<URI, ? extends Instance> describeresults = query
                    .getDescribeResults();

            LogManager ltm = new LogManager(query);
            int tripleCount = 0;
            HashSet<NamedNode> instanceCounter = new HashSet<NamedNode>();
            Utils.printString(
                    Messages.formatMessage(
                            MessageConstants.PERFORMING_INSERT, null),
                    true, false, logger, Level.INFO);

            int i = 0;
            while (triplequeryresults.hasNext()) {
                Statement s = triplequeryresults.next();
                if ((s.getSubject() instanceof NamedNode)
                        && (!((NamedNode) s.getSubject()).get_uri().equals(
                                OWL_NOTHING_URI))) {
                    // True when the inserted object is the owl:Nothing URI itself. Such a triple
                    // is still applied and counted, but it gets no table row, because new
                    // relationships already print their own placeholder row.
                    boolean isOwlNothing = (s.getObject().getType()
                            .equals(LiteralType.XSD_ANY_URI))
                            && (s.getObject().getURI().equals(OWL_NOTHING_URI));

                    NamedNode subj = (NamedNode) s.getSubject();

                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "INS "
                                + s.getSubject().asString() + " "
                                + s.getPredicate().toString() + " "
                                + s.getObject().toString() + "\n");
                    }

                    i++;
                    if ((i % 500 == 0) && (i != 0)) {
                        Utils.printString(
                                Messages.formatMessage(
                                        MessageConstants.INSERTED_STATEMENTS,
                                        new Object[] { Integer.valueOf(i) }),
                                true, false, logger, Level.INFO);
                    }

                    if (!isOwlNothing) {
                        ltm.logFormattedLine(new String[] { "INS",
                                subj.asString(), s.getPredicate().toString(),
                                s.getObject().toString() });
                    }

                    Instance inst = describeresults.get(subj.get_uri());

                    // A new relationship also gets an owl:Nothing placeholder target, counted as an extra triple
                    boolean newrel = addStatementToInstance(inst, s,
                            this.ontologysession);
                    // Here a first link on a new predicate writes two rows and adds 2 to
                    // tripleCount, while a further link on an existing predicate adds 1.
                    if (newrel) {
                        ltm.logFormattedLine(new String[] { "INS",
                                subj.asString(), s.getPredicate().toString(),
                                OWL_NOTHING_URI.toString() });
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(
                                    Level.FINE,
                                    "INS " + subj.asString() + " "
                                            + s.getPredicate().toString() + " "
                                            + OWL_NOTHING_URI.toString() + "\n");
                        }
                        tripleCount++;
                    }
                    tripleCount++;
                    instanceCounter.add(subj);
                }
            }

            ltm.end();
            query.closeQueries();

            String output = Messages.formatMessage(
                    MessageConstants.INSERT_QUERY_SUCCESS,
                    new Object[] { Integer.valueOf(tripleCount),
                            Integer.valueOf(instanceCounter.size()) });
            Utils.printString(output, true, false, logger, Level.INFO);
            System.out.println();
        } catch (Exception athne) {
            query.closeQueries();
            ModelMappingException e = new ModelMappingException(
                    Messages.formatMessage(
                            MessageConstants.ERR_UNABLE_TO_PERFORM_INSERT_OPERATION,
                            new Object[] { athne.getMessage() }), athne);
            logger.throwing(CLASS_NAME, "runInsertQuery", e);
            throw e;
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, "runInsertQuery");
    }

    /**
     * Returns true when the statement creates an object property that the instance did not have
     * before. A predicate counts as modelled when the ontology lookup succeeds. Any exception from
     * that lookup is taken to mean the predicate is unmodelled. Unmodelled predicates then have to
     * pass the prefix check below.
     */
    private boolean addStatementToInstance(Instance inst, Statement s,
            OntologySession ontology) throws InstanceException,
            OntologyProcessingException, UnMappableTypeException,
            ModelMappingException {
        final String METHOD_NAME = "addStatementToInstance";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, "addStatementToInstance", new Object[] {
                    inst, s, ontology });
        }
        boolean newrel = false;
        boolean ismodelled = false;
        try {
            ontology.getProperty(s.getPredicate());
            ismodelled = true;
        } catch (Exception localException) {
        }
        // Properties not in the model are only allowed as user defined properties or relationships
        if (!ismodelled) {
            String pred = s.getPredicate().toString();
            if ((!pred.startsWith(UDR_PREFIX))
                    && (!pred.startsWith(UDP_PREFIX))) {
                ModelMappingException e = new ModelMappingException(
                        Messages.formatMessage(
                                MessageConstants.ERR_INVALID_PROPERTY_NAME,
                                new Object[] { pred }));
                logger.throwing(CLASS_NAME, "addStatementToInstance", e);
                throw e;
            }
        }
        // A URI object on a predicate that is not a datatype property is treated as an
        // object-property link. Every such property receives the owl:Nothing placeholder as well
        // as the real target, which is the state that isInstanceDeleted and the delete path
        // expect. All other objects are stored as data values.
        if ((LiteralType.XSD_ANY_URI == s.getObject().getType())
                && (!ontology.isDatatypeProperty(s.getPredicate()))) {
            // The check happens before the targets are added, so it reports whether the property
            // existed beforehand.
            if (!inst.getObjectProps().contains(s.getPredicate())) {
                newrel = true;
            }
            inst.addObjPropTarget(s.getPredicate(), OWL_NOTHING_URI);
            inst.addObjPropTarget(s.getPredicate(), s.getObject().getURI());
        } else {
            inst.addDataPropValue(s.getPredicate(), s.getObject());
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, "addStatementToInstance",
                    Boolean.valueOf(newrel));
        }

        return newrel;
    }

    /**
     * Mirrors addStatementToInstance but performs no prefix check. For an unmodelled predicate,
     * once only the owl:Nothing placeholder remains, the placeholder is removed too, so the
     * property disappears. A modelled property keeps its placeholder after its last real target is
     * removed.
     */
    private void deleteStatementFromInstance(Instance inst, Statement s,
            OntologySession ontology) throws OntologyProcessingException,
            InstanceException, UnMappableTypeException {
        final String METHOD_NAME = "deleteStatementFromInstance";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, "deleteStatementFromInstance",
                    new Object[] { inst, s, ontology });
        }

        boolean ismodelled = false;
        try {
            ontology.getProperty(s.getPredicate());
            ismodelled = true;
        } catch (Exception localException) {
        }
        if ((LiteralType.XSD_ANY_URI == s.getObject().getType())
                && (!ontology.isDatatypeProperty(s.getPredicate()))) {
            inst.removeObjPropTarget(s.getPredicate(), s.getObject().getURI());
            if (!ismodelled) {
                Set<URI> values = inst.getOPValueIDs(s.getPredicate());
                // For example, removing the only link x from {owl:Nothing, x} leaves
                // {owl:Nothing}, which is then emptied when the predicate is unmodelled.
                if ((values.size() == 1) && (values.contains(OWL_NOTHING_URI))) {
                    inst.removeObjPropTarget(s.getPredicate(), OWL_NOTHING_URI);
                }
            }
        } else {
            inst.removeDataPropertyValue(s.getPredicate(), s.getObject());
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, "deleteStatementFromInstance");
    }

    /**
     * Streams each result row, a list of node wrappers, to standard output through a LogManager
     * that flushes after every line. The reported count is the number of rows, not the number of
     * triples.
     */
    private void runSelectQuery(SparqlReadQuery query)
            throws ModelMappingException {
        String METHOD_NAME = "runSelectQuery";

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, "runSelectQuery", query);
        }

        try {
            query.runQueries();
            Iterator<List<SparqlReadQuery.NodeWrapper>> triplequeryresults = query
                    .getTripleResults();

            Utils.printString(
                    Messages.formatMessage(
                            MessageConstants.PERFORMING_SELECT, null),
                    true, false, logger, Level.INFO);
            LogManager ltm = new LogManager(query);
            int tripleCount = 0;

            while (triplequeryresults.hasNext()) {
                List<SparqlReadQuery.NodeWrapper> nodes = triplequeryresults
                        .next();
                ArrayList<String> logValues = new ArrayList<String>();

                String logStr = "SELECTED ";
                for (SparqlReadQuery.NodeWrapper node : nodes) {
                    logValues.add(node.toString());
                    if (logger.isLoggable(Level.FINE)) {
                        // The concatenation is built only when FINE is enabled, so row formatting
                        // costs nothing at normal log levels.
                        logStr = logStr + node.toString() + " ";
                    }
                }
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, logStr);
                }
                ltm.logFormattedLine(logValues.toArray(new String[0]));
                tripleCount++;
            }

            ltm.end();

            String output = Messages.formatMessage(
                    MessageConstants.SELECT_QUERY_SUCCESS,
                    new Object[] { Integer.valueOf(tripleCount) });
            Utils.printString(output, true, false, logger, Level.INFO);
            System.out.println();
        } catch (Exception athne) {
            ModelMappingException e = new ModelMappingException(
                    Messages.formatMessage(
                            MessageConstants.ERR_UNABLE_TO_PERFORM_SELECT_OPERATION,
                            new Object[] { athne.getMessage() }), athne);
            logger.throwing(CLASS_NAME, "runSelectQuery", e);
            throw e;
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, "runSelectQuery");
    }

    /**
     * Builds a fixed-width table: a blank line, a divider, a header row, a divider, the data rows
     * and a closing divider. Text collects in a Formatter and is flushed to the logger or to
     * standard output. Values wider than their column are not cut, because Java's %-Ns pads but
     * never truncates.
     */
    class LogManager {
        /**
         * Shadows the outer CLASS_NAME, so entry and exit log records from this class carry the
         * inner class name.
         */
        private final String CLASS_NAME = LogManager.class.getName();
        /**
         * The column widths of both init methods.
         */
        private static final int TYPE_COL_LEN = 4;
        private static final int SUBJ_URI_LEN = 102;
        private static final int PRED_URI_LEN = 85;
        private static final int OBJ_URI_LEN = 150;
        /**
         * Width used for IRI result columns of read queries. Literal and other result columns use
         * OBJ_URI_LEN.
         */
        private static final int AVG_URI_LEN = 102;
        private SparqlQuery sq;
        /**
         * Used only in batched mode, where every hundredth row triggers a flush.
         */
        private int lineCount = 0;
        /**
         * The formatter writes into this builder. Both are replaced after each flush, so each
         * flush emits only text added since the one before.
         */
        private StringBuilder logLineOutput;
        private Formatter logLineFormatter;
        private String tableDivider;
        private String lineFormatString;
        private String header;
        boolean flushByLine;
        boolean useLogger = false;
        boolean insert = false;
        boolean table;

        /**
         * Update tables go to the logger and are flushed in batches of 100 rows, which keeps the
         * number of log records low for large inserts and deletes.
         */
        public LogManager(SparqlUpdateQuery suq) {
            final String METHOD_NAME = "LogManager";

            if (SparqlUpdateDBAgent.logger.isLoggable(Level.FINER)) {
                SparqlUpdateDBAgent.logger.entering(CLASS_NAME, "LogManager",
                        suq);
            }
            this.useLogger = true;
            this.flushByLine = false;
            this.table = true;
            if (suq.isInsert()) {
                this.insert = true;
            }
            this.sq = suq;
            init(suq);

            if (SparqlUpdateDBAgent.logger.isLoggable(Level.FINER))
                SparqlUpdateDBAgent.logger.exiting(CLASS_NAME, "LogManager",
                        this);
        }

        /**
         * Read tables go straight to standard output, one flush per row, so the user sees results
         * as they arrive.
         */
        public LogManager(SparqlReadQuery srq) {
            final String METHOD_NAME = "LogManager";

            if (SparqlUpdateDBAgent.logger.isLoggable(Level.FINER)) {
                SparqlUpdateDBAgent.logger.entering(CLASS_NAME, "LogManager",
                        srq);
            }
            this.flushByLine = true;
            this.useLogger = false;
            this.table = true;
            this.sq = srq;
            init(srq);

            if (SparqlUpdateDBAgent.logger.isLoggable(Level.FINER))
                SparqlUpdateDBAgent.logger.exiting(CLASS_NAME, "LogManager",
                        this);
        }

        /**
         * The header is appended as plain text rather than used as a format string, so any %
         * inside column labels is not parsed a second time. The dividers contain only dashes and a
         * newline, so formatting them is harmless.
         */
        private void initialOutput() {
            final String METHOD_NAME = "initialOutput";

            if (SparqlUpdateDBAgent.logger.isLoggable(Level.FINER)) {
                SparqlUpdateDBAgent.logger.entering(CLASS_NAME, "initialOutput");
            }

            this.logLineOutput = new StringBuilder();
            this.logLineFormatter = new Formatter(this.logLineOutput);
            if (this.table) {
                this.logLineFormatter.format("\n" + this.tableDivider + "");
            }
            this.logLineOutput.append(this.header);

            if (this.table) {
                this.logLineFormatter.format(this.tableDivider + "");
            }

            if (SparqlUpdateDBAgent.logger.isLoggable(Level.FINER)) {
                SparqlUpdateDBAgent.logger.exiting(CLASS_NAME, "initialOutput");
            }
        }

        /**
         * Gives each result node a column: 102 characters for an IRI and 150 for anything else.
         * The divider width adds three characters between columns. For example, an IRI node and a
         * literal node give 102 + 3 + 150 = 255 dashes and the format string "%-102s | %-150s\n".
         * The header row is those node labels, formatted with the same string.
         */
        private void init(SparqlReadQuery srq) {
            final String METHOD_NAME = "init";

            if (SparqlUpdateDBAgent.logger.isLoggable(Level.FINER)) {
                SparqlUpdateDBAgent.logger.entering(CLASS_NAME, "init", srq);
            }

            String cellDivider = this.table ? " | " : "  ";

            List<TripleQueryParser.Node> resultNodes = srq.getResultNodes();
            int[] nodesizes = new int[resultNodes.size()];
            String[] nodelabels = new String[resultNodes.size()];
            int divlen = 0;

            for (int i = 0; i < resultNodes.size(); i++) {
                if (i != resultNodes.size() - 1) {
                    divlen += cellDivider.length();
                }

                TripleQueryParser.Node node = resultNodes.get(i);

                int itemlen = 0;
                if (node.isIri())
                    itemlen = AVG_URI_LEN;
                else if (node.isLiteral()) {
                    itemlen = OBJ_URI_LEN;
                } else {
                    itemlen = OBJ_URI_LEN;
                }
                divlen += itemlen;
                nodesizes[i] = itemlen;
                nodelabels[i] = node.toString();
            }

            this.tableDivider = buildDivider(divlen);
            this.lineFormatString = buildFormatStr(cellDivider, nodesizes);
            this.header = new Formatter().format(this.lineFormatString,
                    (Object[]) nodelabels).toString();

            initialOutput();

            if (SparqlUpdateDBAgent.logger.isLoggable(Level.FINER))
                SparqlUpdateDBAgent.logger.exiting(CLASS_NAME, "init");
        }

        /**
         * The four columns are always type, instance, predicate and value. They give 3 * 3 + 4 +
         * 102 + 85 + 150 = 359 dashes and the format "%-4s | %-102s | %-85s | %-150s\n". The
         * header labels come from the message catalogue.
         */
        private void init(SparqlUpdateQuery suq) {
            final String METHOD_NAME = "init";

            if (SparqlUpdateDBAgent.logger.isLoggable(Level.FINER)) {
                SparqlUpdateDBAgent.logger.entering(CLASS_NAME, "init", suq);
            }

            String cellDivider = this.table ? " | " : "  ";

            this.tableDivider = buildDivider(cellDivider.length() * 3 + TYPE_COL_LEN + SUBJ_URI_LEN
                    + PRED_URI_LEN + OBJ_URI_LEN);

            this.lineFormatString = buildFormatStr(cellDivider, new int[] { TYPE_COL_LEN,
                    SUBJ_URI_LEN, PRED_URI_LEN, OBJ_URI_LEN });
            this.header = new Formatter()
                    .format(lineFormatString, new Object[] {
                            Messages.formatMessage(MessageConstants.TYPE,
                                    null),
                            Messages.formatMessage(MessageConstants.INSTANCE,
                                    null),
                            Messages.formatMessage(MessageConstants.PREDICATE,
                                    null),
                            Messages.formatMessage(MessageConstants.VALUE,
                                    null) })
                    .toString();

            initialOutput();
            if (SparqlUpdateDBAgent.logger.isLoggable(Level.FINER))
                SparqlUpdateDBAgent.logger.exiting(CLASS_NAME, "init");
        }

        /**
         * The strings fill the columns in order. Fewer strings than columns make Formatter throw
         * MissingFormatArgumentException, while extra strings are ignored.
         */
        public void logFormattedLine(String... strings) {
            this.logLineFormatter.format(this.lineFormatString,
                    (Object[]) strings);

            if (this.flushByLine) {
                flushLog();
            } else {
                this.lineCount += 1;
                if (this.lineCount % 100 == 0)
                    flushLog();
            }
        }

        /**
         * Always flushes, whatever the batch counter holds, so the last partial batch and the
         * closing divider are written. With no rows at all, the header and both dividers still
         * appear.
         */
        public void end() {
            if (this.table) {
                this.logLineFormatter.format(this.tableDivider + "");
            }

            flushLog();
        }

        /**
         * Formatter.toString returns the text collected in the builder, including the header from
         * initialOutput, which is written with the first flush. The logger receives it as one INFO
         * record per flush.
         */
        private void flushLog() {
            if (this.useLogger)
                SparqlUpdateDBAgent.logger.info(this.logLineFormatter
                        .toString());
            else {
                System.out.print(this.logLineFormatter.toString());
            }

            this.logLineOutput = new StringBuilder();
            this.logLineFormatter = new Formatter(this.logLineOutput);
        }

        /**
         * For example, the divider " | " with widths {4, 102} gives "%-4s | %-102s\n", with no
         * divider after the last column.
         */
        private String buildFormatStr(String divider, int... spacing) {
            StringBuilder formatStr = new StringBuilder();

            for (int i = 0; i < spacing.length; i++) {
                formatStr.append("%-");
                formatStr.append(spacing[i]);
                formatStr.append("s");
                if (i != spacing.length - 1) {
                    formatStr.append(divider);
                }

            }

            formatStr.append("\n");

            return formatStr.toString();
        }

        /**
         * A new char array is filled with '\0', and each of those is replaced with '-', so a size
         * of 5 yields "-----" followed by a newline.
         */
        private String buildDivider(int size) {
            return new String(new char[size]).replace('\000', '-')
                    + "\n";
        }
    }
}
