/*
 * Keeps an identity map of InstanceImpl objects keyed by URI over a triple store, loads them on
 * demand, and gathers their pending create, update and delete work into one Changes object that
 * commit writes in a single modification. The create, update, delete, load and query paths all
 * register instances in _instances, and later lookups reuse those entries instead of reading the
 * store again. buildChanges walks the map once and caches the Changes together with the created,
 * updated and deleted ID lists. That cache is reused until clearChanges or a successful commit
 * discards it. Validation runs per instance first, then checks object-property ranges for all
 * instances in one batch, and throws every failure together.
 */
package com.ibm.athene.orm.impl;

import com.ibm.athene.TripleStore;
import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.exception.AtheneConcurrentModificationException;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.orm.Instance;
import com.ibm.athene.orm.Session;
import com.ibm.athene.orm.exception.InstanceException;
import com.ibm.athene.orm.exception.ValidationException;
import com.ibm.athene.owl.OntologySession;
import com.ibm.athene.owl.OwlConstants;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.NamedNode;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.QueryArc;
import com.ibm.athene.types.query.TripleQuery;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionImpl implements Session
{
  public static final String copyrightStatement =
      "Licensed Materials - Property of Acme Software\n\n5724-N72 5655-WBS\n\nCopyright Acme Software 2009, 2011 All Rights Reserved.\n\n"
          +
          "US Government Users Restricted Rights - Use, duplication or\n" +
          "disclosure restricted by GSA ADP Schedule Contract with\nAcme Software.";

  /**
   * Used as the source class in every logger entering, exiting and throwing call in this class.
   */
  private static final String CLASS_NAME = SessionImpl.class.getName();

  private static Logger logger = Logger.getLogger(CLASS_NAME);

  /**
   * Zero-length array given to toArray so the result is typed URI[]; because it has no room,
   * toArray always allocates a new array of the right size.
   */
  private static final URI[] URI_ARR_TEMPLATE = { };

  private final TripleStore _store;
  private final OntologySession _ontology;

  /**
   * Snapshot built lazily by buildChanges; null means it must be rebuilt on next use.
   */
  private Changes _changes = null;
  /**
   * Created, updated and deleted ID lists belonging to the _changes snapshot; they are non-null
   * exactly when _changes is, and clearChanges resets all four together.
   */
  private Collection<URI> _created = null;
  private Collection<URI> _updated = null;
  private Collection<URI> _deleted = null;

  /**
   * Identity map holding at most one InstanceImpl per URI; load, query and update consult it
   * before reading the store, so callers share the same object for an ID.
   */
  private final Map<URI, InstanceImpl> _instances;

  public SessionImpl(final TripleStore store, final OntologySession ontology)
  {
    _store = store;
    _ontology = ontology;
    _instances = new HashMap<URI, InstanceImpl>();
  }
  
  /* (non-Javadoc)
   * @see com.ibm.athene.orm.Session#commit()
   */
  @Override
  public void commit() throws InstanceException
  {
    final String METHOD_NAME = "commit";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, "commit");
    // The no-argument form always validates the whole session before writing.
    commit(true);
    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, "commit");
  }
  
  public void commit(boolean validateFlag) throws InstanceException
  {
    final String METHOD_NAME = "commit";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, "commit", Boolean.valueOf(validateFlag));

    // Must run before the write and before the removal below, because it fills _deleted; an
    // existing snapshot is reused rather than rebuilt.
    buildChanges();

    // validate(null) checks every instance in the session and throws before anything is written to
    // the store.
    if (validateFlag)
      validate(null);
    
    // With nothing to write the store is not called, but the reset and cache clearing below still
    // run.
    if (_changes.getRetractions().isEmpty() && _changes.getAssertions().isEmpty() && _changes.getUpdates().isEmpty())
      logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "NO CHANGES TO WRITE");
    else
    {
      if (logger.isLoggable(Level.FINE))
        logger
            .logp(Level.FINE, CLASS_NAME, METHOD_NAME, new StringBuilder("Writing changes to backing store [ ").append(
                _changes).append(" ]").toString());
      try
      {
        // Retractions, assertions and updates go in one call; if it throws, the method exits here,
        // so instances are not reset and the cached snapshot is kept.
        _store.applyModification(_changes.getRetractions(), _changes.getAssertions(), _changes.getUpdates());
      }
      catch (final TripleStoreException | AtheneConcurrentModificationException tse)
      {
        final InstanceException ie = new InstanceException("ORM_FAIL_COMMIT", new Object[0], tse);
        logger.throwing(CLASS_NAME, METHOD_NAME, ie);
        throw ie;
      }
    }
    
    // Only after a successful write are deleted IDs dropped from the map; each remaining instance
    // is then reset.
    _instances.keySet().removeAll(_deleted);
    for (final InstanceImpl instance : _instances.values())
      instance.reset();
    
    // Discarding the snapshot makes the next query rebuild it from the reset instances.
    clearChanges();
    
    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, "commit");
  }

  /* (non-Javadoc)
   * @see com.ibm.athene.orm.Session#create()
   */
  @Override
  public Instance create()
  {
    return new InstanceImpl(this, _ontology);
  }

  /* (non-Javadoc)
   * @see com.ibm.athene.orm.Session#create(java.net.URI)
   */
  @Override
  public Instance create(final URI id)
  {
    return new InstanceImpl(id, this, _ontology);
  }
  
  OntologySession getOntology()
  {
    return _ontology;
  }
  
  /**
   * Copies the ID, every object-property value ID and every datatype value from an Instance of
   * another implementation into a new InstanceImpl given this session; the copy is not registered
   * here, callers do that.
   */
  private InstanceImpl cloneToInternal(final Instance external) throws InstanceException
  {
    final String METHOD_NAME = "cloneToInternal";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, "cloneToInternal", external);

    final InstanceImpl internal = new InstanceImpl(external.getID(), this, _ontology);

    for (final URI objProp : external.getObjectProps())
    {
      final Set<URI> values = external.getOPValueIDs(objProp);
      internal.setObjectPropertyInternal(objProp, values);
    }

    for (final URI dataProp : external.getDatatypeProps())
    {
      final Set<TypedLexicalValue> values = external.getDatatypeProperty(dataProp);
      internal.setDatatypePropertyInternal(dataProp, values);
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, "cloneToInternal", internal);
    return internal;
  }

  /**
   * Map put replaces any instance already held under the same ID, so the latest registration wins.
   */
  public void registerObject(final InstanceImpl instance)
  {
    _instances.put(instance.getID(), instance);
  }
  
  @Override
  public void create(final Instance ... instances) throws InstanceException
  {
    final String METHOD_NAME = "create";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, "create", instances);

    // A null array is rejected, while an empty array registers nothing and skips validation
    // because of the length check at the end.
    if (instances == null)
    {
      final InstanceException ie = new InstanceException("ORM_PARAM_NULL", new Object[] { METHOD_NAME, "instances" });
      logger.throwing(CLASS_NAME, METHOD_NAME, ie);
      throw ie;
    }
    
    // Filled index by index in step with instances, holding either the caller's object or its
    // internal copy.
    final InstanceImpl[] iInstances = new InstanceImpl[instances.length];

    for (int i = 0 ; i < instances.length ; i++)
    {
      final Instance instance = instances[i];
      if (instance instanceof InstanceImpl)
        iInstances[i] = (InstanceImpl)instance;
      else
        iInstances[i] = cloneToInternal(instance);
      
      registerObject(iInstances[i]);
    }

    // Only caller-supplied InstanceImpl objects are bound here; copies from cloneToInternal were
    // already built with this session.
    for (int i = 0 ; i < instances.length ; i++)
    {
      final Instance instance = instances[i];
      if (instance instanceof InstanceImpl)
      {
        // We need to register all of the new objects/bind them to this Session
        // Before we end up validating to the Instance Imp objects can ask each other questions
        iInstances[i].bindToSession(this, _ontology);
      }
    } 
    
    // Validates just the instances passed in; if validation fails they stay registered in the
    // session.
    if (instances.length > 0)
      validate(Arrays.asList(iInstances));
  }

  @Override
  public void clearChanges()
  {
    // Drops only the cached snapshot; instances and their pending state are untouched.
    _changes = null;
    _created = _updated = _deleted = null;
  }

  /**
   * Each instance adds its own statements to the shared Changes, and its ID goes into at most one
   * list, tested in the order created, deleted, updated; an instance with no pending work lands in
   * none.
   */
  private Changes buildChanges()
  {
    if (_changes == null)
    {
      _changes = new Changes();
      _created = new ArrayList<URI>();
      _updated = new ArrayList<URI>();
      _deleted = new ArrayList<URI>();

      for (final InstanceImpl instance : _instances.values())
      {
        instance.getObjectChanges(_changes);
        if (instance.isBeingCreated())
          _created.add(instance.getID());
        else if (instance.isBeingDeleted())
          _deleted.add(instance.getID());
        else if (instance.isBeingUpdated())
          _updated.add(instance.getID());
      }

      // Wrapped read-only so the getters can return these lists directly without copying.
      _created = Collections.unmodifiableCollection(_created);
      _updated = Collections.unmodifiableCollection(_updated);
      _deleted = Collections.unmodifiableCollection(_deleted);
    }

    return _changes;
  }

  @Override
  public Changes getSessionChanges()
  {
    return buildChanges();
  }

  @Override
  public Collection<URI> getObjectIDsBeingCreated()
  {
    buildChanges();
    return _created;
  }

  @Override
  public Collection<URI> getObjectIDsBeingDeleted()
  {
    buildChanges();
    return _deleted;
  }

  @Override
  public Collection<URI> getObjectIDsBeingUpdated()
  {
    buildChanges();
    return _updated;
  }

  @Override
  public Collection<URI> getObjectIDsInSession()
  {
    // Read-only live view, so it reflects later registrations and removals.
    return Collections.unmodifiableCollection(_instances.keySet());
  }

  @Override
  public Collection<InstanceImpl> getObjectsInSession()
  {
    return Collections.unmodifiableCollection(_instances.values());
  }

  @Override
  public Collection<InstanceImpl> getObjectsBeingCreated()
  {
    return getObjects(getObjectIDsBeingCreated());
  }

  @Override
  public Collection<InstanceImpl> getObjectsBeingDeleted()
  {
    return getObjects(getObjectIDsBeingDeleted());
  }

  @Override
  public Collection<InstanceImpl> getObjectsBeingUpdated()
  {
    return getObjects(getObjectIDsBeingUpdated());
  }

  /**
   * Maps IDs from the change lists back to session instances; the asserts require every ID to
   * still be registered.
   */
  private Collection<InstanceImpl> getObjects(final Collection<URI> objIds)
  {
    assert (objIds != null);
    final Collection<InstanceImpl> instances = new ArrayList<InstanceImpl>();
    for (final URI objId : objIds)
    {
      assert (objId != null);
      final InstanceImpl instance = _instances.get(objId);
      assert (instance != null);
      instances.add(instance);
    }
    return Collections.unmodifiableCollection(instances);
  }

  @Override
  public void update(final Instance... instances) throws InstanceException
  {
    final String METHOD_NAME = "update";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, "update", instances);

    final List<InstanceImpl> toValidate = new ArrayList<InstanceImpl>();

    // Each instance needs an ID; one whose ID is already registered must be bound to this session,
    // otherwise ORM_INST_BIND_INCORRECT is thrown.
    for (final Instance instance : instances)
    {
      if (instance.getID() == null)
      {
        final InstanceException ie = new InstanceException("ORM_VAL_NO_ID", new Object[] { instance });
        logger.throwing(CLASS_NAME, METHOD_NAME, ie);
        throw ie;
      }
      else if (_instances.containsKey(instance.getID()) && !instance.boundToSession(this))
      {
        final InstanceException ie = new InstanceException("ORM_INST_BIND_INCORRECT", new Object[] { instance.getID(),
            this });
        logger.throwing(CLASS_NAME, METHOD_NAME, ie);
        throw ie;
      }
      else
      {
        // Only an instance whose ID is not yet in the session is merged, into a freshly loaded
        // copy; one already registered and bound is neither merged nor added to toValidate.
        if (!_instances.containsKey(instance.getID()))
        {
          final InstanceImpl existing = load(instance.getID());
          if (existing == null)
          {
            final InstanceException ie = new InstanceException("ORM_INST_NOT_FOUND", new Object[] { instance.getID() });
            logger.throwing(CLASS_NAME, METHOD_NAME, ie);
            throw ie;
          }
          // The caller's values are merged into the loaded instance, with a foreign Instance
          // copied to an InstanceImpl first.
          if (instance instanceof InstanceImpl)
            existing.updateObject((InstanceImpl) instance);
          else
            existing.updateObject(cloneToInternal(instance));
          toValidate.add(existing);
        }
      }
    }

    // An empty list makes validate check the whole session, so an update made only of
    // already-registered instances validates everything.
    validate(toValidate);
    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, "update");
  }

  @Override
  public void delete(final Instance... instances) throws InstanceException
  {
    // Collects the IDs in order and passes them to delete(URI...).
    final URI[] ids = new URI[instances.length];
    for (int i = 0; i < ids.length; i++)
      ids[i] = instances[i].getID();
    delete(ids);
  }

  @Override
  public void delete(final URI... ids) throws InstanceException
  {
    final String METHOD_NAME = "delete";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, "delete", ids);

    // An empty array does nothing at all.
    if (ids.length > 0)
    {
      // Ensure that the existing values are loaded locally for all of the URIs
      // to be deleted

      final Collection<InstanceImpl> loadedObjs = load(ids);

      // Mark each of the loaded instances as being deleted.

      for (final InstanceImpl loadedObj : loadedObjs)
        loadedObj.deleteObject();

      // Look for instances refering to any of the entities which are being
      // deleted. In case they are not already loaded perform a triple store
      // query to identify them and then load the corresponding instances
      // so that the relationship which will be required to be deleted exists
      // in the session.

      final TripleQuery referrers = new TripleQuery();
      // Matches any subject with any predicate whose object is one of the IDs being deleted,
      // returning distinct subjects as the single result column.
      final QueryArc main = referrers.arc("?subj", "_:nm", "this");
      main.getObject().setOneOf(ids);
      referrers.setDistinct(true);
      referrers.addResult(main.getSubject());

      ResultMatrix results = null;
      try
      {
        // A query failure is wrapped as ORM_FAIL_DEL_REFS after the targets are already marked for
        // deletion.
        results = _store.query(referrers);
      }
      catch (final TripleStoreException tse)
      {
        final InstanceException ie = new InstanceException("ORM_FAIL_DEL_REFS", new Object[] { ids }, tse);
        logger.throwing(CLASS_NAME, METHOD_NAME, ie);
        throw ie;
      }

      // Column 0 is the only result column. The load that follows skips referrers that are already
      // registered and throws if any referrer has no statements.
      final URI[] refering = new URI[results.getRows()];
      for (int i = 0; i < refering.length; i++)
        refering[i] = results.getURI(i, 0);

      // Load the referring objects into the session.

      load(refering);

      // If there are any entities which refer to the entities which are now marked
      // as being deleted we need to ensure that the "inverse" relationships are
      // dealt with.

      final Set<URI> targets = new HashSet<URI>(Arrays.asList(ids));
      // Scans every session instance, not just the referrers found in the store, so instances
      // created in this session that point at a target also lose those links.
      for (final InstanceImpl loaded : _instances.values())
      {
        // Don't bother looking at referred objects that exist in the targets collection
        // because they will be deleted.

        if (!targets.contains(loaded.getID()))
          loaded.removeReferences(targets);
      }
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, "delete");
  }

  @Override
  public void shrink()
  {
    // An explicit iterator is needed to remove entries while iterating; instances with no pending
    // create, update or delete are dropped, and the cached snapshot is left as is.
    final Iterator<InstanceImpl> instItr = _instances.values().iterator();
    while (instItr.hasNext())
    {
      final InstanceImpl test = instItr.next();
      if (!test.isBeingCreated() && !test.isBeingUpdated() && !test.isBeingDeleted())
        instItr.remove();
    }
  }

  @Override
  public InstanceImpl load(final URI id) throws InstanceException
  {
    // A registered instance is returned without touching the store; only on a miss are its
    // statements read.
    final String METHOD_NAME = "load";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, "load", id);

    if (id == null)
    {
      final InstanceException ie = new InstanceException("ORM_PARAM_NULL", new Object[] { METHOD_NAME, "URI id" });
      logger.throwing(CLASS_NAME, METHOD_NAME, ie);
      throw ie;
    }

    InstanceImpl loaded = _instances.get(id);
    if (loaded == null)
    {
      Statement[] statements = null;
      try
      {
        statements = _store.getStatements(id);
      }
      catch (final TripleStoreException tse)
      {
        final InstanceException ie = new InstanceException("ORM_FAIL_LOAD", new Object[] { id }, tse);
        logger.throwing(CLASS_NAME, METHOD_NAME, ie);
        throw ie;
      }

      // An ID with no statements counts as not found; the throw is logged only at FINEST, yet it
      // is still thrown.
      if (statements.length == 0)
      {
        final InstanceException ie = new InstanceException("ORM_INST_NOT_FOUND", new Object[] { id });
        if (logger.isLoggable(Level.FINEST))
          logger.throwing(CLASS_NAME, METHOD_NAME, ie);
        throw ie;
      }

      // Registering the new instance means later loads of the same ID return this object.
      loaded = new InstanceImpl(id, this, _ontology, Arrays.asList(statements));
      registerObject(loaded);
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, "load", loaded);
    return loaded;
  }

  /**
   * Two phases: each instance validates itself, adding failures and deferred range checks to the
   * lists; the range checks then run in one batch. Every failure from both phases is thrown
   * together as one ValidationException.
   */
  void validate(Collection<InstanceImpl> toValidate) throws InstanceException, ValidationException
  {
    final String METHOD_NAME = "validate";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, "validate", toValidate);

    // A null or empty argument means every instance in the session is validated.
    if (toValidate == null || toValidate.isEmpty())
      toValidate = _instances.values();

    final List<ValidationException.Component> failures = new ArrayList<ValidationException.Component>();
    final List<InstanceImpl.DeferredProcess> validations = new ArrayList<InstanceImpl.DeferredProcess>();
    for (final InstanceImpl instance : toValidate)
      instance.validate(validations, failures);

    if (!validations.isEmpty())
      validateObjectPropertyRanges(validations, failures);

    if (!failures.isEmpty())
    {
      final ValidationException ve = new ValidationException(failures);
      logger.throwing(CLASS_NAME, METHOD_NAME, ve);
      throw ve;
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, "validate");
  }
  
  /**
   * Resolves the rdf:type values of every ID used as an object-property value, taking them from
   * session instances or from a single store query, and then hands each deferred check the types
   * of each of its IDs.
   */
  void validateObjectPropertyRanges(final Collection<InstanceImpl.DeferredProcess> validations, final List<ValidationException.Component> failures) throws InstanceException
  {
    final String METHOD_NAME = "validateObjectPropertyRanges";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, "validateObjectPropertyRanges", validations);
    
    final List<URI> idsToProcess = new ArrayList<URI>();
    
    // Process all of the validations which are currently registered to retrieve the IDs
    // which are referenced as values for object properties.
    
    for (final InstanceImpl.DeferredProcess validation : validations)
    {
      // contributeTests is called here and again in the final pass, so the type map covers the
      // second pass only if it returns the same IDs both times.
      for (final URI id : validation.contributeTests())
        idsToProcess.add(id);
    }
    
    final Set<URI> idsToCheck = new HashSet<URI>(idsToProcess);
    // Capacity of size divided by 0.7 keeps the map under the default 0.75 load factor without
    // resizing; for example 7 IDs give a capacity of 10.
    final Map<URI, Collection<URI>> idToTypeMappings = new HashMap<URI, Collection<URI>>((int)(idsToCheck.size() / 0.7));
    final List<URI> toQueryFor = new ArrayList<URI>();
    
    // A mapping needs to be established between each of the IDs which have been found and their
    // corresponding types. First of all identify the types Instances which have already been
    // loaded from these IDs, and then query for any which have not yet been loaded.
    
    for (final URI idToCheck : idsToCheck)
    {
      // Loaded instances supply rdf:type from memory, so uncommitted type changes are what get
      // checked.
      final InstanceImpl instance = _instances.get(idToCheck);
      if (instance == null)
        toQueryFor.add(idToCheck);
      else
        idToTypeMappings.put(idToCheck, instance.getOPValueIDs(RdfConstants.RDF_TYPE_URI));
    }
    
    if (!toQueryFor.isEmpty())
    {
      final TripleQuery findTypes = new TripleQuery();
      // Subjects are limited to the IDs not in the session and the predicate is exactly rdf:type.
      // Ordering by subject keeps all rows for one subject next to each other, which the grouping
      // loop below needs.
      final QueryArc typeArc = findTypes.arc("IDS", "rdf:type", "?type");
      typeArc.getSubject().setOneOf(toQueryFor.toArray(URI_ARR_TEMPLATE));
      typeArc.getPredicate().setExact(RdfConstants.RDF_TYPE_URI);
      findTypes.addResult(typeArc.getSubject());
      findTypes.addResult(typeArc.getObject());
      findTypes.addOrderBy(typeArc.getSubject());
      
      ResultMatrix resultMatrix = null;
      
      try
      {
        resultMatrix = _store.query(findTypes);
      }
      catch (final TripleStoreException tse)
      {
        final InstanceException ie = new InstanceException("ORM_FAIL_QUERY", new Object[] { findTypes }, tse);
        logger.throwing(CLASS_NAME, METHOD_NAME, ie);
        throw ie;
      }
      
      // IDs that have no rdf:type rows get no entry, so the final pass passes null as their types.
      URI lastSubject = null;
      List<URI> types = null;
      
      for (int i = 0; i < resultMatrix.getRows(); i++)
      {
        final URI subj = resultMatrix.getURI(i, 0);
        final URI type = resultMatrix.getURI(i, 1);
        
        // A new list starts whenever the subject changes; rows (a,T1),(a,T2),(b,T3) give a mapped
        // to [T1,T2] and b mapped to [T3].
        if (lastSubject == null || !subj.equals(lastSubject))
        {
          lastSubject = subj;
          types = new ArrayList<URI>();
          idToTypeMappings.put(subj, types);
        }
        types.add(type);
      }
    }
    
    // Now that we have the collection of all of the types which have been asserted onto the objects
    // which are used as values for object property values we can run through the registered contributions
    // and validate each of the ranges.
    
    for (final InstanceImpl.DeferredProcess validation : validations)
      for (final URI id : validation.contributeTests())
        validation.validate(idToTypeMappings.get(id), failures, id);
    
    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, "validateObjectPropertyRanges");
  }
  
  /**
   * Returns the same store as getTripleStore.
   */
  TripleStore getStore()
  {
    return _store;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.athene.orm.Session#load(java.net.URI[])
   */
  @Override
  public Collection<InstanceImpl> load(final URI ... ids) throws InstanceException
  {
    final String METHOD_NAME = "load";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, "load", ids);

    // A null array is rejected. Registered IDs are returned without store access, and owl:Nothing
    // is skipped, so the result can be shorter than ids; for ids [a, owl:Nothing] with a
    // registered, the result is [a].
    if (ids == null)
    {
      final InstanceException ie = new InstanceException("ORM_PARAM_NULL", new Object[] { METHOD_NAME, "URI... ids" });
      logger.throwing(CLASS_NAME, METHOD_NAME, ie);
      throw ie;
    }
    
    final List<URI> idsToLoad = new ArrayList<URI>(ids.length);
    final List<InstanceImpl> allInstances = new ArrayList<InstanceImpl>(ids.length);

    for (final URI id : ids)
    {
      final InstanceImpl loaded = _instances.get(id);
      if (loaded != null)
        allInstances.add(loaded);
      else if (!id.equals(OwlConstants.OWL_NOTHING_URI))
        idsToLoad.add(id);
    }
    
    if (!idsToLoad.isEmpty())
    {
      Statement[] statements = null;
      
      try
      {
        // A single missing ID uses the single-subject getStatements, and several missing IDs use
        // the list form.
        if (idsToLoad.size() == 1)
          statements = _store.getStatements(idsToLoad.get(0));
        else
          statements = _store.getStatements(idsToLoad);
      }
      catch (final TripleStoreException tse)
      {
        final InstanceException ie = new InstanceException("ORM_FAIL_LOAD", new Object[] { idsToLoad }, tse);
        logger.throwing(CLASS_NAME, METHOD_NAME, ie);
        throw ie;
      }
      
      // No statements at all for the missing IDs raises ORM_INST_NOT_FOUND rather than the per-ID
      // ORM_INSTS_NOT_FOUND below.
      if (statements.length == 0)
      {
        final InstanceException ie = new InstanceException("ORM_INST_NOT_FOUND", new Object[] { idsToLoad });
        if (logger.isLoggable(Level.FINEST))
          logger.throwing(CLASS_NAME, METHOD_NAME, ie);
        throw ie;
      }
      
      // Convert the returned statements into instance datagrams.
      
      final Collection<InstanceImpl> results = statementsToInstances(statements);

      // Every ID in idsToLoad is new to the session, so each result must match one of them. For
      // example, requesting a, b and c and getting a and c reports b as missing. Instances already
      // registered before the throw stay in the session.
      if (results.size() != idsToLoad.size())
      {
        // It looks like not all of the requested instances were found. We
        // need to create a new exception with all of the missing instances
        // added to it in case the caller is interested

        final Set<URI> keys = new HashSet<URI>(idsToLoad);
        for (final Instance instance : results)
          keys.remove(instance.getID());
        final InstanceException ie = new InstanceException("ORM_INSTS_NOT_FOUND", new Object[] { Arrays.asList(ids),
            keys });
        logger.throwing(CLASS_NAME, METHOD_NAME, ie);
        throw ie;
      }
      
      // Results come back as already-registered instances first, then newly loaded ones, not in
      // the order of ids.
      allInstances.addAll(results);
    }
      
    return allInstances;
  }

  /* (non-Javadoc)
   * @see com.ibm.athene.orm.Session#query(com.ibm.athene.types.query.TripleQuery)
   */
  @Override
  public Collection<InstanceImpl> query(final TripleQuery tq) throws InstanceException
  {
    // Only queries for which isDescribed returns true are accepted. The result matrix is turned
    // into statements and then into instances, and new instances are registered in the session.
    final String METHOD_NAME = "query";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, "query", tq);

    if (tq == null)
    {
      final InstanceException ie = new InstanceException("ORM_PARAM_NULL", new Object[] { METHOD_NAME, "TripleQuery tq" });
      logger.throwing(CLASS_NAME, METHOD_NAME, ie);
      throw ie;
    }
    else if (!tq.isDescribed())
    {
      final InstanceException ie = new InstanceException("ORM_QUERY_NOT_DESCRIBE", new Object[] { tq });
      logger.throwing(CLASS_NAME, METHOD_NAME, ie);
      throw ie;
    }

    Statement[] results = null;
    ResultMatrix resultMatrix = null;

    try
    {
      resultMatrix = _store.query(tq);
    }
    catch (final TripleStoreException tse)
    {
      final InstanceException ie = new InstanceException("ORM_FAIL_QUERY", new Object[] { tq }, tse);
      logger.throwing(CLASS_NAME, METHOD_NAME, ie);
      throw ie;
    }
    
    results = resultMatrix.getStatements();    
    // Subjects already in the session come back as the session's object, not rebuilt from the
    // query data, and those marked for deletion are left out.
    final List<InstanceImpl> instances = statementsToInstances(results);
    
    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, METHOD_NAME, instances);
    
    return instances;
  }
  
  /**
   * Returns the same store as getStore.
   */
  TripleStore getTripleStore()
  {
    return _store;
  }
  
  private List<InstanceImpl> statementsToInstances(final Statement[] results) throws InstanceException
  {
    // Statements are grouped by subject node equality; result order follows HashMap iteration and
    // is unspecified.
    final Map< LinkedNode, List<Statement>> statementsPerSubject = new HashMap< LinkedNode, List<Statement>>();
    
    for (final Statement stmt : results)
    {
      List<Statement> stmts = statementsPerSubject.get(stmt.getSubject());
      if (stmts == null)
      {
        stmts = new ArrayList<Statement>();
        statementsPerSubject.put(stmt.getSubject(), stmts);
      }
      stmts.add(stmt);
    }
    
    // Create the instance datagram objects from the indidivual statement chunks.
    
    final List<InstanceImpl> instances = new ArrayList<InstanceImpl>();
    
    for (final Map.Entry< LinkedNode, List<Statement>> instEntry : statementsPerSubject.entrySet())
    {
      final LinkedNode subject = instEntry.getKey();
      // Only NamedNode subjects become instances; statements about any other kind of subject are
      // dropped.
      if (subject instanceof NamedNode)
      {
        final URI id = ((NamedNode)subject).get_uri();
        final InstanceImpl sessionObj = _instances.get(id);
        
        if (sessionObj == null)
        {
          // Built from this subject's statements alone and registered, so later loads and queries
          // reuse it.
          final InstanceImpl loaded = new InstanceImpl(id, this, _ontology, instEntry.getValue());
          instances.add(loaded);
          registerObject(loaded);
        }
        else if (!sessionObj.isBeingDeleted())
          instances.add(sessionObj);
      }
    }
    
    return instances;
  }
}
