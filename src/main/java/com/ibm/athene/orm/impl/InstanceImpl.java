/*
 * Holds one RDF subject in memory as two layers of state: the values as loaded or last committed,
 * and a working copy that every edit goes to. Datatype values and object-property targets are kept
 * in separate maps keyed by property URI. Once the instance is bound to a session and an ontology,
 * each edit is pushed through the ontology: values spread to super-properties, rdf:type gains
 * superclasses, and inverse properties are updated on the target instances that the session loads.
 * validate checks cardinality, functional, domain and datatype-range rules here, and hands
 * object-property range checks to the session as deferred processes. getObjectChanges diffs the
 * two layers into assertions, retractions and updates, cached until the next edit, and reset
 * promotes the working copy once a commit is done.
 */
package com.ibm.athene.orm.impl;

import com.ibm.athene.TripleStoreImpl;
import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.orm.Instance;
import com.ibm.athene.orm.Session;
import com.ibm.athene.orm.exception.InstanceException;
import com.ibm.athene.orm.exception.ValidationException;
import com.ibm.athene.owl.OntologySession;
import com.ibm.athene.owl.OwlConstants;
import com.ibm.athene.owl.exception.NoSuchModelComponentException;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.owl.types.ClassInfo;
import com.ibm.athene.owl.types.CompositeCollection;
import com.ibm.athene.owl.types.DatatypePropertyInfo;
import com.ibm.athene.owl.types.ObjectPropertyInfo;
import com.ibm.athene.owl.types.PropertyInfo;
import com.ibm.athene.owl.types.RestrictionInfo;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.types.LiteralType;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.StatementUpdate;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.uuid.WSRRIDGenerator;

import java.io.InputStream;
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

/**
 * Identity is the ID alone (see equals and hashCode), so two objects with the same ID compare
 * equal whatever values they hold.
 */
public class InstanceImpl implements Instance {
	public static final String copyrightStatement = "Licensed Materials - Property of Acme\n\n5724-N72 5655-WBS\n\nCopyright Acme Corp. 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.";

	private static final String CLASS_NAME = InstanceImpl.class.getName();
	private static Logger logger = Logger.getLogger(CLASS_NAME);

	
	/**
	 * Zero-length arrays passed to toArray only to fix the element type of the returned array;
	 * toArray allocates a new array whenever the collection has elements.
	 */
	private static final URI[] URI_ARRAY_TEMPLATE = new URI[0];
	private static final TypedLexicalValue[] TLV_ARRAY_TEMPLATE = new TypedLexicalValue[0];
	private static final Long[] LONG_ARRAY_TEMPLATE = new Long[0];
	
	/**
	 * Shared immutable empty sets returned by the getters when a property has no entry, so callers
	 * never receive null.
	 */
	private static final Set<TypedLexicalValue> NO_DATA_VALUES      = Collections.emptySet();
	private static final Set<URI>       			NO_OBJECT_IDS       = Collections.emptySet();
	private static final Set<InstanceImpl>       	NO_OBJECTS          = Collections.emptySet();
	
	
	/**
	 * Sentinel meaning "nothing changed since construction or the last reset"; reset and
	 * getObjectChanges compare against it by reference, so it must never be replaced by an equal
	 * but distinct Changes object.
	 */
	private static final Changes NO_CHANGES = new Changes();
	
	  private URI _id;
	  
	  /**
	   * Both are null while the instance is unbound; getSession and getOntology turn that into
	   * ORM_VAL_NOT_BOUND, and inference is skipped wherever _ontology is null.
	   */
	  private transient SessionImpl _session;
	  private transient OntologySession _ontology;
	  
	  /**
	   * Set by a successful validate pass and cleared by notifyChange, so an unchanged instance is
	   * not validated twice.
	   */
	  private transient boolean _validated = false;
	  
	  // exist state
	  private transient Map<URI, Set<TypedLexicalValue>> _existingProps;

	  // mods
	  private Map<URI, Set<TypedLexicalValue>> _modifiedProps;

	  // exist state
	  private transient Map<URI, Set<URI>> _existingRels;

	  // mods
	  private Map<URI, Set<URI>> _modifiedRels;
	  
	  /**
	   * Three states: NO_CHANGES (clean), null (dirty, must be recomputed by getObjectChanges), or
	   * a computed Changes cached until notifyChange sets it back to null.
	   */
	  private Changes _changes = NO_CHANGES;
	  
	  /**
	   * Created on first use so a deserialized instance, where these transient fields are null,
	   * still gets them.
	   */
	  private transient SuperFinder superObjectPropFinder;
	  private transient SuperFinder superDatatypePropFinder;
	  private transient SuperFinder superClassFinder;
	 
	  /**
	   * Looks up every super-property the ontology reports for an object property; used by
	   * getExplicit to find the most specific properties.
	   */
	  private SuperFinder getSuperObjectPropFinder() {
		  if (superObjectPropFinder == null) {
			  superObjectPropFinder = new SuperFinder() {
				  // An unknown property surfaces as NoSuchModelComponentException, which each
				  // caller decides whether to swallow or rethrow.
				  public Collection<URI> getSupers(URI objPropID) throws OntologyProcessingException, NoSuchModelComponentException, InstanceException {
					  ObjectPropertyInfo propInfo = InstanceImpl.this.getOntology().getObjectProperty(objPropID);
					  return propInfo.getSuperPropertyIDs();
				  }
			  };
		  }
		  return superObjectPropFinder;
	  }
	  
	  /**
	   * Same lookup for datatype properties; it drives both getExplicit and
	   * processPropertySubsumption.
	   */
	  private SuperFinder getSuperDatatypePropFinder() {
		  if (superDatatypePropFinder == null ) {
			  superDatatypePropFinder = new SuperFinder() {
				  public Collection<URI> getSupers(URI datatypePropID) throws OntologyProcessingException, NoSuchModelComponentException, InstanceException {
					  DatatypePropertyInfo propInfo = InstanceImpl.this.getOntology().getDatatypeProperty(datatypePropID);
					  return propInfo.getSuperPropertyIDs();
				  }
			  };
		  }
		  return superDatatypePropFinder;
	  }
	  
	  /**
	   * Supertype lookup for classes, used both to reduce types to the explicit ones and to add
	   * superclasses when a type is asserted.
	   */
	  private SuperFinder getSuperClassFinder() {
		  if (superClassFinder == null) {
			  superClassFinder = new SuperFinder() {
				  public Collection<URI> getSupers(URI classID) throws OntologyProcessingException, NoSuchModelComponentException, InstanceException {
					  ClassInfo classInfo = InstanceImpl.this.getOntology().getClass(classID);
					  return classInfo.getSuperTypeIDs();
				  }
			  };
		  }
		  return superClassFinder;
	  }
	  
	  /**
	   * Created lazily and left empty for an instance that was never loaded from statements, which
	   * is what makes isBeingCreated true.
	   */
	  private Map<URI, Set<TypedLexicalValue>> getExistingProps() {
		  if (_existingProps == null) {
			  _existingProps = new HashMap<URI, Set<TypedLexicalValue>>();
		  }
		  return _existingProps;
	  }
	  
	  private Map<URI, Set<URI>> getExistingRels() {
		  if (_existingRels == null ) {
			  _existingRels = new HashMap<URI, Set<URI>>();
		  }
		  return _existingRels;
	  }
	  
	  /**
	   * Copy-on-write: the first edit deep-copies the existing layer, copying each value set too,
	   * so edits never touch the existing sets that diff later compares against.
	   */
	  private Map<URI, Set<TypedLexicalValue>> getModifiedProps() {
		  if (_modifiedProps == null) {
			  Map<URI, Set<TypedLexicalValue>> existing = getExistingProps();
			  // Sized at existing size divided by 0.7 so the copy does not rehash; for example 7
			  // entries give an initial capacity of 10.
			  _modifiedProps = new HashMap<URI, Set<TypedLexicalValue>>((int) (existing.size()/0.7));
			  Set<Map.Entry<URI, Set<TypedLexicalValue>>> existingEntries = existing.entrySet();
			  for (Map.Entry<URI, Set<TypedLexicalValue>> existingEntry : existingEntries) {
				  _modifiedProps.put(existingEntry.getKey(), new HashSet<TypedLexicalValue>(existingEntry.getValue()));
			  }
		  }
		  return _modifiedProps;
	  }
	  
	  /**
	   * Same copy-on-write for relations; after this call _modifiedRels is non-null, and the code
	   * reads that as "relations may be dirty".
	   */
	  private Map<URI, Set<URI>> getModifiedRels() {
		  if (_modifiedRels == null) {
			  Map<URI, Set<URI>> existing = getExistingRels();
			  _modifiedRels = new HashMap<URI, Set<URI>>( (int) (existing.size()/0.7));
			  Set<Map.Entry<URI, Set<URI>>> existingEntries = existing.entrySet();
			  for (Map.Entry<URI,Set<URI>> existingEntry : existingEntries) {
				  _modifiedRels.put(existingEntry.getKey(), new HashSet<URI>(existingEntry.getValue()) );
			  }
		  }
		  return _modifiedRels;
	  }
	  
	  /**
	   * Every path that needs the session goes through here, so an unbound instance fails with
	   * ORM_VAL_NOT_BOUND naming its ID.
	   */
	  private SessionImpl getSession() throws InstanceException {
		  if (_session == null) {
			  throw new InstanceException("ORM_VAL_NOT_BOUND", new Object[] {getID()});
		  }
		  return _session;
	  }
	  
	  private OntologySession getOntology() throws InstanceException {
		  if (_ontology == null) {
			  throw new InstanceException("ORM_VAL_NOT_BOUND", new Object[] {getID()});
		  }
		  return _ontology;
	  }
	  
	  /**
	   * Creates an unbound instance with a fresh ID; bindToSession must be called before any
	   * ontology-driven behaviour applies.
	   */
	  public InstanceImpl() {
		  this(genID(), null, null);
	  }
	  
	  
	  /**
	   * When a session is given without an ontology, the session's ontology is used. The instance
	   * registers itself with the session before the delegating constructors below fill in any
	   * values.
	   */
	  public InstanceImpl (URI id, SessionImpl session, OntologySession ontology) {
		  _id = id;
		  _session = session;
		  _ontology = ontology;
		  if (_session != null && _ontology == null) {
			  _ontology = _session.getOntology();
		  }
		  if (session != null) {
			 _session.registerObject(this); 
		  }
	  }
	
	  public InstanceImpl(SessionImpl session, OntologySession ontology) {
		  this (genID(), session,ontology);
	  }
	  
	  
	  /**
	   * Builds a new instance from property values. Because the values go through the set methods,
	   * they land in the working copy, so the instance counts as being created, and inference runs
	   * on them.
	   */
	  public InstanceImpl (
			  URI id, 
			  SessionImpl session,
			  OntologySession ontology,
			  Map<URI, Set<TypedLexicalValue>> propValues)
			  throws InstanceException
	  {
		  this(id,session,ontology);
			
		  final String METHOD_NAME = "InstanceImpl";
		  
		  if (logger.isLoggable(Level.FINER)) {
				logger.entering(CLASS_NAME,METHOD_NAME, new Object [] {id, session, ontology, propValues});
		  }
		  
		  for (Map.Entry<URI, Set<TypedLexicalValue>> pvEntry : propValues.entrySet()) {
			  
			  //check if we know of the property, thus whether we should put it in object or datatype properties
			  PropertyInfo propInfo = null;
			  try {
				  // An unknown property throws NoSuchModelComponentException; it is swallowed so
				  // the property is treated as a datatype property below.
				  propInfo = _ontology.getProperty(pvEntry.getKey());
			  }
			  catch (NoSuchModelComponentException nsmce) {
			  }
			  catch (OntologyProcessingException ope) {
				  InstanceException ie = new InstanceException(
						  "ORM_FAIL_MATERIALIZE", 
						  new Object[] {"owl:[Datatype|Object]Property", pvEntry.getKey(), getID()}, 
						  ope);
				  logger.throwing(CLASS_NAME, METHOD_NAME, ie);
				  throw ie;	  
			  }
			  // Only a property the ontology knows as an object property becomes a relation;
			  // unknown properties and datatype properties stay literal values.
			  if (propInfo != null && !(propInfo instanceof DatatypePropertyInfo)) {
				  //if an object property
				  if (propInfo instanceof ObjectPropertyInfo) {
					  Set<TypedLexicalValue> tlvs = pvEntry.getValue();
					  Set<URI> valuesAsURIs = new HashSet<URI>((int) (tlvs.size()/0.7));
					  for (TypedLexicalValue tlv : tlvs) {
						  try {
							  // Every value of an object property must map to a URI; a single
							  // unmappable value aborts the whole construction.
							  valuesAsURIs.add(tlv.getURI());
						  }
						  catch (UnMappableTypeException umte) {
							  InstanceException ie = new InstanceException(
									  "OWL_UNMAP_TYPE_URI", 
									  new Object[] {tlv},
									  umte);
							  logger.throwing(CLASS_NAME, METHOD_NAME, ie);
							  throw ie;	 
						  }
					  }
					  setObjectPropertyInternal(pvEntry.getKey(), valuesAsURIs);
				  }
				  else {
					  // The property is known but is neither a datatype nor an object property, so
					  // no store can be chosen for it.
					  InstanceException ie = new InstanceException(
							  "ORM_FAIL_PROP_TYPE",
							  new Object[] {pvEntry.getKey(), propInfo.getClass().getName()});
					  logger.throwing(CLASS_NAME, METHOD_NAME, ie);
					  throw ie;		  
				  }
			  }
			  else {
				  // Instance does not support loading blobs yet.
				  
				  for(TypedLexicalValue value:pvEntry.getValue()){
					  // Blob values are refused here; blobs only enter through
					  // setContentForProperty, which stores the bytes first.
					  if (value.getType() == LiteralType.BLOB) {
						  InstanceException ie = new InstanceException(
								  "ORM_CONTENT_TYPE_NOT_SUPPORTED",
								  new Object[] {value},
								  null);
						  logger.throwing(CLASS_NAME, METHOD_NAME, ie); 
						  throw ie;
					  }
				  }
				  
				  setDatatypePropertyInternal(pvEntry.getKey(), pvEntry.getValue());
			  }
		  } //propValues.entrySet()
		  
		  if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME,METHOD_NAME);
		  }
	  }

	  /**
	   * Rebuilds an instance from stored statements into the existing layer only, so a freshly
	   * loaded instance has no working copy and no pending changes.
	   */
	  InstanceImpl(URI id,
			    SessionImpl session, 
			    OntologySession ontology,
			    List<Statement> stmts) 
	  throws InstanceException 
	  {
		  this(id,session, ontology);
		  
		  final String METHOD_NAME = "InstanceImpl<init>";
		  
		  if (logger.isLoggable(Level.FINER)) {
			  logger.entering(CLASS_NAME,METHOD_NAME, stmts);
		  }
		 
		  try {
			  for (Statement stmt : stmts) {
				  // A statement becomes a relation only when its object is typed xsd:anyURI and
				  // the predicate is not a declared datatype property; an anyURI value of a
				  // datatype property therefore stays a literal.
				  if (LiteralType.XSD_ANY_URI == stmt.getObject().getType()
						  && !_ontology.isDatatypeProperty(stmt.getPredicate())) {
					  try {
						  
				  		// Values are grouped per predicate, so two statements with the same
				  		// predicate and different objects share one set.
				  		Set<URI> relVals = getExistingRels().get(stmt.getPredicate());
				  		if (relVals == null) {
				  			relVals = new HashSet<URI>();
				  			getExistingRels().put(stmt.getPredicate(),relVals);
				  		}
				  		relVals.add(stmt.getObject().getURI());
				  	} catch (UnMappableTypeException umte) {
				  		// A URI-typed value that cannot be mapped is logged and skipped, so
				  		// loading continues with the remaining statements.
				  		AthnMsgs.captureException(logger,CLASS_NAME,METHOD_NAME,351,umte);
				  	}
				  }
				  else {
					  Set<TypedLexicalValue> propVals = getExistingProps().get(stmt.getPredicate());
					  if (propVals == null) {
						  propVals = new HashSet<TypedLexicalValue>();
						  getExistingProps().put(stmt.getPredicate(), propVals);
					  }
					  propVals.add(stmt.getObject());
				  }
			  } // for each statement
		  }
		  catch (OntologyProcessingException ope) {
			  InstanceException ie = new InstanceException(
					  "ORM_FAIL_LOAD",
					  new Object [] {getID()},
					  ope);
			  logger.throwing(CLASS_NAME, METHOD_NAME, ie);
			  throw ie;
		  }

		  if (logger.isLoggable(Level.FINER)) {
			  logger.exiting(CLASS_NAME,METHOD_NAME);
		  }
	  }
		  
	  
	  
	  /**
	   * Attaches an instance built while unbound. Unlike the main constructor it does not register
	   * the instance with the session.
	   */
	  void bindToSession(SessionImpl session,
			  			OntologySession ontology) 
	  	throws InstanceException
	  {
	
		 _session = session;
		 _ontology = ontology;
		  
		  // An instance created without an ID, for example one deserialized without it, gets a
		  // fresh generated ID here.
		  if (_id == null)
		  {
			  _id = genID();
		  }
		  
		  // on object properties first run an inverse analysis 
		  Set<Map.Entry<URI,Set<URI>>> modRelEntries = getModifiedRels().entrySet();
		  for (Map.Entry<URI, Set<URI>> relEntry : modRelEntries) {
			  runObjectPropertyInference(true, relEntry.getKey(), relEntry.getValue().toArray(URI_ARRAY_TEMPLATE));
		  }
		  
		  //this bit happens for the datatype properties
		  //and then deals with super-properties
		  Set<Map.Entry<URI, Set<TypedLexicalValue>>> datatypePropEntries = getModifiedProps().entrySet();
		  // The datatype values are replayed the same way so that super-properties receive them.
		  for (Map.Entry<URI,Set<TypedLexicalValue>> propEntry : datatypePropEntries) {
			  processPropertySubsumption(
					  true,
					  propEntry.getKey(),
					  getSuperDatatypePropFinder(),
					  getModifiedProps(),
					  propEntry.getValue().toArray(TLV_ARRAY_TEMPLATE));
		  }
		  
		  // Drops any cached changes and validation result, since the replay above may have added
		  // values.
		  notifyChange();  // changes to the core model
		  
	  }
	
	  /**
	   * The values are copied into a new list so later changes to the caller's collection cannot
	   * alter what setObjectPropertyInternal compares and stores.
	   */
	  public void setObjectProperty(URI property, Collection<URI> values) throws InstanceException
	  {
		  setObjectPropertyInternal(property, new ArrayList<URI>(values));
	  }
	  
	  /**
	   * Applies the ontology to a change of one object property: for rdf:type it adjusts the
	   * superclasses, otherwise it updates inverses and the immediate super-properties. Nothing
	   * happens while unbound.
	   */
	  private void runObjectPropertyInference(boolean add, URI property, URI... values)  throws InstanceException
	  {
		  final String METHOD_NAME = "runObjectPropertyInference";
		  if (logger.isLoggable(Level.FINER)) {
			  logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {add, property, values});
		  }
		  if (_ontology != null) {
			  Collection<URI> immediateSuperIDs = null;
			  // rdf:type is handled separately because its values are classes, whose hierarchy
			  // comes from the class finder rather than from a property hierarchy.
			  if (RdfConstants.RDF_TYPE_URI.equals(property)) {
				  processClassSubsumption(add, values);
			  }
			  else {
				  //cater for the case where we are trying to set the value of an inverse property
				  processInverseOf(property, add, values);

				  ObjectPropertyInfo prop = null;
				  try {
					  prop = getOntology().getObjectProperty(property);
					  // Only the immediate supers are taken; addObjPropTarget re-runs this method
					  // on each super, which climbs the rest of the hierarchy one level at a time.
					  immediateSuperIDs = prop.getImmediateSuperPropertyIDs();
				  }
				  catch (NoSuchModelComponentException nsmce) {
					  //don't do anything
					  //swallowing exception that isn't pathological
				  }
				  catch (OntologyProcessingException ope) {
					  InstanceException ie = new InstanceException(
							  "ORM_FAIL_PROP_SUPER",
							  new Object[] {prop, getID()},
							  ope);
					  logger.throwing(CLASS_NAME, METHOD_NAME, ie);
					  throw ie; 
				  }

				  // For example, with p a sub-property of q and q a sub-property of r, adding p=x
				  // adds q=x, and that call adds r=x. An unknown property leaves immediateSuperIDs
				  // null, so nothing propagates.
				  if (immediateSuperIDs != null) {
					  for (URI superID : immediateSuperIDs) {
						 if (add) {
							 for (URI value : values) {
								 addObjPropTarget(superID, value);
							 }
						 }
						 else {
							 for (URI value : values) {
								 removeObjPropTarget(superID, value);
							 }
						 }
					  }
				  }
			  }
		  }
		  if (logger.isLoggable(Level.FINER)) {
			  logger.exiting(CLASS_NAME,METHOD_NAME);
		  }
	  }
	  
	  
	  // calling _modifiedRels.put is okay because the collection will be empty at this point
	  // if it was present
	  final void setObjectPropertyInternal(URI property, Collection<URI> values) throws InstanceException {
		  Set<URI> existing = getModifiedRels().get(property);
		  // A missing or empty set is replaced outright, so no removal inference is needed.
		  if (existing == null || existing.isEmpty() ) {
			  getModifiedRels().put(property, new HashSet<URI>(values));
		  }
		  else {
			  List<URI> toProcessRemoval = new ArrayList<URI>();
			  Iterator<URI> existItr = existing.iterator();
			  while (existItr.hasNext()) {
				  URI exist = existItr.next();
				  if (!values.contains(exist)) {
					  toProcessRemoval.add(exist);
					  // Values are removed through the iterator because the set is being iterated;
					  // removing them directly would break the iteration.
					  existItr.remove();
				  }
			  }
			  if (!toProcessRemoval.isEmpty()) {
				  // Removal inference runs before the new values are added, so super-properties
				  // and inverses lose the dropped targets first.
				  runObjectPropertyInference(false, property, toProcessRemoval.toArray(URI_ARRAY_TEMPLATE));
			  }
			  existing.addAll(values);
		  }
		  // Add inference runs for every value, including ones already present; the adds it
		  // triggers leave sets that already hold the value unchanged.
		  runObjectPropertyInference(true,property, values.toArray(URI_ARRAY_TEMPLATE));
		  notifyChange(); // object model change
	  }
	  
	  /**
	   * Public entry for literal values; any blob among them is refused before anything changes,
	   * so the update is all or nothing with respect to that check.
	   */
	  public void setDatatypeProperty(URI property, Collection<TypedLexicalValue> values) throws InstanceException {
		  final String METHOD_NAME = "setDatatypeProperty";
		
		  for(TypedLexicalValue value:values){
			  if (value.getType() == LiteralType.BLOB) {
				  InstanceException ie = new InstanceException(
						  "ORM_CONTENT_TYPE_NOT_SUPPORTED",
						  new Object[] {value},
						  null);
				  logger.throwing(CLASS_NAME, METHOD_NAME, ie); 
				  throw ie;
			  }
		  }
		  
		  setDatatypePropertyInternal(property, values);
	  }
	  
	  /**
	   * Replace semantics for datatype values, mirroring setObjectPropertyInternal: dropped values
	   * are removed from the super-properties, then all new values are added to the property and
	   * to its super-properties.
	   */
	  final void setDatatypePropertyInternal( URI property, Collection<TypedLexicalValue> values) throws InstanceException {
		  Set<TypedLexicalValue> existing = getModifiedProps().get(property);
		  if (existing == null || existing.isEmpty()) {
			  getModifiedProps().put(property, new HashSet<TypedLexicalValue>(values));
		  }
		  else {
			  List<TypedLexicalValue> toProcessRemoval = new ArrayList<TypedLexicalValue>();
			  Iterator<TypedLexicalValue> existItr = existing.iterator();
			  while (existItr.hasNext()) {
				  TypedLexicalValue exist = existItr.next();
				  if (!values.contains(exist)) {
					  existItr.remove();
					  toProcessRemoval.add(exist);
				  }
			  }
			  // Runs even when nothing was dropped; an empty array removes nothing.
			  processPropertySubsumption(
					  false,
					  property,
					  getSuperDatatypePropFinder(),
					  getModifiedProps(),
					  toProcessRemoval.toArray(TLV_ARRAY_TEMPLATE)
			  );
		      existing.addAll(values);
		  }
		   processPropertySubsumption(
				  true,
				  property,
				  getSuperDatatypePropFinder(),
				  getModifiedProps(),
				  values.toArray(TLV_ARRAY_TEMPLATE));
		  notifyChange();
	  }
	  
	 
	  
	  
	  /**
	   * Purges the model of references to objects that are being deleted.
	   * 
	   * @param targets The target URIs to remove
	   */
	 void removeReferences(Collection<URI> targets) {
		 boolean updateRequired = true;
		 
		 if (_modifiedRels == null) {
			 updateRequired = false;
		 
			 for (URI target : targets) {
				 Collection<Set<URI>> existingTargetsList = getExistingRels().values();
				 for (Set<URI> existingTargets : existingTargetsList) {
					 if (existingTargets.contains(target)) {
						 updateRequired = true;
						 break;
					 }
				 }
				 if (updateRequired) {
					 break;
				 }
			 }
		 }
		 
		 // Each value set that lost a target triggers notifyChange. Keys left with empty sets stay
		 // until reset drops them, and no inverse inference is run for the removed targets.
		 if (updateRequired) {
			 Map<URI, Set<URI>> rels = getModifiedRels();
			 Collection<Set<URI>> relSet = rels.values();
			 for (Set<URI> values : relSet) {
				 if (values.removeAll(targets)) {
					 notifyChange();
				 }
			 }
		 } 
	 }
	 
	 /**
	  * Called once the pending changes have been committed. An instance still holding NO_CHANGES
	  * is left untouched.
	  */
	 void reset() {
	    // ignore those that had no changes
		  if (NO_CHANGES != _changes) {
		    	
	    	// the modifications are now assumed to have been committed
	    	if (_modifiedProps != null) {
	    		// The working copy becomes the existing layer by reference; no copy is needed
	    		// because the modified fields are nulled below.
	    		_existingProps = _modifiedProps;
	    	}
	    	
	    	if (_modifiedRels != null) {
	    		_existingRels = _modifiedRels;
	    	}
	    	
	    	// drop properties that no longer have any values
	    	if (_existingProps != null) {
	    		
	    		// A property whose set ended up empty, for example after every value was removed,
	    		// is dropped so that it does not count as existing state in isBeingCreated.
	    		Iterator<Set<TypedLexicalValue>> ii = _existingProps.values().iterator();
	    		while (ii.hasNext()) {
	    			Set<TypedLexicalValue> value = ii.next();
	    			if (value.isEmpty()) {
	    				ii.remove();
	    			}
	    		}
	    	}
	    	
	    	// likewise for relations
	    	if (_existingRels != null) {
	    		Iterator<Set<URI>> ii = _existingRels.values().iterator();
	    		while (ii.hasNext()) {
	    			Set<URI> value = ii.next();
	    			if (value.isEmpty()) {
	    				ii.remove();
	    			}
	    		}
	    	}
	    	
	    	// With both working copies null and _changes back to NO_CHANGES, the instance reads as
	    	// clean until the next edit.
	    	_modifiedProps = null;
	    	_modifiedRels = null;
	    	_changes = NO_CHANGES;
	    }
	  }
	  
	  /**
	   * Copies under a freshly generated ID.
	   */
	  public Instance copy() {
		  return copy(genID());
	  }
	  
	  private static URI genID() {
		  return URI.create(new StringBuilder("id://").append(WSRRIDGenerator.createUniqueID()).toString());
	  }
	  
	  /**
	   * The copy registers with the same session and receives a deep copy of the current values.
	   * It has no existing layer, so diff later emits every value as an assertion.
	   */
	  public Instance copy(URI id) {	
		  InstanceImpl copy = new InstanceImpl(id,_session, _ontology);
		  // getModifiedProps also creates this instance's own working copy if it had none.
		  copy._modifiedProps = new HashMap<URI, Set<TypedLexicalValue>>(getModifiedProps());
		  for (Map.Entry<URI, Set<TypedLexicalValue>> propEntry : copy._modifiedProps.entrySet()) {
			  propEntry.setValue(new HashSet<TypedLexicalValue>(propEntry.getValue()));
		  }
		  copy._modifiedRels = new HashMap<URI, Set<URI>>(getModifiedRels());
		  for (Map.Entry<URI, Set<URI>> relEntry : copy._modifiedRels.entrySet()) {
			  relEntry.setValue(new HashSet<URI>(relEntry.getValue()));
		  }
		  // Marks the copy dirty so that its changes are computed on the next request.
		  copy.notifyChange();
		  return copy;
	  }
	  
	  /**
	   * Adds one target to an object property, with inverse and super-property inference when the
	   * instance is bound.
	   */
	  public void addObjPropTarget (URI prop, URI target) throws InstanceException  {
	    addObjPropTarget(prop,target,true);
	  }
	  
	  /**
	   * Inference runs only when the target was really added. This is what ends inverse ping-pong:
	   * when B adds the inverse back to A, A's set already holds B, add returns false and nothing
	   * more runs.
	   */
	  private void addObjPropTarget (URI prop, URI target, boolean processInv) throws InstanceException  {
	  	
	    Set<URI> values = getModifiedRels().get(prop);
	    if (values == null) {
	    	values = new HashSet<URI>();
	      getModifiedRels().put(prop, values);
	    }
	    if (values.add(target)) {
	      if (_ontology != null) {
	        runObjectPropertyInference(true,prop, target);
	      }
	    }
	    notifyChange();
	  }
	  	  
	  /**
	   * Adds one literal to a datatype property and to its super-properties. rdf:type is refused
	   * because it must be set as an object property.
	   */
	  public void addDataPropValue(URI prop, TypedLexicalValue value) throws InstanceException {
		  final String METHOD_NAME="addDataPropValue";
		  if (logger.isLoggable(Level.FINER)) {
			  logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {prop, value});
		  }
		  if (RdfConstants.RDF_TYPE_URI.equals(prop)) {
			  InstanceException ie = new InstanceException(
					  "ORM_VAL_RDF_TYPE_IS_OP",
					  new Object[0]);
			  logger.throwing(CLASS_NAME, METHOD_NAME,ie);
			  throw ie;
		  }
		  
	    // Unlike setDatatypeProperty, no blob check is made here.
	    Set<TypedLexicalValue> values = getModifiedProps().get(prop);
	    if (values == null) {
	      values = new HashSet<TypedLexicalValue>();
	      getModifiedProps().put(prop, values);
	    }
	    values.add(value);
	    if (_ontology != null) {
		    processPropertySubsumption(
		    		true,
		    		prop,
		    		getSuperDatatypePropFinder(),
		    		getModifiedProps(),
		    		new TypedLexicalValue[] {value});
	    }
	    notifyChange(); 
	    if (logger.isLoggable(Level.FINER)) {
	    	logger.exiting(CLASS_NAME, METHOD_NAME);
	    }
	    
	  }
	  
	  public URI getID() {
		  return _id;
	  }
	  
	  

	  /**
	   * Reads the working copy if there is one, otherwise the existing layer. The result is a
	   * read-only view, so it reflects later edits to that same set.
	   */
	  public Set<TypedLexicalValue> getDatatypeProperty(URI prop) {
	    Set<TypedLexicalValue> values = props().get(prop);
	    return values == null ? NO_DATA_VALUES : Collections.unmodifiableSet(values);
	  }
	  
	  /**
	   * Returns the property keys with every super-property of another present key removed,
	   * leaving only the most specific ones.
	   */
	  public Set<URI> getModifiableObjectProps() throws InstanceException {
		  Set<URI> props = new HashSet<URI>(getObjectProps());
		  getExplicit(props, getSuperObjectPropFinder());
		  return Collections.unmodifiableSet(props);
	  }
	  
	  /**
	   * Includes super-properties filled in by inference, not just the properties set directly.
	   */
	  public Set<URI> getObjectProps() {
		  return Collections.unmodifiableSet(rels().keySet());
	  }
	  
	  public Set<URI> getDatatypeProps() {
		  return Collections.unmodifiableSet(props().keySet());
	  }
	  
	  public Set<URI> getModifiableDatatypeProps () throws InstanceException {
		  Set<URI> props = new HashSet<URI>(getDatatypeProps());
		  getExplicit(props, getSuperDatatypePropFinder());
		  return Collections.unmodifiableSet(props);
	  }
	  
	  /**
	   * Repeatedly removes from all every super of any element. After a removal the iterator is
	   * discarded and the scan restarts from the beginning, because the set changed under it. The
	   * loop ends when a full pass removes nothing or one element is left. For example, with
	   * {A,B,C}, A below B and B below C, taking A first removes B and C and leaves {A}.
	   */
	  private void getExplicit(Set<URI> all, SuperFinder finder) throws InstanceException {
		  boolean progressMade = false;
		  Iterator<URI> itr = null;
		  do {
			  progressMade = false;
			  // Sets with zero or one element are returned unchanged without any ontology lookups.
			  if (!all.isEmpty() && 1 < all.size()) {
				  if (itr == null) {
					  itr = all.iterator();
				  }
				  URI first = itr.next();
				  Collection<URI> superIDs = null;
				  try {
					  superIDs = finder.getSupers(first);
				  }
				  catch (NoSuchModelComponentException nsmce) {
					  // Any ID the finder does not know aborts the reduction, including property
					  // IDs, which are reported with the class wording.
					  throw new InstanceException("ORM_VAL_UNDEC_TYPE",new Object[] {first, "owl:Class",getID()},nsmce);
				  }
				  catch (OntologyProcessingException ope) {
					  throw new InstanceException("ORM_FAIL_EXP_SUPER",new Object [] {first, getID()}, ope);
				  }

				  for (URI superID : superIDs) {
					  // we only want to remove if the superID is not the same as the ID we currently have.
					  if (!first.equals(superID)) {
						  if (all.remove(superID)) {
							  itr=null;
							  progressMade = true;
						  }
					  }
				  }
				  // No removal and more elements left means the scan continues with the next
				  // element.
				  if (itr != null && itr.hasNext()) {
					  progressMade = true;
				  }
			  }
		  }
		  while (progressMade);
	  }
	  
	  /**
	   * Returns the most specific types: the rdf:type values, including inferred superclasses,
	   * reduced by getExplicit. An instance with no type is an error rather than an empty result.
	   */
	  public Set<URI> getExplicitTypes() throws InstanceException {
		  final String METHOD_NAME = "getExplicitTypes";
		  if (logger.isLoggable(Level.FINER)) {
			  logger.entering(CLASS_NAME, METHOD_NAME);
		  }
		  
		  Set<URI> existingTypes = rels().get(RdfConstants.RDF_TYPE_URI);
		  if (existingTypes == null || existingTypes.isEmpty()) {
			  InstanceException ie = new InstanceException("ORM_VAL_NO_TYPE", new Object[] {getID()});
			  logger.throwing(CLASS_NAME,CLASS_NAME,ie);
			  throw ie;
		  }
		  Set<URI> types = existingTypes == null ? NO_OBJECT_IDS : new HashSet<URI>(existingTypes);
		  getExplicit(types, getSuperClassFinder());
		  
		  if (logger.isLoggable(Level.FINER)) {
			  logger.exiting(CLASS_NAME,METHOD_NAME,types);
		  }
		  return types;
	  }
	  
	  /**
	   * Generic over the value kind so that one routine serves any map of value sets. Adding
	   * creates the super-property's set when it is missing; removing only touches sets that
	   * already exist. For example, if name is below label, adding "x" to name also adds "x" to
	   * label.
	   */
	  private <E> void processPropertySubsumption(
			  boolean add, 
			  URI prop, 
			  SuperFinder superFinder, 
			  Map<URI, Set<E>> all, 
			  E... propValues) throws InstanceException
	  {
		  final String METHOD_NAME = "processPropertySubsumption";
		  if (logger.isLoggable(Level.FINER)) {
			  logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {add, prop, all, propValues});
		  }
		  
		  Collection<E> valuesCollection = Arrays.asList(propValues);
		  
		  
		  
		  Collection <URI> superProps = null;
		  try {
			  // An unknown property is not an error here; superProps stays null and nothing
			  // propagates.
			  superProps = superFinder.getSupers(prop);
		  }
		  catch (NoSuchModelComponentException nsmce) {
			  
		  }
		  catch (OntologyProcessingException ope) {
			  InstanceException ie = new InstanceException(
					  "ORM_FAIL_PROP_SUPER",
					  new Object [] {prop, getID()},
					  ope);
			  logger.throwing(CLASS_NAME, METHOD_NAME, ie);
			  throw ie;
		  }
		  
		  if (superProps != null) {
			  for (URI superProp : superProps) {
				  Set<E> values = all.get(superProp);
				  if (add) {
					  if (values == null) {
						  values = new HashSet<E>();
						  all.put(superProp, values);
					  }
					  values.addAll(valuesCollection);
				  }
				  else if (values != null) {
					  // make sure the values we want to remove are explicitly removed
					  values.removeAll(valuesCollection); 
				  }
			  }
		  }
		  if (logger.isLoggable(Level.FINER)) {
			  logger.exiting(CLASS_NAME,METHOD_NAME);
		  }
	  }
	  
	  
	  /**
	   * Adds or removes the superclasses of the given classes in the rdf:type set. The classes
	   * themselves are already in or out of that set because the caller put them there.
	   */
	  private void processClassSubsumption(boolean add, URI... classIDs) throws InstanceException {
		  final String METHOD_NAME = "processClassSubsumption";
		  if (logger.isLoggable(Level.FINER)) {
			  logger.entering(CLASS_NAME, METHOD_NAME, new Object [] {add, classIDs});
		  }
		  Set<URI> all = new HashSet<URI>();
		  for (URI classID : classIDs) {
			  try {
				  all.addAll(getSuperClassFinder().getSupers(classID));
				 
			  }
			  catch (OntologyProcessingException ope) {
				  InstanceException ie = new InstanceException(
						  "ORM_FAIL_EXP_SUPER",
						  new Object[] {classID, "owl:Class", getID()},
						  ope);
				  logger.throwing(CLASS_NAME,METHOD_NAME,ie);
				  throw ie;
			  }
			  catch (NoSuchModelComponentException nsmce) {
				  //no ontology loaded into session that specifies this type
				  // we can throw "undecleared type" exception if 'add', otherwise just add to all
				  if (add) {
					  InstanceException ie = new InstanceException(
						  "ORM_VAL_UNDEC_TYPE",
						  new Object[] {classID, "owl:Class", getID()},
						  nsmce);
					  logger.throwing(CLASS_NAME,METHOD_NAME,ie);
					  throw ie;
				  }
				  all.add(classID);
			  }
		  }
		
		  // Read without a null check. Each caller shown reaches here only after putting or
		  // finding the rdf:type set in the working copy.
		  Set<URI> allClassIDs = getModifiedRels().get(RdfConstants.RDF_TYPE_URI);
		  if (add) {
			  allClassIDs.addAll(all);
		  }
		  else {
			  // ensure that we explicitly remove these classIDs
			  allClassIDs.removeAll(all);
		  }
		  if (logger.isLoggable(Level.FINER)) {
			  logger.exiting(CLASS_NAME,METHOD_NAME);
		  }
	  }
	  
	  /**
	   * Collects every failure from this instance and from the session's deferred range checks,
	   * then throws them together in one ValidationException.
	   */
	  public void validate() throws InstanceException, ValidationException {
		final String METHOD_NAME = "validate";
	    	
	    if (logger.isLoggable(Level.FINER)) { 
	    	logger.entering(CLASS_NAME, METHOD_NAME);
	    }
	    
	    List<ValidationException.Component> failures = new ArrayList<ValidationException.Component>();
		List<DeferredProcess> validations = new ArrayList<DeferredProcess>();
	    validate(validations, failures);
	    // Object-property range checks need the types of other instances, so they are handed to
	    // the session through the DeferredProcess list.
	    _session.validateObjectPropertyRanges(validations, failures);
	    
	    if (!failures.isEmpty()) {
	    	ValidationException ve = new ValidationException(failures);
	    	logger.throwing(CLASS_NAME, METHOD_NAME, ve);
	    	throw ve;
	    }
	    if (logger.isLoggable(Level.FINER)) {
	    	logger.exiting(CLASS_NAME,METHOD_NAME);
	    }
	  }
	  
	  //notice this is default scope
	  void validate (List<DeferredProcess> validations, List<ValidationException.Component> failures) throws InstanceException {
		  
		  final String METHOD_NAME = "validate";
		  
		  if (logger.isLoggable(Level.FINER)) { 
		    	logger.entering(CLASS_NAME, METHOD_NAME);
		  }
		  
		  // An instance with no working copy cannot have broken anything, so it is marked
		  // validated without any ontology access.
		  if (_modifiedProps == null && _modifiedRels == null) {
			  //this is true in cases like deleting an instance we don't need to mark
			  // everything else dirty
			  _validated = true;
		  }
		  else if (!_validated && !isBeingDeleted()) {
			  
			  // Validation needs the ontology; an unbound dirty instance is an error rather than
			  // being skipped.
			  if (_ontology == null) {
				  InstanceException ie = new InstanceException(
						  "ORM_VAL_NOT_BOUND",
						  new Object[] {getID()});
		    	  logger.throwing(CLASS_NAME,METHOD_NAME, ie);
		    	  throw ie;
			  }
			  
			if (logger.isLoggable(Level.FINEST)) {
			    logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Modified Props = "+_modifiedProps);
			    logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Modified Rels  = "+_modifiedRels);
			    logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Existing Props = "+_existingProps);
			    logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Existing Rels = "+_existingRels);
			}
			  
			  // Restrictions are looked up only on the most specific types, not on every inferred
			  // superclass.
			  Set<URI> explicitTypes = getExplicitTypes();
			  if (explicitTypes == null || explicitTypes.isEmpty()) {
				  throw new InstanceException("ORM_VAL_NO_TYPE",new Object[] {getID()});
			  }
		
			  // cardinality - we know dirty so we only get here of there are modifications (could have
			  // just added an existing prop, so it's an exisiting value in the collection
			  for (URI type : explicitTypes) {
				  ClassInfo classInfo = null;
				  try {
					  // A type the ontology does not know has no restrictions to check, so
					  // classInfo stays null and the type is skipped.
					  classInfo = _ontology.getClass(type);
				  }
				  catch (NoSuchModelComponentException nsmce) {
					  // this is s fact about the model, not something that we need
				      //  to worry about.
					  //swallowing exception that isn't pathological
				  }
				  catch (OntologyProcessingException ope) {
					  InstanceException ie = new InstanceException(
							  "ORM_FAIL_MATERIALIZE",
							  new Object[] {"owl:Class", type, getID()});
					  logger.throwing(CLASS_NAME, METHOD_NAME, ie);
					  throw ie;
				  }
				  
				  if (classInfo != null) {
					  List<RestrictionInfo> restrictions = null;
					  try {
						  restrictions = classInfo.getRestrictions();
					  }
					  catch (OntologyProcessingException ope) {
						  InstanceException ie = new InstanceException(
								  "ORM_FAIL_MATERIALIZE",
								  new Object[] {"owl:Restriction(s)","",getID()},
								  ope);
						 logger.throwing(CLASS_NAME, METHOD_NAME,ie);
						 throw ie;  
					  }
					  for (RestrictionInfo restriction : restrictions) {
						  URI propID = restriction.getOnProperty();
						  
						  PropertyInfo prop = null;
						  try {
							  // A restriction on a property the ontology does not declare is an
							  // error, unlike an unknown class.
							  prop = _ontology.getProperty(propID);
						  }
						  catch (NoSuchModelComponentException nsmce) {
							  InstanceException ie = new InstanceException(
									  "ORM_VAL_UNDEC_PROP",
									  new Object[] {propID});
							  logger.throwing(CLASS_NAME, METHOD_NAME, ie);
							  throw ie;
						  }
						  catch (OntologyProcessingException ope) {
							 InstanceException ie = new InstanceException(
									 "ORM_FAIL_MATERIALIZE",
									 new Object[] {"owl:Property", propID, getID()});
							 logger.throwing(CLASS_NAME, METHOD_NAME, ie);
							 throw ie;  
						  }
						  // A restriction is checked only when the kind of value it governs has a
						  // working copy, that is, when those values may have changed.
						  boolean processingPropertyRestriction = ((prop instanceof ObjectPropertyInfo) && (_modifiedRels != null)) ||
						  								((prop instanceof DatatypePropertyInfo) && (_modifiedProps != null)); 
					      if (processingPropertyRestriction) {  
						      Set<?> values = null;
						      int count = 0;
							  if (prop instanceof ObjectPropertyInfo ) {
								  values = _modifiedRels == null ? getExistingRels().get(propID) :_modifiedRels.get(propID);
								  // owl:Nothing is not counted as a real value. For example, {x,
								  // owl:Nothing} gives a count of 1.
								  if (values != null && values.contains(OwlConstants.OWL_NOTHING_URI)) {
									  count++;
								  }
							  }
							  else if (prop instanceof DatatypePropertyInfo) {
								  values = _modifiedProps == null ? getExistingProps().get(propID) : _modifiedProps.get(propID);
							  }
							  else {
								  InstanceException ie = new InstanceException("ORM_FAIL_PROP_TYPE",new Object [] {propID, prop});
								  logger.throwing(CLASS_NAME, METHOD_NAME,ie);
								  throw ie;
							  }
								 
							  int value = 0;
							  
							  int nURIs = 0;
							  if (values != null) {
								  nURIs = count == 0 ? values.size() : values.size() - count;
							  }

							  switch (restriction.getType()) {
							  
							    // For example, a minimum of 1 fails both when the property has no
							    // set at all and when its set is empty.
							    case MIN_CARD:
							    {
							    	try {
							    		value = restriction.getValue().getInt();
							    	}
							    	catch (UnMappableTypeException umte) {
							    		InstanceException ie = new InstanceException(
							    				"ORM_VAL_WRONG_PROP_TYPE",
							    				new Object[] {prop,getID(),restriction.getValue().getType(),LiteralType.XSD_INT},
							    				umte);
							    		logger.throwing(CLASS_NAME,METHOD_NAME,ie);
							    		throw ie;
							    	}
							      if ((values == null && value > 0) || (values != null && nURIs < value)) {
							    	failures.add(
							    		new ValidationException.Component(
							    			"ORM_VAL_MIN_CARD_VIOL",
							    			new Object[] {prop, getID(), value,values==null?null:nURIs} ));
							      }
							      break;
							    }
							    
							    // A property with no value set never breaks a maximum.
							    case MAX_CARD:
							    {
							    	try {
							    		value = restriction.getValue().getInt();
							    	}
							    	catch (UnMappableTypeException umte) {
							    		InstanceException ie = new InstanceException(
							    				"ORM_VAL_WRONG_PROP_TYPE",
							    				new Object[] {prop, getID(), restriction.getValue().getType(),LiteralType.XSD_INT},
							    				umte);
							    		logger.throwing(CLASS_NAME, METHOD_NAME, ie);
							    		throw ie;
							    	}
							    	if (values != null && nURIs > value) {
							    		failures.add(
							    			new ValidationException.Component(
							    				"ORM_VAL_MAX_CARD_VIOL",
							    				new Object[] {prop, getID(), value, values == null ? null : nURIs}));
							    	}
							    	break;
							    }
							    
							    // A missing set counts as zero values, so a cardinality of 0
							    // passes and a cardinality of 1 fails.
							    case CARD:
							    {
							    	try {
							    		value = restriction.getValue().getInt();
							    	}
							    	catch (UnMappableTypeException umte) {
							    		InstanceException ie = new InstanceException(
							    				"ORM_VAL_WRONG_PROP_TYPE",
							    				new Object[] {prop, getID(), restriction.getValue().getType(), LiteralType.XSD_INT},
							    				umte);
							    		logger.throwing(CLASS_NAME, METHOD_NAME, ie);
							    		throw ie;
							    	}
							    	if (nURIs != value) {
							    		failures.add(
							    			new ValidationException.Component(
							    				"ORM_VAL_EXACT_CARD_VIOL",
							    				new Object[]{prop, getID(), value, values == null ? null : nURIs}));
							    	}
							    	break;
							    }
								// An unrecognised restriction type is logged as a warning and
								// never recorded as a failure.
								default:
								  logger.log(Level.WARNING, AthnMsgs.formatMessage("UNABLE_TO_PROCESS_RESTRICTION", new Object[] {restriction.getType(), restriction}));							  
							  }
							  if (logger.isLoggable(Level.FINER)) {
								  logger.logp(Level.FINER, CLASS_NAME, METHOD_NAME,"Processed [ " + restriction + " ] to get a value of [ " + value + " ]");
							  }
						  }
					  }
				  }
			  }
			 // The full type set, including inferred superclasses, is used for domain checks, so a
			 // domain stated on a superclass is still satisfied.
			 Map<URI, Set<URI>> rels; 
			 if (_modifiedRels != null) {
				 rels = _modifiedRels;
			 }
			 else {
				 rels = _existingRels;
			 }
			 
			 Set<URI> types = rels.get(RdfConstants.RDF_TYPE_URI);
			  
			  // datatype properties - we know dirty so we only get here of there are
			  //  modifications. don't have to worry like object properties where we could have
			  // just added an existing prop, so it's an existing value in the collection
			  if (_modifiedProps != null)
			  {
				  // Only maps that have a working copy are checked, and every property in that map
				  // is checked, not only the ones that changed.
				  processProperties(_modifiedProps, types, validations, failures, DatatypePropertyInfo.class);
			  }
			  
			  if (_modifiedRels != null) {
				  processProperties(_modifiedRels, types, validations, failures, ObjectPropertyInfo.class);
			  }
			  _validated = true;
		  }
		  if (logger.isLoggable(Level.FINER)) {
			  logger.exiting(CLASS_NAME,METHOD_NAME);
		  }
	  }

	  // checks the functional, domain and range constraints of the given properties;
	  // object property ranges are deferred to the session
	  @SuppressWarnings("unchecked")
	  private void processProperties(Map<URI, ? extends Set<?>> properties, Set<URI> types, List<DeferredProcess> validations, List<ValidationException.Component> failures, Class<? extends PropertyInfo> type) throws InstanceException {
		  
		  final String METHOD_NAME ="processProperties";
		  
		  if (logger.isLoggable(Level.FINER)) {
			  logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {properties, types});
		  }
			 
		  for (Map.Entry<URI, ? extends Set<?>> propEntry : properties.entrySet()) {
			  PropertyInfo prop = null;
			  try {
					prop = _ontology.getProperty(propEntry.getKey());
				}
				catch (NoSuchModelComponentException nsmce ) {
					
				}
				catch (OntologyProcessingException ope) {
					InstanceException ie = new InstanceException(
							"ORM_FAIL_MATERIALIZE",
							new Object[] {"owl:(?)Property", propEntry.getKey(), getID()},
							ope);
									logger.throwing(CLASS_NAME, METHOD_NAME,ie);
									throw ie;
				}
				
				// sub-properties of rdf:type are skipped
				if (prop instanceof ObjectPropertyInfo) {
					Collection<URI> superIDs = null;
					try {
						superIDs = prop.getSuperPropertyIDs();
					}
					catch (OntologyProcessingException ope) {
						InstanceException ie = new InstanceException(
								"ORM_FAIL_MATERIALIZE",
								new Object[] {"owl:(?)Property", propEntry.getKey(), getID()},
								ope);
						logger.throwing(CLASS_NAME, METHOD_NAME, ie);
						throw ie;
					}
					// Sub-properties of rdf:type carry class values rather than ordinary targets,
					// so they get no domain or range checks.
					if (superIDs.contains(RdfConstants.RDF_TYPE_URI)) {
						continue;
					}
				}
				
				if (prop != null) {
					// True when the runtime class of the property is the processed kind or a
					// supertype of it. A property held in the wrong map, such as a datatype
					// property stored as a relation, is reported as ORM_VAL_WRONG_PROP_TYPE
					// instead.
					if (prop.getClass().isAssignableFrom(type) ) {
						
						
									CompositeCollection<URI> domain = null;
									
									try {
										domain = prop.getDomainIDs();
									}
									catch (OntologyProcessingException ope) {
										InstanceException ie = new InstanceException(
												"ORM_FAIL_MATERIALIZE",
												new Object[] {"rdfs:domain","",getID()},
												ope);
										logger.throwing(CLASS_NAME, METHOD_NAME, ie);
										throw ie;
									}
									
									boolean functional = false;
									Set<?> values = properties.get(prop.getID());
									try {
										functional = prop.isFunctional();
									}
									catch (OntologyProcessingException ope) {
										InstanceException ie = new InstanceException(
												"ORM_FAIL_DETERMINE",
												new Object[] {prop.getID(), "owl:FunctionalProperty"},
												ope);
										logger.throwing(CLASS_NAME, METHOD_NAME, ie);
										throw ie;
									}
									
									
									if (functional) {  
										// A functional property may hold at most one value; for
										// example {a,b} records a failure with the count 2.
										if (values != null && 1 < values.size()) {
											failures.add(new ValidationException.Component("ORM_VAL_FUNCTIONAL_FAIL",new Object [] {propEntry.getKey(), getID(),values.size()}));
										} 
									}
									
									// The domain is checked against every type of this instance,
									// with one failure per property.
									if (!domain.satisfiedBy(types)) {
										failures.add(
												new ValidationException.Component(
														"ORM_VAL_DOMAIN_FAIL",
														new Object[] {propEntry.getKey(), getID(), domain, types}));
									}
								
								
								if (prop instanceof DatatypePropertyInfo) {
									processDatatypeRange(prop, failures, (Set<TypedLexicalValue>)values);
								}
								else {
									processObjectRange(prop, validations, (Set<URI>) values);
								}
						
					}
					else {
						
								failures.add(
										new ValidationException.Component(
												"ORM_VAL_WRONG_PROP_TYPE",
												new Object[] {propEntry.getKey(), getID(), "owl:DatatypeProperty",prop.getClass()}));
					}
				} // prop != null
		  } // iterate over properties
		  
	  }
	  
	  
	  
	  
	 
	  /**
	   * Captures the property's range in a DeferredProcess. The session looks up the types of the
	   * IDs returned by contributeTests and then calls validate for each one.
	   */
	  private void processObjectRange(
			  final PropertyInfo prop,
			  List<DeferredProcess> validations,
			  Set<URI> values) throws InstanceException
	  {
		  final String METHOD_NAME="processObjectRange";
		  if (logger.isLoggable(Level.FINER)) {
			  logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {prop, validations, values});
		  }
		  ObjectPropertyInfo objProp = (ObjectPropertyInfo)prop;
		  
		  CompositeCollection<URI> range = null;
		  try {
			  range = objProp.getRangeIDs();
		  }
		  catch (OntologyProcessingException ope) {
			  InstanceException ie = new InstanceException(
					  "ORM_FAIL_MATERIALIZE",
					  new Object[] {"rdfs:range","",getID()},
					  ope);
			  logger.throwing(CLASS_NAME, METHOD_NAME, ie);
			  throw ie;
		  }
		  
		  final CompositeCollection<URI> assignedRange = range;
		  validations.add(new DeferredProcess() {
			  public void validate(Collection<URI> types, List<ValidationException.Component> failures, URI id) {
				  // Null types means the target could not be found, which is reported separately
				  // from a range mismatch.
				  if (types == null) {
					  failures.add(
							  new ValidationException.Component(
									  "ORM_TARGET_MISSING",
									  new Object[] {
											  getID(), 
											  prop.getID(),
											  id,
											  getID()}));
				  }
				  else if (!assignedRange.satisfiedBy(types)) {
					  failures.add(
							  new ValidationException.Component(
									  "ORM_VAL_RANGE_FAIL",
									  new Object[] {prop.getID(), types, getID(), assignedRange}));
				  }
			  }
			  public URI[] contributeTests() {
				  // owl:Nothing is removed because it names no instance whose types could be
				  // looked up.
				  Set<URI> noNothingValues = new HashSet<URI>(values.size());
				  noNothingValues.addAll(values);
				  noNothingValues.remove(OwlConstants.OWL_NOTHING_URI);
				  return noNothingValues.toArray(URI_ARRAY_TEMPLATE);
			  }
		  });
		  if (logger.isLoggable(Level.FINER)) {
			  logger.exiting(CLASS_NAME, METHOD_NAME);
		  }
	  }
	  
	  /**
	   * Checks each literal right away. An enumerated data range needs an equal value in the
	   * permitted collection; otherwise the value's literal type URI must satisfy the declared
	   * range. Each failing value gets its own failure entry.
	   */
	  private void processDatatypeRange(
			  PropertyInfo prop, 
			  List<ValidationException.Component> failures, 
			  Set<TypedLexicalValue> values)
	  throws InstanceException
	  
	  {
		  final String METHOD_NAME="processDatatypeRange";
		  if (logger.isLoggable(Level.FINER)) {
			  logger.entering(CLASS_NAME, METHOD_NAME, prop);
		  }
		DatatypePropertyInfo datatypeProp = (DatatypePropertyInfo)prop;		
		boolean isDataRange = false;
		try {
			isDataRange = datatypeProp.isDataRange();
		}
		catch (OntologyProcessingException ope) {
			InstanceException ie = new InstanceException(
					"ORM_FAIL_DETERMINE",
					new Object[] {prop.getID(), "owl:DataRange"},
					ope);
			logger.throwing(CLASS_NAME, METHOD_NAME, ope);
			throw ie;
		}
		
		if (isDataRange) {		
			Collection<TypedLexicalValue> permittedValues = null;
			try {
				permittedValues = datatypeProp.getDataRange();
			}
			catch(OntologyProcessingException ope) {
				InstanceException ie = new InstanceException(
						"ORM_FAIL_DETERMINE",
						new Object[] {prop.getID(), "owl:DataRange"},
						ope);
				logger.throwing(CLASS_NAME, METHOD_NAME, ope);
				throw ie;
			}
			for (TypedLexicalValue value : values) {
				if (!permittedValues.contains(value)) {
					failures.add(
						new ValidationException.Component(
								"ORM_VAL_RANGE_FAIL",
								new Object[] {prop.getID(), value, getID(), permittedValues}));
				}
			}
		}
		else {
			CompositeCollection<URI> range = null;
			try {
				range = datatypeProp.getRange();
			}
			catch (OntologyProcessingException ope) {
				InstanceException ie = new InstanceException(
						"ORM_FAIL_MATERIALIZE",
						new Object[] {"rdfs:range","",getID()},
						ope);
				logger.throwing(CLASS_NAME, METHOD_NAME, ie);
				throw ie;
			}
			
			for (TypedLexicalValue value : values) {
				 if (!range.satisfiedBy(value.getType().uri)){
					  failures.add(
							 new ValidationException.Component(
									 "ORM_VAL_RANGE_FAIL",
									 new Object[] {prop.getID(), value, getID(), range}));
				    }
			}
		}
		  if (logger.isLoggable(Level.FINER)) {
			  logger.exiting(CLASS_NAME, METHOD_NAME);
		  }
	  }

	  /**
	   * When the property has an inverse, each target instance is loaded through the session and
	   * gains or loses this instance's ID on that inverse. For example, adding B to A's hasPart
	   * gives B a partOf value of A. Unbound instances, unknown properties and properties without
	   * an inverse are left alone.
	   */
	  private void processInverseOf(URI property, boolean add, URI... values) throws InstanceException {
		  final String METHOD_NAME="processInverseOf";
		  if (logger.isLoggable(Level.FINER)) {
			  logger.entering(CLASS_NAME,METHOD_NAME, new Object [] {property, add, values});
		  }
		  ObjectPropertyInfo prop = null;
		  if (_ontology != null) {
			  try {
				  prop = _ontology.getObjectProperty(property);
			  }
			  catch (NoSuchModelComponentException nsmce) {
				  // we want to allow any object property, thus if none is found in
				  // this session, then don't complain, it's not up to the OntoologySession
				  // to determine this anyway
				  //handled exception that isn't pathological
			  }
			  catch (OntologyProcessingException ope) {
				  InstanceException ie = new InstanceException(
						  "ORM_FAIL_MATERIALIZE",
						  new Object[] {"owl:ObjectProperty", property, getID()},
						  ope);
				  logger.throwing(CLASS_NAME, METHOD_NAME, ie);
				  throw ie;
			  }
			  if (prop != null) {
				  if (_session != null) {
					  URI inv = null;
					  try {
						  inv = prop.getInverseOfID();
					  }
					  catch (OntologyProcessingException ope) {
						  InstanceException ie = new InstanceException(
								  "ORM_FAIL_INVERSE",
								  new Object[] {property, getID()},
								  ope);
						  logger.throwing(CLASS_NAME, METHOD_NAME, ie);
						  throw ie;
					  }
					  if (inv != null) {
						  // All targets are loaded in one call, and the inverse is updated on
						  // whichever instances the session returns.
						  Collection<InstanceImpl> instances = _session.load(values);
						  for (InstanceImpl instance : instances) {
							  if (add) {
								  instance.addObjPropTarget(inv , _id, false);
							  }
							  else {
								  instance.removeObjPropTarget(inv, _id, false);
							  }
						  }
					  }
				  }
			  }
		  } 
		  if (logger.isLoggable(Level.FINER)) { 
			  logger.exiting(CLASS_NAME,METHOD_NAME);
		  }
	  }
	  
	  /**
	   * Reads never create a working copy, so looking at values does not make the instance dirty.
	   */
	  private Map<URI, Set<URI>> rels() {
		  return _modifiedRels == null ? getExistingRels() : _modifiedRels;
		}
	  	
		private Map<URI, Set<TypedLexicalValue>> props() {
			return _modifiedProps == null ? getExistingProps() : _modifiedProps;
		}
  
		/**
		 * Includes superclasses added by inference; getExplicitTypes gives the reduced set.
		 */
		public Set<URI> getTypes() {
	    	Set<URI> types = rels().get(RdfConstants.RDF_TYPE_URI);
	    	return types == null ? NO_OBJECT_IDS : Collections.unmodifiableSet(types);
		}
		
		public Set<URI> getOPValueIDs(URI prop) {
	    	Set<URI> values = rels().get(prop);
	    	return values == null ? NO_OBJECT_IDS : Collections.unmodifiableSet(values);
		}
		
		/**
		 * The targets are loaded through the session, so the instance must be bound. A collection
		 * that is already a Set is returned as it is; any other collection is copied into a
		 * HashSet.
		 */
		public Set<InstanceImpl> getOPValues(URI prop) throws InstanceException {
	    	Set<URI> ids = rels().get(prop);
	    	Collection<InstanceImpl> loaded = ids == null ? null : getSession().load(ids.toArray(URI_ARRAY_TEMPLATE));
	    	if (loaded == null) {
	    		return NO_OBJECTS;
	    	}
	    	return loaded instanceof Set<?> ? (Set<InstanceImpl>)loaded : new HashSet<InstanceImpl>(loaded);
		}
		
		public void removeObjPropTarget(URI prop, URI target) throws InstanceException {
			removeObjPropTarget(prop, target, true);
		}
		
		/**
		 * Removal inference runs only when the target was present and the instance is bound;
		 * notifyChange runs regardless.
		 */
		private void removeObjPropTarget(URI prop, URI target, boolean processInverse) throws InstanceException {
	    	Set<URI> values = getModifiedRels().get(prop);
	    	if (values != null && values.remove(target)) {
	    		if (_ontology != null) {
	    			runObjectPropertyInference(false, prop, target);
	    		}
	    	}
	    	notifyChange();
		}
		
		/**
		 * The value is removed from the super-properties even when the property itself did not
		 * hold it.
		 */
		public void removeDataPropertyValue(URI prop, TypedLexicalValue value) throws InstanceException {
	    	Set<TypedLexicalValue> values = getModifiedProps().get(prop);
	    	if (values != null) {
	    		values.remove(value);
	    	}
	    	if (_ontology != null) {
		    	processPropertySubsumption(
		    			false,
		    			prop,
		    			getSuperDatatypePropFinder(),
		    			getModifiedProps(),
		    			new TypedLexicalValue[] {value});
	    	}
	    	notifyChange();
		}
		
		//-- some stuff about deletion
		void updateObject (InstanceImpl newObject) {
			_modifiedProps = newObject.getModifiedProps();
			_modifiedRels = newObject.getModifiedRels();
			notifyChange();
		}
		
		/**
		 * Deletion is encoded as empty working copies over non-empty existing state, which is what
		 * isBeingDeleted tests.
		 */
		void deleteObject() {
			// if this object is being create and then delete we want to maintain this in the existing
			// change set, portion of it, so if we do exist, preserve both state and no changes
			if (isBeingCreated()) {
				_existingProps = getModifiedProps();
				_existingRels  = getModifiedRels();
			}
			_modifiedProps = new HashMap<URI, Set<TypedLexicalValue>>();
			_modifiedRels  = new HashMap<URI, Set<URI>>();
			notifyChange();
		}
		
		/**
		 * Computes the change set once and caches it until notifyChange clears it. A clean
		 * instance returns the NO_CHANGES sentinel.
		 */
		public Changes getObjectChanges() {
		  	
			if (_changes == null && (_modifiedProps != null || _modifiedRels != null)) {
				// doesn't matter which one said 'dirty' we'll check both
				_changes = new Changes();
				if (isBeingDeleted()) {
					// A deletion becomes one retraction with only the subject set, standing for
					// every statement about this subject.
					_changes.addRetraction(new Statement(getID(),null,null,null));
				}
				else {
					if (_modifiedProps != null) {
			    		// Datatype values are diffed first and relations second, both into the
			    		// same Changes.
			    		diff(_changes, getExistingProps(), _modifiedProps);
			    	}			  
			  		if (_modifiedRels != null) {
			    		diff(_changes, getExistingRels(), _modifiedRels);
			  		}
				}
			} 
			return _changes;
		}

		/**
		 * True when the pending changes assert, retract or update a URI-typed value, that is, when
		 * a relation between instances changes. It is only evaluated when relations have a working
		 * copy.
		 */
		public boolean isGraphChange () {
			boolean isGraphChange=false;
			if (_modifiedRels!= null) {
				Changes changes = getObjectChanges();
				// Examine each changed property to decide if the URIs identify a new graph
				for (Statement stmt : changes.getAssertions()) {
					if (LiteralType.XSD_ANY_URI == stmt.getObject().getType()) {							
								isGraphChange = true;
								break;
					}
				}
				if (!isGraphChange) {
					for (Statement stmt : changes.getRetractions()) {
						// The whole-subject retraction made for a deletion has a null object,
						// hence the null check.
						if (stmt.getObject() != null && LiteralType.XSD_ANY_URI == stmt.getObject().getType())  {
								isGraphChange = true;
								break;
					   }
				    }
				}
				if (!isGraphChange) {
					Iterator<StatementUpdate> iterator = changes.getUpdates().iterator();
					while (iterator.hasNext()) {
						StatementUpdate stmt = iterator.next();
						if (LiteralType.XSD_ANY_URI == stmt.getNewValue().getType()) {
							isGraphChange = true;
							break;
						}
				    }
				}
			}
			return isGraphChange;
		}
		
		
		/**
		 * Merges this instance's change set into an aggregate shared across instances.
		 */
		void getObjectChanges(Changes changes) {
			Changes localChanges = getObjectChanges();
			changes.aggregateChanges(localChanges);
		}
		
		/**
		 * An instance with no existing values in either map counts as new, including one loaded
		 * from an empty statement list.
		 */
		boolean isBeingCreated() {
			if (  (_existingProps != null && !getExistingProps().isEmpty())
					|| (_existingRels != null && !getExistingRels().isEmpty())) {
				return false;
			}
			return true;
		}
		
		/**
		 * Requires stored values plus two present but empty working copies, the state deleteObject
		 * leaves behind.
		 */
		boolean isBeingDeleted() {
			if (!isBeingCreated()) {
				// sometimes we don't set them to null
				if (_modifiedRels != null && _modifiedRels.isEmpty()
						&& (_modifiedProps != null && _modifiedProps.isEmpty()) ) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Has stored values, is not being deleted, and has at least one working copy.
		 */
		boolean isBeingUpdated() {
			if (!isBeingCreated() && !isBeingDeleted()) {
				if (_modifiedProps != null || _modifiedRels != null) {
					return true;
				}
			}
			return false;
		}
		
		
		  /**
		   * Every edit calls this. It invalidates the cached changes and the validation flag, and
		   * asks the session to clear its own change state.
		   */
		  private void notifyChange() {
			  _changes = null;
			  _validated = false;
			  if (_session != null) {
				  _session.clearChanges();
			  }
		  }
		  
		  /**
		   * Walks the map with more keys. aIntoB records that the walked map is the working copy,
		   * so the argument order is swapped back before the per-property diff.
		   */
		  private <E> void diff (Changes allChanges, Map<URI, Set<E>> exist, Map<URI, Set<E>> mod) {
			  
			  
			  boolean aIntoB = false;
			  Map<URI, Set<E>> a = exist;
			  Map<URI, Set<E>> b = mod;
			  
			  // loop over the map with more keys, so we look at each key on each side
			  if (a.keySet().size() < b.keySet().size()) {
				  a = b;
				  b = exist;
				  aIntoB = true;
			  }
			  
			  for (Map.Entry<URI, Set<E>> aEntry : a.entrySet()) {
				 
				  Set<E> bVals = b.get(aEntry.getKey());
				  // The key exists on only one side. If that side is the working copy, every value
				  // is asserted; if it is the existing layer, one retraction with a null object
				  // drops the whole predicate.
				  if (bVals == null) {
					  if (aIntoB) {
						  for (E element : aEntry.getValue()) {
							  if (element instanceof URI) {
								  allChanges.addAssertion( new Statement(_id, aEntry.getKey(), new TypedLexicalValue((URI)element), null));
							  }
							  else {
								  allChanges.addAssertion( new Statement(_id, aEntry.getKey(), (TypedLexicalValue)element, null));
							  }
						  }
					  }
					  else {  // the key is in a, but not in b, therefore, there is no entry in b now, so retract all
					   	allChanges.addRetraction( new Statement(_id, aEntry.getKey(), null, null));
					  }
				  }
				  else {
					  if (aIntoB) {
						  diff(allChanges, aEntry.getKey(), bVals, aEntry.getValue());
					  }
					  else {
						  diff(allChanges, aEntry.getKey(), aEntry.getValue(), bVals);
					  }
				  }
			  }
		  }
		  
		  /**
		   * Splits the values into removed (existing minus new) and added (new minus existing).
		   * For example, existing {a,b} and new {b,c,d} give removed {a} and added {c,d}. With
		   * read-during-update support this yields one update a→c and an assertion for d, with the
		   * pairing decided by hash order; without it, c and d are asserted and a is retracted.
		   */
		  private <E> void diff(Changes changes, URI prop, Set<E> existingVals, Set<E> newVals) {
			 
			  
			  Set<E> copyOfExistingVals = new HashSet<E>(existingVals);
			  Set<E> copyOfNewVals = new HashSet<E>(newVals);
			  
			  copyOfExistingVals.removeAll(newVals);
			  copyOfNewVals.removeAll(existingVals);
			  
			  Iterator<E> existingIterator = copyOfExistingVals.iterator();
			  Iterator<E> newIterator = copyOfNewVals.iterator();
			  E oldVal;
			  E newVal;
			  
			  while (newIterator.hasNext() ) {
				   newVal = newIterator.next();
				  if (existingIterator.hasNext() &&
				  	  TripleStoreImpl.dbSupportsReadDuringUpdate) {
					  // pair a removed value with an added one as an update
					  oldVal = existingIterator.next();
					  changes.addUpdate(makeStatementUpdate(_id, prop, oldVal,newVal, null));
				  }
				  else  {
					  changes.addAssertion(makeStatement(_id, prop, newVal,null));
				  }
			  }
			  
			  // Removed values left over after pairing become plain retractions.
			  while (existingIterator.hasNext()) {
				  oldVal = existingIterator.next();
				  changes.addRetraction(makeStatement(_id, prop, oldVal,null));
			  }
		  }
		  
		  @SuppressWarnings("unchecked")
		  private <E> Statement makeStatement(URI subject, URI prop, E val, URI graph) {
			  if (val instanceof URI) {
				  return new Statement(subject, prop, new TypedLexicalValue((URI)val),null);
			  }
			  else {
				  return new Statement(subject, prop, (TypedLexicalValue)val,null);
			  }
		  }
		  
		  @SuppressWarnings("unchecked")
		  private <E> StatementUpdate makeStatementUpdate(URI subject, URI prop, E oldVal, E newVal, URI graph) {
			  
			  TypedLexicalValue oldValTLV;
			  if (oldVal instanceof URI) {
				  oldValTLV = new TypedLexicalValue((URI)oldVal);
			  }
			  else {
				  oldValTLV = (TypedLexicalValue)oldVal;
			  }
			  
			  TypedLexicalValue newValTLV;
			  
			  if (newVal instanceof URI) {
				  newValTLV = new TypedLexicalValue((URI)newVal);
			  }
			  else {
				  newValTLV = (TypedLexicalValue)newVal;
			  }
			  
			  return new StatementUpdate(subject, prop, oldValTLV, newValTLV, null);
		  }
		  
	
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			// Accepts any Instance implementation with the same ID, matching hashCode, which
			// hashes only the ID.
			if (o instanceof Instance) {
				return _id.equals(((Instance)o).getID());
			}
			return false;
		}
		
		public int hashCode() {
			return _id.hashCode();
		}
		
		/**
		 * Prints the current view, that is, the working copy when one exists.
		 */
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("Instance { id : ");
			sb.append(getID());
			
			sb.append(", DatatypeProperties { ");
			
			boolean first = true;
			
			for (Map.Entry<URI, ? extends Set<TypedLexicalValue>> entry : props().entrySet()) {
				if (!first) {
					sb.append(", ");
				}
				sb.append(entry.getKey());
				sb.append(" [ ");
				boolean innerFirst = true;
				
				for (TypedLexicalValue val : entry.getValue()) {
					if (!innerFirst) {
						sb.append(", ");
					}
					sb.append(val);
					innerFirst = false;
				}
				sb.append(" ]");
				first = false;
				
			}
			
			sb.append(" }, ObjectProperties { ");
			
			first = true;
			
			for (Map.Entry<URI, ? extends Set<URI>> entry : rels().entrySet()) {
				if (!first) {
					sb.append(", ");
				}
				sb.append(entry.getKey());
				sb.append(" [ ");
				boolean innerFirst = true;
				for (URI val : entry.getValue()) {
					if (!innerFirst) {
						sb.append(", ");
					}
					sb.append(val);
					innerFirst = false;
				}
				sb.append(" ]");
				
				first = false;
				
			}
			
			sb.append(" }");
			
			return sb.toString();
			
		}

		/**
		 * Every value of the property must be a blob; any other value aborts the call. The blob
		 * IDs go into a set, so duplicates are fetched once and the streams do not follow the
		 * order of the values.
		 */
		public List<InputStream> getContentForProperty(URI prop) throws InstanceException {
			
			final String METHOD_NAME="getContentForProperty";
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(CLASS_NAME,METHOD_NAME, new Object[]{prop});
			}
			
			//performing datatype property check previous to retrieving blob id from typed lexical value
			
			
			Set<TypedLexicalValue> typedLexicalValueSet = getDatatypeProperty(prop);
			Set<Long> blobIdSet = new HashSet<Long>((int) (typedLexicalValueSet.size()/0.7));
			for(TypedLexicalValue typedLexicalValue:typedLexicalValueSet){
				
				if (typedLexicalValue.getType() != LiteralType.BLOB) {
					  InstanceException ie = new InstanceException(
							  "ORM_INSTANCE_EXCEPTION",new Object [] {typedLexicalValue.getType()}, null);
					  logger.throwing(CLASS_NAME, METHOD_NAME,ie);
					  throw ie;
				} 
				Long ID = null;
				try {
					ID = typedLexicalValue.getBlobID();
				}
				catch (UnMappableTypeException umte) {
					InstanceException ie = new InstanceException(
							"ORM_ID_RETRIEVAL_FAILURE",
							new Object [] {"TypedLexicalValue", prop, " "},
							umte);
					logger.throwing(CLASS_NAME,METHOD_NAME,ie);
					throw ie;
				}
				blobIdSet.add(ID);
			}
			
			List<InputStream> returnInputStreamList;
			try {
				// All streams are fetched in a single triple-store call and wrapped as a list.
				returnInputStreamList = new InputStreamWrapperList((Iterator<InputStream>) (Iterator<? extends InputStream>) _session.getTripleStore().getBlobByIds(blobIdSet.toArray(LONG_ARRAY_TEMPLATE)));
			}
			catch(TripleStoreException te){
				
				InstanceException ie = new InstanceException(
						"ORM_TS_EXCEPTION",
						new Object [] {"getBlobByIds"},
						te);
				logger.throwing(CLASS_NAME, METHOD_NAME, ie);
				throw ie;
				
			}
			
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME);
			}
			return returnInputStreamList;
		}

		/**
		 * Delegates with a content ID of 0.
		 */
		public void setContentForProperty(URI prop,byte[] contentStream)throws InstanceException {
			setContentForProperty(prop, contentStream, 0);
		}

		/**
		 * The bytes are written to the triple store immediately, before any commit. The returned
		 * blob value then replaces every value of the property.
		 */
		public void setContentForProperty(URI prop,byte[] contentStream, long contentId)throws InstanceException {

			final String METHOD_NAME="setContentForProperty";
			
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(CLASS_NAME,METHOD_NAME, new Object[] {prop,"["+contentStream+"] content streams", contentId});
			}

			Collection<TypedLexicalValue> typedLexicalValues = new ArrayList<TypedLexicalValue>();
			try {
				typedLexicalValues.add(_session.getTripleStore().storeAsBlob(contentStream,contentId));
			}
			catch (TripleStoreException te) {
				InstanceException ie = new InstanceException(
						"ORM_TS_EXCEPTION",
						new Object[] {"addBlob"},
						te);
				logger.throwing(CLASS_NAME,METHOD_NAME,ie);
				throw ie;
			}				
			setDatatypePropertyInternal(prop,typedLexicalValues);
			
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME,METHOD_NAME);
			}
		}
		
		/**
		 * Removes each blob value from the property, and from its super-properties through
		 * removeDataPropertyValue. Values that are not blobs are kept.
		 */
		public void deleteContentForProperty(URI prop) throws InstanceException{
			final String METHOD_NAME="deleteContentForProperty";
			if (logger.isLoggable(Level.FINER)) {
				logger.entering(CLASS_NAME,METHOD_NAME, new Object[] {prop, prop});
			}
			Set<Long> blobIdSet = new HashSet<Long>();
			// iterate over a copy, since the values are removed below
			Set<TypedLexicalValue> typedLexicalValueSet = new HashSet<TypedLexicalValue>(getDatatypeProperty(prop));
			for(TypedLexicalValue typedLexicalValue:typedLexicalValueSet){
				if (typedLexicalValue.getType() == LiteralType.BLOB) {
					try {
						Long ID = typedLexicalValue.getBlobID(); 
						blobIdSet.add(ID);
						//Removing this blob from memory
						removeDataPropertyValue(prop, typedLexicalValue);
					}
					catch (UnMappableTypeException umte) {
						InstanceException ie = new InstanceException(
								"ORM_ID_RETRIEVAL_FAILURE",
								new Object [] {"TypedLexicalValue", prop, " "},
								umte);
						logger.throwing(CLASS_NAME,METHOD_NAME,ie);
						throw ie;
					}
				}
			}
			
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME,METHOD_NAME);
			}
		}
		
		
		/**
		 * Contract for checks that need the types of other instances: the instance supplies the
		 * target IDs, and the session later supplies their types and collects any failures.
		 */
		interface DeferredProcess {
			
			// returns the URI values whose types are to be checked
			URI[] contributeTests();
			
			// checks the types found for a value and adds any failures
			void validate(Collection<URI> typesToCheck, List<ValidationException.Component> failures, URI id);
			
			
		}
		
		/**
		 * One lookup per hierarchy (object property, datatype property, class), so getExplicit and
		 * processPropertySubsumption work unchanged on any of them.
		 */
		private interface SuperFinder {
			Collection<URI> getSupers(URI id) throws OntologyProcessingException, NoSuchModelComponentException, InstanceException;
		}
		

	@Override
	public boolean boundToSession(Session session) {
		if (_session != null && _session.equals(session) ) {
			return true;
		}
		return false;
	}
}
