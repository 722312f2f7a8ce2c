/*
 * Keeps a writable OWL session's pending changes in memory and overlays them on the read-only
 * query results until commit. Writes arrive in two forms, and both are filled by the
 * ontology-level operations here and by callers. Statements go into assert and retract lists.
 * Per-query-ID result deltas go into addition and subtraction maps for simple, typed, describe and
 * composite queries. Each execute and list method asks the superclass for persisted results and
 * passes them through an aggregateQuery overload with the matching deltas. commit sends the
 * statement lists to the triple store, passes the deltas to the memory store and then clears all
 * of them. An empty subtraction list or map for a query ID stands for "every persisted result
 * removed".
 */
package com.ibm.athene.owl.impl;

import com.ibm.athene.exception.AtheneConcurrentModificationException;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.owl.OntologyMemoryProvider;
import com.ibm.athene.owl.OwlConstants;
import com.ibm.athene.owl.exception.InvalidModelComponentException;
import com.ibm.athene.owl.exception.ModelComponentAlreadyExistsException;
import com.ibm.athene.owl.exception.NoSuchModelComponentException;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.owl.types.ClassInfo;
import com.ibm.athene.owl.types.OntologyInfo;
import com.ibm.athene.owl.types.PropertyInfo;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.TripleQuery;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReadWriteSession extends ReadOnlySession {
  public static final String copyrightStatement = "Licensed Materials - Property of Example Vendor\n" +
      "\n" +
      "5724-N72 5655-WBS\n" +
      "\n" +
      "Copyright Example Vendor 2009, 2011 All Rights Reserved.\n" +
      "\n" +
      "US Government Users Restricted Rights - Use, duplication or\n" +
      "disclosure restricted by GSA ADP Schedule Contract with\n" +
      "Example Vendor.";

  private static final String CLASS_NAME = ReadWriteSession.class.getName();
  private static Logger logger = Logger.getLogger(CLASS_NAME);

  /**
   * Pending results to add to simple (URI) queries, keyed by query ID; a URI is listed at most
   * once per query.
   */
  private final Map<String, List<URI>> _simpleQueryAdditions = new HashMap<String, List<URI>>();
  private final Map<String, List<TypedLexicalValue>> _typedQueryAdditions;
  private final Map<String, List<TypedLexicalValue[]>> _complexQueryAdditions;
  private final Map<String, Map<LinkedNode, List<Statement>>> _describeQueryAdditions;

  /**
   * Pending removals for simple queries; an entry mapped to an empty list is the remove-all
   * marker, not a no-op.
   */
  private final Map<String, List<URI>> _simpleQuerySubtractions = new HashMap<String, List<URI>>();
  private final Map<String, List<TypedLexicalValue>> _typedQuerySubtractions;
  private final Map<String, List<TypedLexicalValue[]>> _complexQuerySubtractions;
  private final Map<String, Map<LinkedNode, List<Statement>>> _describeQuerySubtractions;

  /**
   * Statements queued for the triple store; assertStatement and retractStatement keep one
   * statement from sitting in both lists by taking it out of the other list first.
   */
  private final List<Statement> _toBeAsserted;
  private final List<Statement> _toBeRetracted;



  /**
   * Only sets up empty delta maps and statement lists; all persisted state is reached through the
   * manager handed to the superclass.
   */
  public ReadWriteSession(OntologyManagerImpl ontologyManager) {
    super(ontologyManager);

    _typedQueryAdditions = new HashMap<String, List<TypedLexicalValue>>();
    _typedQuerySubtractions = new HashMap<String, List<TypedLexicalValue>>();
    _describeQueryAdditions = new HashMap<String, Map<LinkedNode, List<Statement>>>();
    _describeQuerySubtractions = new HashMap<String, Map<LinkedNode, List<Statement>>>();
    _complexQueryAdditions = new HashMap<String, List<TypedLexicalValue[]>>();
    _complexQuerySubtractions = new HashMap<String, List<TypedLexicalValue[]>>();

    _toBeAsserted = new ArrayList<Statement>();
    _toBeRetracted = new ArrayList<Statement>();
  }

  @Override
  public void commit() throws OntologyProcessingException {
    final String METHOD_NAME = "commit";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    // With no triple store configured, the statement lists are simply discarded, but the query
    // deltas still reach the memory store below.
    if (getOntologyManager().getTripleStore() != null) {
      try {
        // Retractions are passed before assertions, so a statement both removed and re-added in
        // the store ends up asserted.
        getOntologyManager().getTripleStore().applyModification(_toBeRetracted, _toBeAsserted);
      } catch (TripleStoreException | AtheneConcurrentModificationException tse) {
        // The message arguments are the counts of pending retractions and assertions. Because the
        // exception is thrown before any clearing, every pending statement and query delta stays
        // in place and commit can be retried.
        OntologyProcessingException ope = new OntologyProcessingException("OWL_SESSION_TS_COMMIT_FAIL",
                new Object[] {_toBeRetracted.size(), _toBeAsserted.size()}, tse);
        logger.throwing(CLASS_NAME, METHOD_NAME, ope);
        throw ope;
      }
    }

    // Clean up
    _toBeRetracted.clear();
    _toBeAsserted.clear();

    // The memory store gets the same overlays that the execute methods have been applying, so
    // after commit the persisted results already include them and the maps can be emptied.
    OntologyMemoryProvider memStore = getOntologyManager().getMemStore();
    memStore.modifySimpleQueries(_simpleQueryAdditions, _simpleQuerySubtractions);
    memStore.modifyTypedQueries(_typedQueryAdditions, _typedQuerySubtractions);
    memStore.modifyDescribeQueries(_describeQueryAdditions, _describeQuerySubtractions);
    memStore.modifyCompositeQueries(_complexQueryAdditions, _complexQuerySubtractions);
    memStore.tidy();

    // Clearing after the memory store update is required; otherwise the next query would apply
    // these deltas a second time on top of results that already hold them.
    _simpleQueryAdditions.clear();
    _simpleQuerySubtractions.clear();
    _typedQueryAdditions.clear();
    _typedQuerySubtractions.clear();
    _describeQueryAdditions.clear();
    _describeQuerySubtractions.clear();
    _complexQueryAdditions.clear();
    _complexQuerySubtractions.clear();

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  @Override
  public OntologyInfo createOntology(URI ontologyID) throws OntologyProcessingException,
          ModelComponentAlreadyExistsException {
    final String METHOD_NAME = "createOntology";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    // Duplicate IDs are rejected before anything is queued, so a failed create leaves the session
    // unchanged.
    if (idAlreadyDeclared(ontologyID)) {
      throw new ModelComponentAlreadyExistsException("OWL_ID_ALREADY_DECLARED", new Object[] {ontologyID });
    }

    // Making the new ID visible through listOntologyIDs right away lets later calls in this
    // session see the ontology before commit.
    addSimpleQueryResult("listOntologies", ontologyID);
    // The ontology is declared by an rdf:type owl:Ontology triple stored in a graph named by the
    // ontology's own ID, which deleteOntologies later uses to find and drop its statements.
    assertStatement(new Statement(ontologyID, URI.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
            new TypedLexicalValue(OwlConstants.OWL_ONTOLOGY_URI), ontologyID));

    OntologyInfo ontologyInfo = new OntologyInfo(ontologyID, this);

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME, ontologyInfo);
    }
    return ontologyInfo;
  }

  @Override
  public void deleteOntology(URI ontologyID) throws NoSuchModelComponentException,
          OntologyProcessingException, InvalidModelComponentException {
    final String METHOD_NAME = "deleteOntology";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, ontologyID);
    }

    // Resolves the ID to its OntologyInfo and then uses the single-ontology path, which wraps it
    // in a one-element collection.
    OntologyInfo ontology = getOntology(ontologyID);
    deleteOntology(ontology);

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  @Override
  public void deleteOntologyIDs(Collection<URI> ontologyIDs) throws NoSuchModelComponentException,
          OntologyProcessingException, InvalidModelComponentException {
    final String METHOD_NAME = "deleteOntologyIDs";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, ontologyIDs);
    }

    // Every ID is resolved before deletion starts, so a lookup that throws leaves the session
    // unchanged.
    List<OntologyInfo> ontologies = new ArrayList<OntologyInfo>();
    for (URI ontologyID : ontologyIDs) {
      OntologyInfo ontology = getOntology(ontologyID);
      ontologies.add(ontology);
    }
    deleteOntologies(ontologies);

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  @Override
  public void deleteOntology(OntologyInfo ontology) throws NoSuchModelComponentException,
          InvalidModelComponentException, OntologyProcessingException {
    final String METHOD_NAME = "deleteOntology";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, ontology);
    }

    List<OntologyInfo> ontologies = new ArrayList<OntologyInfo>();
    ontologies.add(ontology);
    deleteOntologies(ontologies);

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  /**
   * Checks the import rule for the whole set first, then takes each ontology apart in the session
   * caches and statement lists, and invalidates the info objects last.
   */
  @Override
  public void deleteOntologies(Collection<OntologyInfo> ontologies)
          throws OntologyProcessingException, InvalidModelComponentException {
    final String METHOD_NAME = "deleteOntologies";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, ontologies);
    }
    // These IDs form the deletion set for the import check below; for example, deleting A together
    // with an ontology B that imports it is allowed, but deleting A alone is not.
    List<URI> ontologyIDs = new ArrayList<URI>();
    for (OntologyInfo ontology : ontologies) {
      URI ontologyID = ontology.getID();
      ontologyIDs.add(ontologyID);
    }

    // An ontology may only be deleted if everything importing it is deleted too
    for (OntologyInfo ontologyToDelete : ontologies) {
      // For the set {A} where B imports A, this holds {B}; once the deletion set is removed from
      // it, B is still left, so the exception below is thrown before anything has been changed.
      Collection<URI> outOfScope = ontologyToDelete.getImmediateImportedByOntologyIDs();
      outOfScope.removeAll(ontologyIDs);
      if (!outOfScope.isEmpty()) {
        throw new InvalidModelComponentException("OWL_ONT_DELETE_SCOPE",
                new Object[] {ontologyToDelete, outOfScope});
      }
    }

    for (OntologyInfo ontology : ontologies) {
      URI ontologyID = ontology.getID();
      // Only root classes are retracted directly. Each retraction recurses into the subclasses
      // defined in the same ontology, so each subtree is handled from its top.
      for (ClassInfo ci : ontology.getDeclaredClasses()) {
        boolean rootClass = false;
        if (!ci.getImmediateSuperTypeIDs().isEmpty()) {
          for (URI id : ci.getImmediateSuperTypeIDs()) {
            // A class counts as a root if any direct supertype is owl:Thing or is defined outside
            // this ontology; for example, a class under an imported class is a root here.
            if (id.equals(OwlConstants.OWL_THING_URI) || !ontology.definesClass(id)) {
              rootClass = true;
              break;
            }
          }
        }
        else {
          rootClass = true;
        }

        // The definesClass check skips classes that are declared here but not defined by this
        // ontology.
        if (rootClass && ontology.definesClass(ci)) {
          retractClassesFromCache(ontology, ci, ontologies);
        }
      }

      // Properties use the same root rule as classes, except that owl:Thing plays no part and the
      // helper is not given the deletion set.
      for (PropertyInfo pi : ontology.getDeclaredProperties()) {
        boolean rootProperty = false;
        if (!pi.getImmediateSuperPropertyIDs().isEmpty()) {
          for (URI id : pi.getImmediateSuperPropertyIDs()) {
            if (!ontology.definesProperty(id)) {
              rootProperty = true;
              break;
            }
          }
        }
        else {
          rootProperty = true;
        }

        if (rootProperty && ontology.definesProperty(pi)) {
          retractPropertiesFromCache(ontology, pi);
        }
      }

      ontology.removeAnnotationsFromCache(ontologyID);
      removeSimpleQueryResult("listOntologies", ontologyID);

      // Finding and removing all statements 'added' on this graph
      ArrayList<Statement> toBeRemoved = new ArrayList<Statement>();
      for (Statement added : _toBeAsserted) {
        if (added.getGraph().equals(ontologyID)) {
          toBeRemoved.add(added);
        }
      }
      _toBeAsserted.removeAll(toBeRemoved);

      for (URI imported : ontology.getImmediateImportedOntologyIDs()) {
        ontology.removeOntologyImportFromCache(imported);
      }

      for (URI prior : ontology.getPriorVersionIDs()) {
        ontology.removePriorVersionFromCache(prior);
      }

      // Retract all other statements on the graph (from other instances or in the store)
      retractStatement(new Statement((LinkedNode) null, null, null, ontologyID));
    }

    // Invalidation waits until every ontology in the set is processed, so none is invalidated
    // while another in the same set, which receives the whole collection, is still being taken
    // apart.
    for (OntologyInfo ontology : ontologies) {
      ontology.invalidate();
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  /**
   * Depth first, it removes the sub-properties defined in this ontology before the property
   * itself. Sub-properties defined elsewhere are left alone.
   */
  private void retractPropertiesFromCache(OntologyInfo oi, PropertyInfo pi) throws OntologyProcessingException {
    Collection<URI> subProps = pi.getImmediateSubPropertyIDs();

    if (!subProps.isEmpty()) {
      for (URI subPropID : subProps) {
        if (oi.definesProperty(subPropID)) {
          try {
            // A sub-property that definesProperty reports but getProperty cannot find is turned
            // into an OntologyProcessingException carrying the ontology ID.
            retractPropertiesFromCache(oi, oi.getProperty(subPropID));
          } catch (NoSuchModelComponentException nsmce) {
            throw new OntologyProcessingException("OWL_CANNOT_FIND_CLASS",
                    new Object[] {oi.getID()});
          }
        }
      }
    }

    oi.retractPropertyFromCache(pi);
  }

  /**
   * Retracts a class after first retracting, recursively, each direct subclass defined in the same
   * ontology; the deletion set is passed down to every retractClassFromCache call.
   */
  private void retractClassesFromCache(OntologyInfo oi, ClassInfo ci, Collection<OntologyInfo> ontologies)
          throws OntologyProcessingException, InvalidModelComponentException {
    Collection<URI> subClasses = ci.getImmediateSubTypeIDs();

    if (!subClasses.isEmpty()) {
      for (URI subClassID : subClasses) {
        // owl:Thing is never descended into even if listed as a subclass, which keeps the
        // recursion from wandering into the top of the hierarchy.
        if (!subClassID.equals(OwlConstants.OWL_THING_URI) && oi.definesClass(subClassID)) {
          try {
            retractClassesFromCache(oi, oi.getClass(subClassID), ontologies);
          } catch (NoSuchModelComponentException nsmce) {
            throw new OntologyProcessingException("OWL_CANNOT_FIND_CLASS",
                    new Object[] {oi.getID()});
          }
        }
      }
    }

    oi.retractClassFromCache(ci, ontologies);
  }

  @Override
  public ResultMatrix executeCompositeQuery(TripleQuery tq) throws TripleStoreException {
    ResultMatrix resultMatrix = null;

    List<TypedLexicalValue[]> sub = _complexQuerySubtractions.get(tq.getID());
    if ((sub == null) && _complexQuerySubtractions.containsKey(tq.getID())) {
      sub = new ArrayList<TypedLexicalValue[]>();
    }

    // Overlays this session's pending composite rows for the query ID onto the persisted matrix;
    // see the ResultMatrix aggregateQuery overload for how removals and additions combine.
    resultMatrix = aggregateQuery(super.executeCompositeQuery(tq), _complexQuerySubtractions.get(tq.getID()), _complexQueryAdditions.get(tq.getID()));

    return resultMatrix;
  }

  @Override
  public Map<LinkedNode, List<Statement>> executeDescribeQuery(TripleQuery tq) throws TripleStoreException {
    // A key that is present but mapped to null is treated like an empty map, which the aggregation
    // reads as "remove all persisted results".
    Map<LinkedNode, List<Statement>> sub = _describeQuerySubtractions.get(tq.getID());
    if ((sub == null) && _describeQuerySubtractions.containsKey(tq.getID())) {
      sub = new HashMap<LinkedNode, List<Statement>>();
    }

    // apply is false, so the persisted map returned by the superclass is copied before the overlay
    // is applied.
    return aggregateQuery(super.executeDescribeQuery(tq), sub,
            _describeQueryAdditions.get(tq.getID()), false);
  }

  @Override
  public Collection<URI> executeSimpleQuery(TripleQuery tq) throws TripleStoreException {
    // As with describe queries, a present-but-null subtraction entry becomes an empty list, which
    // means "remove all".
    Collection<URI> sub = _simpleQuerySubtractions.get(tq.getID());
    if ((sub == null) && _simpleQuerySubtractions.containsKey(tq.getID())) {
      sub = new ArrayList<URI>();
    }

    return aggregateQuery(super.executeSimpleQuery(tq), sub,
            _simpleQueryAdditions.get(tq.getID()), false);
  }

  @Override
  public Collection<TypedLexicalValue> executeTypedQuery(TripleQuery tq) throws TripleStoreException {
    final String METHOD_NAME = "executeTypedQuery";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    // Typed queries follow the same null-to-empty rule for a subtraction entry that exists but
    // holds null.
    Collection<TypedLexicalValue> sub = _typedQuerySubtractions.get(tq.getID());
    if ((sub == null) && _typedQuerySubtractions.containsKey(tq.getID())) {
      sub = new ArrayList<TypedLexicalValue>();
    }

    return aggregateQuery(super.executeTypedQuery(tq), sub,
            _typedQueryAdditions.get(tq.getID()), false);
  }

  @Override
  public boolean isWriteable() {
    return true;
  }

  @Override
  public Collection<URI> listAnnotationPropertyIDs() throws OntologyProcessingException {
    // Each list method overlays the fixed simple-query ID that the mutating operations use, such
    // as "listOntologies" for ontology IDs, onto the superclass result.
    return aggregateQuery(super.listAnnotationPropertyIDs(),
            _simpleQuerySubtractions.get("listAnnotationProps"),
            _simpleQueryAdditions.get("listAnnotationProps"), false);
  }

  @Override
  public Collection<URI> listClassIDs() throws OntologyProcessingException {
    return aggregateQuery(super.listClassIDs(),
            _simpleQuerySubtractions.get("listClasses"),
            _simpleQueryAdditions.get("listClasses"), false);
  }

  @Override
  public Collection<URI> listDatatypePropertyIDs() throws OntologyProcessingException {
    return aggregateQuery(super.listDatatypePropertyIDs(),
            _simpleQuerySubtractions.get("listDatatypeProperties"),
            _simpleQueryAdditions.get("listDatatypeProperties"), false);
  }

  @Override
  public Collection<URI> listObjectPropertyIDs() throws OntologyProcessingException {
    return aggregateQuery(super.listObjectPropertyIDs(),
            _simpleQuerySubtractions.get("listObjectProperties"),
            _simpleQueryAdditions.get("listObjectProperties"), false);
  }

  @Override
  public Collection<URI> listOntologyIDs() throws OntologyProcessingException {
    return aggregateQuery(super.listOntologyIDs(),
            _simpleQuerySubtractions.get("listOntologies"),
            _simpleQueryAdditions.get("listOntologies"), false);
  }

  /**
   * Records that a URI now belongs to a simple query's results. A pending removal of that same URI
   * is cancelled instead of recording an addition.
   */
  @Override
  public void addSimpleQueryResult(String queryID, URI addedResult) {
    final String METHOD_NAME = "addSimpleQueryResult";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    boolean modified = false;

    List<URI> removed = _simpleQuerySubtractions.get(queryID);
    if (removed != null) {
      // Cancelling works only for an explicit pending removal. If the list is an empty remove-all
      // marker, remove returns false and the URI is recorded as an addition on top of the emptied
      // result.
      modified = removed.remove(addedResult);

      // The modified check keeps a remove-all marker alive. Only a list that this call just
      // emptied, for example [x] after adding x, drops its entry.
      if ((removed.size() == 0) && modified) {
        _simpleQuerySubtractions.remove(queryID);
      }
    }

    if (!modified) {
      List<URI> added = _simpleQueryAdditions.get(queryID);
      if (added == null) {
        added = new ArrayList<URI>();
        _simpleQueryAdditions.put(queryID, added);
      }
      // Additions are kept duplicate-free, so adding x twice leaves [x].
      if (!added.contains(addedResult)) {
        added.add(addedResult);
      }
    }
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  @Override
  public void removeSimpleQueryResult(String queryID, URI removedResult) {
    final String METHOD_NAME = "removeSimpleQueryResult";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    boolean modified = false;

    List<URI> added = _simpleQueryAdditions.get(queryID);
    if (added != null) {
      // A null result means remove everything. When pending additions exist, they are dropped and
      // the remove-all marker is still set below.
      if (removedResult == null) {
        // modified stays false here, so execution falls through to create the remove-all marker if
        // no subtraction list exists yet.
        _simpleQueryAdditions.remove(queryID);
      }
      else {
        modified = added.remove(removedResult);

        // The additions entry is dropped whenever its list becomes empty, whether or not this call
        // removed something.
        if (added.size() == 0) {
          _simpleQueryAdditions.remove(queryID);
        }
      }
    }

    if (!modified) {
      List<URI> removed = _simpleQuerySubtractions.get(queryID);
      // For a query with no subtraction entry, a null result leaves the new list empty, which is
      // the remove-all marker; a URI x gives [x].
      if (removed == null) {
        removed = new ArrayList<URI>();
        _simpleQuerySubtractions.put(queryID, removed);
        if (removedResult != null) {
          removed.add(removedResult);
        }
      }
      else {
        // An empty existing list already removes everything, so a specific URI is not added to it;
        // adding one would turn "remove all" into "remove only this".
        if ((removedResult != null) && !removed.contains(removedResult) && !removed.isEmpty()) {
          removed.add(removedResult);
        }
      }
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  @Override
  public void addDescribeQueryResult(String queryID, Map<LinkedNode, List<Statement>> addedResult) {
    final String METHOD_NAME = "addDescribeQueryResult";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    boolean modified = false;

    Map<LinkedNode, List<Statement>> removed = _describeQuerySubtractions.get(queryID);
    if (removed != null) {
      // An entry is cancelled only if both its key and its whole statement list equal a pending
      // removal entry; a partial list does not match.
      modified = removed.entrySet().removeAll(addedResult.entrySet());
      if (removed.size() == 0 && modified) {
        _describeQuerySubtractions.remove(queryID);
      }
    }

    if (!modified) {
      Map<LinkedNode, List<Statement>> existing = _describeQueryAdditions.get(queryID);
      if (existing != null) {
        for (Map.Entry<LinkedNode, List<Statement>> addedEntry : addedResult.entrySet()) {
          List<Statement> stmts = existing.get(addedEntry.getKey());
          if (stmts == null) {
            // New subjects take the caller's statement list object itself; existing subjects get
            // only the statements they do not already hold.
            existing.put(addedEntry.getKey(), addedEntry.getValue());
          }
          else {
            for (Statement stmt : addedEntry.getValue()) {
              if (!stmts.contains(stmt)) {
                stmts.add(stmt);
              }
            }
          }
        }
      }
      else {
        // With no prior additions for the query, the caller's map is stored as is, not copied.
        _describeQueryAdditions.put(queryID, addedResult);
      }
    }
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  @Override
  public void removeDescribeQueryResult(String queryID, Map<LinkedNode, List<Statement>> removedResult) {
    final String METHOD_NAME = "removeDescribeQueryResult";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }
    boolean modified = false;

    Map<LinkedNode, List<Statement>> added = _describeQueryAdditions.get(queryID);
    if (added != null) {
      if (removedResult == null) {
        // With pending additions and a null map, dropping them sets modified, so no remove-all
        // marker is recorded.
        modified = _describeQueryAdditions.remove(queryID) != null;
      }
      else {
        modified = added.entrySet().removeAll(removedResult.entrySet());

        if (added.size() == 0) {
          _describeQueryAdditions.remove(queryID);
        }
      }
    }

    if (!modified) {
      Map<LinkedNode, List<Statement>> existing = _describeQuerySubtractions.get(queryID);
      // A new subtraction map holds the given entries; with a null map it stays empty and acts as
      // the remove-all marker.
      if (existing == null) {
        existing = new HashMap<LinkedNode, List<Statement>>();
        if (removedResult != null) {
          for (Map.Entry<LinkedNode, List<Statement>> removedEntry : removedResult.entrySet()) {
            List<Statement> stmts = removedEntry.getValue();
            existing.put(removedEntry.getKey(), stmts);
          }
        }
        _describeQuerySubtractions.put(queryID, existing);
      }
      else if (removedResult != null && !existing.isEmpty()) {
        for (Map.Entry<LinkedNode, List<Statement>> removedEntry : removedResult.entrySet()) {
          List<Statement> stmts = existing.get(removedEntry.getKey());
          if (stmts == null) {
            stmts = removedEntry.getValue();
            existing.put(removedEntry.getKey(), stmts);
          }
          else {
            for (Statement stmt : removedEntry.getValue()) {
              if (!stmts.contains(stmt)) {
                stmts.add(stmt);
              }
            }
          }
        }

      }
      else {
        // Reached when the map is null, or when the existing map is already empty. Either way it
        // is replaced by an empty map, so the query keeps or gets the remove-all state.
        _describeQuerySubtractions.put(queryID, new HashMap<LinkedNode, List<Statement>>());
      }

    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  @Override
  public void addCompositeQueryResult(String queryID, TypedLexicalValue... addedResult) {
    final String METHOD_NAME = "addCompositeQueryResult";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    boolean modified = false;

    List<TypedLexicalValue[]> removed = _complexQuerySubtractions.get(queryID);
    if (removed != null) {
      // A pending removal of an equal row is cancelled instead of recording the addition; an empty
      // remove-all list never matches.
      modified = removeRow(removed, addedResult);

      if (removed.size() == 0 && modified) {
        _complexQuerySubtractions.remove(queryID);
      }
    }

    if (!modified) {
      List<TypedLexicalValue[]> added = _complexQueryAdditions.get(queryID);
      if (added == null) {
        added = new ArrayList<TypedLexicalValue[]>();
        _complexQueryAdditions.put(queryID, added);
      }
      // Equal rows are not added twice, even when passed as different array objects.
      if (indexOfRow(added, addedResult) < 0) {
        added.add(addedResult);
      }
    }
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  @Override
  public void removeCompositeQueryResult(String queryID, TypedLexicalValue... removedResult) {
    final String METHOD_NAME = "removeCompositeQueryResult";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    boolean modified = false;

    List<TypedLexicalValue[]> added = _complexQueryAdditions.get(queryID);
    if (added != null) {
      if (removedResult == null) {
        // As with describe queries, null with pending additions just drops those additions and
        // records no marker.
        modified = _complexQueryAdditions.remove(queryID) != null;
      }
      else {
        modified = removeRow(added, removedResult);

        if (added.size() == 0) {
          _complexQueryAdditions.remove(queryID);
        }
      }
    }

    if (!modified) {
      List<TypedLexicalValue[]> removed = _complexQuerySubtractions.get(queryID);
      // For a query with no removals yet, a null row leaves the list empty, which marks
      // remove-all.
      if (removed == null) {
        removed = new ArrayList<TypedLexicalValue[]>();
        if (removedResult != null) {
          removed.add(removedResult);
        }
        _complexQuerySubtractions.put(queryID, removed);
      }
      else {
        // A row is added only to a non-empty list without an equal row, because an empty list
        // already removes everything.
        if (removedResult != null && indexOfRow(removed, removedResult) < 0 && !removed.isEmpty()) {
          removed.add(removedResult);
        }
        else if (removedResult == null) {
          // A null row against a list of specific rows empties it, turning it into the remove-all
          // marker.
          removed.clear();
        }

      }
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  @Override
  public void addTypedQueryResult(String queryID, TypedLexicalValue addedResult) {
    final String METHOD_NAME = "addTypedQueryResult";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    boolean modified = false;

    List<TypedLexicalValue> removed = _typedQuerySubtractions.get(queryID);
    if (removed != null) {
      modified = removed.remove(addedResult);

      if ((removed.size() == 0) && modified) {
        _typedQuerySubtractions.remove(queryID);
      }
    }

    if (!modified) {
      List<TypedLexicalValue> added = _typedQueryAdditions.get(queryID);
      if (added == null) {
        added = new ArrayList<TypedLexicalValue>();
        _typedQueryAdditions.put(queryID, added);
      }
      if (!added.contains(addedResult)) {
        added.add(addedResult);
      }
    }
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  @Override
  public void removeTypedQueryResult(String queryID, TypedLexicalValue removedResult) {
    final String METHOD_NAME = "removeTypedQueryResult";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    boolean modified = false;

    List<TypedLexicalValue> added = _typedQueryAdditions.get(queryID);
    if (added != null) {
      if (removedResult == null) {
        modified = _typedQueryAdditions.remove(queryID) != null;
      }
      else {
        modified = added.remove(removedResult);

        if (added.size() == 0) {
          _typedQueryAdditions.remove(queryID);
        }
      }
    }

    if (!modified) {
      List<TypedLexicalValue> removed = _typedQuerySubtractions.get(queryID);
      if (removed == null) {
        removed = new ArrayList<TypedLexicalValue>();
        _typedQuerySubtractions.put(queryID, removed);
        if (removedResult != null) {
          removed.add(removedResult);
        }
      }
      else {
        // An empty list already stands for remove-all, so no single value is appended to it.
        if ((removedResult != null) && !removed.contains(removedResult) && !removed.isEmpty()) {
          removed.add(removedResult);
        }
      }
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  @Override
  public void assertStatement(Statement stmt) {
    // List.remove drops only the first equal statement, so assert after retract cancels one
    // pending retraction. The statement is still appended to the assertions, so it may appear
    // there more than once.
    _toBeRetracted.remove(stmt);
    _toBeAsserted.add(stmt);
  }

  @Override
  public void retractStatement(Statement stmt) {
    // Mirrors assertStatement: one pending assertion is cancelled and the statement is still
    // queued for retraction.
    _toBeAsserted.remove(stmt);
    _toBeRetracted.add(stmt);
  }

  /**
   * Linear search using Arrays.equals, so rows match by element-wise equals and length, and two
   * null rows match; returns -1 when there is no match.
   */
  private static int indexOfRow(List<TypedLexicalValue[]> rows, TypedLexicalValue[] row) {
    for (int i = 0; i < rows.size(); i++) {
      if (Arrays.equals(rows.get(i), row)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Removes only the first equal row and reports whether one was found, which the add and remove
   * methods use as their modified flag.
   */
  private static boolean removeRow(List<TypedLexicalValue[]> rows, TypedLexicalValue[] row) {
    int index = indexOfRow(rows, row);
    if (index < 0) {
      return false;
    }
    rows.remove(index);
    return true;
  }

  /**
   * With apply false, the persisted map is copied into a new HashMap, so keys are added to or
   * dropped from the copy only. The statement lists themselves are the ones the persisted map
   * holds.
   */
  private Map<LinkedNode, List<Statement>> aggregateQuery(Map<LinkedNode, List<Statement>> persistedResults,
                                                          Map<LinkedNode, List<Statement>> localRemoves,
                                                          Map<LinkedNode, List<Statement>> localAdds, boolean apply) {
    final String METHOD_NAME = "aggregateQuery";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    Map<LinkedNode, List<Statement>> accumulator = persistedResults;
    if (!apply) {
      accumulator = new HashMap<LinkedNode, List<Statement>>(persistedResults);
    }

    if (localRemoves != null) {
      // Per-subject removal: statements are taken out of the lists of subjects that already exist,
      // and subjects absent from the results are ignored.
      if (!localRemoves.isEmpty()) {
        for (Map.Entry<LinkedNode, List<Statement>> removeEntry : localRemoves.entrySet()) {
          List<Statement> stmts = accumulator.get(removeEntry.getKey());
          if (stmts != null) {
            stmts.removeAll(removeEntry.getValue());
          }
        }
      }
      else {
        // An empty removal set means every persisted result was removed
        accumulator = new HashMap<LinkedNode, List<Statement>>();
      }
    }

    if (localAdds != null) {
      for (Map.Entry<LinkedNode, List<Statement>> addEntry : localAdds.entrySet()) {
        List<Statement> stmts = accumulator.get(addEntry.getKey());
        // Statements for an existing subject are appended without a duplicate check, so the same
        // statement can appear twice.
        if (stmts != null) {
          stmts.addAll(addEntry.getValue());
        }
        else {
          accumulator.put(addEntry.getKey(), addEntry.getValue());
        }
      }
    }
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
    return accumulator;
  }

  private ResultMatrix aggregateQuery(ResultMatrix persistedResults,
                                      List<TypedLexicalValue[]> localRemoves,
                                      List<TypedLexicalValue[]> localAdds) {
    final String METHOD_NAME = "aggregateQuery";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    // Wraps the persisted matrix, removes each pending row, and then appends each pending
    // addition.
    ModifiableResultMatrix modifiableResults = new ModifiableResultMatrix(persistedResults);
    if (localRemoves != null) {
      if (!localRemoves.isEmpty()) {
        for (TypedLexicalValue[] removal : localRemoves) {
          modifiableResults.removeEntry(removal);
        }
      }
      else {
        // An empty removal list discards the persisted rows completely, and any additions are then
        // applied to the fresh empty matrix.
        modifiableResults = new ModifiableResultMatrix();
      }
    }

    if (localAdds != null) {
      for (TypedLexicalValue[] addition : localAdds) {
        modifiableResults.addEntry(addition);
      }
    }
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    return modifiableResults;
  }

  /**
   * Collects results into a HashSet, so duplicates and any order in the persisted collection are
   * lost. For example, {a,b} with removals [b] and additions [c] gives {a,c}; with removals [] it
   * gives {c}.
   */
  private <T> Collection<T> aggregateQuery(Collection<T> persistedResults,
                                          Collection<T> localRemoves,
                                          Collection<T> localAdds, boolean apply) {
    final String METHOD_NAME = "aggregateQuery";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    Collection<T> accumulator = persistedResults;
    // Every caller in this class passes false, so the collection from the superclass is copied,
    // not modified in place.
    if (!apply) {
      accumulator = new HashSet<T>(persistedResults);
    }

    if (localRemoves != null) {
      if (localRemoves.isEmpty()) {
        accumulator = new HashSet<T>();
      }
      else {
        accumulator.removeAll(localRemoves);
      }
    }

    if (localAdds != null) {
      accumulator.addAll(localAdds);
    }
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
    return accumulator;
  }

  @Override
  public OntologyMemoryProvider getMemStore() {
    return getOntologyManager().getMemStore();
  }

  @Override
  public void renameClassificationSystem(URI ontologyID, URI newOnt)
          throws OntologyProcessingException, NoSuchModelComponentException,
          ModelComponentAlreadyExistsException {
    final String METHOD_NAME = "renameOntology";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    // The old ID must be declared and the new one must not be. Both checks run before anything is
    // queued, so a failed rename changes nothing.
    if (!idAlreadyDeclared(ontologyID)) {
      throw new NoSuchModelComponentException("OWL_UNABLE_RENAME_ID", new Object[] { ontologyID });
    }

    if (idAlreadyDeclared(newOnt)) {
      throw new ModelComponentAlreadyExistsException("OWL_ID_ALREADY_DECLARED", new Object[] { newOnt });
    }

    // The swap in listOntologies becomes visible to listOntologyIDs right away.
    removeSimpleQueryResult("listOntologies", ontologyID);
    addSimpleQueryResult("listOntologies", newOnt);
    // These lines append directly to the statement lists, skipping the cancel-the-opposite step of
    // assertStatement and retractStatement. Only the rdf:type owl:Ontology triple moves from the
    // old graph to the new one; no other statement in the old graph is queued here.
    _toBeRetracted.add(new Statement(ontologyID, URI.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
            new TypedLexicalValue(OwlConstants.OWL_ONTOLOGY_URI), ontologyID));
    _toBeAsserted.add(new Statement(newOnt, URI.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
            new TypedLexicalValue(OwlConstants.OWL_ONTOLOGY_URI), newOnt));

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }
}
