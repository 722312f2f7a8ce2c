/*
 * Represents one OWL class in an ontology session. It answers questions about the class by
 * building triple-store queries, running them through the inherited _ontologyMgr session, and
 * wrapping store failures in OntologyProcessingException. Hierarchy, domain-property and
 * restriction lookups each start from a per-class TripleQuery. That query is built on demand and
 * kept in a static map keyed by class URI once it has run. Edits to superclasses and restrictions
 * first require a writeable session. They then patch the session's cached results under those same
 * query IDs, and finally assert or retract statements.
 */
package com.ibm.athene.owl.types;

import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.constants.RdfsConstants;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.owl.OwlConstants;
import com.ibm.athene.owl.exception.InvalidModelComponentException;
import com.ibm.athene.owl.exception.NoSuchModelComponentException;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.owl.impl.InternalOntologySession;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.LiteralType;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.QueryArc;
import com.ibm.athene.types.query.QueryScope;
import com.ibm.athene.types.query.TripleQuery;
import com.ibm.athene.util.XMLStringUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClassInfo extends ModelInfo {
    
    public static final String copyrightStatement =
            "Licensed Materials - Property of Example Corp"+
                "\n\n5724-N72 5655-WBS"+
                "\n\nCopyright Example Corp. 2009, 2011 All Rights Reserved."+
                "\n\nUS Government Users Restricted Rights - Use, duplication or"+
                "\ndisclosure restricted by GSA ADP Schedule Contract with"+
                "\nExample Corp.";
    /**
     * Passed as the source class to every logger entering, exiting and throwing call below.
     */
    private static final String CLASS_NAME = ClassInfo.class.getName();
    private static Logger logger = Logger.getLogger(CLASS_NAME);
    
    
    /**
     * Object-property domain queries, keyed by class URI string and shared by all instances; an
     * entry is added only after its query executed without a store error. The query ID (class URI
     * + "&ObjectProperties") is also what addToObjectPropDomain and removeFromObjectPropDomain
     * rebuild to patch the session's cached result.
     */
    private static Map<String, TripleQuery> OBJ_PROP_FINDERS = new ConcurrentHashMap<String, TripleQuery>();
    /**
     * Datatype-property counterpart of OBJ_PROP_FINDERS, with query IDs ending in
     * "&dataTypeProps".
     */
    private static Map<String, TripleQuery> DATA_PROP_FINDERS = new ConcurrentHashMap<String, TripleQuery>();
    /**
     * Direct-superclass queries keyed by class URI string; the query ID (class URI +
     * "&superTypes") is the key addSuperType and removeSuperType use to patch cached results.
     */
    private static Map<String, TripleQuery> _superTypeQueries = new ConcurrentHashMap<String, TripleQuery>();
    /**
     * Direct-subclass queries keyed by class URI string, with query IDs ending in "&subTypes".
     */
    private static Map<String, TripleQuery> _subTypeQueries = new ConcurrentHashMap<String, TripleQuery>();
    /**
     * Restriction describe queries keyed by the class URI string followed by either the property
     * URI or the text "allProps"; addRestriction, removeRestriction and removeRestrictions build
     * the same key strings to patch or drop the session's cached describe results.
     */
    private static Map<String, TripleQuery> RESTRICT_ON_PROP_FINDERS = new ConcurrentHashMap<String, TripleQuery>();
    
    
    public ClassInfo(URI id, InternalOntologySession ontologyMgr) {
        super(id, ontologyMgr);
    }
    
    
    
    /**
     * Starts from an empty prefix map, so the default prefixes owl, rdf and rdfs are used.
     */
    public StringBuffer asXMLString(URI base) throws OntologyProcessingException {
        
        HashMap<URI, String> qnames = new HashMap<URI, String>();
        return asXMLString(qnames, base);
    }
    

    /**
     * Writes this class as one owl:Class element in a fixed order: head, subclass links,
     * restrictions, annotations and tail. The qnames map is shared with the restriction and
     * annotation writers and is mutated: any missing namespace prefix is added, so a caller
     * serializing several classes can reuse one map.
     */
    StringBuffer asXMLString(HashMap<URI, String> qnames, URI base) throws OntologyProcessingException {
        
        final String METHOD_NAME = "asXMLString";
        
        // A prefix already in qnames wins; otherwise the default is used and recorded. Example: if
        // qnames maps the OWL namespace to "o", the element is written as o:Class.
        String owl = qnames.get(OwlConstants.OWL_NS_URI) == null ? "owl" : qnames.get(OwlConstants.OWL_NS_URI);
        if (!qnames.containsKey(OwlConstants.OWL_NS_URI)) {
            qnames.put(OwlConstants.OWL_NS_URI, owl);
        }
        
        String rdf = qnames.get(RdfConstants.RDF_NS_URI) == null ? "rdf" : qnames.get(RdfConstants.RDF_NS_URI);
        if (!qnames.containsKey(RdfConstants.RDF_NS_URI)) {
            qnames.put(RdfConstants.RDF_NS_URI, rdf);
        }
        
        String rdfs = qnames.get(RdfsConstants.RDFS_NS_URI) == null ? "rdfs" : qnames.get(RdfsConstants.RDFS_NS_URI);
        if (!qnames.containsKey(RdfsConstants.RDFS_NS_URI)) {
            qnames.put(RdfsConstants.RDFS_NS_URI, rdfs);
        }
        
        URI nameURI = getID();
        
        // Names are written relative to base. With java.net.URI, when the class ID has the same
        // path as base and differs only by a fragment, the relative form is just "#" plus the
        // fragment.
        String propName = base.relativize(nameURI).toString();
        
        StringBuffer head = new StringBuffer();
        // An opening tag is produced only for the two forms accepted by XMLStringUtils; for rdf:ID
        // the first character of the relative name is dropped before it is written.
        if (XMLStringUtils.rdfID(propName)) {
            head.append("<"+owl+":"+"Class"+" "+rdf+":"+"ID"+"=\""+propName.substring(1)+"\">");
        }
        else if (XMLStringUtils.rdfAbout(propName)) {
            head.append("<"+owl+":"+"Class"+" "+rdf+":"+"about"+"=\""+propName+"\">");
        }
        
        StringBuffer subclasses = new StringBuffer();
        
        Collection<URI> superClasses = new ArrayList<URI>();
        // Failures from the superclass, restriction and annotation lookups are all rewrapped with
        // the same message key and this class ID, so serialization callers see one kind of error.
        try {
            superClasses = getImmediateSuperTypeIDs();
        } catch (OntologyProcessingException cause) {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_CLASS", new Object[] {getID()}, cause);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        if (!superClasses.isEmpty()) {            
            Iterator<URI> props = superClasses.iterator();
            while (props.hasNext()) {
                URI id = props.next();
                // owl:Thing is never written as a superclass; superclass references are
                // relativized against the same base as the head.
                if (!id.equals(OwlConstants.OWL_THING_URI)) {
                    String idStr = base.relativize(id).toString();
                    subclasses.append("<"+rdfs+":"+"subClassOf"+" "+rdf+":"+"resource"+"=\"" +
                            idStr + "\"/>");
                }
            }
        }
        StringBuffer restrictions = new StringBuffer();
        List<RestrictionInfo> restrictionInfos = new ArrayList<RestrictionInfo>();
        try {
        restrictionInfos = getExplicitRestrictions();
        } catch (OntologyProcessingException cause) {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_CLASS", new Object[] {getID()}, cause);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        
        for (RestrictionInfo ri : restrictionInfos) {
            // Each restriction writes its own XML with the shared prefix map, so prefixes stay
            // consistent inside the element.
            restrictions.append(ri.asXMLString(qnames, base));
        }
        StringBuffer annotations = new StringBuffer();

        try {
            // One annotation block per annotation type, each holding every value of that type.
            for (URI annotType : listAnnotationTypes()) {
                Collection<TypedLexicalValue> values = getAnnotations(annotType);
                annotations.append(XMLStringUtils.makeAnnotation(values, annotType, qnames));
            }
        } catch (OntologyProcessingException cause) {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_CLASS", new Object[] {getID()}, cause);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        
        String tail = "</"+owl+":"+"Class"+">";
        
        StringBuffer xml = new StringBuffer();
        xml.append(head);
        xml.append(subclasses);
        xml.append(restrictions);
        xml.append(annotations);
        xml.append(tail);

        return xml;
        
    }

    

    /**
     * Gets the IDs of all object and datatype properties whose domain is this class
     * or one of its super types.
     */
    public Collection<URI> getPropertyIDs() throws OntologyProcessingException {
        
        Collection<URI> objProps = getObjectPropertyIDs();
        Collection<URI> dataProps = getDatatypePropertyIDs();
        
        // Sized for the combined count at load factor 0.7. For example, 7 object and 3 datatype
        // IDs give (int)(10 / 0.7) = 14. The set drops any ID returned by both lookups.
        Collection<URI> allProps = new HashSet<URI>((int) ( (objProps.size() + dataProps.size()) / 0.7));
        allProps.addAll(objProps);
        allProps.addAll(dataProps);
        
        return allProps;
        
    }
    
    
    /**
     * Gets the IDs of all object and datatype properties whose domain is this class.
     * Properties inherited from super types are excluded.
     */
    public Collection<URI> getExplicitPropertyIDs() throws OntologyProcessingException {
        
        Collection<URI> objProps = getExplicitObjectPropertyIDs();
        Collection<URI> dataProps = getExplicitDatatypePropertyIDs();
        
        // Same sizing and de-duplication as getPropertyIDs, but fed only by this class's own
        // domain lookups.
        Collection<URI> allProps = new HashSet<URI>((int) ( (objProps.size() + dataProps.size()) / 0.7));
        allProps.addAll(objProps);
        allProps.addAll(dataProps);
        
        return allProps;
        
    }
    
    /**
     * Materializes the properties returned by {@link #getPropertyIDs()}.
     */
    public Collection<PropertyInfo> getProperties() throws OntologyProcessingException {
        final String METHOD_NAME = "getProperties";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME);
        Collection<PropertyInfo> props = null;
        Collection<URI> propIDs = null;
        try {
            propIDs = getPropertyIDs();
            // Unknown IDs during materialization become OWL_MATERIALIZE_FAIL carrying the ID list;
            // store errors from getPropertyIDs pass through unchanged.
            props = _ontologyMgr.getProperties(propIDs);
        } catch (NoSuchModelComponentException nsmce) {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_MATERIALIZE_FAIL",
                    new Object [] {propIDs, "owl:[Annotation|Datatype|Object]Property"}, nsmce);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, "getProperties", props);
        return props;
        
    }
    
    
    /**
     * Materializes the properties returned by {@link #getExplicitPropertyIDs()}.
     */
    public Collection<PropertyInfo> getExplicitProperties() throws OntologyProcessingException {
    
        final String METHOD_NAME = "getExplicitProperties";
        
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME);
            
        Collection<URI> propIDs = null;
        Collection<PropertyInfo> props = null;
        
        try {
            propIDs = getExplicitPropertyIDs();
            // Same materialization and error wrapping as getProperties, applied to the explicit ID
            // set.
            props = _ontologyMgr.getProperties(propIDs);

        } catch (NoSuchModelComponentException nsmce) {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_MATERIALIZE_FAIL",
                    new Object [] {propIDs, "owl:[Annotation|Datatype|Object]Property"}, nsmce);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        
        return props;

    }

    
    /**
     * Direct domain lookup for this class only, without walking super types.
     */
    public Collection<URI> getExplicitObjectPropertyIDs() throws OntologyProcessingException {
        return getObjectPropsForID(getID());
    }
    
    
    
    /**
     * Runs the object-property domain query for one class URI, which may be this class or an
     * ancestor, and returns what executeSimpleQuery yields. The query is cached in
     * OBJ_PROP_FINDERS only after it ran without a TripleStoreException, so a failing query is
     * rebuilt on the next call.
     */
    private Collection<URI> getObjectPropsForID(URI id) throws OntologyProcessingException {
        final String METHOD_NAME = "getObjectPropsForID";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, id);
                   
        Collection<URI> objPropIDs = null;
        try {
            TripleQuery objectPropsTQ = getObjectPropsTQ(id);
            objPropIDs = _ontologyMgr.executeSimpleQuery(objectPropsTQ);
            // Storing after execution means a cached TripleQuery is always one the store has
            // already run once.
            if (!OBJ_PROP_FINDERS.containsKey(id.toString())) {
                OBJ_PROP_FINDERS.put(id.toString(), objectPropsTQ);
            }
        } catch (TripleStoreException tse) {
            OntologyProcessingException ope = 
                new OntologyProcessingException("OWL_PROPS_BY_CLASS_ID_FAIL", new Object[] {"owl:ObjectProperty",id}, tse);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME, objPropIDs);
        return objPropIDs;
            
    }
    
    
    /**
     * Merges the direct domain results of every class from getSuperTypeIDs; that set includes this
     * class, so explicit and inherited properties are both covered. Example: if Dog subClassOf
     * Animal and hasOwner has domain Animal, Dog's result contains hasOwner. One query runs per
     * class in the hierarchy.
     */
    public Set<URI> getObjectPropertyIDs() throws OntologyProcessingException {

        Set<URI> allObjectPropIDs = new HashSet<URI>();
        
        Collection<URI> parents = getSuperTypeIDs();
        for (URI parent : parents) {
            allObjectPropIDs.addAll(getObjectPropsForID(parent));
        }

        return allObjectPropIDs;
    }
    
    
    /**
     * Turns only this class's own object-property IDs into ObjectPropertyInfo objects through the
     * session; store errors from the ID lookup propagate unchanged.
     */
    public Collection<ObjectPropertyInfo> getExplicitObjectProperties() throws OntologyProcessingException {
        final String METHOD_NAME = "getExplicitObjectProperties"; 
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME);
    
        Collection<URI> objPropIDs = getExplicitObjectPropertyIDs();
        Collection<ObjectPropertyInfo> objProps = null;
        try {
            objProps = _ontologyMgr.getObjectProperties(objPropIDs);
        } catch (NoSuchModelComponentException nsmce) {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_MATERIALIZE_FAIL",
                    new Object [] {objPropIDs, "owl:ObjectProperty"}, nsmce);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, "getExplicitObjectProperties", objProps);
        return objProps;
    }
    
    /**
     * Same as getExplicitObjectProperties but fed by the inherited ID set from
     * getObjectPropertyIDs.
     */
    public Collection<ObjectPropertyInfo> getObjectProperties() throws OntologyProcessingException {
        final String METHOD_NAME = "getExplicitObjectProperties"; 
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME);

        Collection<URI> objPropIDs = getObjectPropertyIDs();
        Collection<ObjectPropertyInfo> objProps = null;
        try {
            objProps = _ontologyMgr.getObjectProperties(objPropIDs);
        } catch (NoSuchModelComponentException nsmce) {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_MATERIALIZE_FAIL",
                    new Object [] {objPropIDs, "owl:ObjectProperty"}, nsmce);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME, objProps);
        return objProps;
    }
    
    /**
     * Direct datatype-property domain lookup for this class only.
     */
    public Collection<URI> getExplicitDatatypePropertyIDs() throws OntologyProcessingException {
        return getDatatypePropsForID(getID());
    }
       
    /**
     * Datatype counterpart of getObjectPropertyIDs. One query runs per class in getSuperTypeIDs,
     * and the results are merged into a set, so a property reachable through several ancestors
     * appears once.
     */
    public Set<URI> getDatatypePropertyIDs() throws OntologyProcessingException {
      Set<URI> allDatatypePropIDs = new HashSet<URI>();
        
        Collection<URI> parents = getSuperTypeIDs();
        for (URI parent : parents) {
            allDatatypePropIDs.addAll(getDatatypePropsForID(parent));
        }

        return allDatatypePropIDs;
        
    }
    
    /**
     * Returns the cached object-property query for id, or builds a new one without caching it; the
     * caller caches it after a successful run. The query has two scopes joined as alternatives. In
     * the first, a property typed owl:ObjectProperty has an rdfs:domain of exactly id. In the
     * second, the property's rdfs:domain is a node whose owl:unionOf points exactly at id. Both
     * scopes use the variable objProp, which is the only result.
     */
    private TripleQuery getObjectPropsTQ(URI id) {
        
        TripleQuery findObjectProperties = null;
        
        findObjectProperties = OBJ_PROP_FINDERS.get(id.toString());
            
        if (findObjectProperties == null) {
            findObjectProperties = new TripleQuery();
            // The session caches results under this ID, and the domain add/remove helpers at the
            // end of the class rebuild it to patch those results.
            findObjectProperties.setID(id + "&ObjectProperties");
            
            QueryScope directScope = findObjectProperties.scope();
            
            QueryArc typeArc = directScope.arc("objProp", "rdfType", "owlObjProp");
            QueryArc domainArc = directScope.arc("objProp",  "rdfsDomain","this");
            
            typeArc.getPredicate().setExact(RdfConstants.RDF_TYPE_URI);
            typeArc.getObject().setExact(OwlConstants.OWL_OBJECT_PROPERTY_URI);
            domainArc.getPredicate().setExact(RdfsConstants.RDFS_DOMAIN_URI);
            domainArc.getObject().setExact(id); //create and populate  the objects for the branches
        
            // Only the property variable is returned; the type and domain arcs act as constraints.
            findObjectProperties.addResult(typeArc.getSubject()); //indicate answer
        
            QueryScope bnScope = findObjectProperties.scope();
        
            QueryArc typeArc1 = bnScope.arc("objProp", "rdfType2", "owlObjProp2");
            // Here the domain is left open and linked through blankNode to the owl:unionOf arc.
            QueryArc domainFirstArc = bnScope.arc("objProp","rdfsDomain2","blankNode");
            QueryArc domainSecondArc = bnScope.arc("blankNode","unionOf","this2");
        
            typeArc1.getPredicate().setExact(RdfConstants.RDF_TYPE_URI);
            typeArc1.getObject().setExact(OwlConstants.OWL_OBJECT_PROPERTY_URI);
            domainFirstArc.getPredicate().setExact(RdfsConstants.RDFS_DOMAIN_URI);
            domainSecondArc.getPredicate().setExact( OwlConstants.OWL_UNION_OF_URI );
            domainSecondArc.getObject().setExact(id);

            directScope.union(bnScope); //combines branches with implied 'OR'
        }
        
        return findObjectProperties;
    }
    
    /**
     * Datatype counterpart of getObjectPropsTQ: the same two alternatives, owl:DatatypeProperty as
     * the required type, its own variable names, and a query ID ending in "&dataTypeProps".
     */
    private TripleQuery getDatatypePropsTQ(URI id) {
        
        TripleQuery findDatatypeProperties = null;
        
        findDatatypeProperties = DATA_PROP_FINDERS.get(id.toString());
        
        if (findDatatypeProperties == null) {
        
            findDatatypeProperties = new TripleQuery();
            findDatatypeProperties.setID(id + "&dataTypeProps");
            
            QueryScope directScope = findDatatypeProperties.scope();
        
            QueryArc typeArc = directScope.arc("objPropD", "rdfTypeD", "owlDatatypePropD");
            QueryArc domainArc = directScope.arc("objPropD","rdfsDomainD","thisD");
        

            typeArc.getPredicate().setExact(RdfConstants.RDF_TYPE_URI);
            typeArc.getObject().setExact(OwlConstants.OWL_DATATYPE_PROPERTY_URI);
            domainArc.getPredicate().setExact(RdfsConstants.RDFS_DOMAIN_URI);
            domainArc.getObject().setExact(id); //create and populate  the objects for the branches
                  
            findDatatypeProperties.addResult(typeArc.getSubject()); //indicate answer
        
            QueryScope bnScope = findDatatypeProperties.scope();
        
            QueryArc typeArc1 = bnScope.arc("objPropD", "rdfTypeD2", "owlObjPropD2");
            QueryArc domainFirstArc = bnScope.arc("objPropD","rdfsDomainD2","blankNodeD");
            QueryArc domainSecondArc = bnScope.arc("blankNodeD","unionOfD","thisD2");
        

            typeArc1.getPredicate().setExact(RdfConstants.RDF_TYPE_URI);
            // Both branches require owl:DatatypeProperty as the type.
            typeArc1.getObject().setExact(OwlConstants.OWL_DATATYPE_PROPERTY_URI);
            domainFirstArc.getPredicate().setExact(RdfsConstants.RDFS_DOMAIN_URI);
            domainSecondArc.getPredicate().setExact(OwlConstants.OWL_UNION_OF_URI);
            domainSecondArc.getObject().setExact(id);
            

            directScope.union(bnScope); //combines branches with implied 'OR'
        
        }

        return findDatatypeProperties;
    }

    /**
     * Runs the datatype domain query for one class URI; caching on success and error wrapping
     * follow getObjectPropsForID, with "owl:DatatypeProperty" as the reported kind.
     */
    private Collection<URI> getDatatypePropsForID(URI id) throws OntologyProcessingException {
        final String METHOD_NAME = "getDatatypePropsForID";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, id);
        }
        Collection<URI> propIDs = null;
        try {
            TripleQuery dataTypePropsTQ = getDatatypePropsTQ(id);
            propIDs = _ontologyMgr.executeSimpleQuery(dataTypePropsTQ);
            if (!DATA_PROP_FINDERS.containsKey(id.toString())) {
                DATA_PROP_FINDERS.put(id.toString(), dataTypePropsTQ);
            }
        } catch (TripleStoreException tse) {
            OntologyProcessingException ope = 
                new OntologyProcessingException("OWL_PROPS_BY_CLASS_ID_FAIL", new Object[] {"owl:DatatypeProperty",id}, tse);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME, propIDs);
        }
        return propIDs;
    }
    
    /**
     * Materializes only this class's own datatype properties through the session.
     */
    public Collection<DatatypePropertyInfo> getExplicitDatatypeProperties() throws OntologyProcessingException {
        final String METHOD_NAME = "getExplicitDatatypeProperties";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME);
        }
        
        Collection<URI> datatypePropIDs = getExplicitDatatypePropertyIDs();
        Collection<DatatypePropertyInfo> datatypeProps = null;
        try { 
            datatypeProps = _ontologyMgr.getDatatypeProperties(datatypePropIDs);
        } catch (NoSuchModelComponentException nsmce) {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_MATERIALIZE_FAIL",
                    new Object [] {datatypePropIDs, "owl:DatatypeProperty"}, nsmce);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME, datatypeProps);
        return datatypeProps;
    }
    

    /**
     * Materializes the inherited datatype-property set from getDatatypePropertyIDs.
     */
    public Collection<DatatypePropertyInfo> getDatatypeProperties() throws OntologyProcessingException {
        final String METHOD_NAME = "getDatatypeProperties";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME);

        Collection<URI> datatypePropIDs = getDatatypePropertyIDs();
        Collection<DatatypePropertyInfo> datatypeProps = null;
        try { 
            datatypeProps = _ontologyMgr.getDatatypeProperties(datatypePropIDs);
        } catch (NoSuchModelComponentException nsmce) {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_MATERIALIZE_FAIL",
                    new Object [] {datatypePropIDs, "owl:DatatypeProperty"}, nsmce);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME, datatypeProps);
        return datatypeProps;
    }
    
    /**
     * Returns all restrictions for the given property ID via a query on this class
     * and those of its parents
     * @param propertyID
     * @return
     * @throws OntologyProcessingException
     */
    public List<RestrictionInfo> getRestrictionsForProperty(URI propertyID) throws OntologyProcessingException {

        // Every class in the hierarchy, this class included, gets its own query; owl:Thing is not
        // removed here, unlike in getRestrictions. Each call also checks propertyID against this
        // instance's getPropertyIDs, which is recomputed once per class.
        List<RestrictionInfo> allRestrictions = new ArrayList<RestrictionInfo>();
        
        for (URI id : getSuperTypeIDs()) {
        
            allRestrictions.addAll(getExplicitRestrictionsForProperty(id, propertyID));
        
        }

        return allRestrictions;
    }
    
    /**
     * Returns all restrictions for all property IDs via a query on this class
     * and those of its parents
     * @return
     * @throws OntologyProcessingException
     */
    public List<RestrictionInfo> getRestrictions() throws OntologyProcessingException {
        
        List<RestrictionInfo> allRestrictions = new ArrayList<RestrictionInfo>();
        
        // getSuperTypeIDs returns a new HashSet, so removing owl:Thing does not affect other
        // callers; this class's own ID stays in, so its explicit restrictions are included.
        Collection<URI> superTypeIDs = getSuperTypeIDs(); 
        superTypeIDs.remove(OwlConstants.OWL_THING_URI);
        for (URI id : superTypeIDs) {
            allRestrictions.addAll(getExplicitRestrictionsForProperty(id, null));
        }

        return allRestrictions;

        
    }
        
    /**
     * Returns all explicit restrictions on this class
     * @return
     * @throws OntologyProcessingException 
     */
    public List<RestrictionInfo> getExplicitRestrictions() throws OntologyProcessingException {
        // A null property selects the "allProps" cache key and matches restrictions on any
        // property.
        return getExplicitRestrictionsForProperty(getID(), null);
    }
    
    /**
     * Returns the explicit restrictions on this class for a given property ID
     * @param propertyID
     * @return
     * @throws OntologyProcessingException
     */
    public List<RestrictionInfo> getExplicitRestrictionsForProperty(URI propertyID) throws OntologyProcessingException {
        return getExplicitRestrictionsForProperty(getID(), propertyID);
    }
    
    /**
     * Finds all restrictions for the provided propertyID that belong to the class.
     * If propertyID is null, then all explicit restrictions of the class are returned
     * @param propertyID
     * @return
     * @throws OntologyProcessingException
     */
    private List<RestrictionInfo> getExplicitRestrictionsForProperty(URI classID, URI propertyID) throws OntologyProcessingException {
        
        final String METHOD_NAME = "getExplicitRestrictionsForProperty";
        
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {classID, propertyID});
        }
        
        // A non-null property must be among this instance's inherited domain properties, whatever
        // classID is; otherwise OWL_RESTRICTION_NA_PROP is thrown before any query runs.
        if ( propertyID != null ) {
            if (!getPropertyIDs().contains(propertyID)) {
                OntologyProcessingException ope = 
                    new OntologyProcessingException("OWL_RESTRICTION_NA_PROP", new Object[] {propertyID, classID});
                logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                throw ope;
            }
        }
        
        
        // Example: for class C and property P the key is C's URI immediately followed by P's URI;
        // with no property it is C's URI followed by "allProps". The key doubles as the query ID
        // under which the session caches describe results.
        String qMapID = classID.toString() + (propertyID == null? "allProps" : propertyID.toString());
        
        boolean storeQuery = false;
        TripleQuery findRestrictionsOnProp = RESTRICT_ON_PROP_FINDERS.get(qMapID);
            
        if (findRestrictionsOnProp == null) {
        
            // The query is built with the true constructor argument and run through
            // executeDescribeQuery, which returns statements grouped per matching node.
            findRestrictionsOnProp = new TripleQuery(true);
            findRestrictionsOnProp.setID(qMapID);
        
            // Pattern: classID rdfs:subClassOf _bn, _bn owl:onProperty propID, and _bn ?pred ?obj
            // in graph ?g; the last arc pulls every statement about each matching node.
            QueryArc classArc = findRestrictionsOnProp.arc("this", "rdfs:subClassOf", "_bn");
            classArc.getSubject().setExact(classID);
            classArc.getPredicate().setExact(RdfsConstants.RDFS_SUB_CLASS_URI);
            QueryArc onPropArc = findRestrictionsOnProp.arc("_bn", "owl:onProperty", "propID");
            onPropArc.getPredicate().setExact(OwlConstants.OWL_ON_PROPERTY_URI);
            // Without a property, owl:onProperty stays unconstrained, so restrictions on any
            // property match.
            if (propertyID != null){
                onPropArc.getObject().setExact(propertyID);
            }
        
            QueryArc returnArc = findRestrictionsOnProp.arc("_bn", "?pred", "?obj", "?g");

            findRestrictionsOnProp.addResult(returnArc.getSubject());
            
            storeQuery = true;
        
        }

        Map<LinkedNode, List<Statement>> restrictionStmts = null;  
        try {
            restrictionStmts = _ontologyMgr.executeDescribeQuery(findRestrictionsOnProp);
            // As with the other finders, the query is stored only after a successful run.
            if (storeQuery) {
                RESTRICT_ON_PROP_FINDERS.put(qMapID, findRestrictionsOnProp);
            }
        } catch (TripleStoreException tse) {
            OntologyProcessingException ope = 
                new OntologyProcessingException("OWL_QUERY_RESTRICT_FOR_CLASS", 
                        new Object[] {classID, propertyID == null? "ALL" : propertyID}, tse);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }

        /*
         * the result are the sets of all statements that form restrictions on
         * the property with the property set to the propertyID. We now need to
         * iterate through each set, and find for each the linkedNode that is
         * the key to that node so that we can construct the restrictionInfo
         * objects.
         */
        
        List<RestrictionInfo> restrictions = new ArrayList<RestrictionInfo>();
        
       
        // Each map value holds all statements about one restriction node, and each statement other
        // than rdf:type and owl:onProperty becomes its own RestrictionInfo. Example: a node with
        // rdf:type owl:Restriction, owl:onProperty hasOwner and owl:maxCardinality 1 yields one
        // maxCardinality restriction on hasOwner; a node with two such predicates yields two.
        for (List<Statement> entryStmts : restrictionStmts.values()) {
            
            boolean processedRestriction = false;
            if (!entryStmts.isEmpty()) {
                try {
					URI localProp = propertyID;
					// With no property given, the property is taken from the node's owl:onProperty
					// statement; if several are present, the last one read wins. An object that
					// cannot map to a URI becomes OWL_INV_COMP_TYP.
					if (localProp == null) {
						for (Statement entry : entryStmts) {
							if (OwlConstants.OWL_ON_PROPERTY_URI.equals(entry.getPredicate())) {
								try {
									localProp = entry.getObject().getURI();
								} catch (UnMappableTypeException umte) {
									OntologyProcessingException ope = new OntologyProcessingException(
											"OWL_INV_COMP_TYP", new Object[] {entry.getObject(), URI.class,
											METHOD_NAME }, umte);
									logger.throwing(CLASS_NAME, METHOD_NAME, ope);
									throw ope;
								}
							}
						}
						// A node without any owl:onProperty statement ends the call with an
						// unchecked RuntimeException rather than an OntologyProcessingException.
						if (localProp == null) {
							throw new RuntimeException("mheh");
						}
					}
					for (Statement entry : entryStmts) {
						URI pred = entry.getPredicate();
						if (!RdfConstants.RDF_TYPE_URI.equals(pred)) {
							if (!OwlConstants.OWL_ON_PROPERTY_URI.equals(pred)) {
								// The restricted class recorded is this instance's getID(), also
								// when classID names an ancestor; removeRestriction compares
								// against that value.
								restrictions.add(new RestrictionInfo(entry,
										localProp, getID(), _ontologyMgr));
								processedRestriction = true;
							}
						}
					}
                } catch (InvalidModelComponentException imce) {
                    OntologyProcessingException ope = new OntologyProcessingException("OWL_RESTRICTION_NA_STMTS", new Object[] {entryStmts, propertyID}, imce);
                    logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                    throw ope;
                }
            }
                // A node that produced no RestrictionInfo fails the whole call with
                // OWL_RESTRICTION_NA_STMTS. That happens when its list was empty or held only
                // rdf:type and owl:onProperty.
                if (!processedRestriction) {
                    OntologyProcessingException ope = new OntologyProcessingException("OWL_RESTRICTION_NA_STMTS", new Object[] {entryStmts, propertyID});
                    logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                    throw ope;
            }
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME, restrictions);
        }
        
        return restrictions;
        
    }

    
    /**
     * Returns all restrictions for the given property on this class and its super types
     * @param property
     * @return
     * @throws OntologyProcessingException
     */
    public List<RestrictionInfo> getRestrictionsForProperty(PropertyInfo property) throws OntologyProcessingException {

        // Delegates by ID, so the same domain check and per-ancestor queries apply.
        return getRestrictionsForProperty(property.getID());
        
    }
    
    /**
     * Returns the cached query for the direct rdfs:subClassOf objects of id, or builds one;
     * setDistinct drops duplicate parents. A new query is not cached here.
     * getImmediateSuperTypeIDs stores it after a run, while addSuperType and removeSuperType use
     * only its ID.
     */
    private TripleQuery getSuperTypeTQ(URI id) {
        TripleQuery superQ = _superTypeQueries.get(id.toString());
        if (superQ== null) {
            superQ = new TripleQuery();
            superQ.setID(id +"&superTypes");
            superQ.setDistinct(true);
            QueryArc qarc = superQ.arc("ID", "rdfs:subClassOf", "?superClass");
            qarc.getSubject().setExact(id);
            qarc.getPredicate().setExact(RdfsConstants.RDFS_SUB_CLASS_URI);
            superQ.addResult(qarc.getObject());
        }
        return superQ;
        
    }

    /**
     * Gets the super types of this class (recursively so it's inherited types too)
     * @return
     * @throws OntologyProcessingException 
     */
    public Collection<URI> getSuperTypeIDs() throws OntologyProcessingException {
        
        final String METHOD_NAME = "getSuperTypeIDs";
        
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME);
        
        // Breadth-first walk starting from this class. The result set doubles as the visited set:
        // a super type is queued only when add returns true. So a cycle such as A subClassOf B, B
        // subClassOf A ends after each class is queried once. The returned set always contains
        // this class's own ID.
        List<URI> idsToProcess = new ArrayList<URI>();
        idsToProcess.add(getID());
        Set<URI> allSuperTypes = new HashSet<URI>();
        allSuperTypes.add(getID());
        while (!idsToProcess.isEmpty()) {
            // remove(0) makes the list a FIFO queue; the order changes only the sequence of
            // queries, not the result.
            URI id = idsToProcess.remove(0);
            Collection<URI> superTypes = getImmediateSuperTypeIDs(id);

            for (URI superType : superTypes) {
                if (allSuperTypes.add(superType)) {
                    idsToProcess.add(superType);
                }
            }
            
        }
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME, allSuperTypes);
        
        return allSuperTypes;
        
    }


    /**
     * Direct parents only, from the cached super-type query.
     */
    public Collection<URI> getImmediateSuperTypeIDs() throws OntologyProcessingException {
        return getImmediateSuperTypeIDs(getID());
    }
    
    /**
     * Returns the the direct parents of the provided class id
     * @param id
     * @throws OntologyProcessingException 
     */
    private Collection<URI> getImmediateSuperTypeIDs(URI id) throws OntologyProcessingException {
        
        final String METHOD_NAME = "getImmediateSuperTypeIDs";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, id);
        
        Collection<URI> superTypes = null;
        
        try {
        
            TripleQuery superQ = getSuperTypeTQ(id);
        
            // The query is cached only after this succeeds; a store error is rewrapped as
            // OWL_QUERY_RELATED_ID_FAIL naming the class and the relation.
            superTypes = _ontologyMgr.executeSimpleQuery(superQ);
            if (!_superTypeQueries.containsKey(id.toString())) {
                _superTypeQueries.put(id.toString(), superQ);
            }
            
        } catch (TripleStoreException tse) {
            
            OntologyProcessingException ope = 
                new OntologyProcessingException("OWL_QUERY_RELATED_ID_FAIL", 
                        new Object[] {"owl:Class", id, "'rdfs:subClassOf'" }, tse);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
            
        }
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME, superTypes);
        return superTypes;
        
    }
    
    
    
    /**
     * Gets all subtypes of this class (recursively, so it's derived types too)
     * @return
     * @throws OntologyProcessingException 
     */
    public Collection<URI> getSubTypeIDs() throws OntologyProcessingException {
          
          final String METHOD_NAME = "getSubTypeIDs";
          
          if (logger.isLoggable(Level.FINER))
              logger.entering(CLASS_NAME, METHOD_NAME);
          
          // Same breadth-first, cycle-safe walk as getSuperTypeIDs, but following rdfs:subClassOf
          // downward; the result includes this class's own ID.
          List<URI> idsToProcess = new ArrayList<URI>();
          idsToProcess.add(getID());
          Set<URI> allSubTypes = new HashSet<URI>();
          allSubTypes.add(getID());
          while (!idsToProcess.isEmpty()) {
              URI id = idsToProcess.remove(0);
              Collection<URI> subTypes = getImmediateSubTypeIDs(id);
      
              for (URI subType : subTypes) {
                  if (allSubTypes.add(subType)) {
                      idsToProcess.add(subType);
                  }
              }
              
          }
          
          if (logger.isLoggable(Level.FINER))
              logger.exiting(CLASS_NAME, METHOD_NAME, allSubTypes);
          
          return allSubTypes;
          
    }
    
    public Collection<URI> getImmediateSubTypeIDs() throws OntologyProcessingException {
        return getImmediateSubTypeIDs(getID());
    }
    
    /**
     * Runs the sub-type query for id, caching it on success; a store failure is wrapped with the
     * relation text 'super class of'.
     */
    private Collection<URI> getImmediateSubTypeIDs(URI id) throws OntologyProcessingException {
        
        final String METHOD_NAME = "getImmediateSubTypeIDs";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME);
        
        Collection<URI> subTypes = null;
        
        try {
            
            TripleQuery subTypeTQ = getSubTypeTQ(id);
            
            subTypes = _ontologyMgr.executeSimpleQuery(subTypeTQ);
            if (!_subTypeQueries.containsKey(id.toString())) {
                _subTypeQueries.put(id.toString(), subTypeTQ);
            }
            
        } catch (TripleStoreException tse) {
            
            OntologyProcessingException ope = 
                new OntologyProcessingException("OWL_QUERY_RELATED_ID_FAIL", 
                        new Object[] {"owl:Class", id, "'super class of'" }, tse);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
            
        }
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME, subTypes);
        
        return subTypes;
        
    }

    /**
     * Reverse of getSuperTypeTQ: the subject is the variable and the object is fixed to id, so the
     * query lists direct subclasses. addSuperType and removeSuperType rebuild its ID for the super
     * type's entry.
     */
    private TripleQuery getSubTypeTQ(URI id) {
        
        TripleQuery subQ = _subTypeQueries.get(id.toString());
        if (subQ == null) {
            subQ = new TripleQuery();
            subQ.setID(id +"&subTypes");
            subQ.setDistinct(true);
            QueryArc qarc = subQ.arc("?sub", "rdfs:subClassOf", "ID");
            qarc.getPredicate().setExact(RdfsConstants.RDFS_SUB_CLASS_URI);
            qarc.getObject().setExact(id);
            subQ.addResult(qarc.getSubject());
        }
        return subQ;
        
    }
    
    
    /**
     * Materializes every transitive subtype, this class included; unknown IDs become
     * OWL_MATERIALIZE_FAIL.
     */
    public Collection<ClassInfo> getSubTypes() throws OntologyProcessingException {
            
          final String METHOD_NAME = "getSubTypes";
          
          if (logger.isLoggable(Level.FINER))
              logger.entering(CLASS_NAME, METHOD_NAME);

          Collection<URI> subTypeIDs = getSubTypeIDs();
          Collection<ClassInfo> subTypes = null;
          
          try {
              subTypes = _ontologyMgr.getClasses(subTypeIDs);
          } catch (NoSuchModelComponentException nsmce) {
              OntologyProcessingException ope = 
                  new OntologyProcessingException("OWL_MATERIALIZE_FAIL", 
                          new Object[] {subTypeIDs, "owl:Class"}, nsmce);
              logger.throwing(CLASS_NAME, METHOD_NAME, ope);
              throw ope;
          }
          
          if (logger.isLoggable(Level.FINER))
              logger.exiting(CLASS_NAME, METHOD_NAME, subTypes);
          
          return subTypes;
          
    }
    
    /**
     * Materializes only the direct subclasses.
     */
    public Collection<ClassInfo> getImmediateSubTypes() throws OntologyProcessingException {
            
          final String METHOD_NAME = "getImmediateSubTypes";
          
          if (logger.isLoggable(Level.FINER))
              logger.entering(CLASS_NAME, METHOD_NAME);

          Collection<URI> subTypeIDs = getImmediateSubTypeIDs();
          Collection<ClassInfo> subTypes = null;
          
          try {
              subTypes = _ontologyMgr.getClasses(subTypeIDs);
          } catch (NoSuchModelComponentException nsmce) {
              OntologyProcessingException ope = 
                  new OntologyProcessingException("OWL_MATERIALIZE_FAIL", 
                          new Object[] {subTypeIDs, "owl:Class"}, nsmce);
              logger.throwing(CLASS_NAME, METHOD_NAME, ope);
              throw ope;
          }
          
          if (logger.isLoggable(Level.FINER))
              logger.exiting(CLASS_NAME, METHOD_NAME, subTypes);
          
          return subTypes;
          
    }
    
    /**
     * Materializes this class and all of its ancestors.
     */
    public Collection<ClassInfo> getSuperTypes() throws OntologyProcessingException {
            
          final String METHOD_NAME = "getSuperTypes";
          
          if (logger.isLoggable(Level.FINER))
              logger.entering(CLASS_NAME, METHOD_NAME);

          Collection<URI> superTypeIDs = getSuperTypeIDs();
          Collection<ClassInfo> superTypes = null;
          
          try {
              superTypes = _ontologyMgr.getClasses(superTypeIDs);
          } catch (NoSuchModelComponentException nsmce) {
              OntologyProcessingException ope = 
                  new OntologyProcessingException("OWL_MATERIALIZE_FAIL", 
                          new Object[] {superTypeIDs, "owl:Class"}, nsmce);
              logger.throwing(CLASS_NAME, METHOD_NAME, ope);
              throw ope;
          }
          
          if (logger.isLoggable(Level.FINER))
              logger.exiting(CLASS_NAME, METHOD_NAME, superTypes);
          
          return superTypes;
          
    }

    /**
     * Materializes only the direct parents.
     */
    public Collection<ClassInfo> getImmediateSuperTypes() throws OntologyProcessingException {
            
          final String METHOD_NAME = "getImmediateSuperTypes";
          
          if (logger.isLoggable(Level.FINER))
              logger.entering(CLASS_NAME, METHOD_NAME);

          Collection<URI> superTypeIDs = getImmediateSuperTypeIDs();
          Collection<ClassInfo> superTypes = null;
          
          try {
              superTypes = _ontologyMgr.getClasses(superTypeIDs);
          } catch (NoSuchModelComponentException nsmce) {
              OntologyProcessingException ope = 
                  new OntologyProcessingException("OWL_MATERIALIZE_FAIL", 
                          new Object[] {superTypeIDs, "owl:Class"}, nsmce);
              logger.throwing(CLASS_NAME, METHOD_NAME, ope);
              throw ope;
          }
          
          if (logger.isLoggable(Level.FINER))
              logger.exiting(CLASS_NAME, METHOD_NAME, superTypes);
          
          return superTypes;
          
    }
    
    /**
     * True when ci is this class or any transitive subclass of it, since getSubTypeIDs includes
     * this class's own ID. A lookup failure is logged through AthnMsgs and reported as false, so a
     * caller cannot tell an error from a negative answer.
     */
    public boolean isSubClass(ClassInfo ci) {
        
        final String METHOD_NAME = "isSubClass";
 
        try {
            
            if (!getSubTypeIDs().contains(ci.getID()))
                return false;
            else 
                return true;
        
        } catch (OntologyProcessingException ope) {

            AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 952, ope);
            return false;
        }
        
        
        
    }

    /**
     * Adds a restriction built from the given statements to this class, asserting
     * the restriction statements and the 'rdfs:subClassOf' link from this class
     * to the restriction node.
     * 
     * @param statements
     * @param subject
     * @throws OntologyProcessingException
     * @throws InvalidModelComponentException
     */
    public void addRestriction(Map<URI, Set<TypedLexicalValue>> statements, LinkedNode subject, URI ontID)
            throws OntologyProcessingException, InvalidModelComponentException {

        final String METHOD_NAME = "addRestriction";

        if (logger.isLoggable(Level.FINER))
        	logger.entering(CLASS_NAME, METHOD_NAME, statements);

        // Each mutator checks writeability first, so a read-only session has nothing cached or
        // asserted.
        if (!_ontologyMgr.isWriteable()) {
            OntologyProcessingException ope = 
                new OntologyProcessingException("OWL_RO_VIOLATION", new Object[] {"addRestriction"});
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        
        // The RestrictionInfo built from the statement map supplies the property and the
        // restriction predicate and value used below.
        RestrictionInfo restriction = new RestrictionInfo(statements, getID(), _ontologyMgr);
        
        URI propertyID = restriction.getOnProperty();
        
        // The property must be known to at least one ontology that defines this class; the OR
        // keeps scanning, but any single match is enough.
        boolean visible = false;
        for (OntologyInfo ontology : getDefiningOntologies()) {
            visible |= ontology.listKnownPropertyIDs().contains(propertyID);
        }
        
        if (!visible){
            InvalidModelComponentException imce =
                new InvalidModelComponentException("OWL_RESTRICTION_ADD_NA_SCOPE", new Object[] {getID(), propertyID});
            logger.throwing(CLASS_NAME, METHOD_NAME, imce);
            throw imce;
        }
        
        // Three statements about the restriction node, all in graph ontID: its property, its
        // restriction predicate with its value, and its rdf:type.
        Statement onPropStmt = new Statement(subject, OwlConstants.OWL_ON_PROPERTY_URI, new TypedLexicalValue(restriction.getOnProperty()), ontID);
        Statement restStmt = new Statement(subject, restriction.getRestriction(), restriction.getValue(), ontID);
        Statement typeStmt = new Statement(subject, RdfConstants.RDF_TYPE_URI, OwlConstants.OWL_RESTRICTION_TLV, ontID);
        
        List<Statement> stmts = new ArrayList<Statement>();
        stmts.add(onPropStmt);
        stmts.add(restStmt);
        stmts.add(typeStmt);
        
        // The session's cached describe results are patched under both keys
        // getExplicitRestrictionsForProperty uses ("allProps" and the property URI), so later
        // lookups see the new node. The second entry gets its own list copy, so the two cached
        // entries do not share one list.
        Map<LinkedNode, List<Statement>> allPropsResults = new HashMap<LinkedNode, List<Statement>>();
        allPropsResults.put(subject, stmts);
        _ontologyMgr.addDescribeQueryResult(getID().toString() + "allProps", allPropsResults);
        
        Map<LinkedNode, List<Statement>> onPropResults = new HashMap<LinkedNode, List<Statement>>();
        onPropResults.put(subject, new ArrayList<Statement>(stmts));
        _ontologyMgr.addDescribeQueryResult(getID().toString() + restriction.getOnProperty(),  onPropResults);
            
        // After the caches, the statements are asserted, followed by the rdfs:subClassOf link from
        // this class to the node; the restriction queries start from that link.
        _ontologyMgr.assertStatement(onPropStmt);
        _ontologyMgr.assertStatement(restStmt);
        _ontologyMgr.assertStatement(typeStmt);

        _ontologyMgr.assertStatement(new Statement(getID(), RdfsConstants.RDFS_SUB_CLASS_URI,
                new TypedLexicalValue(subject), ontID));
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
        
    }
    
    /**
     * Patches the caches and also retracts the restriction's statements from the store.
     */
    public void removeRestriction(RestrictionInfo restriction) throws OntologyProcessingException {
        
        final String METHOD_NAME = "removeRestriction";
        
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, restriction);
        
        removeRestriction(restriction, false);
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
        
    }
    
    /**
     * Patches the caches only; the statements stay in the store.
     */
    public void removeRestrictionFromCache(RestrictionInfo restriction) throws OntologyProcessingException {
        
        final String METHOD_NAME = "removeRestrictionFromCache";
        
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, restriction);
        
        removeRestriction(restriction, true);
                
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
        
    }
    
    /**
     * Does nothing unless the restriction's recorded class is this class. Otherwise it finds the
     * restriction node by comparing details and drops that node from both cached describe results.
     * Unless deletingOntology is set, it also retracts the node's statements and its
     * rdfs:subClassOf link.
     */
    private void removeRestriction(RestrictionInfo restriction, boolean deletingOntology) throws OntologyProcessingException {
        
        final String METHOD_NAME = "removeRestriction";
        
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {restriction, Boolean.valueOf(deletingOntology)});

        if (!_ontologyMgr.isWriteable()) {
            OntologyProcessingException ope = 
                new OntologyProcessingException("OWL_RO_VIOLATION", new Object[] {"removeRestriction"});
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        
        if (getID().equals(restriction.getRestrictedClassID())) {
            URI propertyID = restriction.getOnProperty();
            URI restrictionType = restriction.getRestriction();
            // The signature to match is the sorted pair of property URI and restriction predicate.
            ArrayList<URI> restrDetails = new ArrayList<URI>();
            restrDetails.add(propertyID);
            restrDetails.add(restrictionType);
            Collections.sort(restrDetails);
            
            LinkedNode subject = null;
            List<Statement> stmts = new ArrayList<Statement>();
            URI ontID = null;
            
            boolean storeQuery = false;
            
            // Same key format as getExplicitRestrictionsForProperty, so a query cached there is
            // reused here.
            String qMapID = getID().toString() + propertyID.toString();
            TripleQuery findRestrictionsOnProp = RESTRICT_ON_PROP_FINDERS.get(qMapID);
            if (findRestrictionsOnProp == null) {
                findRestrictionsOnProp = new TripleQuery(true);
                findRestrictionsOnProp.setID(qMapID);


            
                    // Same constraints as the property-specific finder in
                    // getExplicitRestrictionsForProperty, set up in a different order.
                    QueryArc classArc = findRestrictionsOnProp.arc("this", "rdfs:subClassOf", "_bn");
                    QueryArc onPropArc = findRestrictionsOnProp.arc("_bn", "owl:onProperty", "propID");
                    onPropArc.getPredicate().setExact(OwlConstants.OWL_ON_PROPERTY_URI);
                    onPropArc.getObject().setExact(propertyID);
                    QueryArc returnArc = findRestrictionsOnProp.arc("_bn", "?pred", "?obj", "?g");
                    classArc.getSubject().setExact(getID());
                    classArc.getPredicate().setExact(RdfsConstants.RDFS_SUB_CLASS_URI);
                    findRestrictionsOnProp.addResult(returnArc.getSubject()); 
                    
                    storeQuery = true;
                    
            }
            
            Map<LinkedNode, List<Statement>> bnFind = null;
            try {
                bnFind = _ontologyMgr.executeDescribeQuery(findRestrictionsOnProp);
                if (storeQuery) {
                    RESTRICT_ON_PROP_FINDERS.put(qMapID, findRestrictionsOnProp);
                }
            } catch (TripleStoreException tse) {
                throw new OntologyProcessingException("OWL_RESTR_QUERY_FAIL",
                        new Object[] {getID()});
            }
            
            // Each node's statements reduce to one list: the object URI when the object is an
            // xsd:anyURI value, else the predicate; an unmappable object adds nothing. After
            // sorting, the list must equal the signature exactly, length included. Example:
            // owl:onProperty hasOwner plus owl:cardinality "1" gives [hasOwner, owl:cardinality].
            // That matches a cardinality restriction on hasOwner. The first match wins.
            for (LinkedNode key : bnFind.keySet()) {
                List<Statement> value = bnFind.get(key);
                ArrayList<URI> values = new ArrayList<URI>();
                
                for (Statement stmt : value) {
                    try {
					if (stmt.getObject().getType() == LiteralType.XSD_ANY_URI) {
						values.add(stmt.getObject().getURI());
					} else {
						values.add( stmt.getPredicate());
					}
					}
					catch (UnMappableTypeException e) {
						if (logger.isLoggable(Level.FINEST)) {
							logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "UnMappableTypeException occured when converting statement object TLV to URI.");
						}
					}
                }
                Collections.sort(values);
                if (restrDetails.equals(values)) {
                    subject = key;
                    stmts = new ArrayList<Statement>(value);
                    // The node's graph comes from its first statement and is reused when the
                    // rdfs:subClassOf link is retracted.
                    ontID = stmts.get(0).getGraph();
                    break;
                }
            }
            
            // Both cached describe results are patched with a copy of the node's statements,
            // mirroring addRestriction.
            Map<LinkedNode, List<Statement>> allPropsResults = new HashMap<LinkedNode, List<Statement>>();
            allPropsResults.put(subject, stmts);
            _ontologyMgr.removeDescribeQueryResult(getID().toString() + "allProps", allPropsResults);
            
            Map<LinkedNode, List<Statement>> onPropResults = new HashMap<LinkedNode, List<Statement>>();
            onPropResults.put(subject, new ArrayList<Statement>(stmts));
            _ontologyMgr.removeDescribeQueryResult(getID().toString() + restriction.getOnProperty(), onPropResults);
                
            // During ontology deletion the store is left alone and only the caches change.
            if (!deletingOntology) {
                for (Statement stmt : stmts) {
                    _ontologyMgr.retractStatement(stmt);
                }
                _ontologyMgr.retractStatement(new Statement(getID(), RdfsConstants.RDFS_SUB_CLASS_URI,
                        new TypedLexicalValue(subject), ontID));
            }
            
        }
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
        
    }
    
    /**
     * Cache-only variant: drops cached restriction results without retracting statements.
     */
    public void removeRestrictionsFromCache() throws OntologyProcessingException {
        
        final String METHOD_NAME = "removeRestrictionsFromCache";
        
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME);
        
        removeRestrictions(true);
                
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
        
    }
    
    /**
     * Drops the cached restriction results and retracts every restriction of this class from the
     * store.
     */
    public void removeRestrictions() throws OntologyProcessingException {
        
        final String METHOD_NAME = "removeRestrictions";
        
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME);
        
        removeRestrictions(false);
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
        
    }
    
    /**
     * Clears every cached describe result this class may own. Unless deletingOntology is set, it
     * also retracts each restriction node reachable from this class by rdfs:subClassOf, together
     * with the link itself.
     */
    private void removeRestrictions(boolean deletingOntology) throws OntologyProcessingException {
        
        final String METHOD_NAME = "removeRestrictions";
        
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME);

        if (!_ontologyMgr.isWriteable()) {
            OntologyProcessingException ope = 
                new OntologyProcessingException("OWL_RO_VIOLATION", new Object[] {"removeRestrictions"});
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }

        
        // Cached per-property entries are dropped for every explicit domain property, even one
        // without restrictions; null is passed in place of a result map.
        Collection<URI> prop = getExplicitPropertyIDs();
        
        for (URI pi : prop) {
            _ontologyMgr.removeDescribeQueryResult(getID().toString() + pi, null);
        }
        
        // A restriction's property need not be in the explicit domain, so the keys for each
        // restriction's property are dropped as well.
        List<RestrictionInfo> restr = getExplicitRestrictions();
        if (!restr.isEmpty()) {
            _ontologyMgr.removeDescribeQueryResult(getID().toString() +"allProps", null);
        }
        
        for (RestrictionInfo ri : restr) {
            _ontologyMgr.removeDescribeQueryResult(getID().toString() + ri.getOnProperty(), null);
        }
        
        if (!deletingOntology) {
        
            boolean storeQuery = false;
            // The allProps finder matches every restriction node of this class, whatever its
            // property.
            String qMapID = getID().toString() + "allProps";
            TripleQuery findRestrictionsOnProp = RESTRICT_ON_PROP_FINDERS.get(qMapID);
            if (findRestrictionsOnProp == null) {
                findRestrictionsOnProp = new TripleQuery(true);
                findRestrictionsOnProp.setID(qMapID);

            
                    QueryArc classArc = findRestrictionsOnProp.arc("this", "rdfs:subClassOf", "_bn");
                    QueryArc onPropArc = findRestrictionsOnProp.arc("_bn", "owl:onProperty", "propID");
                    onPropArc.getPredicate().setExact(OwlConstants.OWL_ON_PROPERTY_URI);
                    QueryArc returnArc = findRestrictionsOnProp.arc("_bn", "?pred", "?obj", "?g");
                    classArc.getSubject().setExact(getID());
                    classArc.getPredicate().setExact(RdfsConstants.RDFS_SUB_CLASS_URI);
                    findRestrictionsOnProp.addResult(returnArc.getSubject());
                   
                    storeQuery = true;
            
            }

            Map<LinkedNode, List<Statement>> bnFind = null;
            try {
                bnFind = _ontologyMgr.executeDescribeQuery(findRestrictionsOnProp);
                if (storeQuery) {
                    RESTRICT_ON_PROP_FINDERS.put(qMapID, findRestrictionsOnProp);
                }
            
                // For each node, its statements are retracted, then the rdfs:subClassOf link; the
                // link's graph is the first statement's graph, or null for a node with no
                // statements.
                for (LinkedNode bn : bnFind.keySet()) {
                    List<Statement> stmts = bnFind.get(bn);
                    for (Statement stmt : stmts) {
                        _ontologyMgr.retractStatement(stmt);
                    }
                    _ontologyMgr.retractStatement(new Statement(getID(), RdfsConstants.RDFS_SUB_CLASS_URI,
                            new TypedLexicalValue(bn), stmts.isEmpty() ? null : stmts.get(0).getGraph()));
                }
            } catch (TripleStoreException tse) {
                throw new OntologyProcessingException("OWL_RESTR_QUERY_FAIL",
                        new Object[] {getID()});
            }
        
        }
                
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
        
    }
    
    
    /**
     * Adds a direct superclass. The super type must be a class listed by the session and known to
     * at least one ontology that defines this class. The first defining ontology supplies the
     * graph, or null if there is none. Both directions of the cached hierarchy are patched before
     * the rdfs:subClassOf statement is asserted.
     */
    public void addSuperType(ClassInfo superType) throws OntologyProcessingException, InvalidModelComponentException {
    
        final String METHOD_NAME = "addSuperType";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, superType);
        
        if (!_ontologyMgr.isWriteable()) {
            OntologyProcessingException ope = 
                new OntologyProcessingException("OWL_RO_VIOLATION", new Object[] {"addSuperType"});
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        
        if (!_ontologyMgr.listClassIDs().contains(superType.getID())) {
            InvalidModelComponentException imce =
                new InvalidModelComponentException("OWL_SUBCLASS_ADD_NA", new Object[] {getID(), superType});
            logger.throwing(CLASS_NAME, METHOD_NAME, imce);
            throw imce;
        }
        
        boolean visible = false;
        
        OntologyInfo definingOntology = null;
        for (OntologyInfo ontology : getDefiningOntologies()) {
            if (definingOntology == null) {
                definingOntology = ontology;
            }
            visible |= ontology.listKnownClassIDs().contains(superType.getID());
        }

        if (!visible){
            InvalidModelComponentException imce =
                new InvalidModelComponentException("OWL_SUBCLASS_ADD_NA_SCOPE", new Object[] {getID(), superType});
            logger.throwing(CLASS_NAME, METHOD_NAME, imce);
            throw imce;
        }
        
        // These are the "&superTypes" ID for this class and the "&subTypes" ID for the super type;
        // getImmediateSuperTypeIDs and getImmediateSubTypeIDs read results cached under those IDs.
        _ontologyMgr.addSimpleQueryResult(getSuperTypeTQ(getID()).getID(), superType.getID());
        _ontologyMgr.addSimpleQueryResult(getSubTypeTQ(superType.getID()).getID(), getID());
        _ontologyMgr.assertStatement(new Statement(getID(),URI.create(
                "http://www.w3.org/2000/01/rdf-schema#subClassOf"),
                new TypedLexicalValue(superType.getID()), definingOntology == null
                ? null : definingOntology.getID()));
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
        
    }
    
    /**
     * Resolves the ID first. An unknown class is ignored, with a FINEST log, only when the session
     * is disconnected; otherwise the NoSuchModelComponentException is rethrown.
     */
    public void addSuperType(URI superTypeID) throws OntologyProcessingException, InvalidModelComponentException, NoSuchModelComponentException {
        
        final String METHOD_NAME = "addSuperType";
        try {
        	addSuperType(_ontologyMgr.getClass(superTypeID));
        }
        catch (NoSuchModelComponentException e) {
        	if (_ontologyMgr.isDisconnected()) {
        		if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Ignoring missing superclass as session is disconnected: "+superTypeID);
				}
        	}
        	else {
        		throw e;
        	}
        }
    }
    
    /**
     * Acts only when superTypeID is a direct parent of this class. Outside ontology deletion it
     * first calls validateRestrictions to check that no restriction below this class depends on a
     * property from the branch being removed.
     */
    private void removeSuperType(URI superTypeID, boolean deletingOntology) throws OntologyProcessingException {
        
        final String METHOD_NAME = "removeSuperType";
        
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {superTypeID, Boolean.valueOf(deletingOntology)});
    
        if (!_ontologyMgr.isWriteable()) {
            OntologyProcessingException ope = 
                new OntologyProcessingException("OWL_RO_VIOLATION", new Object[] {"removeSuperType"});
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        
        if (getImmediateSuperTypeIDs().contains(superTypeID)) {
            
            
            if (!deletingOntology) {
                
                try {
                    validateRestrictions(superTypeID);
                } catch (InvalidModelComponentException imce) {
                    OntologyProcessingException ope = 
                        new OntologyProcessingException("OWL_HIERARCHY_INVALID", 
                                new Object[] {getID()}, imce);
                    logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                    throw ope;
                }
                
            }
            
            Iterator<? extends OntologyInfo> definingIt = getDefiningOntologies().iterator();
            // The retracted statement's graph is the first defining ontology's ID, or null, the
            // same rule addSuperType uses.
            OntologyInfo definingOntology = definingIt.hasNext() ? definingIt.next() : null;
        
            // Both cached hierarchy results are patched even when deletingOntology is true; only
            // the store retraction is skipped.
            _ontologyMgr.removeSimpleQueryResult(getSuperTypeTQ(getID()).getID(), superTypeID);
            _ontologyMgr.removeSimpleQueryResult(getSubTypeTQ(superTypeID).getID(), getID());
        
            if (!deletingOntology) {
                _ontologyMgr.retractStatement(new Statement(getID(),URI.create(
                        "http://www.w3.org/2000/01/rdf-schema#subClassOf"),
                        new TypedLexicalValue(superTypeID), definingOntology == null
                        ? null : definingOntology.getID()));
            }
            
        }
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
        
    }
    
    /**
     * Throws InvalidModelComponentException when removing the link would leave a restriction
     * without its property. It collects the properties declared directly on the super type or any
     * of its ancestors. It then checks every subtype of this class, this class included, for an
     * explicit restriction on one of them. Example: if Animal declares hasOwner and Dog restricts
     * hasOwner, removing Animal from Dog fails with OWL_SUBCLASS_REMOVE_INHERITED_PROP.
     */
    private void validateRestrictions(URI superTypeID) throws OntologyProcessingException, InvalidModelComponentException {
        
        final String METHOD_NAME = "validateRestrictions";
        
        ClassInfo superType = null;
        Collection<URI> props = new ArrayList<URI>();
        
        try {
            // An unknown super type is reported as OWL_SUBCLASS_REMOVE_NA rather than as a lookup
            // error.
            superType = _ontologyMgr.getClass(superTypeID);
        } catch (NoSuchModelComponentException nsmce) {
            InvalidModelComponentException imce =
                new InvalidModelComponentException("OWL_SUBCLASS_REMOVE_NA", new Object[] {superTypeID, getID()}, nsmce);
            logger.throwing(CLASS_NAME, METHOD_NAME, imce);
            throw imce;
        }
        
        // getSuperTypes includes the super type itself, so its own declared properties are
        // covered.
        for (ClassInfo ci : superType.getSuperTypes()) {        
            for (PropertyInfo pi : ci.getExplicitProperties()) {
                props.add(pi.getID());
            }
        }
      
        for (ClassInfo ci : getSubTypes()) {
            for (RestrictionInfo ri : ci.getExplicitRestrictions()) {
                if (props.contains(ri.getOnProperty())) {
                    InvalidModelComponentException imce =
                        new InvalidModelComponentException("OWL_SUBCLASS_REMOVE_INHERITED_PROP", new Object[] {superTypeID, getID(), ci.getID(), ri});
                    logger.throwing(CLASS_NAME, METHOD_NAME, imce);
                    throw imce;
                }
            }
        }
        
    }
    
    /**
     * Cache-only removal of a super type given as a ClassInfo; the subClassOf statement stays in
     * the store.
     */
    public void removeSuperTypeFromCache(ClassInfo superType) throws OntologyProcessingException {
        
        final String METHOD_NAME = "removeSuperTypeFromCache";
        
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, superType);
        
        removeSuperTypeFromCache(superType.getID());
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
        
    }
    
    /**
     * Cache-only removal by ID; restriction validation and the store retraction are both skipped.
     */
    public void removeSuperTypeFromCache(URI superTypeID) throws OntologyProcessingException {
        
        final String METHOD_NAME = "removeSuperTypeFromCache";
        
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, superTypeID);
        
        removeSuperType(superTypeID, true);
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
        
    }
    
    /**
     * Full removal by ID: validates restrictions, patches the caches and retracts the subClassOf
     * statement.
     */
    public void removeSuperType(URI superTypeID) throws OntologyProcessingException {
        
        final String METHOD_NAME = "removeSuperType";
        
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, superTypeID);
        
        removeSuperType(superTypeID, false);
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
        
    }
    
    /**
     * Delegates to the ID form, so the same checks apply.
     */
    public void removeSuperType(ClassInfo superType) throws OntologyProcessingException {
        
        final String METHOD_NAME = "removeSuperType";
        
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME, METHOD_NAME, superType);
        
        removeSuperType(superType.getID());
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME, METHOD_NAME);
        
    }
    

    @Override
    public URI getObjectType() {
        // The type URI reported for every ClassInfo is owl:Class.
        return OwlConstants.OWL_CLASS_URI;
    }

    @Override
    public String toString() {
        
        // A class whose ID is X prints as owl:Class[X].
        final StringBuilder str = new StringBuilder("owl:Class[");
        
        str.append(getID());
        
        str.append("]");
        
        return str.toString();
        
    }



    /**
     * Adds objPropID to the session's cached result for this class's direct object-property query,
     * so getExplicitObjectPropertyIDs reflects a new domain without querying the store; the query
     * is fetched or built here only to obtain its ID.
     */
    void addToObjectPropDomain(URI objPropID) {
        _ontologyMgr.addSimpleQueryResult(getObjectPropsTQ(getID()).getID(), objPropID);
    }
    
    /**
     * Removes objPropID from the same cached result that addToObjectPropDomain extends.
     */
    void removeFromObjectPropDomain(URI objPropID) {
        _ontologyMgr.removeSimpleQueryResult(getObjectPropsTQ(getID()).getID(), objPropID);
    }
    

    /**
     * Datatype counterpart of addToObjectPropDomain, patching the result cached under the
     * "&dataTypeProps" query ID.
     */
    void addToDatatypePropDomain(URI datatypePropID) {
        _ontologyMgr.addSimpleQueryResult(getDatatypePropsTQ(getID()).getID(), datatypePropID);
    }
    
    /**
     * Removes datatypePropID from the cached datatype domain result for this class.
     */
    void removeFromDatatypePropDomain(URI datatypePropID) {
        _ontologyMgr.removeSimpleQueryResult(getDatatypePropsTQ(getID()).getID(), datatypePropID);
    }

    
}
