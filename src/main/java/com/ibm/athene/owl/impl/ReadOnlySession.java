/*
 * Provides a read-only ontology session on top of an OntologyManagerImpl. Each lookup, listing and
 * query call is passed to that manager. Each method that would change ontologies, statements or
 * cached query results throws UnsupportedOperationException with a message key. Getters check
 * requested URIs against ID lists fetched from the manager and wrap each known URI in an info
 * object that points back to this session, so later calls on those objects come back through here.
 * Annotation searches build a TripleQuery per model type and annotation set, and keep it in a
 * static map shared by every instance under a string key built from those inputs.
 */
package com.ibm.athene.owl.impl;

import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.owl.OntologyMemoryProvider;
import com.ibm.athene.owl.OwlConstants;
import com.ibm.athene.owl.exception.InvalidModelComponentException;
import com.ibm.athene.owl.exception.ModelComponentAlreadyExistsException;
import com.ibm.athene.owl.exception.NoSuchModelComponentException;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.owl.types.AnnotationPropertyInfo;
import com.ibm.athene.owl.types.ClassInfo;
import com.ibm.athene.owl.types.DatatypePropertyInfo;
import com.ibm.athene.owl.types.ObjectPropertyInfo;
import com.ibm.athene.owl.types.OntologyInfo;
import com.ibm.athene.owl.types.PropertyInfo;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.QueryArc;
import com.ibm.athene.types.query.TripleQuery;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A read-only ontology session that is backed by an {@link OntologyManagerImpl}.  
 *
 */
public class ReadOnlySession implements InternalOntologySession
{
    public static final String copyrightStatement = 
 	"Licensed Materials - Property of Sample Vendor Inc.\n\n" +
 	"5724-N72 5655-WBS\n\n" +
 	"Copyright Sample Vendor Inc. 2009, 2010 All Rights Reserved.\n\n" +
 	"US Government Users Restricted Rights - Use, duplication or\n" +
 	"disclosure restricted by GSA ADP Schedule Contract with\n" +
 	"Sample Vendor Inc.";
    
        /**
         * Passed as the source class to every logger entering, exiting and throwing call, so trace
         * records carry this class's name.
         */
        private final static String CLASS_NAME = ReadOnlySession.class.getName();
        /**
         * FINER-level entry and exit tracing is guarded by isLoggable, so argument arrays and
         * result collections are only handed to the logger when that level is on.
         */
        private static Logger logger = Logger.getLogger(CLASS_NAME);
        /**
         * Holds the annotation-search queries that modelIDsByAnnotations has built, keyed by the
         * query ID string it derives from the model type and annotations. Being static, it is
         * shared by all sessions in the JVM, and ConcurrentHashMap lets them read and put without
         * outside locking. This class only ever adds entries; it never removes them.
         */
        private static final Map<String, TripleQuery> MODELINFO_BY_ANNOTATIONS_FINDERS = new ConcurrentHashMap<String, TripleQuery>();
        /**
         * The manager that answers every read and query; set once in the constructor and never
         * replaced.
         */
        private final OntologyManagerImpl _ontManager;
        
        /**
         * All eight add and remove methods for cached query results reject the call with the same
         * message key, so a caller holding this session cannot change any query result cache
         * through it.
         */
        public void addCompositeQueryResult(String queryID, TypedLexicalValue... addedResult)
        {
            throw new UnsupportedOperationException("OWL_RO_SESSION_UNABLE_MODIFY_CACHE");
        }

        public void addDescribeQueryResult(String queryID, Map<LinkedNode, List<Statement>> addedResult)
        {
            throw new UnsupportedOperationException("OWL_RO_SESSION_UNABLE_MODIFY_CACHE");
        }

        public void addSimpleQueryResult(String queryID, URI addedResult)
        {
            throw new UnsupportedOperationException("OWL_RO_SESSION_UNABLE_MODIFY_CACHE");
        }

        public void addTypedQueryResult(String queryID, TypedLexicalValue addedResult)
        {
            throw new UnsupportedOperationException("OWL_RO_SESSION_UNABLE_MODIFY_CACHE");
        }

        public void removeCompositeQueryResult(String queryID, TypedLexicalValue... removedResult)
        {
            throw new UnsupportedOperationException("OWL_RO_SESSION_UNABLE_MODIFY_CACHE");
        }

        public void removeDescribeQueryResult(String queryID, Map<LinkedNode, List<Statement>> removedResult)
        {
            throw new UnsupportedOperationException("OWL_RO_SESSION_UNABLE_MODIFY_CACHE");
        }

        public void removeSimpleQueryResult(String queryID, URI removedResult)
        {
            throw new UnsupportedOperationException("OWL_RO_SESSION_UNABLE_MODIFY_CACHE");
        }

        public void removeTypedQueryResult(String queryID, TypedLexicalValue removedResult)
        {
            throw new UnsupportedOperationException("OWL_RO_SESSION_UNABLE_MODIFY_CACHE");
        }

        
        /**
         * Statement assertion, retraction and classification-system renaming are refused with a
         * key that differs from the cache methods' key, so callers can tell which kind of change
         * was attempted.
         */
        public void assertStatement(Statement stmt)
                {
                    throw new UnsupportedOperationException("OWL_RO_SESSION_UNABLE_MODIFIED");
                }

        public void retractStatement(Statement stmt)
                {
                    throw new UnsupportedOperationException("OWL_RO_SESSION_UNABLE_MODIFIED");
                }

        public void renameClassificationSystem(URI ontologyID,URI newOnt) throws OntologyProcessingException,
                NoSuchModelComponentException, ModelComponentAlreadyExistsException
                {
                    throw new UnsupportedOperationException("OWL_RO_SESSION_UNABLE_MODIFIED");
                }

        /**
         * Serialises each ontology returned by listOntologies to an XML stream via asXMLDoc, in
         * that collection's iteration order. With no ontologies the result is a zero-length array,
         * not null. Any OntologyProcessingException from listing propagates unchanged.
         */
        public InputStream[] asStreams() throws OntologyProcessingException
                {
                    InputStream[] ontologyStreams = new ByteArrayInputStream[0]; //case where no ontologies are defined
                    Collection<OntologyInfo> ontologies = listOntologies();
                    // Sized exactly to the ontology count, so after the loop arrayCount equals the
                    // array length and every slot is filled.
                    ontologyStreams = new ByteArrayInputStream[ontologies.size()];
                    int arrayCount = 0;
                    Iterator<OntologyInfo> iter = ontologies.iterator();
                    while(iter.hasNext())
                        ontologyStreams[arrayCount++]=iter.next().asXMLDoc();
                    return ontologyStreams;
                }

        /**
         * The four execute methods pass the query straight to the manager and return its result as
         * is; a TripleStoreException reaches the caller unwrapped.
         */
        public ResultMatrix executeCompositeQuery(TripleQuery tq) throws TripleStoreException
                {
                    return _ontManager.executeCompositeQuery(tq);
                }

        public Map<LinkedNode, List<Statement>> executeDescribeQuery(TripleQuery tq) throws TripleStoreException
                {
                    return _ontManager.executeDescribeQuery(tq);
                }

        public Collection<URI> executeSimpleQuery(TripleQuery tq) throws TripleStoreException
                {
                    return _ontManager.executeSimpleQuery(tq);
                }


        public Collection<TypedLexicalValue> executeTypedQuery(TripleQuery tq) throws TripleStoreException
                {
                    return _ontManager.executeTypedQuery(tq);
                }


        /**
         * No null check is made here; a null manager shows up only as a NullPointerException on
         * the first delegated call.
         */
        public ReadOnlySession(OntologyManagerImpl ontManager)
        {
            _ontManager = ontManager;
        }
        
        /**
         * Gives subclasses and same-package code the backing manager, for example to run queries
         * this session does not expose.
         */
        protected OntologyManagerImpl getOntologyManager()
        {
            return _ontManager;
        }
        
        /**
         * Nothing is ever staged in this session, so commit is refused outright rather than
         * treated as a no-op.
         */
        public void commit() throws OntologyProcessingException
        {
            throw new UnsupportedOperationException("OWL_RO_SESSION_NOT_SUPPORT_COMMITTING");
        }

        /**
         * Creating and deleting ontologies are refused; the delete overloads below share one
         * message key whether the target is given as a URI or an OntologyInfo.
         */
        public OntologyInfo createOntology(URI ontologyID) throws ModelComponentAlreadyExistsException,
                OntologyProcessingException
        {
            throw new UnsupportedOperationException("OWL_RO_SESSION_NOT_SUPPORT_CREATE_ONT");
        }

        public void deleteOntology(URI ontologyID) throws NoSuchModelComponentException, OntologyProcessingException,
                InvalidModelComponentException, TripleStoreException
        {
            throw new UnsupportedOperationException("OWL_RO_SESSION_NOT_SUPPORT_DELETE_ONT");
        }
        
        public void deleteOntology(OntologyInfo ontology) throws NoSuchModelComponentException, OntologyProcessingException,
        InvalidModelComponentException, TripleStoreException
{
throw new UnsupportedOperationException("OWL_RO_SESSION_NOT_SUPPORT_DELETE_ONT");
}

        
        /**
         * Fetches the known annotation property IDs once, then splits the requested IDs into known
         * and unknown while keeping input order. The call is all-or-nothing: one unknown ID makes
         * it throw, and the exception lists every unknown ID. For requests a, x, b with known a
         * and b, it throws naming [x] and returns nothing. A duplicated request ID yields a
         * duplicate info object. An empty collection returns an empty list.
         */
        public Collection<AnnotationPropertyInfo> getAnnotationProperties(
                Collection<URI> annotationPropertyIDs) throws OntologyProcessingException,
                NoSuchModelComponentException
        {
            final String METHOD_NAME = "getAnnotationProperties";
            if(logger.isLoggable(Level.FINER))
            {
                logger.entering(CLASS_NAME, METHOD_NAME, annotationPropertyIDs);
            }
            if(annotationPropertyIDs==null)
            {
                // A null argument is rejected with the OWL_CHECK_COLLECTION key, whose arguments
                // are the method name and the null value itself.
                OntologyProcessingException ope = new OntologyProcessingException("OWL_CHECK_COLLECTION", new Object[]{METHOD_NAME, annotationPropertyIDs});
                logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                throw ope;
            }
            List<URI> unknownIDs = new ArrayList<URI>();
            Collection<URI> knownIDs = listAnnotationPropertyIDs();
            List<AnnotationPropertyInfo>  annotationProps = new ArrayList<AnnotationPropertyInfo>();
            for(URI annotationID: annotationPropertyIDs)
            {
                if(!knownIDs.contains(annotationID))
                {
                    unknownIDs.add(annotationID);
                }
                else
                {
                    // The info object only records the ID and this session; no attributes of the
                    // property are read at this point.
                    annotationProps.add(new AnnotationPropertyInfo(annotationID, this));
                }
            }
            if(!unknownIDs.isEmpty())
            {
                throw new NoSuchModelComponentException("OWL_NOT_DEFINED_OWL_ELEMENTS", new Object[]{unknownIDs,"owl:AnnotationProperty"});
            }
            if(logger.isLoggable(Level.FINER))
                {
                    logger.exiting(CLASS_NAME, METHOD_NAME, annotationProps);
                }
                return annotationProps;
        }

        /**
         * Checks one ID against a freshly fetched annotation property list, so each call costs one
         * list fetch from the manager. An unknown ID gives the singular
         * OWL_NOT_DEFINED_OWL_ELEMENT key, while the batch form uses the plural key with a list.
         */
        public AnnotationPropertyInfo getAnnotationProperty(URI annotationPropID)
                throws OntologyProcessingException, NoSuchModelComponentException
        {
            final String METHOD_NAME = "getAnnotationProperty";
            if(logger.isLoggable(Level.FINER))
            {
                logger.entering(CLASS_NAME, METHOD_NAME, annotationPropID);
            }
            if(annotationPropID==null)
            {
                OntologyProcessingException ope = new OntologyProcessingException("OWL_CHECK_COLLECTION", new Object[]{METHOD_NAME, annotationPropID});
                logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                throw ope;
            }
            if(!listAnnotationPropertyIDs().contains(annotationPropID))
            {
                throw new NoSuchModelComponentException("OWL_NOT_DEFINED_OWL_ELEMENT", new Object[]{annotationPropID, "owl:AnnotationProperty"});
            }
            AnnotationPropertyInfo info = new AnnotationPropertyInfo(annotationPropID, this);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(CLASS_NAME, METHOD_NAME, info);
            }
            return info;
        }

        /**
         * Accepts an ID that the manager lists as a class or that equals owl:Thing, which is let
         * through even when no loaded ontology declares it. A null ID is rejected before the list
         * is fetched, so the fetch is skipped in that case.
         */
        public ClassInfo getClass(URI classID) throws OntologyProcessingException,
                NoSuchModelComponentException
        {
            final String METHOD_NAME = "getClass";
            if(logger.isLoggable(Level.FINER))
            {
                logger.entering(CLASS_NAME, METHOD_NAME, classID);
            }
            if(classID==null)
            {
                OntologyProcessingException ope = new OntologyProcessingException("OWL_CHECK_COLLECTION", new Object[]{METHOD_NAME, classID});
                logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                throw ope;
            }
            // owl:Thing is always accepted as a class
            if(!listClassIDs().contains(classID) && !OwlConstants.OWL_THING_URI.equals(classID))              
            {
                throw new NoSuchModelComponentException("OWL_NOT_DEFINED_OWL_ELEMENT", new Object[]{classID, "owl:Class"});
            }
            // The returned ClassInfo is built fresh on each call, so two calls for the same ID
            // give two distinct objects.
            ClassInfo info = new ClassInfo(classID, this);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(CLASS_NAME, METHOD_NAME, info);
            }
            return info;
        }

        /**
         * Same known/unknown split and all-or-nothing rule as getAnnotationProperties, over the
         * class list. Unlike getClass, owl:Thing passes here only if the manager's class list
         * contains it; otherwise it is reported among the unknown IDs.
         */
        public Collection<ClassInfo> getClasses(Collection<URI> classIDs)
                throws OntologyProcessingException, NoSuchModelComponentException
        {
            final String METHOD_NAME = "getClasses";
            if(logger.isLoggable(Level.FINER))
            {
                logger.entering(CLASS_NAME, METHOD_NAME, classIDs);
            }
            if(classIDs==null)
            {
                OntologyProcessingException ope = new OntologyProcessingException("OWL_CHECK_COLLECTION", new Object[]{METHOD_NAME, classIDs});
                logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                throw ope;
            }
            List<URI> unknownIDs = new ArrayList<URI>();
            Collection<URI> knownIDs = listClassIDs();
            List<ClassInfo> classes= new ArrayList<ClassInfo>();
            for(URI classID: classIDs)
            {
                if(!knownIDs.contains(classID))
                {
                    unknownIDs.add(classID);
                }
                else
                {
                    classes.add(new ClassInfo(classID, this));
                }
            }
            if(!unknownIDs.isEmpty())
            {
                NoSuchModelComponentException nsmce = new NoSuchModelComponentException("OWL_NOT_DEFINED_OWL_ELEMENTS", new Object[]{unknownIDs,"owl:Class"});
                logger.throwing(CLASS_NAME, METHOD_NAME, nsmce);
                throw nsmce;
            }
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(CLASS_NAME, METHOD_NAME, classes);
            }
            return classes;
        }

        /**
         * Validates a batch against the datatype property list fetched once. Input order and
         * duplicates carry over into the result, and any unknown ID aborts the whole call with all
         * unknown IDs listed.
         */
        public Collection<DatatypePropertyInfo> getDatatypeProperties(
                Collection<URI> datatypePropertyIDs) throws OntologyProcessingException,
                NoSuchModelComponentException
        {
            final String METHOD_NAME = "getDatatypeProperties";
            if(logger.isLoggable(Level.FINER))
            {
                logger.entering(CLASS_NAME, METHOD_NAME, datatypePropertyIDs);
            }
            if(datatypePropertyIDs==null)
            {
                OntologyProcessingException ope = new OntologyProcessingException("OWL_CHECK_COLLECTION", new Object[]{METHOD_NAME, datatypePropertyIDs});
                logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                throw ope;
            }
            List<URI> unknownIDs = new ArrayList<URI>();
            Collection<URI> knownIDs = listDatatypePropertyIDs();
            List<DatatypePropertyInfo> props = new ArrayList<DatatypePropertyInfo>();
            for(URI propID: datatypePropertyIDs)
            {
                if(!knownIDs.contains(propID))
                {
                    unknownIDs.add(propID);
                }
                else
                {
                    props.add(new DatatypePropertyInfo(propID, this));
                }
            }
            if(!unknownIDs.isEmpty())
            {
                NoSuchModelComponentException nsmce = new NoSuchModelComponentException("OWL_NOT_DEFINED_OWL_ELEMENTS", new Object[]{unknownIDs,"owl:DatatypeProperty"});
                logger.throwing(CLASS_NAME, METHOD_NAME, nsmce);
                throw nsmce;
            }
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(CLASS_NAME, METHOD_NAME, props);
            }
            return props;
        }

        /**
         * One datatype property lookup: null gives OntologyProcessingException, an ID absent from
         * the manager's list gives NoSuchModelComponentException, and both are logged as thrown
         * before leaving.
         */
        public DatatypePropertyInfo getDatatypeProperty(URI datatypePropID)
                throws OntologyProcessingException, NoSuchModelComponentException
        {
            final String METHOD_NAME = "getDatatypeProperty";
            if(logger.isLoggable(Level.FINER))
            {
                logger.entering(CLASS_NAME, METHOD_NAME, datatypePropID);
            }
            if(datatypePropID==null)
            {
                OntologyProcessingException ope = new OntologyProcessingException("OWL_CHECK_COLLECTION", new Object[]{METHOD_NAME, datatypePropID});
                logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                throw ope;
            }
            if(!listDatatypePropertyIDs().contains(datatypePropID))
            {
                NoSuchModelComponentException nsmce = new NoSuchModelComponentException("OWL_NOT_DEFINED_OWL_ELEMENT", new Object[]{datatypePropID, "owl:DatatypeProperty"});
                logger.throwing(CLASS_NAME, METHOD_NAME, nsmce);
                throw nsmce;
            }
            DatatypePropertyInfo info = new DatatypePropertyInfo(datatypePropID, this);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(CLASS_NAME, METHOD_NAME, info);
            }
            return info;
        }

        /**
         * Batch lookup over the object property list with the same all-or-nothing rule: either
         * every requested ID becomes an ObjectPropertyInfo, or the call throws listing the IDs the
         * manager does not know.
         */
        public Collection<ObjectPropertyInfo> getObjectProperties(
                Collection<URI> objectPropertyIDs) throws OntologyProcessingException,
                NoSuchModelComponentException
        {
            final String METHOD_NAME = "getObjectProperties";
            if(logger.isLoggable(Level.FINER))
            {
                logger.entering(CLASS_NAME, METHOD_NAME, objectPropertyIDs);
            }
            if(objectPropertyIDs==null)
            {
                OntologyProcessingException ope = new OntologyProcessingException("OWL_CHECK_COLLECTION", new Object[]{METHOD_NAME, objectPropertyIDs});
                logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                throw ope;
            }
            List<URI> unknownIDs = new ArrayList<URI>();
            Collection<URI> knownIDs = listObjectPropertyIDs();
            List<ObjectPropertyInfo> props = new ArrayList<ObjectPropertyInfo>();
            for(URI propID: objectPropertyIDs)
            {
                if(!knownIDs.contains(propID))
                {
                    unknownIDs.add(propID);
                }
                else
                {
                    props.add(new ObjectPropertyInfo(propID, this));
                }
            }
            if(!unknownIDs.isEmpty())
            {
                NoSuchModelComponentException nsmce = new NoSuchModelComponentException("OWL_NOT_DEFINED_OWL_ELEMENTS", new Object[]{unknownIDs, "owl:ObjectProperty"});
                logger.throwing(CLASS_NAME, METHOD_NAME, nsmce);
                throw nsmce;
            }
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(CLASS_NAME, METHOD_NAME, props);
            }
            return props;
        }

        /**
         * Single object property lookup. Only membership in the object property list counts, so an
         * ID that the manager lists as a datatype or annotation property is reported as undefined
         * here.
         */
        public ObjectPropertyInfo getObjectProperty(URI objectPropID)
                throws OntologyProcessingException, NoSuchModelComponentException
        {
            final String METHOD_NAME = "getObjectProperty";
            if(logger.isLoggable(Level.FINER))
            {
                logger.entering(CLASS_NAME, METHOD_NAME, objectPropID);
            }
            if(objectPropID==null)
            {
                OntologyProcessingException ope = new OntologyProcessingException("OWL_CHECK_COLLECTION", new Object[]{METHOD_NAME, objectPropID});
                logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                throw ope;
            }
            if(!listObjectPropertyIDs().contains(objectPropID))
            {
                NoSuchModelComponentException nsmce = new NoSuchModelComponentException("OWL_NOT_DEFINED_OWL_ELEMENT", new Object[]{objectPropID, "owl:ObjectProperty"});
                logger.throwing(CLASS_NAME, METHOD_NAME, nsmce);
                throw nsmce;
            }
            ObjectPropertyInfo info = new ObjectPropertyInfo(objectPropID, this);
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(CLASS_NAME, METHOD_NAME, info);
            }
            return info;
        }

        /**
         * Never throws for a bad argument: null short-circuits to false before any list is
         * fetched, and an unknown ID is simply false. Only errors from fetching the list
         * propagate.
         */
        public boolean isDatatypeProperty(URI datatypePropID)
                throws OntologyProcessingException
        {
            final String METHOD_NAME = "isDatatypeProperty";
            if(logger.isLoggable(Level.FINER))
            {
                logger.entering(CLASS_NAME, METHOD_NAME, datatypePropID);
            }
            boolean isDatatypeProperty = false;
            if(datatypePropID!= null && listDatatypePropertyIDs().contains(datatypePropID))
            {
                isDatatypeProperty = true;
            }
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(CLASS_NAME, METHOD_NAME, isDatatypeProperty);
            }
            return isDatatypeProperty;
        }

        /**
         * Unlike the other batch getters, an empty collection is refused too, with the same key as
         * null, instead of returning an empty list. Otherwise it keeps the same split of known and
         * unknown IDs and the same all-or-nothing rule.
         */
        public Collection<OntologyInfo> getOntologies(
                Collection<URI> ontologyIDs) throws OntologyProcessingException,
                NoSuchModelComponentException
        {
            final String METHOD_NAME = "getOntologies";
            if(logger.isLoggable(Level.FINER))
            {
                logger.entering(CLASS_NAME, METHOD_NAME, ontologyIDs);
            }
            if(ontologyIDs==null||ontologyIDs.isEmpty())
            {
                OntologyProcessingException ope = new OntologyProcessingException("OWL_CHECK_COLLECTION", new Object[]{METHOD_NAME, ontologyIDs});
                logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                throw ope;
            }
            List<URI> unknownIDs = new ArrayList<URI>();
            Collection<URI> knownIDs = listOntologyIDs();
            List<OntologyInfo> ontologies = new ArrayList<OntologyInfo>();
            for(URI ontologyID: ontologyIDs)
            {
                if(!knownIDs.contains(ontologyID))
                {
                    unknownIDs.add(ontologyID);
                }
                else
                {
                    ontologies.add(new OntologyInfo(ontologyID, this));
                }
            }
            if(!unknownIDs.isEmpty())
            {
                NoSuchModelComponentException nsmce = new NoSuchModelComponentException("OWL_NOT_DEFINED_OWL_ELEMENTS", new Object[]{unknownIDs, "owl:Ontology"});
                logger.throwing(CLASS_NAME, METHOD_NAME, nsmce);
                throw nsmce;
            }
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(CLASS_NAME, METHOD_NAME, ontologies);
            }
            return ontologies;
        }

        /**
         * No null check and no entry or exit tracing here; a null ID is tested against the
         * ontology list like any other value, and any ID the list does not contain gives
         * NoSuchModelComponentException.
         */
        public OntologyInfo getOntology(URI ontologyID)
                throws OntologyProcessingException, NoSuchModelComponentException
        {
            final String METHOD_NAME = "getOntology";
            if(!listOntologyIDs().contains(ontologyID))
            {
                NoSuchModelComponentException nsmce = new NoSuchModelComponentException("OWL_NOT_DEFINED_OWL_ELEMENT", new Object[]{ontologyID, "owl:Ontology"});
                logger.throwing(CLASS_NAME, METHOD_NAME, nsmce);
                throw nsmce;
            }
            else
            {
                return new OntologyInfo(ontologyID, this);
            }
        }

        /**
         * Classifies each requested ID by checking the annotation list first, then datatype, then
         * object. A URI present in more than one list therefore becomes an AnnotationPropertyInfo.
         * Unknown IDs are gathered, and if there are any, the whole call fails with a message
         * naming all three property kinds.
         */
        public Collection<PropertyInfo> getProperties(
                Collection<URI> propertyIDs) throws OntologyProcessingException,
                NoSuchModelComponentException
        {
            String METHOD_NAME = "getProperties";
            if(logger.isLoggable(Level.FINER))
            {
                logger.entering(CLASS_NAME, METHOD_NAME, propertyIDs);
            }
            if(propertyIDs == null)
            {
                OntologyProcessingException ope = new OntologyProcessingException("OWL_CHECK_COLLECTION", new Object[]{METHOD_NAME, propertyIDs});
                logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                throw ope;
            }
            List<URI> unknownIDs = new ArrayList<URI>();
            // All three lists are fetched once before the loop, so a batch costs three manager
            // calls whatever its size.
            Collection<URI> knownDataProps = listDatatypePropertyIDs();
            Collection<URI> knownAnnProps = listAnnotationPropertyIDs();
            Collection<URI> knownObjProps = listObjectPropertyIDs();
            List<PropertyInfo> props = new ArrayList<PropertyInfo>();            
            for(URI propID: propertyIDs)
            {
                if(knownAnnProps.contains(propID))
                {
                    props.add(new AnnotationPropertyInfo(propID, this));
                }
                else if(knownDataProps.contains(propID))
                {
                    props.add(new DatatypePropertyInfo(propID, this));
                }
                else if(knownObjProps.contains(propID))
                {
                    props.add(new ObjectPropertyInfo(propID, this));
                }
                else
                {
                    unknownIDs.add(propID);
                }
            }
            if(!unknownIDs.isEmpty())
            {
                NoSuchModelComponentException nsmce= new NoSuchModelComponentException("OWL_NOT_DEFINED_OWL_ELEMENTS", new Object[]{unknownIDs, "owl:[Annotation | Datatype | Object]Property"});
                logger.throwing(CLASS_NAME, METHOD_NAME, nsmce);
                throw nsmce;
            }
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(CLASS_NAME, METHOD_NAME, props);
            }
            return props;
        }

        /**
         * Classifies in a different order from getProperties: datatype, then object, then
         * annotation. A URI listed as both datatype and annotation property is a
         * DatatypePropertyInfo here but an AnnotationPropertyInfo from getProperties. There is no
         * null check, so null goes through the three lists and normally ends in
         * NoSuchModelComponentException.
         */
        public PropertyInfo getProperty(URI propertyID)
                throws OntologyProcessingException, NoSuchModelComponentException
        {
            // special-case the rdf:type property
            if(RdfConstants.RDF_TYPE_URI.equals(propertyID))
            {
                // rdf:type is returned as an object property without consulting any list, so it
                // resolves even though no ontology declares it.
                return new ObjectPropertyInfo(propertyID, this);
            }
            Collection<URI> knownDataProps = listDatatypePropertyIDs();
            Collection<URI> knownAnnProps = listAnnotationPropertyIDs();
            Collection<URI> knownObjProps = listObjectPropertyIDs();
            if(knownDataProps.contains(propertyID))
            {
                return new DatatypePropertyInfo(propertyID, this);
            }
            if(knownObjProps.contains(propertyID))
            {
                return new ObjectPropertyInfo(propertyID, this);
            }
            if(knownAnnProps.contains(propertyID))
            {
                return new AnnotationPropertyInfo(propertyID, this);
            }
            else
            {
                throw new NoSuchModelComponentException("OWL_NOT_DEFINED_OWL_ELEMENT", new Object[]{propertyID, "owl:[Annotation | Datatype | Object]Property"});
            }
        }

        /**
         * Always false, matching the refusal of every change method in this class.
         */
        public boolean isWriteable()
        {
            return false;
        }

        /**
         * Wraps every annotation property ID from the manager, in its iteration order, without any
         * membership check, since the IDs come from the same list the getters validate against.
         */
        public Collection<AnnotationPropertyInfo> listAnnotationProperties()
                throws OntologyProcessingException
        {
            List<AnnotationPropertyInfo> annotationProps = new ArrayList<AnnotationPropertyInfo>();
            for(URI annotationID: listAnnotationPropertyIDs())
            {
                annotationProps.add(new AnnotationPropertyInfo(annotationID, this));
            }
            return annotationProps;
        }

        public Collection<URI> listAnnotationPropertyIDs()
                throws OntologyProcessingException
        {
            // The list operations pass straight through to the manager, so whatever collection
            // type and order it returns is what callers and the validating getters here see.
            return _ontManager.listAnnotationPropertyIDs();
        }

        public Collection<URI> listClassIDs() throws OntologyProcessingException
        {
            return _ontManager.listClassIDs();
        }

        /**
         * Builds one ClassInfo per listed class ID. owl:Thing appears only if the manager lists
         * it, even though getClass accepts it regardless.
         */
        public Collection<ClassInfo> listClasses()
                throws OntologyProcessingException
        {
            List<ClassInfo> classes = new ArrayList<ClassInfo>();
            for(URI classID:listClassIDs())
            {
                classes.add(new ClassInfo(classID, this));
            }
            return classes;
        }

        /**
         * Wraps every listed datatype property ID in a new DatatypePropertyInfo, keeping the
         * manager's order.
         */
        public Collection<DatatypePropertyInfo> listDatatypeProperties()
                throws OntologyProcessingException
        {
            List<DatatypePropertyInfo> props = new ArrayList<DatatypePropertyInfo>();
            for(URI propID: listDatatypePropertyIDs())
            {
                props.add(new DatatypePropertyInfo(propID, this));
            }
            return props;
        }

        public Collection<URI> listDatatypePropertyIDs()
                throws OntologyProcessingException
        {
            return _ontManager.listDatatypePropertyIDs();
        }

        /**
         * Wraps every listed object property ID in a new ObjectPropertyInfo, keeping the manager's
         * order.
         */
        public Collection<ObjectPropertyInfo> listObjectProperties()
                throws OntologyProcessingException
        {
            List<ObjectPropertyInfo> props =new ArrayList<ObjectPropertyInfo>();
            for(URI propID: listObjectPropertyIDs())
            {
                props.add(new ObjectPropertyInfo(propID, this));
            }
            return props;
        }

        public Collection<URI> listObjectPropertyIDs()
                throws OntologyProcessingException
        {
            return _ontManager.listObjectPropertyIDs();
        }

        /**
         * One OntologyInfo per listed ontology ID; asStreams relies on this to size and fill its
         * stream array.
         */
        public Collection<OntologyInfo> listOntologies()
                throws OntologyProcessingException
        {
            List<OntologyInfo> ontologies = new ArrayList<OntologyInfo>();
            for(URI ontologyID: listOntologyIDs())
            {
                ontologies.add(new OntologyInfo(ontologyID, this));
            }
            return ontologies;
        }

        public Collection<URI> listOntologyIDs()
                throws OntologyProcessingException
        {
            return _ontManager.listOntologyIDs();
        }

        /**
         * Builds the deduplicated property ID set, then materialises it through getProperties, so
         * each ID is typed by getProperties' order: annotation, datatype, object. getProperties
         * fetches the three lists again, so an ID can only be missing if the manager's lists
         * differ between the two fetches. That NoSuchModelComponentException is rewrapped as an
         * OntologyProcessingException with OWL_MATERIALIZE_FAIL, keeping this method's declared
         * exceptions to one type.
         */
        public Collection<PropertyInfo> listProperties()
                throws OntologyProcessingException
        {
            String METHOD_NAME = "listProperties";
            if(logger.isLoggable(Level.FINER))
            {
                logger.entering(CLASS_NAME, METHOD_NAME);
            }
            Collection<PropertyInfo> props = null;
            Collection<URI> propIDs = null;
            try
            {
                propIDs= listPropertyIDs();
                props = getProperties(propIDs);
            }
            catch(NoSuchModelComponentException nsmce)
            {
                OntologyProcessingException ope = new OntologyProcessingException("OWL_MATERIALIZE_FAIL", new Object[]{}, nsmce);
                logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                throw ope;
            }      
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(CLASS_NAME, METHOD_NAME, props);
            }
            return props;
        }

        /**
         * Unions the object, datatype and annotation property lists into a HashSet, so a URI in
         * several lists appears once and iteration order is unspecified.
         */
        public Collection<URI> listPropertyIDs()
                throws OntologyProcessingException
        {
            Collection<URI> objProps = listObjectPropertyIDs();
            Collection<URI> dataProps = listDatatypePropertyIDs();
            Collection<URI> annotationProps = listAnnotationPropertyIDs();
            // Presizes for the summed list sizes over 0.7, so the set does not rehash under the
            // default 0.75 load factor. With sizes 10, 5 and 6, the sum 21 gives capacity 30,
            // whose threshold 22.5 exceeds 21.
            Collection<URI> allProps = new HashSet<URI>((int)((objProps.size()+dataProps.size() + annotationProps.size())/.7));
            allProps.addAll(objProps);
            allProps.addAll(dataProps);
            allProps.addAll(annotationProps);
            return allProps;

        }

        /**
         * Runs the class search in modelIDsByAnnotations and wraps each matching ID in a new
         * ClassInfo, in the query's result order.
         */
        public Collection<ClassInfo> classesByAnnotatations(Map<URI, ? extends Collection<TypedLexicalValue>> annotations) throws OntologyProcessingException
        {
            List<ClassInfo> results = new ArrayList<ClassInfo>();
            for(URI classID:classIDsByAnnotations(annotations))
            {
                results.add(new ClassInfo(classID, this));
            }
            return results;
        }

        /**
         * Wraps a single property and value pair into a one-entry map with a one-item list, so it
         * shares the multi-annotation query path and its query cache.
         */
        public Collection<ClassInfo> classesByAnnotation(URI property,
                TypedLexicalValue value) throws OntologyProcessingException
        {
            Map<URI,List<TypedLexicalValue>> annotations = new HashMap<URI,List<TypedLexicalValue>>();
            List<TypedLexicalValue> values = new ArrayList<TypedLexicalValue>();
            values.add(value);
            annotations.put(property, values);
            return classesByAnnotatations(annotations);
        }

        /**
         * Same one-pair wrapping as classesByAnnotation, but returns the raw class IDs from the
         * query without building info objects.
         */
        public Collection<URI> classIDsByAnnotation(URI property,
                TypedLexicalValue value) throws OntologyProcessingException
        {
            Map<URI,List<TypedLexicalValue>> annotations = new HashMap<URI,List<TypedLexicalValue>>();
            List<TypedLexicalValue> values = new ArrayList<TypedLexicalValue>();
            values.add(value);
            annotations.put(property, values);
            return classIDsByAnnotations(annotations);
        }

        /**
         * Runs three separate annotation queries, one per property type, and appends their
         * results. A URI typed as both object and datatype property appears twice, once per type;
         * propertyIDsByAnnotations removes such duplicates.
         */
        public Collection<PropertyInfo> propertiesByAnnotatations(
                Map<URI, ? extends Collection<TypedLexicalValue>> annotations) throws OntologyProcessingException
        {
            List<PropertyInfo> properties = new ArrayList<PropertyInfo>();
            for(URI objPropID:modelIDsByAnnotations(annotations, OwlConstants.OWL_OBJECT_PROPERTY_URI))
            {
                properties.add(new ObjectPropertyInfo(objPropID, this));
            }
            for(URI dataPropID:modelIDsByAnnotations(annotations, OwlConstants.OWL_DATATYPE_PROPERTY_URI))
            {
                properties.add(new DatatypePropertyInfo(dataPropID, this));
            }
            for(URI annotationPropID:modelIDsByAnnotations(annotations, OwlConstants.OWL_ANNOTATION_PROPERTY_URI))
            {
                properties.add(new AnnotationPropertyInfo(annotationPropID, this));
            }
            return properties;
        }

        /**
         * Wraps one annotation pair into a single-entry map and defers to
         * propertiesByAnnotatations, so three typed queries still run.
         */
        public Collection<PropertyInfo> propertiesByAnnotation(URI property,
                TypedLexicalValue value) throws OntologyProcessingException
        {
            Map<URI,List<TypedLexicalValue>> annotations = new HashMap<URI,List<TypedLexicalValue>>();
            List<TypedLexicalValue> values = new ArrayList<TypedLexicalValue>();
            values.add(value);
            annotations.put(property, values);
            return propertiesByAnnotatations(annotations);
        }

        /**
         * Single-pair form of propertyIDsByAnnotations; the result is a set, so an ID matched
         * under more than one property type is counted once.
         */
        public Collection<URI> propertyIDsByAnnotation(URI property,
                TypedLexicalValue value) throws OntologyProcessingException
        {
            Map<URI,List<TypedLexicalValue>> annotations = new HashMap<URI,List<TypedLexicalValue>>();
            List<TypedLexicalValue> values = new ArrayList<TypedLexicalValue>();
            values.add(value);
            annotations.put(property, values);
            return propertyIDsByAnnotations(annotations);
        }

        /**
         * Runs the same three typed queries as propertiesByAnnotatations, but collects IDs into a
         * presized HashSet, so each matching URI appears once, in unspecified order.
         */
        public Collection<URI> propertyIDsByAnnotations(
                Map<URI, ? extends Collection<TypedLexicalValue>> annotations) throws OntologyProcessingException
        {
            Collection<URI> objectProps = modelIDsByAnnotations(annotations, OwlConstants.OWL_OBJECT_PROPERTY_URI);
            Collection<URI> datatypeProps = modelIDsByAnnotations(annotations, OwlConstants.OWL_DATATYPE_PROPERTY_URI);
            Collection<URI> annotationProps = modelIDsByAnnotations(annotations, OwlConstants.OWL_ANNOTATION_PROPERTY_URI);
            Set<URI> propertyIDs = new HashSet<URI>((int)(((objectProps.size()+datatypeProps.size()+annotationProps.size())/.7)));
            propertyIDs.addAll(objectProps);
            propertyIDs.addAll(datatypeProps);
            propertyIDs.addAll(annotationProps);
            return propertyIDs;
        }

        /**
         * Class search is the generic annotation query pinned to owl:Class as the model type.
         */
        public Collection<URI> classIDsByAnnotations(
                Map<URI, ? extends Collection<TypedLexicalValue>> annotations) throws OntologyProcessingException
        {
            return modelIDsByAnnotations(annotations, OwlConstants.OWL_CLASS_URI);
        }

        /**
         * Finds subjects typed as modelType that carry every given annotation value: the query has
         * one rdf:type arc and one arc per value, all sharing the subject variable, so results
         * must match all of them. The query is cached under its ID string. An empty map leaves
         * only the type arc and returns every subject of that type. A null map fails with
         * NullPointerException at entrySet.
         */
        private Collection<URI> modelIDsByAnnotations(
                Map<URI, ? extends Collection<TypedLexicalValue>> annotations, URI modelType) throws OntologyProcessingException
        {
            final String METHOD_NAME = "modelIDsByAnnotations";
            if(logger.isLoggable(Level.FINER))
            {
                logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{annotations, modelType});
            }
            StringBuilder queryIDBuilder = new StringBuilder("type=").append(modelType).append("&"); // type=modelType&
            for(Map.Entry<URI, ? extends Collection<TypedLexicalValue>> annotationEntry:annotations.entrySet())
            {
                // Each map entry is preceded by another ampersand, and values of one entry are
                // appended with no separator. Type T with map {p1: [v1, v2]} gives the key
                // type=T&&p1=v1p1=v2. Values are rendered with toString, and the key follows map
                // iteration order, so equal maps that iterate differently get separate cache
                // entries.
                queryIDBuilder.append("&");
                for(TypedLexicalValue value: annotationEntry.getValue())
                    queryIDBuilder.append(annotationEntry.getKey()).append("=").append(value);
            }
            boolean storeQuery = false;
            // Reuse depends only on the key string, so two different annotation sets whose
            // rendered strings coincide would share one cached query.
            TripleQuery tq = MODELINFO_BY_ANNOTATIONS_FINDERS.get(queryIDBuilder.toString());
            if(tq==null)
            {
                tq= new TripleQuery();
                tq.setID(queryIDBuilder.toString());
                // The string arguments name the arc's variables; the following setExact calls pin
                // its predicate to rdf:type and its object to modelType.
                QueryArc typeArc = tq.arc("?classID", "rdf:type", "owl:modelType");
                typeArc.getPredicate().setExact(RdfConstants.RDF_TYPE_URI);
                typeArc.getObject().setExact(modelType);
                // Counts across all entries, not per entry, so every annotation arc gets distinct
                // prop and val names: prop1/val1, prop2/val2 and so on.
                int counter = 0;
                for(Map.Entry<URI, ? extends Collection<TypedLexicalValue>> annotationEntry:annotations.entrySet())
                {
                    for(TypedLexicalValue value: annotationEntry.getValue())
                    {
                        counter++;
                        // Reusing "?classID" as the subject joins each annotation arc to the type
                        // arc on the same node.
                        QueryArc annotationArc = tq.arc("?classID", "prop"+counter, "val"+counter);
                        annotationArc.getPredicate().setExact(annotationEntry.getKey());
                        annotationArc.getObject().setExact(value);
                    }
                }
                // The shared subject is the only result column, which is what lets
                // executeSimpleQuery return the matches as a collection of URIs.
                tq.addResult(typeArc.getSubject());   
                storeQuery = true;
            }
            Collection<URI> results = null;
            try
            {
                results = _ontManager.executeSimpleQuery(tq);
                // A new query is cached only after it runs without error, so a failing one is
                // rebuilt on the next call. If two threads build the same key at once, the later
                // put replaces the earlier entry with an equivalent query.
                if(storeQuery)
                {
                    MODELINFO_BY_ANNOTATIONS_FINDERS.put(tq.getID(), tq);
                }
            }
            catch(TripleStoreException tse)
            {
                // The store failure is rewrapped with the model type and annotation map as message
                // arguments, matching the single exception type the public search methods declare.
                OntologyProcessingException ope = new OntologyProcessingException("OWL_QUERY_BY_ANN_FAIL", new Object[]{modelType, annotations}, tse);
                logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                throw ope;
            }
            if(logger.isLoggable(Level.FINER))
            {
                logger.exiting(CLASS_NAME, METHOD_NAME, results);
            }
            return results;
        }

        /**
         * True when the ID is an ontology, class or property ID. Evaluation short-circuits, so a
         * known ontology ID returns true after one list fetch, while an unknown ID costs the
         * ontology and class fetches plus the three property fetches inside listPropertyIDs.
         */
        public boolean idAlreadyDeclared(URI id)
                throws OntologyProcessingException
        {
            if (!listOntologyIDs().contains(id) && 
                    !listClassIDs().contains(id) && 
                    !listPropertyIDs().contains(id))
                return false;
            else
                return true;
        }

        
        /**
         * This session exposes no in-memory provider and returns null, so callers that use the
         * memory store must handle a null result.
         */
        public OntologyMemoryProvider getMemStore()
        {
            return null;
        }
        
        
        /**
         * Bulk deletion, by URI or by OntologyInfo, is refused like the single deletes, but with
         * the cache-modification message key.
         */
        public void deleteOntologyIDs(Collection<URI> ontologies)
                throws NoSuchModelComponentException,
                OntologyProcessingException, InvalidModelComponentException,
                TripleStoreException
        {
            throw new UnsupportedOperationException("OWL_RO_SESSION_UNABLE_MODIFY_CACHE");
        }

        
        public void deleteOntologies(Collection<OntologyInfo> ontologies)
                throws NoSuchModelComponentException,
                InvalidModelComponentException, OntologyProcessingException,
                TripleStoreException
        {
            throw new UnsupportedOperationException("OWL_RO_SESSION_UNABLE_MODIFY_CACHE");
        }

        /**
         * Reports disconnected exactly when the manager currently has no triple store; the check
         * is repeated on each call, so the answer follows the manager's state.
         */
        public boolean isDisconnected()
        {
            if (_ontManager.getTripleStore() == null)
                return true;
            return false;
        }
}
