package com.ibm.athene.owl.types;

import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.constants.RdfsConstants;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.owl.OwlConstants;
import com.ibm.athene.owl.exception.InvalidModelComponentException;
import com.ibm.athene.owl.exception.NoSuchModelComponentException;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.owl.impl.InternalOntologySession;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class which descibes restrictions on other properties.
 * 
 * Restrictions put constraints on the properties of an object.  There are 3 main
 * restrictions:
 * <ul>
 *  <li>Cardinality (number of values)</li>
 *  <li>Type (restricts the type of the property to only the type specified)</li>
 *  <li>Value (the property must specifically be set to the value specified)</li>
 * </ul>
 * 
 * By convention, this is the internal object to describe restrictions within Athene.  When
 * externalising  Athene should map this internal object to the external represntation.
 */
public class RestrictionInfo
{
    /** Copyright statement */
    public static final String copyrightStatement = "Licensed Materials - Property of Acme Software\n\n5724-N72 5655-WBS\n\nCopyright Acme Software 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Software.";

    /** the class name */
    private static final String CLASS_NAME = RestrictionInfo.class.getName();

    /** the log */
    private static Logger logger = Logger.getLogger(CLASS_NAME);

    /** the property ID that this restriction is directly on */
    private URI _onProperty = null;
    
    /** the <code>RESTRICTION_TYPE</code> indicating the restriction type of this instance */
    private RESTRICTION_TYPE _type = null;
    
    /** the <code>TypedLexicalValue</code> for this restriction.  This depends on the <code>RESTRICTION_TYPE</code> */
    private TypedLexicalValue _value;

    /** the <code>InternalOntologySession</code> that the constructor used to help find the class
     *  that this object is a subclass of */
    private final InternalOntologySession _session;
    
    /** the <code>URI</code> of the class that is the domain of this restriction.*/
    private final URI _restrictedClassID;
    
    /** Set of all known restrictions */
    private static final Set<URI> restrictionTypes = new HashSet<URI>(10);

    /** initialise set of known restrictions */
    static
    {
        // The six OWL restriction predicates. The map constructor looks for these keys and
        // requires exactly one of them to be present.
        restrictionTypes.add(OwlConstants.OWL_ALL_VALUES_URI);
        restrictionTypes.add(OwlConstants.OWL_HAS_VALUE_URI);
        restrictionTypes.add(OwlConstants.OWL_SOME_VALUES_URI);
        restrictionTypes.add(OwlConstants.OWL_CARD_URI);
        restrictionTypes.add(OwlConstants.OWL_MAX_CARD_URI);
        restrictionTypes.add(OwlConstants.OWL_MIN_CARD_URI);
    }
    
    /**
     * The restriction types which this object can hold
     */
    public enum RESTRICTION_TYPE
    {
        /** all values (AKA could be multi-valued) */        
        ALL_VALS,
        
        /** some values (AKA could be multi-valued) */
        SOME_VALS, 
        
        /** has value (AKA single-value) */
        HAS_VAL,
        
        /** minimum cardinality (AKA at least x number of values allowed) */
        MIN_CARD,
        
        /** maximum cardinality (AKA no more than x number of values allowed) */
        MAX_CARD,
        
        /** cardinality (AKA exactly x number of values allowed) */
        CARD
    }
    
    /**
     * Constructor mainly for use with allValuesFrom, someValuesFrom and hasValue predicates.
     * <p>
     * This will extract the predicate of the statement and attempt to interpret it as a restriction.
     * 
     * @param typeAndValueStmt the statement indicating the predicate that could be any of the following types:
     * 			owl:allValuesFrom;
     *          owl:someValuesFrom;
     *          owl:hasValue.
     * @param property the property ID that this restriction is directly on (and must be a member of the domain)
     * @param restrictedClassID the <code>URI</code> of the class that is the domain of this restriction.
     * @param session the session to help find the class AKA to look-up information about the class, restrictedClassID, 
     *         that this restriction object is suppposed to be a subclass of.
     * 
     * @throws InvalidModelComponentException if there is no property specified that this is a restriction on, that a type
     *         of restriction couldn't be identified or that the literal means nothing (could not make sense of what the restriction means)
     */
    public RestrictionInfo(Statement typeAndValueStmt, URI property, URI restrictedClassID, InternalOntologySession session) throws InvalidModelComponentException
    {
        // This constructor does not check the property against the class's property IDs, unlike
        // setOnProperty, which the map constructor uses.
        final String METHOD_NAME = "RestrictionInfo<init>";
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS_NAME, METHOD_NAME,  new Object[]{typeAndValueStmt, property, restrictedClassID, session});
        }
            
        // A missing property is rejected before any field is assigned, so no partly built instance
        // escapes.
        if (property == null)
        {
            InvalidModelComponentException imce = 
                new InvalidModelComponentException("OWL_RESTRICTION_NO_ONPROP", new Object[]{restrictedClassID});
            logger.throwing(CLASS_NAME, METHOD_NAME, imce);
            throw imce;
        }
        
        _session = session;
        
        _onProperty = property;
        // getRestrictionForValue returns null for any predicate outside the six known ones, and
        // that null is rejected below.
        _type = getRestrictionForValue(typeAndValueStmt.getPredicate());
        _value = typeAndValueStmt.getObject();
        _restrictedClassID = restrictedClassID;
        
        // The type is checked before the value, so a statement with an unknown predicate and no
        // object is reported as OWL_RESTRICTION_NO_TYPE.
        if (_type == null)
        {
            InvalidModelComponentException imce = 
                new InvalidModelComponentException("OWL_RESTRICTION_NO_TYPE", new Object[]{});
            logger.throwing(CLASS_NAME, METHOD_NAME, imce);
            throw imce;
        }
        
        if (_value == null)
        {
            InvalidModelComponentException imce = 
                new InvalidModelComponentException("OWL_RESTRICTION_NO_VALUE", new Object[]{});
            logger.throwing(CLASS_NAME, METHOD_NAME, imce);
            throw imce;
        }
        
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }
    
    /**
     * Constructs a new <code>RestrictionInfo</code> object from a Map of <code>TypedLexicalValue</code> objects
     * keyed off the <code>URI</code> of the properties which corresponds to the restriction.
     * <p>
     * The restriction can be one of:
     * <ul>
     *  <li><code>owl:allValuesFrom</code></li>
     *  <li><code>owl:someValuesFrom</code></li>
     *  <li><code>owl:hasValue</code></li>
     *  <li><code>owl:maxCardinality</code></li>
     *  <li><code>owl:minCardinality</code></li>
     *  <li><code>owl:cardinality</code></li>
     * </ul>
     * <p>
     * If one of the above is found, as well as <code>rdf:type=owl:Restriction</code> then this is the restriction type
     * to use and the other values help define the restriction.
     * 
     * @param statements the property URIs keyed values which will form a restriction
     * @param restrictedClassID the <code>URI</code> of the class that is the domain of this restriction.
     * @param session the session to help find the class AKA to look-up information about the class, restrictedClassID, 
     *         that this restriction object is suppposed to be a subclass of.
     * 
     * @throws InvalidModelComponentException if anything is wrong or missing about the statements collection that cannot 
     *         be used to define this restriction.
     */
    public RestrictionInfo(Map<URI, Set<TypedLexicalValue>> statements, URI restrictedClassID, InternalOntologySession session)
        throws InvalidModelComponentException, OntologyProcessingException
    {
        final String METHOD_NAME = "RestrictionInfo";
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{statements, restrictedClassID, session});
        }
        
        // These two must be assigned before setOnProperty is called below, because it looks up the
        // class through them.
        _session = session;
        _restrictedClassID = restrictedClassID;
        
        // rdf:type may hold other types too, but owl:Restriction must be among them.
        Set<TypedLexicalValue> values = statements.get(RdfConstants.RDF_TYPE_URI);
        if (values == null 
         || values.isEmpty()
         || (!values.contains(OwlConstants.OWL_RESTRICTION_TLV)))
        {
            InvalidModelComponentException imce = new InvalidModelComponentException("OWL_RESTRICTION_NOT_REST", new Object[]{});
            logger.throwing(CLASS_NAME, METHOD_NAME, imce);
            throw imce;
        }
        
        URI onProp = null;
        // Exactly one owl:onProperty value is required. Zero values or two or more both give
        // OWL_RESTRICTION_NO_ONPROP.
        values = statements.get(OwlConstants.OWL_ON_PROPERTY_URI);
        if (values != null 
         && 1 == values.size())
        {
            try
            {
                onProp = values.iterator().next().getURI();
            }
            catch (UnMappableTypeException umte)
            {
                InvalidModelComponentException imce = new InvalidModelComponentException("OWL_UNMAP_TYPE_URI", new Object[]{values.iterator().next()}, umte);
                logger.throwing(CLASS_NAME, METHOD_NAME, imce);
                throw imce;
            }
            try
            {
                // Only NoSuchModelComponentException is wrapped here. A scope violation from
                // setOnProperty propagates as its own OntologyProcessingException.
                setOnProperty(onProp);
            }
            catch (NoSuchModelComponentException nsmce)
            {
                InvalidModelComponentException imce = new InvalidModelComponentException("OWL_RESTRICTION_UNKNOWN_TYPE", new Object[]{restrictedClassID, onProp}, nsmce);
                logger.throwing(CLASS_NAME, METHOD_NAME, imce);
                throw imce;
            }
        }
        else
        {
            InvalidModelComponentException imce = new InvalidModelComponentException("OWL_RESTRICTION_NO_ONPROP", new Object[]{restrictedClassID});
            logger.throwing(CLASS_NAME, METHOD_NAME, imce);
            throw imce;
        }
        
        // Every known restriction predicate present in the map is collected, so that more than one
        // can be detected. For example, a map holding both owl:minCardinality and
        // owl:maxCardinality ends in OWL_RESTRICTION_MULTIPLE_DECLARED_WITH_INFO.
        List<URI> foundResTypeURIs = new ArrayList<URI>(1);
        for (URI searchResTypeURI : restrictionTypes)
        {
            if (statements.containsKey(searchResTypeURI))
            {
                foundResTypeURIs.add(searchResTypeURI);
            }
        }
        
        if (foundResTypeURIs.size() == 1)
        {
            URI resTypeURI = foundResTypeURIs.get(0);
            _type = getRestrictionForValue(resTypeURI);
            // getRestriction maps _type back to the same URI as resTypeURI, so this is the value
            // set for the key just found. Since containsKey was true, null here means the key is
            // mapped to null.
            values = statements.get(getRestriction());
            if (values == null)
            {
                InvalidModelComponentException imce = 
                    new InvalidModelComponentException("OWL_RESTRICTION_VALUES_NONE", new Object[]{resTypeURI, restrictedClassID, _onProperty});
                logger.throwing(CLASS_NAME, METHOD_NAME, imce);
                throw imce;
            }
            
            else if (values.size() == 1)
            {
                _value = values.iterator().next();
                
                int valueAsInt;
                // Only cardinality values are checked. They must convert to an int of zero or
                // more. For example, "2" and "0" are accepted, "-1" fails the range check, and a
                // value that cannot convert fails in getInt. Values for the other three types are
                // stored unchecked.
                switch (_type)
                {
                    case MIN_CARD:
                    case MAX_CARD:
                    case CARD:
                        valueAsInt = -1;
                        try
                        {
                            valueAsInt = _value.getInt();
                        }
                        catch (UnMappableTypeException umte)
                        {
                            InvalidModelComponentException imce = 
                                new InvalidModelComponentException("OWL_RESTRICTION_CARD_NOT_INT", new Object[]{resTypeURI, restrictedClassID, _onProperty, _value});
                            logger.throwing(CLASS_NAME, METHOD_NAME, imce);
                            throw imce;
                        }
                        if (valueAsInt < 0)
                        {
                            InvalidModelComponentException imce = new InvalidModelComponentException("OWL_RESTRICTION_CARD_NOT_INT", new Object[]{resTypeURI, restrictedClassID, _onProperty, _value});
                            logger.throwing(CLASS_NAME, METHOD_NAME, imce);
                            throw imce;
                        }
                        break;
                    default:
                        break;
                }
            }
            else
            {
                InvalidModelComponentException imce = 
                    new InvalidModelComponentException("OWL_RESTRICTION_VALUES_MULTIPLE", new Object[]{resTypeURI, restrictedClassID, _onProperty, values});
                logger.throwing(CLASS_NAME, METHOD_NAME, imce);
                throw imce;
            }
        }
        else if (foundResTypeURIs.size() == 0)
        {
            InvalidModelComponentException imce = 
                new InvalidModelComponentException("OWL_RESTRICTION_NO_VALUE_TYPE", new Object[]{restrictedClassID, restrictionTypes});
            logger.throwing(CLASS_NAME, METHOD_NAME, imce);
            throw imce;
        }
        else
        {
            InvalidModelComponentException imce = 
                new InvalidModelComponentException("OWL_RESTRICTION_MULTIPLE_DECLARED_WITH_INFO", new Object[]{restrictedClassID, onProp, foundResTypeURIs});
            logger.throwing(CLASS_NAME, METHOD_NAME, imce);
            throw imce;
        }
    }
    
    /**
     * Gets the property that this object is mapped to.  This object, AKA this restriction, is only valid for this property.
     * 
     * @return the property ID that this object is restricting.
     */
    public URI getOnProperty()
    {
        return _onProperty;
    }
    
    /**
     * Gets the restriction type this instance is restricting.
     * 
     * @return the restriction type such as allValuesFrom for property X
     */
    public RESTRICTION_TYPE getType()
    {
        return _type;
    }
    
    /**
     * Gets the <code>TypedLexicalValue</code> as declared in the ontology for this restriction.
     * <p>
     * This is the "some value" that restricts the property
     * 
     * @return the value used to restrict this property
     */
    public TypedLexicalValue getValue()
    {
        return _value;        
    }
    

    
    /**
     * Method that is responsible for management of the internal state of <code>RestrictionInfo</code> objects. 
     * Performs validation of the property ID to check it is a valid property on the class this restriction 
     * description is related to.
     * 
     * @param propertyID the <code>URI</code> of the property that this restriction is mapped to.
     * @throws OntologyProcessingException if a problem occurs looking for the class this is a restriction description of
     *         or if the property ID is not a member of this list
     * @throws NoSuchModelComponentException if the restricted class could not be found
     */
    public void setOnProperty(URI propertyID) throws OntologyProcessingException, NoSuchModelComponentException
    {
        String METHOD_NAME = "setOnProperty";
        if  (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS_NAME, METHOD_NAME);
        }
        
        // Requires _session and _restrictedClassID to be set. If the property is not one of the
        // class's property IDs, _onProperty keeps its previous value and the exception is thrown.
        ClassInfo classInfo = this._session.getClass(this._restrictedClassID);
        
        if (classInfo.getPropertyIDs().contains(propertyID))
        {
            this._onProperty = propertyID;
        }
        else
        {
            OntologyProcessingException ope = 
                new OntologyProcessingException("OWL_RESTRICTION_SCOPE_VIOLATION", new Object[]{classInfo.getID(), propertyID});
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        
        if  (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }
    
    /**
     * Sets the restriction type for this object.
     * 
     * @param value restriction type such as allValuesFrom
     * @throws OntologyProcessingException if the restriction is not a known type
     */
    public void setRestrictionType(URI value) throws OntologyProcessingException
    {
        String METHOD_NAME = "setRestrictionType";
        if  (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS_NAME, METHOD_NAME, value);
        }
        
        // Only the six known predicate URIs are accepted. On failure _type is left unchanged.
        RESTRICTION_TYPE type = getRestrictionForValue(value);
        if (type == null)
        {
            OntologyProcessingException ope = new OntologyProcessingException("OWL_RESTRICTION_UNKOWN_TYPE", new Object[]{value});
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        _type = type;
        
        if  (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }
    
    /**
     * Gets the restriction reference that coresponds to the declared <code>RESTRICTION_TYPE</code> of this instance
     * 
     * @return the restriction reference (if any) that this type of restriction
     */
    public URI getRestriction()
    {
        // This is the inverse of getRestrictionForValue. Every constructed instance has a non-null
        // _type, and setRestrictionType never assigns null.
        switch (_type)
        {
            case ALL_VALS:
                return OwlConstants.OWL_ALL_VALUES_URI;
            case SOME_VALS:
                return OwlConstants.OWL_SOME_VALUES_URI;
            case HAS_VAL:
                return OwlConstants.OWL_HAS_VALUE_URI;
            case MIN_CARD:
                return OwlConstants.OWL_MIN_CARD_URI;
            case MAX_CARD: 
                return OwlConstants.OWL_MAX_CARD_URI;
            case CARD: 
                return OwlConstants.OWL_CARD_URI;
            default:
                return null;
        }
    }
    
    /**
     * Sets the value which this restriction defined on the property of the class
     * 
     * @param value the the value which this restriction defined on the property of the class
     */
    public void setRestrictionValue(TypedLexicalValue value)
    {
        // Any value is accepted here, including null. The cardinality range check is done only by
        // the map constructor.
        _value = value;
    }
    
    /**
     * Utility method which allows us to get a <code>RESTRICTION_TYPE</code> object from a known reference name for 
     * a restriction.
     * <p>
     * This is intended for internal use only.
     * 
     * @param value the reference name of the restriction
     * 
     * @return the corresponding restriction type, AKA if <code>owl:allValuesFrom</code> then <code>RESTRICTION_TYPE.ALL_VALS</code>
     *         is returned.
     */
    private RESTRICTION_TYPE getRestrictionForValue(URI value)
    {
        final String METHOD_NAME = "getRestrictionForValue";
        
        RESTRICTION_TYPE type = null;
        
        // The constant is the receiver of equals, so a null value returns null instead of
        // throwing.
        if (OwlConstants.OWL_ALL_VALUES_URI.equals(value))
        {
            type = RESTRICTION_TYPE.ALL_VALS;
        }
        else if (OwlConstants.OWL_SOME_VALUES_URI.equals(value))
        {
            type = RESTRICTION_TYPE.SOME_VALS;
        }
        else if (OwlConstants.OWL_HAS_VALUE_URI.equals(value))
        {
            type = RESTRICTION_TYPE.HAS_VAL;
        }
        else if (OwlConstants.OWL_MIN_CARD_URI.equals(value))
        {
            type = RESTRICTION_TYPE.MIN_CARD;
        }
        else if (OwlConstants.OWL_MAX_CARD_URI.equals(value))
        {
            type = RESTRICTION_TYPE.MAX_CARD;
        }
        else if (OwlConstants.OWL_CARD_URI.equals(value))
        {
            type = RESTRICTION_TYPE.CARD;
        }
        
        if (logger.isLoggable(Level.FINER))
        {
            logger.logp(Level.FINER, CLASS_NAME, METHOD_NAME, 
                    "restriction for value [ " + value + " ]" + " is [ " + type + " ]");
        }
        
        return type;
    }
    
    /**
     * Output the class representation in a human readale form.
     * 
     * @param base the base <code>URI</code> to use when generating the XML.
     * @return the XML represenatation of the restriction.
     * @throws OntologyProcessingException if there was a non-specific exception that we could not elaborate on.
     */
    public StringBuffer asXMLString(URI base) throws OntologyProcessingException
    {
        // A fresh map means the default prefixes owl, rdf and rdfs are used.
        HashMap<URI, String> qnames = new HashMap<URI, String>();
        return asXMLString(qnames, base);
    }
    
    /**
     * Default package-private (so inherently in this jar) friendly version of the asXMLString when
     * a map of namespace URIs to qualified-names is to be kept.
     * 
     * @param qnames a map of namesapce URIs to the aliases that are currently in use (may be updated)
     * @param base the base <code>URI</code> to use when generating the XML.
     * 
     * @return a string buffer of the  XML representaion of this object.
     * @throws OntologyProcessingException if there was a non-specific exception that we could not elaborate on.
     */
    StringBuffer asXMLString(HashMap<URI, String> qnames, URI base) throws OntologyProcessingException
    {
        final String METHOD_NAME = "asXMLString";
        
        String owl;
        String rdf;
        String rdfs;
        
        // If the caller's map has an alias for the namespace it is used; otherwise the default
        // prefix applies.
        if (qnames.get(OwlConstants.OWL_NS_URI) == null)
        {
            owl = "owl";
        }
        else
        {
            owl = qnames.get(OwlConstants.OWL_NS_URI);
        }
        if (qnames.containsKey("http://www.w3.org/2002/07/owl#"))
        {
            qnames.put(OwlConstants.OWL_NS_URI, owl);
        }
        
        if (qnames.get(RdfConstants.RDF_NS_URI) == null)
        {
            rdf = "rdf";
        }
        else
        {
            rdf = qnames.get(RdfConstants.RDF_NS_URI);
        }
        if (qnames.containsKey(RdfConstants.RDF_NS_URI))
        {
            qnames.put(RdfConstants.RDF_NS_URI, rdf);
        }
        
        if (qnames.get(RdfsConstants.RDFS_NS_URI) == null)
        {
            rdfs = "rdfs";
        }
        else
        {
            rdfs = qnames.get(RdfsConstants.RDFS_NS_URI);
        }
        if (qnames.containsKey(RdfsConstants.RDFS_NS_URI))
        {
            qnames.put(RdfsConstants.RDFS_NS_URI, rdfs);
        }            
        
        StringBuffer restriction = new StringBuffer();
        
        URI type = getRestriction();
        // The fragment is the local name used as the element name. For example, a URI ending in
        // #minCardinality gives "minCardinality".
        String resType = type.getFragment();
        
        // Output shape: an rdfs:subClassOf element wrapping an owl:Restriction. A newline follows
        // only the opening subClassOf tag and the closing tags.
        restriction.append("<" + rdfs + ":" + "subClassOf" + ">\n" + 
                                "<" + owl + ":" + "Restriction" + ">");
        
        URI propUri = _onProperty;
        propUri = base.relativize(propUri);  
     
        restriction.append("<" + owl + ":" + "onProperty" + " " + rdf + ":" + "resource" + "=\"" + propUri + "\"/>");

        // The cardinality types write a typed value element. allValuesFrom, someValuesFrom and
        // hasValue write their value as a resource reference.
        if (!(type.equals(OwlConstants.OWL_ALL_VALUES_URI) 
                || type.equals(OwlConstants.OWL_SOME_VALUES_URI)
                || type.equals(OwlConstants.OWL_HAS_VALUE_URI)))
        {
           if (type.equals(OwlConstants.OWL_MIN_CARD_URI) 
         		   || type.equals(OwlConstants.OWL_CARD_URI)
         		   || type.equals(OwlConstants.OWL_MAX_CARD_URI))
           {
        	   try
        	   {
               // The datatype attribute comes from the value's type, and the content is the value
               // read back as an int. A conversion failure is wrapped as
               // OWL_XML_UNEXPECTED_ERROR_RESTRICTION.
               restriction.append("<" + owl + ":" + resType + " " + rdf + ":" + "datatype" + "=\"" 
                          + this._value.getType().uri + "\">" + this.getValue().getInt() + "</" + owl + ":" + resType + ">");
               }
        	   catch (UnMappableTypeException cause)
        	   {
                   OntologyProcessingException ope = 
                       new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_RESTRICTION", new Object[]{this.toString(), this._restrictedClassID}, cause);
                   logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                   throw ope;
               }
            } 
        }
        else
        {
            try
            {
                URI valueUri = base.relativize(this._value.getURI());
                restriction.append("<" + owl + ":" + resType + " " + rdf + ":" + "resource" + "=\"" + valueUri + "\"/>");
            }
            catch (UnMappableTypeException cause)
            {
                // A value that is not a resource cannot be written as a reference, so only
                // owl:onProperty is written for it.
                if (logger.isLoggable(Level.FINER))
                {
                    logger.logp(Level.FINER, CLASS_NAME, METHOD_NAME, "value is not a resource: " + this._value);
                }
            }
        }
       
        restriction.append("</" + owl + ":" + "Restriction" + ">" + 
                                "</" + rdfs + ":" + "subClassOf" + ">\n");
        
        return restriction;
    }
    
    @Override
    public String toString()
    {
        // Produces output such as "Restriction[onProperty=p, with MIN_CARD = v]", where the value
        // is shown through its own toString.
        return "Restriction[onProperty=" + this._onProperty + ", with " 
                + this._type + " = " + this._value +"]";
    }

    /**
     * Gets the restricted class ID that is the domain of the restriction.
     * 
     * @return the class ID that this restriction must be a sub-class of.
     */
    public URI getRestrictedClassID()
    {
        return this._restrictedClassID;
    }
}
