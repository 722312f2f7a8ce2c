package com.ibm.athene.owl.types;

import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.constants.RdfsConstants;
import com.ibm.athene.constants.XsdTypeUris;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.owl.OwlConstants;
import com.ibm.athene.owl.exception.InvalidModelComponentException;
import com.ibm.athene.owl.exception.NoSuchModelComponentException;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.owl.impl.InternalOntologySession;
import com.ibm.athene.types.BNContext;
import com.ibm.athene.types.BlankNode;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.QueryArc;
import com.ibm.athene.types.query.TripleQuery;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PropertyInfo extends ModelInfo {
  public static final String copyrightStatement = "Licensed Materials - Property of Acme Software\n\n5724-N72 5655-WBS\n\nCopyright Acme Software 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Software.";
  private static final String CLASS_NAME = PropertyInfo.class.getName();
  private static Logger logger = Logger.getLogger(CLASS_NAME);

  /**
   * Cache of triple queries keyed by query ID, so that each query is
   * instantiated only once and used many times.
   */
  private static Map<String, TripleQuery> FINDERS = new ConcurrentHashMap<String, TripleQuery>();

  public PropertyInfo(URI id, InternalOntologySession ontologyMgr) {
    super(id, ontologyMgr);

  }

  /**
   * Interface to handle the creation of datatype values and statements that
   * require both URIs and ClassInfo
   * 
   * 
   * @param <T>
   *          object type (URI/ClassInfo)
   */
  protected interface TypFact<T> {
    T create(URI id);

    T create(TypedLexicalValue id) throws UnMappableTypeException;

    Statement create(LinkedNode subject, URI predicate, T object, URI graph);
  }

  /**
   * Factory for handling maps of URIs.
   * 
   */
  protected final static TypFact<URI> URI = new TypFact<URI>() {
    public URI create(URI id) {
      return id;
    }

    public URI create(TypedLexicalValue id) throws UnMappableTypeException {
      return id.getURI();
    }

    public Statement create(LinkedNode subject, URI predicate, URI object,
        URI graph) {
      // The object URI is wrapped as a TypedLexicalValue so it can stand as the statement object.
      return new Statement(subject, predicate, new TypedLexicalValue(object),
          graph);
    }
  };

  /**
   * Factory for handling maps of ClassInfo, this factory is linked to the base
   * properly via a non-static inner class.
   */
  protected final TypFact<ClassInfo> CLASS = new TypFact<ClassInfo>() {
    // This factory is per instance, so each ClassInfo it builds shares this property's
    // _ontologyMgr.
    public ClassInfo create(URI id) {
      return new ClassInfo(id, _ontologyMgr);
    }

    public ClassInfo create(TypedLexicalValue id)
        throws UnMappableTypeException {
      return new ClassInfo(id.getURI(), _ontologyMgr);
    }

    public Statement create(LinkedNode subject, URI predicate,
        ClassInfo object, URI graph) {
      return new Statement(subject, predicate, new TypedLexicalValue(object
          .getID()), graph);
    }
  };

  /**
   * Gets the rdfs:domain information for this property.
   * 
   * This could be a union, an intersection, or just a class. In any case the
   * caller will receive a composite collection that they can reflect on to
   * determine what kind of domain is specified.
   * 
   * @return CompositeCollection comprised of all the domain definition terms
   * 
   * @throws OntologyProcessingException
   */
  public CompositeCollection<ClassInfo> getDomain()
      throws OntologyProcessingException {
    return getScope(CLASS, RdfsConstants.RDFS_DOMAIN_URI);
  }

  /**
   * Gets the rdfs:domain information for this property as class IDs.
   * 
   * @return CompositeCollection of URI of class IDs in the property's domain.
   * 
   * @throws OntologyProcessingException
   */
  public CompositeCollection<URI> getDomainIDs()
      throws OntologyProcessingException {
    return getScope(URI, RdfsConstants.RDFS_DOMAIN_URI);
  }

  /**
   * This method returns whether or not the property is a owl:FunctionalProperty
   * 
   * @return true if the property is typed as owl:FunctionalProperty
   * @throws OntologyProcessingException
   */
  public boolean isFunctional() throws OntologyProcessingException {
    final String METHOD_NAME = "isFunctional";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, "isFunctional");
    }
    Collection<URI> ids;
    final boolean storeQuery;
    // This key must stay identical to the one makeFunctional passes to addSimpleQueryResult, so a
    // newly asserted functional type appears in the cached result.
    final String qID = getID() + "#functional";

    // FINDERS is static, so this entry is shared by every PropertyInfo and session that has the
    // same property ID.
    TripleQuery isFunc = FINDERS.get(qID);
    if (isFunc == null) {
      // Cache miss, create new
      isFunc = new TripleQuery();
      isFunc.setID(qID);

      QueryArc typeArc = isFunc.arc("ID", "rdf:type",
          "owl:FunctionalProperty");
      typeArc.getSubject().setExact(getID());
      typeArc.getPredicate().setExact(RdfConstants.RDF_TYPE_URI);
      typeArc.getObject().setExact(OwlConstants.OWL_FUNCTIONAL_PROPERTY_URI);

      // The returned column is the subject, fixed to this ID, so a match yields this ID and no
      // match yields an empty result.
      isFunc.addResult(typeArc.getSubject());
      storeQuery = true;
    } else {
      // Use cached object
      storeQuery = false;
    }

    ids = null;
    try {
      ids = _ontologyMgr.executeSimpleQuery(isFunc);
      // The query is put in FINDERS only after it runs without error, so a failing query is
      // rebuilt on the next call. If two threads miss at once, both build and store it; the copies
      // are equivalent, so the later put only replaces the earlier one.
      if (storeQuery) {
        FINDERS.put(qID, isFunc);
      }
    } catch (TripleStoreException tse) {
      // Could not execute query? That's not good.
      OntologyProcessingException ope = new OntologyProcessingException(
          "OWL_DETERMINE_FUNC_FAIL", new Object[] { getID() }, tse);
      logger.throwing(CLASS_NAME, "isFunctional", ope);
      throw ope;
    }

    // A null result and an empty result both mean not functional.
    boolean functional = (ids != null && (!ids.isEmpty()) ? true : false);
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, "isFunctional", functional); //$NON-NLS-1$
    }
    return functional;
  }

  /**
   * Retrieves or creates a triple query for the properties that are declared
   * as parents of the given property. If created, the created TQ will not be
   * cached during this method call, but instead at the point in which it is
   * executed.
   * 
   * @param id target property
   * @return a TripleQuery for retrieving the parent properties declared for
   *         this property.
   */
  private TripleQuery getSuperPropertyTQ(URI id) {
    // The "#superProp" suffix forms the key shared by FINDERS and the manager's cached results.
    // addSuperProperty and removeSuperProperty reach that key through this method, so it must not
    // be built any other way.
    final String qId = id.toString() + "#superProp";

    // Check the cache for the query
    // If ITEM is not in map it will return null

    TripleQuery superQ = FINDERS.get(qId);

    // A new query is returned without being cached. The caller stores it only after it executes
    // without error.
    if (superQ == null) {
      superQ = new TripleQuery();
      superQ.setID(qId);
      superQ.setDistinct(true);

      QueryArc qarc = superQ
          .arc("ID", "rdfs:subPropertyOf", "?superProp");
      qarc.getSubject().setExact(id);
      qarc.getPredicate().setExact(RdfsConstants.RDFS_SUB_PROPERTY_URI);

      superQ.addResult(qarc.getObject());
    }

    return superQ;
  }

  /**
   * Gets a list of the properties that are declared to be a parent of this
   * property.
   * 
   * @return Collection of URI of super property IDs
   */
  public Collection<URI> getImmediateSuperPropertyIDs()
      throws OntologyProcessingException {
    final String METHOD_NAME = "getImmediateSuperPropertyIDs";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    Collection<URI> superProps = getImmediateSuperPropertyIDs(getID());
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME, superProps);
    }
    return superProps;
  }

  /**
   * Gets a list of the properties that are declared to be a parent of the
   * specified property.
   * 
   * @return Collection of URI of super property IDs
   */
  private Collection<URI> getImmediateSuperPropertyIDs(URI id)
      throws OntologyProcessingException {
    final String METHOD_NAME = "getImmediateSuperPropertyIDs";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    Collection<URI> superProps = null;
    try {
      final TripleQuery superPropertyTQ = getSuperPropertyTQ(id);
      superProps = _ontologyMgr.executeSimpleQuery(superPropertyTQ);
      // containsKey followed by put is not atomic, but a racing second put stores an equivalent
      // query, so the entry stays correct.
      if (!FINDERS.containsKey(superPropertyTQ.getID())) {
        FINDERS.put(superPropertyTQ.getID(), superPropertyTQ);
      }
    } catch (TripleStoreException tse) {
      OntologyProcessingException ope = new OntologyProcessingException(
          "OWL_QUERY_RELATED_ID_FAIL", new Object[] {
              "owl:[Annotation|Datatype|Object]Property", id,
              "rdfs:subPropertyOf" }, tse);
      logger.throwing(CLASS_NAME, METHOD_NAME, ope);
      throw ope;
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME, superProps);
    }
    return superProps;
  }

  /**
   * Returns set of all properties that are parents of this property. This is
   * determined by resolving the full sub-property hierarchy and returning the
   * fully realized parent set, which includes this property itself.
   * 
   * @return Collection of unique property IDs that are parents of this
   *         property
   * @throws OntologyProcessingException if a query fails
   */

  public Collection<URI> getSuperPropertyIDs()
      throws OntologyProcessingException {
    final String METHOD_NAME = "getSuperPropertyIDs";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }
    List<URI> idsToProcess = new ArrayList<URI>();
    idsToProcess.add(getID());
    Set<URI> allSuperProps = new HashSet<URI>();
    allSuperProps.add(getID());

    // Breadth-first walk up the rdfs:subPropertyOf graph, one query per reached property. The set
    // holds the result and also stops cycles. If P is a sub-property of Q, Q of R and R of P, the
    // queue runs [P], [Q], [R], finds P already present, and stops with {P, Q, R}. This property
    // is always in the result, even when it has no parents.
    while (!idsToProcess.isEmpty()) {
      final URI id = idsToProcess.remove(0);
      Collection<URI> superProps = getImmediateSuperPropertyIDs(id);
      for (final URI superProp : superProps) {
        if (allSuperProps.add(superProp)) {
          idsToProcess.add(superProp);
        }
      }
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME, allSuperProps);
    }
    return allSuperProps;
  }

  /**
   * Retrieves or creates a triple query for the properties that are declared
   * as children of the given property. If created, the created TQ will not be
   * cached during this method call, but instead at the point in which it is
   * executed.
   * 
   * @param id
   *          target property
   * @return a TripleQuery for retrieving the child properties declared for this
   *         property.
   */
  private TripleQuery getSubPropertyTQ(URI id) {
    // removeSuperProperty builds this "#subProp" key for the parent, so it can drop this property
    // from the parent's cached children.
    final String qId = id.toString() + "#subProp";

    TripleQuery subQ = FINDERS.get(qId);

    if (subQ == null) {
      subQ = new TripleQuery();
      subQ.setID(qId);
      subQ.setDistinct(true);

      QueryArc qarc = subQ.arc("?subProp", "rdfs:subPropertyOf", "ID");

      qarc.getObject().setExact(id);
      qarc.getPredicate().setExact(RdfsConstants.RDFS_SUB_PROPERTY_URI);

      subQ.addResult(qarc.getSubject());
    }

    return subQ;
  }

  /**
   * Gets a list of the properties that are declared to be a child of this
   * property.
   * 
   * @return Collection of URI of subProperties IDs
   */
  public Collection<URI> getImmediateSubPropertyIDs()
      throws OntologyProcessingException {
    final String METHOD_NAME = "getImmediateSubPropertyIDs";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    Collection<URI> subProps = getImmediateSubPropertyIDs(getID());

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME, subProps);
    }
    return subProps;
  }

  /**
   * Gets a list of the properties that are declared to be a child of the
   * specified property.
   * 
   * @return Collection of URI of subProperties IDs
   */
  private Collection<URI> getImmediateSubPropertyIDs(URI id)
      throws OntologyProcessingException {
    final String METHOD_NAME = "getImmediateSubPropertyIDs";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }

    Collection<URI> subProps = null;
    try {
      final TripleQuery subPropertyTQ = getSubPropertyTQ(id);
      subProps = _ontologyMgr.executeSimpleQuery(subPropertyTQ);
      if (!FINDERS.containsKey(subPropertyTQ.getID())) {
        FINDERS.put(subPropertyTQ.getID(), subPropertyTQ);
      }
    } catch (TripleStoreException tse) {
      OntologyProcessingException ope = new OntologyProcessingException(
          "OWL_QUERY_RELATED_ID_FAIL", new Object[] {
              "owl:[Annotation|Datatype|Object]Property", id,
              "rdfs:subPropertyOf" }, tse);
      logger.throwing(CLASS_NAME, METHOD_NAME, ope);
      throw ope;
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME, subProps);
    }
    return subProps;
  }

  /**
   * Returns set of all properties that are children of this property. This is
   * determined by resolving the full sub-property hierarchy and returning the
   * fully realized sub set, which includes this property itself.
   * 
   * @return Collection of unique property IDs that are children of this
   *         property
   * @throws OntologyProcessingException if a query fails
   */

  public Collection<URI> getSubPropertyIDs()
      throws OntologyProcessingException {
    final String METHOD_NAME = "getSubPropertyIDs";

    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME);
    }
    List<URI> idsToProcess = new ArrayList<URI>();
    idsToProcess.add(getID());
    Set<URI> allSubProps = new HashSet<URI>();
    allSubProps.add(getID());

    // Same walk as getSuperPropertyIDs, only downward. A cycle ends because a child already in the
    // set is never queued again. This property is always in the result.
    while (!idsToProcess.isEmpty()) {
      final URI id = idsToProcess.remove(0);
      Collection<URI> subProps = getImmediateSubPropertyIDs(id);
      for (final URI subProp : subProps) {
        if (allSubProps.add(subProp)) {
          idsToProcess.add(subProp);
        }
      }
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME, allSubProps);
    }
    return allSubProps;
  }

  /**
   * Builds the scope (domain or range) of this property. Named values of the
   * given predicate become single elements, blank nodes with owl:unionOf
   * become union elements; when more than one component exists the result is
   * an intersection of them.
   */
  protected <T> CompositeCollection<T> getScope(TypFact<T> factory, URI type)
      throws OntologyProcessingException {
    final String METHOD_NAME = "getScope";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { factory, type });
    }
    Collection<URI> rootBlankDomain;

    final boolean storeQuery;
    // The "&named" and "&blank" keys must stay identical to the ones built in setScope, which adds
    // newly asserted values to the cached results under the same IDs.
    final String tqID = getID() + "&" + type.toString() + "&named";
    TripleQuery tq = FINDERS.get(tqID);

    if (tq == null) {
      // Cache miss, create new
      tq = new TripleQuery();
      tq.setID(tqID);

      // Returns every object of the predicate for this property, without following any union.
      QueryArc arc = tq.arc("this", type.toString(),
          "?val");
      arc.getSubject().setExact(getID());
      arc.getPredicate().setExact(type);
      tq.addResult(arc.getObject());
      storeQuery = true;
    } else {
      // Use cached object
      storeQuery = false;
    }
    try {
      rootBlankDomain = _ontologyMgr.executeSimpleQuery(tq);
      if (storeQuery) {
        FINDERS.put(tqID, tq);
      }
    } catch (TripleStoreException tse) {
      OntologyProcessingException ope = new OntologyProcessingException(
          "OWL_SCOPE_QUERY_FAIL", new Object[] { type, getID() }, tse);
      logger.throwing(CLASS_NAME, METHOD_NAME, ope);
      throw ope;
    }

    ResultMatrix unionDomain;
    final boolean storeQuery2;
    final String tqID2 = getID() + "&" + type.toString() + "&blank";
    TripleQuery tq2 = FINDERS.get(tqID2);

    if (tq2 == null) {
      // Cache miss, create new
      tq2 = new TripleQuery();
      tq2.setID(tqID2);

      QueryArc rootArc = tq2.arc("this", type.toString(),
          "?val");
      rootArc.getSubject().setExact(getID());
      rootArc.getPredicate().setExact(type);

      // The second query joins each value of the predicate to its owl:unionOf members and returns
      // node and member as columns 0 and 1.
      QueryArc unionArc = tq2.arc("?val", "owl:unionOf", "?type");
      unionArc.getPredicate().setExact(OwlConstants.OWL_UNION_OF_URI);

      tq2.addResult(unionArc.getSubject());
      tq2.addResult(unionArc.getObject());

      storeQuery2 = true;
    } else {
      // Use cached object
      storeQuery2 = false;
    }

    unionDomain = null;

    try {
      unionDomain = _ontologyMgr.executeCompositeQuery(tq2);
      if (storeQuery2) {
        FINDERS.put(tqID2, tq2);
      }
    } catch (TripleStoreException tse) {
      OntologyProcessingException ope = new OntologyProcessingException(
          "OWL_SCOPE_QUERY_FAIL", new Object[] { type, getID() }, tse);
      logger.throwing(CLASS_NAME, METHOD_NAME, ope);
      throw ope;
    }

    CompositeCollection<T> scope = null;

    Map<LinkedNode, Collection<T>> unions = null;
    Collection<CompositeCollection<T>> components = new ArrayList<CompositeCollection<T>>();

    // Each row pairs a union blank node (column 0) with one member (column 1), and rows are
    // grouped by node. Rows (b1, A), (b1, B), (b2, C) give the unions {A, B} and {C}. Add one
    // named value D and there are three components, which become an intersection. Because the
    // grouping is a HashMap, union components come in no fixed order.
    if (unionDomain.getRows() > 0) {
      // There was a union, handle it.
      unions = new HashMap<LinkedNode, Collection<T>>();
      final int sz = unionDomain.getRows();
      for (int i = 0; i < sz; i++) {
        final LinkedNode node = unionDomain.getNode(i, 0);
        Collection<T> vals = unions.get(node);
        if (vals == null) {
          vals = new ArrayList<T>();
          unions.put(node, vals);
        }
        vals.add(factory.create(unionDomain.getURI(i, 1)));
      }

      for (Collection<T> union : unions.values()) {
        components.add(new UnionElement<T>(union));
      }
    }

    for (URI namedNode : rootBlankDomain) {
      components.add(new SingleElement<T>(factory.create(namedNode)));
    }

    // A property with neither a named value nor a union for this predicate throws here instead of
    // returning an empty collection. Callers of getDomain must therefore expect the exception when
    // no domain is declared.
    if (components.size() == 0) {
      // uh oh;
      OntologyProcessingException ope = new OntologyProcessingException(
          "OWL_SCOPE_QUERY_FAIL", new Object[] { type, getID() });
      logger.throwing(CLASS_NAME, METHOD_NAME, ope);
      throw ope;
    } else if (1 == components.size()) {
      // There is only one element which will be a set
      scope = components.iterator().next();
    } else {
      // There are multiple elements so this must be classified as an
      // intersection
      scope = new IntersectionElement<T>(components);
    }
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME, scope); //$NON-NLS-1$
    }
    return scope;
  }

  /**
   * This method is used to add a super property to this property. The super
   * property must be of the same kind as this property and, unless it is
   * rdf:type, known to one of this property's defining ontologies.
   * 
   * @param superPropID
   *          the URI id of the property to make the super property of this
   *          property.
   * @param ontologyID
   *          the ontology the statement is asserted in
   * @throws InvalidModelComponentException
   *           if this is an annotation property since they cannot be typed with
   *           sub/super properties, or the super property is not visible or
   *           not of the same type
   * @throws OntologyProcessingException
   */
  public void addSuperProperty(URI superPropID, URI ontologyID)
      throws OntologyProcessingException, InvalidModelComponentException {
    final String METHOD_NAME = "addSuperProperty";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { superPropID,
          ontologyID });
    }

    // Checked first, so a read-only session fails before any validation or lookup.
    if (!_ontologyMgr.isWriteable()) {
      OntologyProcessingException ope = new OntologyProcessingException(
          "OWL_RO_VIOLATION", new Object[] { "addSuperProperty" });
      logger.throwing(CLASS_NAME, METHOD_NAME, ope);
      throw ope;
    }

    // If annotation, throw exception, otherwise validate then persist
    // the arc
    if (this instanceof AnnotationPropertyInfo) {
      InvalidModelComponentException imce = new InvalidModelComponentException(
          "OWL_ANNOTATION_INVALID_ATTR", new Object[] { getID(),
              "rdfs:subPropertyOf" });
      logger.throwing(CLASS_NAME, METHOD_NAME, imce);
      throw imce;
    }

    PropertyInfo superProp = null;
    // Property must be of same type
    try {
      superProp = _ontologyMgr.getProperty(superPropID);
    } catch (NoSuchModelComponentException nsmce) {
      InvalidModelComponentException imce = new InvalidModelComponentException(
          "OWL_SUB_PROP_NOT_VISIBLE", new Object[] { getID(), superPropID },
          nsmce);
      logger.throwing(CLASS_NAME, METHOD_NAME, imce);

      throw imce;
    }
    // Runtime classes must match exactly. A parent that is a different PropertyInfo subclass is
    // rejected, even though both are properties.
    if (!getClass().equals(superProp.getClass())) {
      InvalidModelComponentException imce = new InvalidModelComponentException(
          "OWL_SUB_PROP_NOT_SAME_TYPE", new Object[] { getClass(), getID(),
              superProp.getClass(), superProp.getID() });
      logger.throwing(CLASS_NAME, METHOD_NAME, imce);
      throw imce;
    }

    /******************************************
     * DETERMINE IF PROPERTY SCOPE IS VISIBLE *
     ******************************************/

    // If super prop is not rdf:type, check if it is known to a defining ontology
    if (!RdfConstants.RDF_TYPE_URI.equals(superPropID)) {
      // rdf:type is exempt from this check. Any other parent must be listed by at least one
      // defining ontology, and the loop stops at the first one that lists it.
      boolean visible = false;

      for (OntologyInfo ontology : getDefiningOntologies()) {
        visible |= ontology.listKnownPropertyIDs().contains(superPropID);
        if (visible) {
          break;
        }
      }

      // Super property is not known to any defining ontology
      if (!visible) {

        InvalidModelComponentException imce = new InvalidModelComponentException(
            "OWL_SUB_PROP_OUT_OF_SCOPE", new Object[] { getID(), superPropID });
        logger.throwing(CLASS_NAME, METHOD_NAME, imce);

        throw imce;
      }
    }

    // We now know we have a valid propID, put it in main cache
    // and on statement.
    _ontologyMgr.addSimpleQueryResult(
        getSuperPropertyTQ(getID()).getID(), superPropID);

    _ontologyMgr.addSimpleQueryResult(
        getSubPropertyTQ(superPropID).getID(), getID());

    // Asserted in the graph of ontologyID, after this property's cached parent list was extended
    // above.
    _ontologyMgr.assertStatement(new Statement(getID(),
        RdfsConstants.RDFS_SUB_PROPERTY_URI, new TypedLexicalValue(superPropID),
        ontologyID));

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  /**
   * Removes the given super property from the cached hierarchy of this
   * property. Unless the ontology is being deleted, the rdfs:subPropertyOf
   * statement is retracted as well.
   * 
   * @param superProperty
   *          URI to remove
   * @param deletingOntology
   *          true if the defining ontology is being deleted
   */
  public void removeSuperProperty(URI superProperty, boolean deletingOntology)
      throws OntologyProcessingException {
    final String METHOD_NAME = "removeSuperProperty";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { superProperty });
    }

    if (!_ontologyMgr.isWriteable()) {
      OntologyProcessingException ope = new OntologyProcessingException(
          "OWL_RO_VIOLATION", new Object[] { "removeSuperProperty" });
      logger.throwing(CLASS_NAME, METHOD_NAME, ope);
      throw ope;
    }
    // Annotation properties return quietly here, while addSuperProperty throws for them.
    if (this instanceof AnnotationPropertyInfo) {
      // Annotation properties don't have super props so we don't need to try to
      // clear them.

      if (logger.isLoggable(Level.FINER)) {
        logger
            .logp(
                Level.FINER,
                CLASS_NAME,
                METHOD_NAME,
                "Annotation properties don't have sub/super properties");
        logger.exiting(CLASS_NAME, METHOD_NAME);
      }
      return;
    }

    // Only a declared immediate parent is removed; any other URI leaves the caches and the store
    // untouched. The link is dropped from the cached results in both directions: the parent from
    // this property's parents, and this property from the parent's children.
    if (getImmediateSuperPropertyIDs().contains(superProperty)) {
      // This is an up and down commitment. We need to reverse it here.
      final OntologyInfo definingOntology = getDefiningOntologies().iterator()
          .next();

      _ontologyMgr.removeSimpleQueryResult(
          getSuperPropertyTQ(getID()).getID(), superProperty);

      _ontologyMgr.removeSimpleQueryResult(
          getSubPropertyTQ(superProperty).getID(),
          getID());

      // When the ontology itself is being deleted, its statements go with it, so only the caches
      // are adjusted. Otherwise the retraction targets the graph of the first defining ontology,
      // or a null graph when that entry is null.
      if (!deletingOntology) {
        _ontologyMgr.retractStatement(new Statement(getID(),
            RdfsConstants.RDFS_SUB_PROPERTY_URI, new TypedLexicalValue(
                superProperty), definingOntology == null ? null
                : definingOntology.getID()));
      }
    }
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME); //$NON-NLS-1$
    }
  }

  public void removeSuperPropertyFromCache(ClassInfo superProperty)
      throws OntologyProcessingException {
    final String METHOD_NAME = "removeSuperPropertyFromCache"; //$NON-NLS-1$
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, superProperty);
    }
    removeSuperPropertyFromCache(superProperty.getID());
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  public void removeSuperPropertyFromCache(URI superPropertyID)
      throws OntologyProcessingException {
    final String METHOD_NAME = "removeSuperPropertyFromCache"; //$NON-NLS-1$
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, superPropertyID);
    }
    // Passes true, so the cached hierarchy is updated but the rdfs:subPropertyOf statement stays
    // in the store.
    removeSuperProperty(superPropertyID, true);
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  public void removeSuperProperty(URI superPropertyID)
      throws OntologyProcessingException {
    final String METHOD_NAME = "removeSuperProperty"; //$NON-NLS-1$
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, superPropertyID);
    }
    // Passes false, so the statement is retracted from the store as well.
    removeSuperProperty(superPropertyID, false);
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  public void removeSuperProperty(ClassInfo superProperty)
      throws OntologyProcessingException {
    final String METHOD_NAME = "removeSuperProperty";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, superProperty);
    }
    removeSuperProperty(superProperty.getID());
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }
  }

  /**
   * Adds this ID to the cached isFunctional result under the same query ID, then asserts rdf:type
   * owl:FunctionalProperty in the graph ontUri.
   */
  public void makeFunctional(URI ontUri) {
    final String METHOD_NAME = "makeFunctional";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, ontUri); //$NON-NLS-1$
    }

    // Update cache
    _ontologyMgr.addSimpleQueryResult(getID() + "#functional", getID());

    // Persist the statement.
    _ontologyMgr.assertStatement(new Statement(getID(), RdfConstants.RDF_TYPE_URI,
        new TypedLexicalValue(OwlConstants.OWL_FUNCTIONAL_PROPERTY_URI), ontUri));

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME); //$NON-NLS-1$
    }

  }

  public void setDomain(CompositeCollection<URI> domain, URI ontUri,
      BNContext... context) throws OntologyProcessingException {
    final String METHOD_NAME = "setDomain";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { domain, ontUri }); //$NON-NLS-1$
    }

    setScope(domain, RdfsConstants.RDFS_DOMAIN_URI, ontUri, context);

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME); //$NON-NLS-1$
    }
  }

  public void setRange(CompositeCollection<URI> range, URI ontUri,
      BNContext... context) throws OntologyProcessingException {
    final String METHOD_NAME = "setRange";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { range, ontUri,
          context });
    }
    setScope(range, RdfsConstants.RDFS_RANGE_URI, ontUri, context);

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME); //$NON-NLS-1$
    }
  }

  @SuppressWarnings("unchecked")
  protected void setScope(CompositeCollection<URI> scope, URI type,
      URI ontUri, BNContext... context) throws OntologyProcessingException {

    final String METHOD_NAME = "setScope";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { scope, type,
          ontUri, context });
    }
    // Check if classes are locally known.

    Collection<URI> members = scope.getComprisingMembers();
    // For the type dive into the set of members to determine which classIDs
    // should be allowed and then verify against that set.

    Collection<URI> classIDs = null;
    // Domains, and ranges of object properties, must be known class IDs. Ranges of every other
    // kind of property must be XSD datatype URIs.
    if (!(this instanceof ObjectPropertyInfo)
        && !RdfsConstants.RDFS_DOMAIN_URI.equals(type)) {
      // Ranges of non-object properties take XSD datatypes
      classIDs = XsdTypeUris.XSD_TYPES;
    } else {
      classIDs = _ontologyMgr.listClassIDs();
    }

    // Every member is checked before anything is written, so one unacceptable member leaves the
    // store and caches unchanged.
    for (URI member : members) {
      if (!classIDs.contains(member)) {
        OntologyProcessingException ope = new OntologyProcessingException(
            "OWL_PROP_DOMAIN_NA_SCOPE", new Object[] { type, getID(),
                scope, member });
        logger.throwing(CLASS_NAME, METHOD_NAME, ope);
        throw ope;
      }
    }

    // We've reached this point without throwing the exception, so add the arc.
    // The arc listed for the bNode is the scope predicate and then the bNode
    // points to named classes that are components with the unionOf predicate.
    // Use the bNodeContext to get a context for this update and then use that
    // for the bNode.
    BNContext bnScope = null;

    // The context decides which blank nodes are handed out. Without a caller context, one keyed on
    // this property's ID is used; with several, only the first is used.
    if (context == null || context.length == 0) {
      // Generate a new one so that the nodes generated here are logically
      // separated.
      bnScope = BNContext.getContext(getID().toString());
    } else {
      bnScope = context[0];
    }
    // These keys must match the ones getScope builds, or values asserted here will not show up in
    // its cached results.
    String tqID  = getID() + "&" + type.toString() + "&named";
    String tqID2 = getID() + "&" + type.toString() + "&blank";
    // Children of an intersection may only be singles or unions. A nested intersection throws, but
    // any children handled before it have already been asserted by then.
    if (scope instanceof IntersectionElement<?>) {
      // Parse each child and complete the models

      for (CompositeCollection<URI> child : ((IntersectionElement<URI>) scope)
          .getChildren()) {
        // There could be one implicit union and many simple members
        if (child instanceof SingleElement<?>) {
          // handle the single member, asserted directly on the scope predicate
          URI element = child.getComprisingMembers().iterator()
              .next();
          addDomainEntry(type, element);
          _ontologyMgr.addSimpleQueryResult(tqID, element);
          _ontologyMgr.assertStatement(new Statement(getID(), type,
              new TypedLexicalValue(element), ontUri));

        } else if (child instanceof UnionElement<?>) {
          // We have to have an owl:unionOf attribute on a new blank node

          BlankNode root = bnScope.getBlankNode();
          TypedLexicalValue rootTLV = new TypedLexicalValue(root);
          // An empty union asserts nothing, yet a blank node has already been taken from the
          // context above.
          if (child.getComprisingMembers() != null
              && !child.getComprisingMembers().isEmpty()) {
            _ontologyMgr.assertStatement(new Statement(getID(), type, rootTLV, ontUri));

            for (URI element : child.getComprisingMembers()) {
              addDomainEntry(type, element);
              TypedLexicalValue elementTLV = new TypedLexicalValue(element);
              _ontologyMgr.addCompositeQueryResult(tqID2, rootTLV, elementTLV);
              _ontologyMgr.assertStatement(new Statement(root, OwlConstants.OWL_UNION_OF_URI, elementTLV, ontUri));
            }
          }

        } else {
          // Nested intersections are not supported.
          OntologyProcessingException ope = new OntologyProcessingException(
              "OWL_SCOPE_NESTED_INTERSECT", new Object[] { child });
          logger.throwing(CLASS_NAME, METHOD_NAME, ope);

          throw ope;
        }

      }
      // Done with the intersection; only one level of intersection is
      // permitted.
      return;
    } else if (scope instanceof UnionElement<?>) {
      // Take our members and iterate over them as with the intersection.
      // We don't need to test the elements here, this is already done.

      BlankNode root = bnScope.getBlankNode();
      
      TypedLexicalValue rootTLV = new TypedLexicalValue(root);
      if (scope.getComprisingMembers() != null
          && !scope.getComprisingMembers().isEmpty()) {

        _ontologyMgr.assertStatement(new Statement(getID(), type, rootTLV, ontUri));

        for (URI element : scope.getComprisingMembers()) {
          addDomainEntry(type, element);
          TypedLexicalValue elementTLV = new TypedLexicalValue(element);
          _ontologyMgr.addCompositeQueryResult(tqID2, rootTLV, elementTLV);
          _ontologyMgr.assertStatement(new Statement(root, OwlConstants.OWL_UNION_OF_URI, elementTLV, ontUri));
        }
      }
    } else if (scope instanceof SingleElement<?>) {

      // A single element contributes only its first member.
      URI element = scope.getComprisingMembers().iterator().next();
      addDomainEntry(type, element);
      _ontologyMgr.addSimpleQueryResult(tqID, element);
      _ontologyMgr.assertStatement(new Statement(getID(), type,
          new TypedLexicalValue(element), ontUri));
    }
  }

  /**
   * Records this property against each domain class, only for rdfs:domain. For a class with ID C,
   * a datatype property goes under the key C&dataTypeProps, and every other kind, annotation
   * properties included, goes under C&ObjectProperties.
   */
  private void addDomainEntry(URI type, URI element) {
    if (RdfsConstants.RDFS_DOMAIN_URI.equals(type)) {
      String classDomQID = element.toString()
          + (this instanceof DatatypePropertyInfo ? "&dataTypeProps"
              : "&ObjectProperties");
      // Add the domain entry
      _ontologyMgr.addSimpleQueryResult(classDomQID, getID());
    }
  }
}
