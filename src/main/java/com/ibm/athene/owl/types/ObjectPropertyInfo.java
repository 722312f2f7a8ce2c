/*
 * Models one OWL object property held in a triple store and reached through the session passed to
 * the constructor. It writes the property as an RDF/XML element, answers whether it is transitive
 * and what its inverse is, and changes both. The two questions each build a TripleQuery once per
 * property ID and cache it in a static map shared by every instance. The query IDs given to those
 * cached queries ("<id>#isTransitive" and "inverseOf#<id>") are the same strings the setters pass
 * to addSimpleQueryResult and removeSimpleQueryResult when they assert or retract the matching
 * statements. Writing XML calls the lookups in a fixed order: functional, transitive,
 * super-properties, domain, range, then annotations.
 */
package com.ibm.athene.owl.types;

import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.constants.RdfsConstants;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.owl.OwlConstants;
import com.ibm.athene.owl.exception.NoSuchModelComponentException;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.owl.impl.InternalOntologySession;
import com.ibm.athene.types.NamedNode;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.QueryArc;
import com.ibm.athene.types.query.TripleQuery;
import com.ibm.athene.util.XMLStringUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Class used to represent and provide access to OWL ontology model object
 * properties.</p>
 *
 */
public class ObjectPropertyInfo
        extends PropertyInfo
{
    /** Copyright statement */
    public static final String copyrightStatement = "Licensed Materials - Property of Example Corp\n\n" +
            "5724-N72 5655-WBS\n\n" +
            "Copyright Example Corp. 2009, 2011 All Rights Reserved.\n\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Example Corp.";

    /** Name of the class */
    private static final String CLASS_NAME = ObjectPropertyInfo.class.getName();
    
    /** Logger for debugging */
    private static Logger logger = Logger.getLogger(CLASS_NAME);

    /** Inverse property name query - used for discovery of the inverse of a property */
    private static final Map<String,TripleQuery> INVERSE_FINDERS = new ConcurrentHashMap<String,TripleQuery>();
    
    /**
     * Transitive property name query - used for discovery if a property has the
     * OWL Transitive qualifier.
     */
    private static final Map<String,TripleQuery> TRANSITIVE_FINDERS = new ConcurrentHashMap<String,TripleQuery>();
    
    /**
     * <p>Constructor for an ObjectPropertyInfo object with the
     * specified ID.</p>
     *
     * @param id The ID of this object property.
     * @param manager The owning ontology manager.
     */
    public ObjectPropertyInfo(URI id, InternalOntologySession manager)
    {
        // Hands the ID and owning session to PropertyInfo; every store access below goes through
        // the inherited _ontologyMgr.
        super(id,manager);
    }

    
    /**
     * Entry point for writing this property alone: it starts from an empty prefix map, so the
     * element uses the default prefixes "owl", "rdf" and "rdfs".
     */
    public StringBuffer asXMLString(URI base) throws OntologyProcessingException
    {
        // A fresh map per call means no prefix choices carry over between separate calls.
        HashMap<URI,String> qnames = new HashMap<URI,String>();
        return asXMLString(qnames,base);
    }
    
    /**
     * The qnames map is both read and updated: namespaces the caller already mapped keep their
     * prefix, and missing OWL, RDF and RDFS entries are added. A caller that shares one map across
     * many properties therefore gets the same prefixes in every element. Any failing lookup is
     * rethrown as OWL_XML_UNEXPECTED_ERROR_OBJECT_PROPERTY carrying this property's ID, and
     * nothing partial is returned.
     */
    StringBuffer asXMLString(HashMap<URI,String> qnames,URI base) throws OntologyProcessingException
    {
        final String METHOD_NAME = "asXMLString";
        
        // Uses the caller's prefix when one is mapped, else the default. If the key is present but
        // mapped to null, the default "owl" is used and, because containsKey is true, the map is
        // left unchanged.
        String owl = qnames.get(OwlConstants.OWL_NS_URI) == null ? "owl" : qnames.get(OwlConstants.OWL_NS_URI);
        if (!qnames.containsKey(OwlConstants.OWL_NS_URI))
            qnames.put(OwlConstants.OWL_NS_URI, owl);
        String rdf = qnames.get(RdfConstants.RDF_NS_URI) == null ? "rdf" : qnames.get(RdfConstants.RDF_NS_URI);
        if (!qnames.containsKey(RdfConstants.RDF_NS_URI))
            qnames.put(RdfConstants.RDF_NS_URI, rdf);
        String rdfs = qnames.get(RdfsConstants.RDFS_NS_URI) == null ? "rdfs" : qnames.get(RdfsConstants.RDFS_NS_URI);
        if (!qnames.containsKey(RdfsConstants.RDFS_NS_URI))
            qnames.put(RdfsConstants.RDFS_NS_URI, rdfs);
        
        URI nameUri = getID();
        String propName = base.relativize(nameUri).toString();
        StringBuffer head = new StringBuffer();
        if (XMLStringUtils.rdfID(propName)) 
        {
            // The first character of the relative name is dropped, so "#p" is written as
            // rdf:ID="p".
            head.append("<" + owl + ":" + "ObjectProperty" + " " +
                         rdf + ":" + "ID" + "=\"" + propName.substring(1) + "\">");
        }
        else if (XMLStringUtils.rdfAbout(propName)) 
        {
            if (!propName.startsWith("&") && !base.toString().endsWith("/")) propName = "/" + propName;
            head.append("<" + owl + ":" + "ObjectProperty" + " " +
                         rdf + ":" + "about" + "=\"" + propName + "\">");
        }
        try 
        {
            // isFunctional is inherited. A true result adds an rdf:type child naming the
            // FunctionalProperty URI in full rather than by prefix.
            if (this.isFunctional()) 
            {
                head.append("<" + rdf + ":" + "type" + " " +
                             rdf + ":" + "resource" + "=\"" + 
                             "http://www.w3.org/2002/07/owl#FunctionalProperty" + "\"/>");
            }
        }
        catch(OntologyProcessingException cause)
        {
            // All five wrappers in this method use the same message key and ID argument, chain the
            // original cause and log through logger.throwing before rethrowing.
            OntologyProcessingException ope = new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_OBJECT_PROPERTY",
                                                                              new Object[] {getID()},
                                                                              cause);
            logger.throwing(CLASS_NAME,METHOD_NAME,ope);
            throw ope;
        }
        try 
        {
            // Runs the store query in isTransitive below, so writing XML can execute, and on first
            // use cache, the transitive query.
            if (this.isTransitive()) 
            {
                head.append("<" + rdf + ":" + "type" + " " +
                             rdf + ":" + "resource" + "=\"" + 
                             "http://www.w3.org/2002/07/owl#TransitiveProperty" + "\"/>");
            }
        }
        catch(OntologyProcessingException cause)
        {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_OBJECT_PROPERTY",
                                                                              new Object[] {getID()},
                                                                              cause);
            logger.throwing(CLASS_NAME,METHOD_NAME,ope);
            throw ope;
        }

        StringBuffer subProp = new StringBuffer();
        // This empty list is replaced by the inherited lookup. The loop then writes one
        // rdfs:subPropertyOf element per immediate super-property, and none when the set is empty.
        Collection<URI> superProps = new ArrayList<URI>();
        try 
        {
            superProps = getImmediateSuperPropertyIDs();
        }
        catch(OntologyProcessingException cause)
        {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_OBJECT_PROPERTY",
                                                                              new Object[] {getID()},
                                                                              cause);
            logger.throwing(CLASS_NAME,METHOD_NAME,ope);
            throw ope;
        }
        if (!superProps.isEmpty()) 
        {
            Iterator<URI> props = superProps.iterator();
            while (props.hasNext()) 
            {
                URI id = props.next();
                // Super-property IDs are relativized against the same base as the property's own
                // name.
                String idStr = base.relativize(id).toString();
                subProp.append("<" + rdfs + ":" + "subPropertyOf" + " " +
                              rdf + ":" + "resource" + "=\"" + idStr + "\"/>");
            }
        }

        StringBuffer domain = new StringBuffer();
        try
        {
            Collection<URI> domainIDs = new ArrayList<URI>();
            CompositeCollection<URI> domains = getDomainIDs();
            // Only the comprising members are counted. One member gives the short attribute form;
            // two or more give a nested union built by genUnion with the shared qnames map; zero
            // writes no rdfs:domain at all.
            domainIDs = domains.getComprisingMembers();
            if (domainIDs.size() == 1) 
            {
                URI id = domainIDs.iterator().next();
                String idStr = base.relativize(id).toString();
                domain.append("<" + rdfs + ":" + "domain" + " " +
                              rdf + ":" + "resource" + "=\"" + idStr + "\"/>");
            }
            else if (domainIDs.size() > 1)
            {
                // genUnion receives qnames, so any prefixes it adds stay visible to the later
                // range and annotation steps.
                domain.append("<" + rdfs + ":" + "domain" + ">" +
                              XMLStringUtils.genUnion(domainIDs,qnames,base) +
                              "</" + rdfs + ":" + "domain" + ">");
            }
        }
        catch(OntologyProcessingException cause)
        {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_OBJECT_PROPERTY",
                                                                              new Object[] {getID()},
                                                                              cause);
            logger.throwing(CLASS_NAME,METHOD_NAME,ope);
            throw ope;
        }
        StringBuffer range = new StringBuffer();
        try 
        {
            Collection<ClassInfo> rangeClasses = new ArrayList<ClassInfo>();
            // getRange yields ClassInfo objects rather than IDs, so the single-member case reads
            // getID from the class.
            CompositeCollection<ClassInfo> ranges = getRange();
            rangeClasses = ranges.getComprisingMembers();
            if (rangeClasses.size() == 1) 
            {
                ClassInfo rangeClass = rangeClasses.iterator().next();
                String idStr = base.relativize(rangeClass.getID()).toString();
                range.append("<" + rdfs + ":" + "range" + " " +
                              rdf + ":" + "resource" + "=\"" + idStr + "\"/>");
            }
            else if (rangeClasses.size() > 1)
            {
                // For a multi-class range the IDs are copied out first, because genUnion takes
                // URIs in the same way the domain branch passes them.
                Collection<URI> rangeIDs = new ArrayList<URI>();
                for (ClassInfo c : rangeClasses)
                    rangeIDs.add(c.getID());
                range.append("<" + rdfs + ":" + "range" + ">" +
                             XMLStringUtils.genUnion(rangeIDs,qnames,base) +
                             "</" + rdfs + ":" + "range" + ">");
            }
        }
        catch(OntologyProcessingException cause)
        {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_OBJECT_PROPERTY",
                                                                        new Object[] {getID()},
                                                                        cause);
            logger.throwing(CLASS_NAME,METHOD_NAME,ope);
            throw ope;
        }

        StringBuffer annotations = new StringBuffer();
        try 
        {
            // Writes one annotation fragment per annotation type, with all values of that type
            // passed together to makeAnnotation.
            for (URI annotType: listAnnotationTypes())
            {
                Collection<TypedLexicalValue> values = getAnnotations(annotType);
                annotations.append(XMLStringUtils.makeAnnotation(values,annotType,qnames));
            }
        }
        catch(OntologyProcessingException cause)
        {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_OBJECT_PROPERTY",
                                                                        new Object[] {getID()},
                                                                        cause);
            logger.throwing(CLASS_NAME,METHOD_NAME,ope);
            throw ope;
        }
        String tail = "</" + owl + ":" + "ObjectProperty" + ">";
        
        // Pieces are joined in a fixed order: opening tag with type markers, sub-properties,
        // domain, range, annotations, closing tag. The closing tag is always added, whatever head
        // holds.
        StringBuffer xml = new StringBuffer();
        xml.append(head);
        xml.append(subProp);
        xml.append(domain);
        xml.append(range);
        xml.append(annotations);
        xml.append(tail);
        
        return xml;
    }
    

    /**
     * Determine if this ObjectProperty isTransitive.<p>
     * @return true if  isTransitive
     */
    public boolean  isTransitive() throws OntologyProcessingException
    {
        // Answers by running a one-triple ASK-style query against the store and checking for any
        // result.
        final String METHOD_NAME = "isTransitive";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME,METHOD_NAME);
        
        boolean storeQuery = false;
        boolean transitive = false;
      
        // The cache is keyed by the ID string and is static, so every ObjectPropertyInfo with the
        // same ID reuses one query.
        TripleQuery tq = TRANSITIVE_FINDERS.get(this.getID().toString()) ;
        if (tq == null) 
        {
            tq = new TripleQuery();
            tq.setID(getID()+"#isTransitive");
            // Subject, predicate and object are all fixed to exact values, and the subject is the
            // sole result, so the result is non-empty only when the triple (this, rdf:type,
            // owl:TransitiveProperty) exists.
            QueryArc typeArc = tq.arc("this", "rdf:type", "owl:TransitiveProperty");
            typeArc.getSubject().setExact(getID());
            typeArc.getPredicate().setExact(RdfConstants.RDF_TYPE_URI);
            typeArc.getObject().setExact(OwlConstants.OWL_TRANSITIVE_PROPERTY_URI);
            tq.addResult(typeArc.getSubject());
            storeQuery = true;
        }
      
        Collection<URI> transitiveIDs = null;
        try
        {
            transitiveIDs = _ontologyMgr.executeSimpleQuery(tq);
            // The query is cached only after it executes without error, so a failed first attempt
            // is rebuilt on the next call. Two threads racing here may both build and store one;
            // the map then keeps the later one.
            if (storeQuery)
                TRANSITIVE_FINDERS.put(this.getID().toString(),tq);
        }
        catch(TripleStoreException tse)
        {
            // A store failure is rethrown as an OntologyProcessingException chaining the
            // TripleStoreException and carrying this ID.
            OntologyProcessingException ope = new OntologyProcessingException("OWL_FIND_INV_PROP_FAIL",
                                                                              new Object[] {this.getID()},
                                                                              tse);
            logger.throwing(CLASS_NAME,METHOD_NAME,ope);
            throw ope;
        }
        // A null or empty result both mean not transitive.
        transitive = (transitiveIDs == null || transitiveIDs.isEmpty()) ? false : true;
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME,METHOD_NAME,Boolean.valueOf(transitive));
        return transitive;
    }
    
    /**
     * Sets the transitive state for this ObjectProperty
     * @param isTransitive - boolean, true if isTransitive
     */
    public void setTransitive(boolean isTransitive, URI ontURI) 
    {
        final String METHOD_NAME = "makeTransitive";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME,METHOD_NAME,new Object[]{isTransitive,ontURI});
        
        // When enabling, the property's own ID is registered as a result under
        // "<id>#isTransitive", the ID used by the cached query, and the rdf:type
        // owl:TransitiveProperty statement is asserted in the given ontology.
        if (isTransitive == true)
        {
            /*
            * Add this property's Transitive child to the store.
            */
            _ontologyMgr.addSimpleQueryResult(this.getID()+"#isTransitive", this.getID()); 
            
           /*
            * assert the statement that defines the Transitive construct
            */
            this.assertNewStatement(RdfConstants.RDF_TYPE_URI, OwlConstants.OWL_TRANSITIVE_PROPERTY_TLV, ontURI);
        } 
        else
        {
            /*
            * remove this property's Transitive child from the store
            */
            _ontologyMgr.removeSimpleQueryResult(this.getID()+"#isTransitive", this.getID());

            // When disabling, the same result entry is removed and the same statement is retracted
            // from ontURI, so later isTransitive calls see no match.
            this.retractExistingStatement(RdfConstants.RDF_TYPE_URI, OwlConstants.OWL_TRANSITIVE_PROPERTY_TLV, ontURI);
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME,METHOD_NAME);
    }

    /**
     * Links this property and id as mutual inverses within ontID. At most one inverse is allowed.
     * Repeating the current inverse returns without change; naming a different one throws
     * OWL_PROPERTY_MULTI_INV_OF with both IDs.
     */
    public void setInverseOfID(URI id, URI ontID) throws OntologyProcessingException
    {
        final String METHOD_NAME = "setInverseOfID";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME,METHOD_NAME,new Object[]{id,ontID});

        // Reads the current inverse through the cached query, so a previously set inverse is seen
        // here.
        URI existingInv = getInverseOfID();
        if (existingInv != null) 
        {
            if (id.equals(existingInv)) 
            {
                if (logger.isLoggable(Level.FINER))
                    logger.exiting(CLASS_NAME,METHOD_NAME);
                return;
            }
            else 
            {
                List<URI> inverses = new ArrayList<URI>();
                inverses.add(existingInv);
                inverses.add(id);
                OntologyProcessingException ope = new OntologyProcessingException("OWL_PROPERTY_MULTI_INV_OF",
                                                                                  new Object[] {getID(),inverses});
                logger.throwing(CLASS_NAME,METHOD_NAME,ope);
                throw ope;            
            }
        }

        PropertyInfo definedProp = null;
        // id must be a known property of at least one ontology that defines this property. Each
        // matching ontology loads it through the session by the same id.
        for (OntologyInfo ontInfo: getDefiningOntologies())
        {
            if (ontInfo.listKnownPropertyIDs().contains(id))
            {
                try
                {
                    definedProp = _ontologyMgr.getProperty(id);
                }
                catch(NoSuchModelComponentException nsmce)
                {
                    OntologyProcessingException ope = new OntologyProcessingException("OWL_MATERIALIZE_FAIL",
                                                                                      new Object[] {id,"owl:ObjectProperty"});
                    logger.throwing(CLASS_NAME,METHOD_NAME,ope);
                    throw ope;

                }
            }
            
        }
        // If no defining ontology knows id, the call fails with OWL_GENERIC_SCOPE. If id resolves
        // to a property that is not an object property, it fails with OWL_PROPERTY_INV_NOT_OP,
        // naming the actual class.
        if (definedProp == null) 
        {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_GENERIC_SCOPE",
                                                                              new Object[] {"owl:ObjectProperty",
                                                                                            getID(),
                                                                                            "owl:inverseOf",
                                                                                            id});
            logger.throwing(CLASS_NAME,METHOD_NAME,ope);
            throw ope;
        }
        else if (!(definedProp instanceof ObjectPropertyInfo))
        {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_PROPERTY_INV_NOT_OP",
                                                                              new Object[] {getID(),
                                                                                            id,
                                                                                            definedProp.getClass().getName()});
            logger.throwing(CLASS_NAME,METHOD_NAME,ope);
            throw ope;
        }
        else
        {
            // Both directions are asserted. For p and q this stores (p inverseOf q) and (q
            // inverseOf p) in ontID.
            this._ontologyMgr.assertStatement(new Statement(new NamedNode(getID()), 
                                                            OwlConstants.OWL_INVERSE_OF_URI, 
                                                            new TypedLexicalValue(id), 
                                                            ontID));
            this._ontologyMgr.assertStatement(new Statement(new NamedNode(id),
                                                            OwlConstants.OWL_INVERSE_OF_URI, 
                                                            new TypedLexicalValue(getID()), 
                                                            ontID));
            // Registers q under "inverseOf#p" and p under "inverseOf#q", the same IDs
            // getInverseOfID gives its queries, so each side reports the other.
            this._ontologyMgr.addSimpleQueryResult("inverseOf#"+getID().toString(), id);
            this._ontologyMgr.addSimpleQueryResult("inverseOf#"+id.toString(), getID());
        }
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME,METHOD_NAME);
    }
    
    /**
     * Returns the object of this property's owl:inverseOf triple, or null when there is none.
     */
    public URI getInverseOfID() throws OntologyProcessingException
    {
        final String METHOD_NAME = "getInverseOfID";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME,METHOD_NAME);
     
        boolean storeQuery = false;
        // Uses the same static per-ID caching as isTransitive, with the query ID "inverseOf#"
        // followed by the property URI.
        TripleQuery inverseQuery = INVERSE_FINDERS.get(getID().toString()) ;
        if (inverseQuery == null) 
        {
            inverseQuery = new TripleQuery();
            inverseQuery.setID("inverseOf#"+getID().toString());
            // Subject and predicate are exact and the object is left open, so the result lists
            // every URI stated as this property's inverse.
            QueryArc invArc = inverseQuery.arc("this", "owl:inverseOf", "?element");
            invArc.getSubject().setExact(getID());
            invArc.getPredicate().setExact(OwlConstants.OWL_INVERSE_OF_URI);
            inverseQuery.addResult(invArc.getObject());
            storeQuery = true;
        }
     
        Collection<URI> inverses = null;
        try
        {
            inverses = _ontologyMgr.executeSimpleQuery(inverseQuery);
            // Cached only after a successful run, as with the transitive query.
            if (storeQuery)
                INVERSE_FINDERS.put(getID().toString(),inverseQuery);
        }
        catch(TripleStoreException tse)
        {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_FIND_INV_PROP_FAIL",
                                                                              new Object[] {getID()},
                                                                              tse);
            logger.throwing(CLASS_NAME,METHOD_NAME,ope);
            throw ope;
        }

        // Only the first element of the returned collection is used, in whatever order it
        // iterates.
        URI inverse = (inverses == null || inverses.isEmpty()) ? null : inverses.iterator().next() ;

        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME,METHOD_NAME,inverse);
     
        return inverse;
    }
    
    /**
     * Turns the inverse ID into an ObjectPropertyInfo through the session, and returns null when
     * no inverse is recorded.
     */
    public ObjectPropertyInfo getInverseOf() throws OntologyProcessingException
    {
        final String METHOD_NAME = "getInverseOf";
        if (logger.isLoggable(Level.FINER))
            logger.entering(CLASS_NAME,METHOD_NAME);

        URI inverse = this.getInverseOfID();
        
        ObjectPropertyInfo inverseProp = null;
        if (inverse != null) 
        {
            try
            {
                // If the session cannot materialize the inverse as an object property, the
                // NoSuchModelComponentException is chained into OWL_MATERIALIZE_FAIL.
                inverseProp = _ontologyMgr.getObjectProperty(inverse);
            }
            catch(NoSuchModelComponentException nsmce)
            {
                OntologyProcessingException ope = new OntologyProcessingException("OWL_MATERIALIZE_FAIL",
                                                                                  new Object[] {inverse,"owl:ObjectProperty"},
                                                                                  nsmce);
                logger.throwing(CLASS_NAME,METHOD_NAME,ope);
                throw ope;
                
            }
            
        }
        
        if (logger.isLoggable(Level.FINER))
            logger.exiting(CLASS_NAME,METHOD_NAME,inverseProp);
        
        return inverseProp;
    }
    

    /**
     * <p>Gets all ranges for this ObjectProperty as a collection of class objects.</p>
     *
     * @return The ranges for this ObjectProperty object.
     */
    public CompositeCollection<ClassInfo> getRange() throws OntologyProcessingException 
    {
        // Uses the same rdfs:range scope lookup as getRangeIDs but with the CLASS selector, so the
        // members come back as ClassInfo. asXMLString relies on this when it reads getID from each
        // range member.
        return getScope(CLASS, RdfsConstants.RDFS_RANGE_URI);
    }

    /**
     * <p>Gets all ranges for this ObjectProperty as a collection of IDs.</p>
     *
     * @return The range IDs for this ObjectProperty object.
     */
    public CompositeCollection<URI> getRangeIDs() throws OntologyProcessingException 
    {
        // Uses the URI selector, so the members are the range class IDs themselves.
        return getScope(URI, RdfsConstants.RDFS_RANGE_URI);
    }
    
    /**
     * Indicates what type of ontology object this is.
     *
     * @return OWL_OBJECT_PROPERTY_URI
     */
    @Override
    public URI getObjectType() 
    {
        return OwlConstants.OWL_OBJECT_PROPERTY_URI;
    }
    
    /**
     * <p>Retrieves the splash name for this ontology property object.  For
     * OWL object properties, the title is the string "owl:ObjectProperty",
     * concatenated with the property ID in square brackets.</p>
     * 
     * @return The splash name for this object property.
     */
    @Override
    public String toString() 
    {
        return "owl:ObjectProperty[" + getID() + "]";
    }
}
