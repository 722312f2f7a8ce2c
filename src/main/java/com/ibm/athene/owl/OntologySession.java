package com.ibm.athene.owl;

import com.ibm.athene.exception.TripleStoreException;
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
import com.ibm.athene.types.TypedLexicalValue;

import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.Map;

/**
 * <p>APIs provided by interface to support creation and access of ontologies.</p>
 *
 */
public interface OntologySession
{

    public static final String copyrightStatement = "Licensed Materials - Property of Acme Software\n\n5724-N72 5655-WBS\n\nCopyright Acme Software 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Software.";

    /**
     * Callers can check this before calling createOntology, the delete methods or
     * renameClassificationSystem.
     */
    boolean isWriteable();

    /**
     * Returns nothing, so a failed commit is reported only through OntologyProcessingException.
     */
    public void commit() throws OntologyProcessingException;

    /**
     * Lists the definitions of all ontologies.
     *
     * @return  a collection of {@link com.ibm.athene.owl.types.OntologyInfo}
     *          instances
     *
     * @throws OntologyProcessingException  if an exception occurred while
     *                                      accessing or processing ontologies
     */
    public Collection<OntologyInfo> listOntologies() throws OntologyProcessingException;

    /**
     * Lists the definitions of all classes.
     *
     * @return  a collection of {@link com.ibm.athene.owl.types.ClassInfo}
     *          instances
     *
     * @throws OntologyProcessingException  if an exception occurred while
     *                                      accessing or processing ontologies
     */
    public Collection<ClassInfo> listClasses() throws OntologyProcessingException;

    /**
     * Lists the definitions of all properties.
     *
     * @return  a collection of {@link com.ibm.athene.owl.types.PropertyInfo}
     *          instances
     *
     * @throws OntologyProcessingException  if an exception occurred while
     *                                      accessing or processing ontologies
     */
    public Collection<PropertyInfo> listProperties() throws OntologyProcessingException;

    /**
     * Lists the definitions of all annotation properties.
     *
     * @return  a collection of {@link com.ibm.athene.owl.types.AnnotationPropertyInfo}
     *          instances
     *
     * @throws OntologyProcessingException  if an exception occurred while
     *                                      accessing or processing ontologies
     */
    public Collection<AnnotationPropertyInfo> listAnnotationProperties() throws OntologyProcessingException;

    /**
     * Lists the definitions of all datatype properties.
     *
     * @return  a collection of {@link com.ibm.athene.owl.types.DatatypePropertyInfo}
     *          instances
     *
     * @throws OntologyProcessingException  if an exception occurred while
     *                                      accessing or processing ontologies
     */
    public Collection<DatatypePropertyInfo> listDatatypeProperties() throws OntologyProcessingException;

    /**
     * Lists the definitions of all object properties.
     *
     * @return  a collection of {@link com.ibm.athene.owl.types.ObjectPropertyInfo}
     *          instances
     *
     * @throws OntologyProcessingException  if an exception occurred while
     *                                      accessing or processing ontologies
     */
    public Collection<ObjectPropertyInfo> listObjectProperties() throws OntologyProcessingException;

    /**
     * Lists the IDs of all ontologies.
     *
     * @return the URIs of the ontologies
     *
     * @throws OntologyProcessingException  if an exception occurred while
     *                                      accessing or processing ontologies
     */
    public Collection<URI> listOntologyIDs() throws OntologyProcessingException;

    /**
     * Lists the IDs of all classes.
     *
     * @return the URIs of the classes
     *
     * @throws OntologyProcessingException  if an exception occurred while
     *                                      accessing or processing ontologies
     */
    public Collection<URI> listClassIDs() throws OntologyProcessingException;

    /**
     * Lists the IDs of all properties.
     *
     * @return the URIs of the properties
     *
     * @throws OntologyProcessingException  if an exception occurred while
     *                                      accessing or processing ontologies
     */
    public Collection<URI> listPropertyIDs() throws OntologyProcessingException;

    /**
     * Lists the IDs of all annotation properties.
     *
     * @return  the URIs of the annotation properties
     *
     * @throws OntologyProcessingException  if an exception occurred while
     *                                      accessing or processing ontologies
     */
    public Collection<URI> listAnnotationPropertyIDs() throws OntologyProcessingException;

    /**
     * Lists the IDs of all datatype properties.
     *
     * @return  the URIs of the datatype properties
     *
     * @throws OntologyProcessingException  if an exception occurred while
     *                                      accessing or processing ontologies
     */
    public Collection<URI> listDatatypePropertyIDs() throws OntologyProcessingException;

    /**
     * Lists the IDs of all object properties.
     *
     * @return  the URIs of the object properties
     *
     * @throws OntologyProcessingException  if an exception occurred while
     *                                      accessing or processing ontologies
     */
    public Collection<URI> listObjectPropertyIDs() throws OntologyProcessingException;

    /**
     * Returns the ontologies as an array of <code>InputStream</code>s.
     *
     * @return an array of streams, one per ontology
     *
     * @throws OntologyProcessingException  if an exception occurred while
     *                                      accessing or processing ontologies
     */
    public InputStream[] asStreams() throws OntologyProcessingException;

    /**
     * Returns the IDs of all classes having a given annotation.
     *
     * @param aURI      the annotation property
     * @param anObject  the annotation value to match
     *
     * @return  the IDs of the matching classes
     *
     * @throws OntologyProcessingException if an error occurred while
     *                                     performing the retrieval
     */
    public Collection<URI> classIDsByAnnotation(
            URI            aURI,
            TypedLexicalValue anObject)
            throws OntologyProcessingException;

    /**
     * Returns all classes having a given annotation.
     *
     * @param       aURI            the annotation property
     * @param       anObject        the annotation value to match
     *
     * @return      a collection of ClassInfo objects
     *
     * @throws      OntologyProcessingException if an error occurred while
     *                                          performing the retrieval
     */
    public Collection<ClassInfo> classesByAnnotation(
            URI            aURI,
            TypedLexicalValue anObject)
            throws OntologyProcessingException;

    /**
     * Returns the IDs of all classes having the specified annotations.
     *
     * @param       annos   annotation properties and their values
     *
     * @return      the IDs of the matching classes
     * @throws      OntologyProcessingException if an error occurred while
     *                                          performing the retrieval
     */
    public Collection<URI> classIDsByAnnotations(
            Map<URI,? extends Collection<TypedLexicalValue>> annos)
            throws OntologyProcessingException;

    /**
     * Returns all classes having the specified annotations.
     *
     * @param       annos   annotation properties and their values
     *
     * @return      a collection of ClassInfo objects
     *
     * @throws      OntologyProcessingException if an error occurred while
     *                                          performing the retrieval
     */
    public Collection<ClassInfo> classesByAnnotatations(
            Map<URI,? extends Collection<TypedLexicalValue>> annos)
            throws OntologyProcessingException;

    /**
     * Returns the IDs of all properties having a given annotation.
     *
     * @param       aURI            the annotation property
     * @param       anObject        the annotation value to match
     *
     * @return      the IDs of the matching properties
     * @throws      OntologyProcessingException if an error occurred while
     *                                          performing the retrieval
     */
    public Collection<URI> propertyIDsByAnnotation(
            URI            aURI,
            TypedLexicalValue anObject)
            throws OntologyProcessingException;

    /**
     * Returns all properties having a given annotation.
     *
     * @param       aURI            the annotation property
     * @param       anObject        the annotation value to match
     *
     * @return      a collection of PropertyInfo objects
     *
     * @throws      OntologyProcessingException if an error occurred while
     *                                          performing the retrieval
     */
    public Collection<PropertyInfo> propertiesByAnnotation(
            URI            aURI,
            TypedLexicalValue anObject)
            throws OntologyProcessingException;

    /**
     * Returns the IDs of all properties having the specified annotations.
     *
     * @param       annos   annotation properties and their values
     *
     * @return      the IDs of the matching properties
     *
     * @throws      OntologyProcessingException if an error occurred while
     *                                          performing the retrieval
     */
    public Collection<URI> propertyIDsByAnnotations(
            Map<URI,? extends Collection<TypedLexicalValue>> annos)
            throws OntologyProcessingException;

    /**
     * Returns all properties having the specified annotations.
     *
     * @param       annos   annotation properties and their values
     *
     * @return      a collection of PropertyInfo objects
     *
     * @throws      OntologyProcessingException if an error occurred while
     *                                          performing the retrieval
     */
    public Collection<PropertyInfo> propertiesByAnnotatations(
            Map<URI,? extends Collection<TypedLexicalValue>> annos)
            throws OntologyProcessingException;

    /**
     * Returns the definition of the ontology with the given URI.
     *
     * @param aURI          the URI of the ontology
     *
     * @return              the {@link com.ibm.athene.owl.types.OntologyInfo}
     *
     * @throws  OntologyProcessingException if an exception occurred while
     *                                      accessing the ontology
     * @throws  NoSuchModelComponentException   if there is no such ontology
     */
    public OntologyInfo getOntology(URI aURI) throws OntologyProcessingException, NoSuchModelComponentException;

    /**
     * Returns the definition of the class with the given URI.
     *
     * @param id            the URI of the class
     *
     * @return              the {@link com.ibm.athene.owl.types.ClassInfo}
     *
     * @throws  OntologyProcessingException if an exception occurred while
     *                                      accessing the class
     * @throws  NoSuchModelComponentException   if there is no such class
     */
    public ClassInfo getClass(URI id) throws OntologyProcessingException, NoSuchModelComponentException;

    /**
     * Returns the definition of the property with the given URI.
     *
     * @param id            the URI of the property
     *
     * @return              the {@link com.ibm.athene.owl.types.PropertyInfo}
     *
     * @throws  OntologyProcessingException if an exception occurred while
     *                                      accessing the property
     * @throws  NoSuchModelComponentException   if there is no such property
     */
    public PropertyInfo getProperty(URI id) throws OntologyProcessingException, NoSuchModelComponentException;

    /**
     * Returns the definition of the annotation property with the given URI.
     *
     * @param id            the URI of the annotation property
     *
     * @return              the {@link com.ibm.athene.owl.types.AnnotationPropertyInfo}
     *
     * @throws  OntologyProcessingException if an exception occurred while
     *                                      accessing the annotation property
     * @throws  NoSuchModelComponentException   if there is no such annotation
     *                                          property
     */
    public AnnotationPropertyInfo getAnnotationProperty(URI id) throws OntologyProcessingException, NoSuchModelComponentException;

    /**
     * Returns the definition of the datatype property with the given URI.
     *
     * @param               id  the URI of the datatype property
     *
     * @return              the {@link com.ibm.athene.owl.types.DatatypePropertyInfo}
     *
     * @throws  OntologyProcessingException if an exception occurred while
     *                                      accessing the datatype property
     * @throws  NoSuchModelComponentException   if there is no such datatype
     *                                          property
     */
    public DatatypePropertyInfo getDatatypeProperty(URI id) throws OntologyProcessingException, NoSuchModelComponentException;

    /**
     * Returns the definition of the object property with the given URI.
     *
     * @param               id  the URI of the object property
     *
     * @return              the {@link com.ibm.athene.owl.types.ObjectPropertyInfo}
     *
     * @throws  OntologyProcessingException if an exception occurred while
     *                                      accessing the object property
     * @throws  NoSuchModelComponentException   if there is no such object
     *                                          property
     */
    public ObjectPropertyInfo getObjectProperty(URI id) throws OntologyProcessingException, NoSuchModelComponentException;

    /**
     * Returns the definitions of the ontologies with the given URIs.
     *
     * @param ids           the URIs of the ontologies
     *
     * @return              a collection of {@link com.ibm.athene.owl.types.OntologyInfo}
     *
     * @throws  OntologyProcessingException if an exception occurred while
     *                                      accessing an ontology
     * @throws  NoSuchModelComponentException   if one of the ontologies does
     *                                          not exist
     */
    public Collection<OntologyInfo> getOntologies(Collection<URI> ids) throws OntologyProcessingException, NoSuchModelComponentException;

    /**
     * Returns the definitions of the classes with the given URIs.
     *
     * @param ids           the URIs of the classes
     *
     * @return      a collection of {@link com.ibm.athene.owl.types.ClassInfo}
     *
     * @throws  OntologyProcessingException if an exception occurred while
     *                                      accessing a class
     * @throws  NoSuchModelComponentException   if one of the classes does
     *                                          not exist
     */
    public Collection<ClassInfo> getClasses(Collection<URI> ids) throws OntologyProcessingException, NoSuchModelComponentException;

    /**
     * Returns the definitions of the properties with the given URIs.
     *
     * @param ids           the URIs of the properties
     *
     * @return      a collection of {@link com.ibm.athene.owl.types.PropertyInfo}
     *
     * @throws  OntologyProcessingException if an exception occurred while
     *                                      accessing a property
     * @throws  NoSuchModelComponentException   if one of the properties does
     *                                          not exist
     */
    public Collection<PropertyInfo> getProperties(Collection<URI> ids) throws OntologyProcessingException, NoSuchModelComponentException;

    /**
     * Returns the definitions of the annotation properties with the given URIs.
     *
     * @param ids           the URIs of the annotation properties
     *
     * @return      a collection of {@link com.ibm.athene.owl.types.AnnotationPropertyInfo}
     *
     * @throws  OntologyProcessingException if an exception occurred while
     *                                      accessing an annotation property
     * @throws  NoSuchModelComponentException   if one of the annotation
     *                                          properties does not exist
     */
    public Collection<AnnotationPropertyInfo> getAnnotationProperties(Collection<URI> ids) throws OntologyProcessingException, NoSuchModelComponentException;

    /**
     * Returns the definitions of the datatype properties with the given URIs.
     *
     * @param ids           the URIs of the datatype properties
     *
     * @return      a collection of {@link com.ibm.athene.owl.types.DatatypePropertyInfo}
     *
     * @throws  OntologyProcessingException if an exception occurred while
     *                                      accessing a datatype property
     * @throws  NoSuchModelComponentException   if one of the datatype
     *                                          properties does not exist
     */
    public Collection<DatatypePropertyInfo> getDatatypeProperties(Collection<URI> ids) throws OntologyProcessingException, NoSuchModelComponentException;

    /**
     * Returns the definitions of the object properties with the given URIs.
     *
     * @param ids           the URIs of the object properties
     *
     * @return      a collection of {@link com.ibm.athene.owl.types.ObjectPropertyInfo}
     *
     * @throws  OntologyProcessingException if an exception occurred while
     *                                      accessing an object property
     * @throws  NoSuchModelComponentException   if one of the object
     *                                          properties does not exist
     */
    public Collection<ObjectPropertyInfo> getObjectProperties(Collection<URI> ids) throws OntologyProcessingException, NoSuchModelComponentException;

    /**
     * Determines if the given URI denotes a datatype property.
     *
     * @param id    the URI to check
     *
     * @return      true if the URI denotes a datatype property
     *
     * @throws OntologyProcessingException  if an exception occurred while
     *                                      accessing or processing ontologies
     */
    public boolean isDatatypeProperty(URI id) throws OntologyProcessingException;

    /**
     * Creates a new ontology with the given URI.
     *
     * @param   aURI                the desired URI for the new ontology
     * @return                      the definition of the new ontology
     *
     * @throws ModelComponentAlreadyExistsException when an ontology with
     *                                      the specified URI already exists
     * @throws OntologyProcessingException  if an error occurred while
     *                                      accessing the ontology
     */
    public OntologyInfo createOntology(URI aURI) throws ModelComponentAlreadyExistsException, OntologyProcessingException;

    /**
     * Deletes the ontology with the given URI.
     *
     * @param id                                the ontology's URI
     *
     * @throws OntologyProcessingException      if an exception occurred while
     *                                          accessing or processing
     *                                          ontologies
     */
    public void deleteOntology(URI id) throws NoSuchModelComponentException, OntologyProcessingException, InvalidModelComponentException, TripleStoreException;

    /**
     * Deletes the given ontology.
     *
     * @param ont                               the ontology
     *
     * @throws OntologyProcessingException      if an exception occurred while
     *                                          accessing or processing
     *                                          ontologies
     */
    public void deleteOntology(OntologyInfo ont) throws NoSuchModelComponentException, OntologyProcessingException, InvalidModelComponentException, TripleStoreException;

    /**
     * Deletes the ontologies with the given URIs.
     *
     * @param ids                           the URIs of the ontologies
     *
     * @throws OntologyProcessingException if an exception occurred while
     *                                      accessing or processing ontologies
     */
    public void deleteOntologyIDs(Collection<URI> ids) throws NoSuchModelComponentException, OntologyProcessingException, InvalidModelComponentException, TripleStoreException;

    /**
     * Deletes the given ontologies.
     *
     * @param               ontologies      the ontologies to be deleted
     *
     * @throws OntologyProcessingException if an exception occurred while
     *                                      accessing or processing ontologies
     */
    public void deleteOntologies(Collection<OntologyInfo> ontologies) throws NoSuchModelComponentException, OntologyProcessingException, InvalidModelComponentException, TripleStoreException;

    /**
     * Renames the classification system <code>oldID</code> to
     * <code>newID</code>.
     *
     * @param                       oldID   old ID
     * @param                       newID   new ID
     *
     * @throws OntologyProcessingException  if an exception occurred while accessing or processing ontologies
     * @throws NoSuchModelComponentException when <code>oldID</code> does not exist
     * @throws ModelComponentAlreadyExistsException   when <code>newID</code> is already in use
     */
    public void renameClassificationSystem(URI oldID, URI newID) throws OntologyProcessingException, NoSuchModelComponentException, ModelComponentAlreadyExistsException;

}
// End of OntologySession
