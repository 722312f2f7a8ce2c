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
import com.ibm.icu.util.ULocale;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ModelInfo {
	public static final String copyrightStatement = "Licensed Materials - Property of Examplesoft\n"
		+ "\n"
		+ "5724-N72 5655-WBS\n"
		+ "\n"
		+ "Copyright Examplesoft 2009, 2011 All Rights Reserved.\n"
		+ "\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with\n"
		+ "Examplesoft";

	private static final String CLASS_NAME = ModelInfo.class.getName();
	private static Logger logger = Logger.getLogger(CLASS_NAME);

	

	private final URI _id;

	protected InternalOntologySession _ontologyMgr;

	/**
	 * This is captured once, when the class loads. Later changes to the JVM default locale do not
	 * affect it.
	 */
	protected static final Locale DEFAULT_LOCALE = Locale.getDefault();

	/**
	 * These query caches are static, so they are shared by every instance and every session. They
	 * are keyed by query ID string and never cleared here.
	 */
	private static final Map< String, TripleQuery > ANNOTATIONS_FINDERS = new ConcurrentHashMap< String, TripleQuery >();
	private static final Map< String, TripleQuery > ANNOTATION_VALUE_FINDERS = new ConcurrentHashMap< String, TripleQuery >();
	private static final Map< String, TripleQuery > OWNING_ONTOLOGY_FINDERS = new ConcurrentHashMap< String, TripleQuery >();

	/**
	 * This set is filled only during class initialisation and only read afterwards. It feeds both
	 * the second query in listAnnotationTypes and the bypass in addAnnotation.
	 */
	private static final Set< URI > OWL_PREDEFINED_ANNOTATIONS = new HashSet< URI >();
	
	static {
		OWL_PREDEFINED_ANNOTATIONS.add( OwlConstants.OWL_VERSION_INFO_URI );
		OWL_PREDEFINED_ANNOTATIONS.add( RdfsConstants.RDFS_LABEL_URI );
		OWL_PREDEFINED_ANNOTATIONS.add( RdfsConstants.RDFS_COMMENT_URI );
		OWL_PREDEFINED_ANNOTATIONS.add( RdfsConstants.RDFS_SEE_ALSO_URI );
		OWL_PREDEFINED_ANNOTATIONS.add( RdfsConstants.RDFS_IS_DEFINED_BY_URI );
	}

	/**
	 * This constructor is package-private. The asserts run only when assertions are enabled, so
	 * null arguments are otherwise accepted.
	 */
	ModelInfo( final URI id, final InternalOntologySession ontologyMgr ) {
		assert (id != null);
		assert (ontologyMgr != null);

		_id = id;
		_ontologyMgr = ontologyMgr;
	}

	/**
	 * Returns the ID of this model component.
	 * @return The ID of this model component.
	 */
	public URI getID() {
		return _id;
	}
	
	/**
	 * Adds an ontology to the cached collection of ontologies declaring this model component.
	 * @param definingOntologyID ID of the Ontology that declares this model component.
	 */
	final void addDefiningOntologyID(URI definingOntologyID) {
		// This key must stay equal to the ID given to the query in getDefiningOntologyIDs, so the
		// session's cached result for that query is updated in place.
		_ontologyMgr.addSimpleQueryResult(getID() + "&findDeclaringOntologies", definingOntologyID);
	}

	/**
	 * Removes an ontology from the cached collection of ontologies declaring this model component.
	 * @param definingOntologyID URI of the Ontology to remove.
	 */
	final void removeDefiningOntologyID(URI definingOntologyID) {
		_ontologyMgr.removeSimpleQueryResult( getID() + "&findDeclaringOntologies", definingOntologyID);
	}

	/**
	 * Returns the IDs for the ontologies that declare this model component explicitly.
	 * @return The IDs for the ontologies that declare this model component explicitly.
	 * @throws OntologyProcessingException If an error occurs querying the underlying data source.
	 */
	public Collection <URI> getDefiningOntologyIDs() throws OntologyProcessingException {
		final String METHOD_NAME = "getDefiningOntologyIDs";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}
		
		// Find the query that is stored for the specific URI and Type
		boolean storeQuery = false;
		// The key includes the object type because the query matches rdf:type of getObjectType().
		// The same URI seen as a different type needs its own query.
		String id = getID().toString() + "&" + getObjectType().toString();
		TripleQuery findDefiningOntologies = OWNING_ONTOLOGY_FINDERS.get(id);
		if (findDefiningOntologies == null) {
			// Query for the graphs in which this component is typed
			findDefiningOntologies = new TripleQuery();
			findDefiningOntologies.setID(getID() + "&findDeclaringOntologies");
			QueryArc matchArc = findDefiningOntologies.arc("?s", "?p", "?o", "?g");
			matchArc.getSubject().setExact(getID());
			matchArc.getPredicate().setExact(RdfConstants.RDF_TYPE_URI);
			matchArc.getObject().setExact(getObjectType());
			// The result is the graph name of each matching rdf:type triple, so the ontology IDs
			// are graph URIs.
			findDefiningOntologies.addResult(matchArc.getGraph());
			storeQuery = true;
		}
		
		Collection <URI> results = null;
		try {
			results = _ontologyMgr.executeSimpleQuery(findDefiningOntologies);
			// The query is cached only after it runs without error, so a query that failed is
			// rebuilt on the next call. Two threads may both build one; the later put replaces it
			// with an equal query.
			if (storeQuery) {
				OWNING_ONTOLOGY_FINDERS.put(id, findDefiningOntologies);
			}

		} catch (TripleStoreException tse) {
			OntologyProcessingException ope = new OntologyProcessingException(
					"OWL_LIST_DECLARE_ONT_FAIL",
					new Object[] {getID()}, tse);
			logger.throwing(CLASS_NAME, METHOD_NAME, ope);
			throw ope;
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}

		return results;
	}

	/**
	 * Return which OWL ontology object or class URI this ModelInfo represents.
	 * @return The URI of the OWL type this ModelInfo represents.
	 */
	abstract public URI getObjectType();

	/**
	 * Returns the collection of OntologyInfo objects corresponding to the ontologies that declare this component.
	 * @return The collection of OntologyInfo objects corresponding to the ontologies that declare this component.
	 * @throws OntologyProcessingException If an error occurs querying the underlying data source for Ontology IDs or
	 * building the OntologyInfo objects.
	 */
	public Collection< OntologyInfo > getDefiningOntologies() throws OntologyProcessingException {
		List< OntologyInfo > ontologies = new ArrayList< OntologyInfo >();
		// A new OntologyInfo is built for every ID on each call.
		for (URI ontologyID : getDefiningOntologyIDs()) {
			ontologies.add(new OntologyInfo(ontologyID, _ontologyMgr));
		}
		return ontologies;
	}

	/**
	 * Lists the annotation types on this model component: the declared annotation properties used on it,
	 * together with the predefined OWL annotations used on it.
	 * @return Set of annotation types applied to <code>this</code>.
	 * @throws OntologyProcessingException for any errors in listing this class.
	 */
	public Collection< URI > listAnnotationTypes() throws OntologyProcessingException
	{
		final String METHOD_NAME = "listAnnotationTypes";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}
		
		String queryID = getID() + "&listAnnotationTypes";
		TripleQuery listAnnotations = ANNOTATIONS_FINDERS.get(queryID);
		listAnnotations = new TripleQuery();
		listAnnotations.setID(queryID);
		QueryArc userAnnot = listAnnotations.arc("this", "predicate", "?o");
		userAnnot.getSubject().setExact(getID());

		QueryArc typeOwlAnnot = listAnnotations.arc("predicate", "rdf:type", "owl:annotation");
		typeOwlAnnot.getPredicate().setExact(RdfConstants.RDF_TYPE_URI);
		typeOwlAnnot.getObject().setExact(OwlConstants.OWL_ANNOTATION_PROPERTY_URI);
		listAnnotations.addResult("predicate");

		// Predefined annotations are queried under their own query ID
		TripleQuery listAnnotations2 = new TripleQuery();
		// This yields the ID "&listAnnotationTypes2", which removeAnnotation clears separately.
		// Keep the two IDs in step.
		listAnnotations2.setID(queryID + "2");
		QueryArc defined = listAnnotations2.arc("this", "predicate", "?o");
		defined.getSubject().setExact(getID());
		defined.getPredicate().setOneOf(OWL_PREDEFINED_ANNOTATIONS.toArray(new URI[0]));
		listAnnotations2.addResult("predicate");
		
		Set<URI> actualAnnotations = null;
		try {
			Collection<URI> annotations = _ontologyMgr.executeSimpleQuery(listAnnotations);
			actualAnnotations = new HashSet<URI>(annotations);
						
			Collection<URI> annotations2 = _ontologyMgr.executeSimpleQuery(listAnnotations2);
			Set<URI> actualAnnotations2 = new HashSet<URI>(annotations2);
			actualAnnotations.addAll(actualAnnotations2);
			
		} catch (TripleStoreException tse) {
			OntologyProcessingException ope = new OntologyProcessingException("OWL_LIST_ANNOTATIONS_FAIL",
					new Object[] {getID()}, tse);
			logger.throwing(CLASS_NAME, METHOD_NAME, ope);
			throw ope;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, actualAnnotations);
		}
		return actualAnnotations;
	}

	/**
	 * Lists all the values for the specified annotation type.
	 * @param annotationType to search terms for on this model components specified.
	 * @return The set of annotation values for this model component, given a specified type.
	 * @throws OntologyProcessingException for any errors in listing this class.
	 */
	public Collection<TypedLexicalValue> getAnnotations( URI annotationType ) throws OntologyProcessingException {
		final String METHOD_NAME = "getAnnotations";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, annotationType);
		}
		
		Collection<TypedLexicalValue> results = null;
		boolean storeQuery = false;
		String queryID = getID() + "&" + annotationType;
		TripleQuery annotationQuery = ANNOTATION_VALUE_FINDERS.get(queryID);
		if (annotationQuery == null) {
			annotationQuery = new TripleQuery();
			annotationQuery.setID(queryID);
			annotationQuery.setLanguageQuery(true);
			
			QueryArc arc = annotationQuery.arc("this", "annotationProp", "annotationValue");
			arc.getSubject().setExact(getID());
			arc.getPredicate().setExact(annotationType);
			annotationQuery.addResult(arc.getObject());
			storeQuery = true;
		}

		try {
			results = _ontologyMgr.executeTypedQuery(annotationQuery);
			if (storeQuery) {
				ANNOTATION_VALUE_FINDERS.put(queryID, annotationQuery);
			}

		} catch (TripleStoreException tse) {
			OntologyProcessingException ope = new OntologyProcessingException(
					"OWL_LIST_ANN_VALUE_FAIL",
					new Object[] {annotationType, getID()}, tse);
			logger.throwing(CLASS_NAME, METHOD_NAME, ope);
			throw ope;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, results);
		}
		return results;
	}

	/**
	 * Lists all the annotation values for a specific type and language.
	 * @param annotationType to search terms for on this model components specified.
	 * @param language of label or comment, null or empty string means no language was set.
	 * @return The set of results.
	 * @throws OntologyProcessingException for any errors in listing this class.
	 */
	protected Collection<TypedLexicalValue> getAnnotationsForLanguage(URI annotationType, String language) throws OntologyProcessingException {
		final String METHOD_NAME = "getAnnotationsForLanguage";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, annotationType);
		}
		Collection<TypedLexicalValue> results;
		try {
		    boolean storeQuery = false;
		    String queryID = getID() + "&" + annotationType + "&" + language;
	        TripleQuery annotationQuery = ANNOTATION_VALUE_FINDERS.get(queryID);
	        if (annotationQuery == null) {
	            annotationQuery = new TripleQuery();
	            annotationQuery.setID(queryID);
	            annotationQuery.setLanguageQuery(true);
	            
	            QueryArc arc = annotationQuery.arc("this", "annotationProp", "annotationvalue");
	            arc.getSubject().setExact(getID());
	            arc.getPredicate().setExact(annotationType);
	            arc.getObject().setLangExact(language);
	            annotationQuery.addResult(arc.getObject());
	            storeQuery = true;
	        }

			results = _ontologyMgr.executeTypedQuery(annotationQuery);
			if (storeQuery) {
	            ANNOTATION_VALUE_FINDERS.put(queryID, annotationQuery);
			}

		} catch (TripleStoreException tse) {
			OntologyProcessingException ope = new OntologyProcessingException(
					"OWL_LIST_ANN_VALUE_FAIL",
					new Object[] {annotationType, getID()}, tse);
			logger.throwing(CLASS_NAME, METHOD_NAME, ope);
			throw ope;
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, results);
		}
		return results;
	}

	/**
	 * Return the annotation for an annotation type and an discrete locale.  This is also the language that we will search for.
	 * @param annotationType The annotation type to search through.
	 * @param locale The locale associated with the ModelInfo annotations.
	 * @return A TypedLexicalValue.  If the types locale is null or there is no match then null will be returned.
	 * @throws OntologyProcessingException for any errors in listing this class.
	 */
	public TypedLexicalValue getAnnotationForLocale(URI annotationType, Locale locale) throws OntologyProcessingException{
		final String METHOD_NAME = "getAnnotationForLocale";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {annotationType, locale});
		}
		
		TypedLexicalValue annotation = null;

		// A null locale returns null without querying.
		if ( locale != null ) {
			// Turn locale into something that ModelInfo can understand.
			if (locale.equals(Locale.ROOT)) {
				// Look for annotations with no language specified.
				Collection<TypedLexicalValue> tlvs = getAnnotationsForLanguage(annotationType, "");
				if (!tlvs.isEmpty()) {
					annotation = tlvs.iterator().next();
				} else {
					// Check if we have any annotations with null language.
					tlvs = getAnnotationsForLanguage(annotationType, null);
					if (!tlvs.isEmpty()) {
						annotation = tlvs.iterator().next();
					}
				}
			} else {
				ULocale uLocale = ULocale.forLocale(locale);
				String desiredLanguage = uLocale.getLanguage();
				String desiredCountry = uLocale.getCountry();
				// ULocale gives empty strings for absent parts, which is why the tests above
				// compare with "". Values returned by the query use null for absent parts.
				String desiredVariant = uLocale.getVariant();
				
				int nDesiredLocaleStrings;
				if (!desiredVariant.equals("")) {
				    nDesiredLocaleStrings = 3;
				} else if (!desiredCountry.equals("")) {
				    nDesiredLocaleStrings = 2;
				} else {
				    nDesiredLocaleStrings = 1;
				}
				
				Collection<TypedLexicalValue> tlvs = getAnnotationsForLanguage(annotationType, desiredLanguage);
				int annotationScore = 0;
				for (TypedLexicalValue tlv : tlvs) {
				    String tlvCountry = tlv.getCountry();
				    String tlvVariant = tlv.getVariant();
				    int nTlvLocaleStrings;
				    if (tlvVariant != null) {
				        nTlvLocaleStrings = 3;
				    } else if (tlvCountry != null) {
				        nTlvLocaleStrings = 2;
				    } else {
				        nTlvLocaleStrings = 1;
				    }
				    
				    int tlvScore = 0;
				    // Only values no more specific than the requested locale can score, and a more
				    // specific part must match exactly. For a request of en_US (2 parts): "en"
				    // scores 1, "en_US" scores 2, "en_GB" scores 0, and "en_US_POSIX" is skipped.
				    // A request of plain "en" accepts only values with no country.
				    if (nTlvLocaleStrings <= nDesiredLocaleStrings) {
				        if (nTlvLocaleStrings == 3
				                && tlvCountry.equals(desiredCountry)
				                && tlvVariant.equals(desiredVariant)) {
				            tlvScore = 3;
				        } else if (nTlvLocaleStrings == 2
				                && tlvCountry.equals(desiredCountry)) {
				            tlvScore = 2;
				        } else if (nTlvLocaleStrings == 1) {
				            tlvScore = 1;
				        }
				    }
				    
				    // The comparison is strict, so among equal scores the first value returned by
				    // the query wins. If no value scores above 0, the result stays null.
				    if (tlvScore > annotationScore) {
				        annotation = tlv;
				        annotationScore = tlvScore;
				    }
				}
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, annotation);
		}
		return annotation;
	}

	/**
	 * Return the best available annotation for an annotation type and a locale.
	 *
	 * If there is no match then null will be returned.  We will check the following locales in order:
	 * the explicit argument, the root locale, English.
	 * We keep track of which locales we have already tried to prevent doing a redundant
	 * query that we know won't succeed.
	 * @param annotationType The annotation to search through.
	 * @param locale The locale to look for.
	 * @return A TypedLexicalValue of the annotations value.  If no matches are found then null will be returned.
	 * @throws OntologyProcessingException for any errors in listing this class.
	 */
	public TypedLexicalValue getBestAnnotationForLocale( URI annotationType, Locale locale ) throws OntologyProcessingException{
		final String METHOD_NAME = "getBestAnnotationForLocale";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {annotationType, locale});
		}
		
		TypedLexicalValue annotation = null;
		Set<Locale> localesTried = new HashSet<Locale>(3);
		// A null locale is treated as the root locale.
		if (locale == null) {
		    locale = Locale.ROOT;
		}
		
		// The set of tried locales prevents repeat queries when the requested locale is itself
		// ROOT or ENGLISH. The fallback order is: the requested locale, then root, then English.
		if ( (annotation == null) && !localesTried.contains(locale) ) { 
			annotation = getAnnotationForLocale(annotationType, locale);
			localesTried.add(locale);
		}

		if ( ( annotation == null ) && !localesTried.contains(Locale.ROOT)) {
			annotation = getAnnotationForLocale(annotationType, Locale.ROOT);
			localesTried.add(Locale.ROOT);
		}

		if ( ( annotation == null ) && !localesTried.contains(Locale.ENGLISH)) {
			annotation = getAnnotationForLocale(annotationType, Locale.ENGLISH);
			localesTried.add(Locale.ENGLISH);
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, annotation);
		}
		return annotation;
	}

	/**
	 * Annotates this model component with typed lexical values.
	 * Annotation types that are neither predefined nor a known annotation property
	 * of a defining ontology are ignored.
	 * @param annotationType The URI for the annotation.
	 * @param ontUri The ontology (graph) the annotation is asserted in.
	 * @param values The typed lexical values for the annotation.  The subject is this model component.
	 * @throws OntologyProcessingException Invoked if an error occurs adding the annotation.
	 */
	public void addAnnotation(URI annotationType, URI ontUri, TypedLexicalValue... values)
		throws OntologyProcessingException
	{
		final String METHOD_NAME = "addAnnotation";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { annotationType, ontUri, values});
		}

		boolean isKnown = true;
		// Predefined annotations are always accepted. Any other type must be listed by one of the
		// defining ontologies and resolve through the session. The loop stops at the first
		// ontology that lists it.
		if (!OWL_PREDEFINED_ANNOTATIONS.contains(annotationType)) {
		    // Look the annotation property up in the ontologies defining this component
			AnnotationPropertyInfo apropInfo = null;
			for (OntologyInfo ontInfo : getDefiningOntologies()) {
                if (ontInfo.listKnownPropertyIDs().contains(annotationType)) {
                    try {
                        apropInfo = _ontologyMgr.getAnnotationProperty(annotationType);
                    } catch (NoSuchModelComponentException nsmce) {
                        // The type was listed as a known property but could not be resolved, so
                        // this case is reported instead of being ignored.
                        OntologyProcessingException ope = new OntologyProcessingException(
                                "OWL_ANNOTATION_FAIL_UNEXPECTED",
                                new Object[] { getID(), annotationType }, nsmce);
                        logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                        throw ope;
                    }
                    break;
                }
            }
			if (apropInfo == null) {
                // unknown annotation property, ignore it.
			    isKnown = false;
			}
		}
		if (isKnown) {
		    // These keys must match the query IDs in listAnnotationTypes and getAnnotations.
		    // Otherwise cached results from those queries would not show the new annotation.
		    _ontologyMgr.addSimpleQueryResult(getID() + "&listAnnotationTypes", annotationType);
	        String annotationQID = getID() + "&" + annotationType;

	        // Each value is asserted in the store before it is added to the cache. With no values,
	        // only the annotation type is recorded in the cache.
	        for (TypedLexicalValue value : values) {
	            assertNewStatement(annotationType, value, ontUri);
	            _ontologyMgr.addTypedQueryResult(annotationQID, value);
	        }
		} else {
		    if (logger.isLoggable(Level.FINE)) {
                logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Ignoring unknown annotation: " + annotationType);
            }
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	/**
	 * Removes the given values of an annotation.
	 * @param annotationType The annotation to remove.
	 * @param ontUri The ontology (graph) the annotation was asserted in.
	 * @param values The lexical values for the annotation. The subject is this model component.
	 * @throws OntologyProcessingException Invoked if an error occurs removing the annotation.
	 */
	public void removeAnnotation(URI annotationType, URI ontUri, TypedLexicalValue... values)
		throws OntologyProcessingException
	{
		final String METHOD_NAME = "removeAnnotation";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {annotationType, ontUri, values});
		}

		removeAnnotation(annotationType, ontUri, false, values);
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	/**
	 * Removes only the in-memory cache entries of the given annotation values.
	 * @param annotationType The annotation to remove.
	 * @param ontUri The ontology (graph) the annotation was asserted in.
	 * @param values The lexical values for the annotation. The subject is this model component.
	 * @throws OntologyProcessingException Invoked if an error occurs removing the annotation.
	 */
	public void removeAnnotationFromCache(URI annotationType, URI ontUri, TypedLexicalValue... values)
		throws OntologyProcessingException
	{
		final String METHOD_NAME = "removeAnnotation";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {annotationType, ontUri, values});
		}

		removeAnnotation(annotationType, ontUri, true, values);
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	
	private void removeAnnotation(URI annotationType, URI ontUri, boolean deletingOntology, TypedLexicalValue... values)
		throws OntologyProcessingException
	{
		final String METHOD_NAME = "removeAnnotation";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {annotationType, ontUri, values});
		}

		// A read-only session fails here, before any cache entry or statement is touched.
		if (!_ontologyMgr.isWriteable()) {
			OntologyProcessingException ope = new OntologyProcessingException(
				"OWL_RO_VIOLATION", new Object[] { METHOD_NAME } );
			logger.throwing(CLASS_NAME, METHOD_NAME, ope);
			throw ope;
		}

		Collection<URI> actualAnnotations = listAnnotationTypes();
		// If the type is not currently on this component, the call does nothing.
		if (actualAnnotations.contains(annotationType)) {
			_ontologyMgr.removeSimpleQueryResult(getID() + "&listAnnotationTypes", annotationType);
			_ontologyMgr.removeSimpleQueryResult(getID() + "&listAnnotationTypes2", annotationType);
			String annotationQID = getID() + "&" + annotationType;

			for (TypedLexicalValue value : values) {
			    // When the whole ontology is being deleted, its statements go with it. Only the
			    // cache entries are cleared then.
			    if (!deletingOntology) {
			        retractExistingStatement(annotationType, value, ontUri);
			    }

				_ontologyMgr.removeTypedQueryResult(annotationQID, value);
				// Only labels and comments are looked up per language elsewhere, so only they have
				// per-language cache entries to clear.
				if (RdfsConstants.RDFS_LABEL_URI.equals(annotationType) || RdfsConstants.RDFS_COMMENT_URI.equals(annotationType))
				{
					// If label value type has language, need to update cache under that query
					String annotationQID2 = annotationQID + "&" + value.getLanguage();
					_ontologyMgr.removeTypedQueryResult(annotationQID2, value);
					
					// Also update the cache of the query without a language
					String annotationQID3 = annotationQID + "&" + null;
					_ontologyMgr.removeTypedQueryResult(annotationQID3, value);
				}
			}
			
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME);
			}
		}
	}

	
	/**
	 * Convenience method for simple cases when creating an assertion,
	 * value to assert is a URI.  See assertNewStatement( URI predicate,
	 * TypedLexicalValue value, URI ontURI )
	 * @param predicate the URI to be used for the predicate in the underlying triple
	 * which forms the indexed assertion.
	 * @param value the URI value to be asserted as part of the statement.
	 * @param ontURI the URI of the ontology in which the assertion will appear.
	 */
	protected void assertNewStatement(URI predicate, URI value, URI ontURI)
	{
		final String METHOD_NAME = "assertNewStatement";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {predicate, value, ontURI});
		}
		
		assertNewStatement(predicate, new TypedLexicalValue(value), ontURI);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}
	
	/**
	 * Assert a new statement for the specified value.
	 *
	 * @param predicate the URI to be used for the predicate in the underlying triple
	 * which forms the indexed assertion.
	 * @param value the typed value to be asserted as part of the statement.
	 * @param ontURI the URI of the ontology in which the assertion will appear.
	 */
	protected void assertNewStatement(URI predicate, TypedLexicalValue value, URI ontURI)
	{
		final String METHOD_NAME = "assertNewStatement";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {predicate, value, ontURI});
		}
		
		_ontologyMgr.assertStatement(new Statement(
			new NamedNode(getID()), predicate, value, ontURI) );

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	/**
	 * Retract an existing statement with the specified properties.
	 *
	 * @param predicate the URI to be used for the predicate in the underlying triple
	 * which forms the indexed assertion.
	 * @param value the typed value to be retracted.
	 * @param ontURI the URI of the ontology in which the assertion appears.
	 */
	protected void retractExistingStatement(URI predicate, TypedLexicalValue value, URI ontURI)
	{
		final String METHOD_NAME = "retractExitingStatement";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {predicate, value, ontURI});
		}

		_ontologyMgr.retractStatement(new Statement(
			new NamedNode(getID()), predicate, value, ontURI) );

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	/**
	 * Make the data structures contained within this ModelInfo object available for
	 * garbage collection.
	 */
	public void invalidate()  {
		// After this, any method that uses the session throws a NullPointerException, so the
		// object must not be used again.
		_ontologyMgr = null;
	}

	/**
	 * Two ModelInfo objects are equal iff their ID fields are equal.
	 * @param o The Object to compare this ModelInfo object to.
	 * @return True if this object is equal to the specified object, and false otherwise.
	 */
	@Override
	public boolean equals(Object o) {
		// Only the ID is compared, so instances of different subclasses with the same ID are
		// equal. This is consistent with hashCode.
		if (o instanceof ModelInfo) {
		    return _id.equals(((ModelInfo)o)._id);
		}
		return false;
	}

	/**
	 * Returns this ModelInfo objects hash code.
	 */
	@Override
	public int hashCode() {
		return getID().hashCode();
	}
	
	/**
	 * Remove annotations from the specified ontology.
	 * @param ontID The ontology the annotations are removed from.
	 * @throws OntologyProcessingException If an error occurs removing the annotations.
	 */
	public void removeAnnotations(URI ontID) throws OntologyProcessingException {
	    final String METHOD_NAME = "removeAnnotations";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {ontID});
        }
        
        // listAnnotationTypes returns a new set on every call, so removing annotations while
        // iterating this one does not change it.
        Collection<URI> annotations = listAnnotationTypes();
        for (URI annot : annotations) {
            // All values of the type are collected without regard to graph, but they are retracted
            // from ontID only.
            removeAnnotation(annot, ontID, getAnnotations(annot).toArray(new TypedLexicalValue[0]));
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
	}
	
	/**
	 * Remove annotations from the cache
	 * @param ontID The ontology the annotations belong to.
	 * @throws OntologyProcessingException If an error occurs removing the annotations.
	 */
	public void removeAnnotationsFromCache(URI ontID) throws OntologyProcessingException {
	    final String METHOD_NAME = "removeAnnotationsFromCache";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {ontID});
        }
        
        Collection<URI> annotations = listAnnotationTypes();
        for (URI annot : annotations) {
            // This clears cache entries only; no statements are retracted.
            removeAnnotationFromCache(annot, ontID, getAnnotations(annot).toArray(new TypedLexicalValue[0]));
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
	}
	
	/**
	 * Clear all comments from the specified ontology.
	 * @param ontUri The ontology the comments are removed from.
	 * @throws OntologyProcessingException If an error occurs removing the comments.
	 */
	public void clearComments(URI ontUri) throws OntologyProcessingException {
	    final String METHOD_NAME = "clearComments";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {ontUri});
        }
        
        removeAnnotation(RdfsConstants.RDFS_COMMENT_URI, ontUri,
            getAnnotations(RdfsConstants.RDFS_COMMENT_URI).toArray(new TypedLexicalValue[0]));
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
	}
	
	/**
     * Clear all labels from the specified ontology.
     * @param ontUri The ontology the labels are removed from.
     * @throws OntologyProcessingException If an error occurs removing the labels.
     */
	public void clearLabels(URI ontUri) throws OntologyProcessingException {
	    final String METHOD_NAME = "clearLabels";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {ontUri});
        }
        
        removeAnnotation(RdfsConstants.RDFS_LABEL_URI, ontUri,
            getAnnotations(RdfsConstants.RDFS_LABEL_URI).toArray(new TypedLexicalValue[0]));
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
	}
}
