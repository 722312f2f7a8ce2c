package com.ibm.athene.owl.types;

import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.constants.RdfsConstants;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.owl.OwlConstants;
import com.ibm.athene.owl.exception.InvalidModelComponentException;
import com.ibm.athene.owl.exception.ModelComponentAlreadyExistsException;
import com.ibm.athene.owl.exception.NoSuchModelComponentException;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.owl.impl.InternalOntologySession;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.NamedNode;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.QueryArc;
import com.ibm.athene.types.query.TripleQuery;
import com.ibm.athene.util.URIBuilder;
import com.ibm.athene.util.XMLStringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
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
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.HashBag;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class represents an Ontology
 * 
 */
public class OntologyInfo extends ModelInfo
{
	public static final String copyrightStatement =                                 
    "Licensed Materials - Property of Example Corp" +                                    
    "\n\n5724-N72 5655-WBS"+                                    
    "\n\nCopyright Example Corp. 2009, 2011 All Rights Reserved." +                 
    "\n\nUS Government Users Restricted Rights - Use, duplication or"+         
    "\ndisclosure restricted by GSA ADP Schedule Contract with"+                
    "\nExample Corp.";

	//
  // +*******+
  // * Fields
  // +*******+
  //
   private static final String CLASS_NAME = OntologyInfo.class.getName();

   private static Logger logger = Logger.getLogger(CLASS_NAME);
   
   /**
    * For query optimization
    */
   private static Map<String,TripleQuery> DEFINED_CLASS_FINDERS = new ConcurrentHashMap<String,TripleQuery>();
   private static Map<String,TripleQuery> DEFINED_PROP_FINDERS = new ConcurrentHashMap<String,TripleQuery>();
   
    /**
    * For optimization of query for all imported ontologies
    */
   private final static Map<String,TripleQuery> ONT_IMPORT_FINDER =
                                                new ConcurrentHashMap<String,TripleQuery>();
   /**
    * For optimization of query for all prior ontologies
    */
   private final static Map<String,TripleQuery> ONT_PRIOR_FINDER =
                                                new ConcurrentHashMap<String,TripleQuery>();  
   /**
    * Constructor.
    */
   public OntologyInfo(URI id, InternalOntologySession ontologyMgr)
   {
   	super(id, ontologyMgr);
   }
   
   /**
    * This holds the base namespace, computed by getBaseNS on its first call and then reused.
    */
   private URI base = null; 
   
   public InputStream asXMLDoc()
   throws OntologyProcessingException
   {
      String METHOD_NAME = "asXMLDoc";
     
      final String owl = "owl";
      final String rdf = "rdf";
      final String rdfs= "rdfs";
      final String base= "base";
      final String xml = "xml";
      final String xmlns =  "xmlns";
      final String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
      
      // The map is keyed by namespace URI, so each namespace gets exactly one prefix. If the base
      // namespace equals one of the three standard ones, the put below replaces that prefix with
      // "base".
      HashMap<URI, String> qnames = new HashMap<URI, String>();

      URI baseURI = getBaseNS();

      qnames.put(URIBuilder.create("http://www.w3.org/2002/07/owl#"), owl);
      qnames.put(URIBuilder.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#"), rdf);
      qnames.put(URIBuilder.create("http://www.w3.org/2000/01/rdf-schema#"), rdfs);

      //Since each qualified name must have a unique namespace+ value pairing, 
      // we cannot add base more the once to the map, however, we can do so to the xml. 
      qnames.put(baseURI, base);

      StringBuffer propDec = new StringBuffer();

      Collection<PropertyInfo> properties = new ArrayList<PropertyInfo>();
      try
      {
         properties  = this.getDeclaredProperties();
      }
      catch(OntologyProcessingException cause)
      {
         OntologyProcessingException ope = 
             new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_ONT", new Object[]{this.getID()}, cause);
            
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }

      // A property that is none of the three subtypes is left out of the output.
      Collection<ObjectPropertyInfo> objectProps = new ArrayList<ObjectPropertyInfo>();
      Collection<DatatypePropertyInfo> datatypeProps = new ArrayList<DatatypePropertyInfo>();
      Collection<AnnotationPropertyInfo> annotationProps = new ArrayList<AnnotationPropertyInfo>();


      // separate into lists of ObjectProperty, DatatypeProperty and AnnotationProperty
      for (PropertyInfo pi: properties)
      {
         if (pi instanceof ObjectPropertyInfo)
            objectProps.add((ObjectPropertyInfo)pi);
         else if (pi instanceof DatatypePropertyInfo)
            datatypeProps.add((DatatypePropertyInfo)pi);
         else if (pi instanceof AnnotationPropertyInfo)
            annotationProps.add((AnnotationPropertyInfo)pi);
      }
      
      // Print AnnotationProperty first
      for (AnnotationPropertyInfo pi: annotationProps)
      {
         // Properties are emitted grouped by kind in this fixed order. Ontology header, classes
         // and properties then follow each other inside rdf:RDF.
         propDec.append(pi.asXMLString(qnames, baseURI));
      }

      // Print ObjectProperty second
      for (ObjectPropertyInfo pi: objectProps)
      {
         propDec.append(pi.asXMLString(qnames, baseURI));
      }

      // Print DatatypeProperty third
      for (DatatypePropertyInfo pi: datatypeProps)
      {
         propDec.append(pi.asXMLString(qnames, baseURI));
      }
      
      StringBuffer classDec = new StringBuffer();
      Collection<ClassInfo> classes= new ArrayList<ClassInfo>();
      
      try
      {
         classes = getDeclaredClasses();
      }
      catch(OntologyProcessingException cause)
      {
         OntologyProcessingException ope = 
             new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_ONT", new Object[]{this.getID()}, cause);
            
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }

      for(ClassInfo ci:classes)
      {

         classDec.append(ci.asXMLString(qnames,baseURI));
      }

      StringBuffer imports = new StringBuffer();
      Collection<URI> imported = getImmediateImportedOntologyIDs();
      
      for (URI ont: imported)
      {
         imports.append("<owl:imports rdf:resource=\""+ ont + "\"/>");
      }
      
      StringBuffer annotations = new StringBuffer();
      
      for (URI annotType: listAnnotationTypes())
      {
         Collection<TypedLexicalValue> values = getAnnotations(annotType);
         annotations.append(XMLStringUtils.makeAnnotation(values,annotType, qnames));
      }
      
      
      StringBuffer ontDec = new StringBuffer();

      URI nameURI = getID();
      
      // relativize returns the ID unchanged when it is not under the base namespace, so rdf:about
      // then gets the absolute ID. An ID equal to the base produces an empty name.
      String nameStr = baseURI.relativize(nameURI).toString();
      
      if(nameURI.equals(baseURI))
            nameStr = "";

      // An empty or relative name is written as rdf:about. A name accepted by rdfID is written as
      // rdf:ID without its first character.
      if (XMLStringUtils.rdfAbout(nameStr))
         ontDec.append("<owl:Ontology rdf:about=\""+ nameStr +"\">");
      else if(XMLStringUtils.rdfID(nameStr))
         ontDec.append("<owl:Ontology rdf:ID=\""+ nameStr.substring(1) +"\">");
      
      ontDec.append(imports);
      ontDec.append(annotations);
      ontDec.append("</owl:Ontology>");
      
      StringBuffer namespaces = new StringBuffer();
      // remove returns the "base" prefix and drops its entry. The loop below then declares xmlns
      // prefixes only for the other namespaces, and the base appears once as xml:base. This line
      // must come before the loop.
      namespaces.append(xml + ":"+ qnames.remove(baseURI) +"=\""+ baseURI +"\"\n");
      
      for(Map.Entry<URI,String> qname:qnames.entrySet())
      {
         namespaces.append(xmlns + ":" + qname.getValue() + "=\"" + qname.getKey() + "\"\n");
      }
    
      StringBuffer xmlStr = new StringBuffer();
      xmlStr.append(xmlHeader);
      xmlStr.append("<rdf:RDF\n");
      xmlStr.append(namespaces);
      xmlStr.append(">");
      xmlStr.append(ontDec);
      xmlStr.append(classDec);
      xmlStr.append(propDec);
      xmlStr.append("</rdf:RDF>");

      // The built string is parsed again by prettyPrint, so any text that is not well-formed XML
      // surfaces there as an OntologyProcessingException. The whole document is held in memory.
      return new ByteArrayInputStream(prettyPrint(xmlStr).toByteArray());
     
   }
   private ByteArrayOutputStream prettyPrint(StringBuffer xml)
   throws OntologyProcessingException
   {
      String METHOD_NAME = "prettyPrint";
      
      String content = xml.toString();
      
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try {
         DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
         DocumentBuilder builder;
      
            builder = factory.newDocumentBuilder();
         
         InputSource is = new InputSource(new StringReader(content));
         
         Document doc = builder.parse(is);
         
         TransformerFactory tfactory = TransformerFactory.newInstance();
         Transformer serializer;
         
            serializer = tfactory.newTransformer();
         
         serializer.setOutputProperty(OutputKeys.INDENT,"yes");
         serializer.setOutputProperty(OutputKeys.METHOD,"xml");
         // This namespaced key is the Apache serializer's indent width, set here to 4 spaces.
         // Under the Transformer contract, namespaced output keys are accepted even by
         // transformers that do not use them.
         serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
         
         serializer.transform(new DOMSource(doc), new StreamResult(out));
      }
      catch (SAXException e)
      {
         // Every parse or transform failure is logged, then rethrown wrapped with the same message
         // key and this ontology's ID.
         AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 260, e);
         OntologyProcessingException ope = new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_ONT", new Object[]{this.getID()}, e);
            
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      catch (IOException e)
      {
         AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 265, e);
         OntologyProcessingException ope = new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_ONT", new Object[]{this.getID()}, e);
            
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      catch (ParserConfigurationException e)
      {
         AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 270, e);
         OntologyProcessingException ope = new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_ONT", new Object[]{this.getID()}, e);
            
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      catch (TransformerConfigurationException e)
      {
         AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 275, e);
         OntologyProcessingException ope = new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_ONT", new Object[]{this.getID()}, e);
            
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      catch(TransformerException e)
      {
         AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 280, e);
         OntologyProcessingException ope = new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_ONT", new Object[]{this.getID()}, e);
            
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      
      return out;

   }
   
   
   
   /**
    * Extract the namespace that contains the majority 
    * of the class and/or property definitions in
    * an ontologyInfo object 
    * 
    * @return the base namespace, without any '#'
    */
   public URI getBaseNS ()
   {
      String METHOD_NAME = "getBaseNS";
      
      // The base namespace is computed on the first call and kept in the field, so classes or
      // properties declared later never change it. It counts the namespace of every declared class
      // and property ID and keeps the one seen most often. Because the test is strictly greater, a
      // tie goes to whichever namespace the HashBag iterates first, and that order is unspecified.
      // For example, three classes in namespace A and one property in namespace B give A.
      if (base == null)
      {
         base=URI.create("");
         
         try
      {
            Collection<URI> IDs = new ArrayList<URI>(getDeclaredClassIDs());
            IDs.addAll(getDeclaredPropertyIDs());
         
            Collection<URI> namespaces = new ArrayList<URI>();
            for(URI id:IDs)
            {
               namespaces.add(URIBuilder.getNamespace(id));
            }
            Bag counter = new HashBag(namespaces);
         
            int cur;
            int count=0;
            for (Object id: counter.uniqueSet())
         {
               cur = counter.getCount(id);
               if(cur > count)
               {
                  base = (URI) id;
                  count = cur;
            }
         }
      }
      catch (OntologyProcessingException e1)
      {
         // A failed query is only logged. base is still empty, so the fallback below applies
         // instead of an exception.
         AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 314, e1);
      }
         
         // With no declarations, or after a failed query, the namespace of this ontology's own ID
         // is used.
         if(base.equals(URI.create("")))
         {
            base = URIBuilder.getNamespace(this.getID());
      }
         // Every '#' is removed, not only a trailing one. A namespace ending in '#' becomes the
         // same string without it, which is the form used for xml:base and for relativizing the
         // ontology ID.
         base = URI.create(base.toString().replace("#", ""));
      }
      
      return base;
   }
   
  //
  // +**********************+
  // * Public client interface
  // +**********************+
  //

   /**
    * Get the Classes declared in this Ontology.
    * 
    * @return  Collection of ClassInfo objects
    * @throws OntologyProcessingException
    */
   public Collection<ClassInfo> getDeclaredClasses()
   throws OntologyProcessingException
   {
      String METHOD_NAME = "getDeclaredClasses";
      
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME);

      Collection<URI> classIDs = getDeclaredClassIDs();

      Collection<ClassInfo> classes = null;
      try
      {
         classes = _ontologyMgr.getClasses(classIDs);
      }
      catch(NoSuchModelComponentException nsmce)
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_MATERIALIZE_FAIL", new Object[]{classIDs,"owl:Class"}, nsmce);
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }

      if (logger.isLoggable(Level.FINER))
         logger.exiting(CLASS_NAME, METHOD_NAME, classes);
      return classes;
   }

   /**
    * Get the listKnownClasses List from the Ontology, call from the ontology
    * 
    * @return List<URI>
    * @throws OntologyProcessingException
    */
   public Collection<URI> listKnownClassIDs() throws OntologyProcessingException {

	   Set<URI> allKnownClasses = new HashSet<URI>();

		allKnownClasses.add(OwlConstants.OWL_THING_URI);
		
		// Known classes are those declared by this ontology and by every ontology it imports,
		// directly or indirectly. owl:Thing is always included even though it is never declared
		// here. Each ontology costs one query.
		List<URI> ontIDs = new ArrayList<URI>(getImportedOntologyIDs());
		ontIDs.add(getID());
		for (URI ontID : ontIDs) {
			
						
			Collection<URI> classIDs = getDeclaredClassIDs(ontID);
			
			allKnownClasses.addAll(classIDs);
		}
		return allKnownClasses;
   }
   
   /**
    * Get the listKnownClasses from the Ontology, call from the ontology
    * 
    * 
    * @return  Collection of ClassInfo objects
    * @throws OntologyProcessingException
    */
   public Collection<ClassInfo> listKnownClasses()
   throws OntologyProcessingException
   {
      String METHOD_NAME = "listKnownClasses";
      
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME);

      Collection<URI> classIDs = listKnownClassIDs();

      Collection<ClassInfo> classes = null;
      try
      {
         classes = _ontologyMgr.getClasses(classIDs);
      }
      catch(NoSuchModelComponentException nsmce)
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_MATERIALIZE_FAIL", new Object[]{classIDs,"owl:Class"}, nsmce);
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }

      if (logger.isLoggable(Level.FINER))
         logger.exiting(CLASS_NAME, METHOD_NAME, classes);
      return classes;
   }
   /**
    * Gets the IDs of classes declared in this ontology
    * @return Collection of ClassIDs
    * @throws OntologyProcessingException
    */
   public Collection<URI> getDeclaredClassIDs()
   throws OntologyProcessingException
   {
      return getDeclaredClassIDs(this.getID());
   }
   
   /* (non-Javadoc)
    * @see com.ibm.athene.owl.types.ModelInfo#getDefiningOntologies()
    */
   @Override
   public Collection<OntologyInfo> getDefiningOntologies() throws OntologyProcessingException {
       // An ontology is its own and only defining ontology.
       return Collections.singletonList(this);
   }
   
   /* (non-Javadoc)
    * @see com.ibm.athene.owl.types.ModelInfo#getDefiningOntologyIDs()
    */
   @Override
   public Collection<URI> getDefiningOntologyIDs() throws OntologyProcessingException {
       return Collections.singletonList(this.getID());
   }
   

   /**
    * Gets all the declared classes in a given (imported) ontology
    * 
    * @param URI of ontology to query
    * @return  Collection of URI objects from classes
    * @throws OntologyProcessingException
    */
   private Collection<URI> getDeclaredClassIDs(URI id)
   throws OntologyProcessingException
   {
      final String METHOD_NAME = "getDeclaredClassIDs";
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME, id);

      boolean storeQuery = false;
      // The query objects are cached in a static map shared by every instance and keyed by the
      // ontology ID string. A query is stored only after it has run once without error, so a
      // failing query is rebuilt on the next call. If two threads build the same query at once,
      // the later put replaces an identical query.
      TripleQuery findDefinedClasses = DEFINED_CLASS_FINDERS.get(id.toString());
      if (findDefinedClasses == null) {
         
         findDefinedClasses = new TripleQuery();
         // This query ID is the same string passed to addSimpleQueryResult and
         // removeSimpleQueryResult in declareClass, renameClassificationClass and retractClass.
         // All of them must use identical text.
         findDefinedClasses.setID(id.toString() + "&declaredClasses");

         QueryArc locateArc = findDefinedClasses.arc("?classID", "rdfType", "class", "this");
         locateArc.getPredicate().setExact(RdfConstants.RDF_TYPE_URI);
         locateArc.getObject().setExact(OwlConstants.OWL_CLASS_URI);
         locateArc.getGraph().setExact(id);
         findDefinedClasses.addResult(locateArc.getSubject());
   
         storeQuery = true;
      }
      

      // run the query
      Collection<URI> classIDs = null;
      try
      {
         classIDs = _ontologyMgr.executeSimpleQuery(findDefinedClasses);
         // now we've run it once, be optimistic and stick it in the cache!
         if (storeQuery)
            DEFINED_CLASS_FINDERS.put(id.toString(), findDefinedClasses);
        
      }
      catch(TripleStoreException tse)
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_QUERY_RELATED_ID_FAIL", new Object[]{"owl:Class",id,"declaring owl:Ontology"},tse);
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }

      if (logger.isLoggable(Level.FINER))
         logger.exiting(CLASS_NAME, METHOD_NAME, classIDs);
      return classIDs;
   }

   /**
    * Get the ontologies immediately imported by this Ontology
    * 
    * @return  Collection of OntologyInfo objects
    * @throws OntologyProcessingException
    */
   public Collection<OntologyInfo> getImmediateImportedOntologies()
   throws OntologyProcessingException
   {
      final String METHOD_NAME = "getImmediateImportedOntologies";
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME);

      Collection<URI> importedOntIDs = getImmediateImportedOntologyIDs();

      Collection<OntologyInfo> importedOnts = new ArrayList<OntologyInfo>();
      try
      {
         // When nothing is imported, the session is not asked, and the empty list is returned.
         if(importedOntIDs.size() > 0)
         importedOnts = _ontologyMgr.getOntologies(importedOntIDs);
      }
      catch(NoSuchModelComponentException nsmce)
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_MATERIALIZE_FAIL", new Object[]{importedOntIDs,"owl:Ontology"}, nsmce);
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }

      if (logger.isLoggable(Level.FINER))
         logger.exiting(CLASS_NAME, METHOD_NAME, importedOnts);
      return importedOnts;
   }

   /**
    * Get the IDs of all ontologies imported, directly or indirectly, by this Ontology
    * 
    * @return  Collection of Ontology IDs
    * @throws OntologyProcessingException
    */
   public Collection<URI> getImportedOntologyIDs()
   throws OntologyProcessingException
   {
      // This is a breadth-first walk over owl:imports. The set both collects results and stops
      // cycles, because an ID is queued only the first time it is added. This ontology's own ID
      // appears in the result only if a cycle leads back to it.
      List<URI> toProcess = new ArrayList<URI>();
      toProcess.add(this.getID());
      Set<URI> allImportedOntologies = new HashSet<URI>();

      while(!toProcess.isEmpty())
      {
         URI idToProcess = toProcess.remove(0);
         
         Collection<URI> importIDs = getImmediateImportedOntologyIDs(idToProcess);

         for(URI importID : importIDs)
         {
            if(allImportedOntologies.add(importID))
               toProcess.add(importID);
         }
      }


      return allImportedOntologies;
   }
   /**
    * Get the IDs of all Ontologies this Ontology imports.
    * 
    * @return  Collection of Ontology IDs
    * @throws OntologyProcessingException
    */
   public Collection<URI> getImmediateImportedOntologyIDs()
   throws OntologyProcessingException
   {
      return getImmediateImportedOntologyIDs(this.getID());
   }
   
   
   /**
    * Get the IDs of all Ontologies this Ontology imports.
    * 
    * @return  Collection of Ontology IDs
    * @throws OntologyProcessingException
    */
   private Collection<URI> getImmediateImportedOntologyIDs(URI ID)
   throws OntologyProcessingException
   {
      final String METHOD_NAME = "getImmediateImportedOntologyIDs";
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME);

      boolean storeQuery = false;
      
      TripleQuery importedOntologyIDsQuery = ONT_IMPORT_FINDER.get(ID.toString());
      
      if(importedOntologyIDsQuery == null)
      {
         importedOntologyIDsQuery = new TripleQuery();
         // This ID matches the key that addOntologyImport and removeOntologyImportFromCache
         // update. Keep them identical.
         importedOntologyIDsQuery.setID(ID.toString()+"&importedOntologies");
         QueryArc mainArc = importedOntologyIDsQuery.arc("ID", "owl:imports", "?ont");
         mainArc.getSubject().setExact(ID);
         mainArc.getPredicate().setExact(OwlConstants.OWL_IMPORTS_URI);
         importedOntologyIDsQuery.addResult(mainArc.getObject());
         
         storeQuery = true;
      }
      
      Collection<URI> importedOntIDs = null;
      try
      {
         importedOntIDs = _ontologyMgr.executeSimpleQuery(importedOntologyIDsQuery);
         if(storeQuery)
            ONT_IMPORT_FINDER.put(ID.toString(), importedOntologyIDsQuery);
      }
      catch (TripleStoreException tse)
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_ONT_IMPORT_QUERY_FAIL", new Object[]{getID()}, tse);
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }

      if (logger.isLoggable(Level.FINER))
         logger.exiting(CLASS_NAME, METHOD_NAME, importedOntIDs);
      return importedOntIDs;
   }

   /**
    * Get the ontologies that immediately import this Ontology
    * 
    * @return  Collection of OntologyInfo objects
    * @throws OntologyProcessingException
    */
   public Collection<OntologyInfo> getImmediateImportedByOntologies()
   throws OntologyProcessingException
   {
      final String METHOD_NAME = "getImmediateImportedByOntologies";
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME);

      Collection<URI> importedByOntIDs = getImmediateImportedByOntologyIDs();

      Collection<OntologyInfo> importedByOnts = new ArrayList<OntologyInfo>();
      try
      {
         // When nothing imports this ontology, the session is not asked, and the empty list is
         // returned.
         if(importedByOntIDs.size() > 0)
         importedByOnts = _ontologyMgr.getOntologies(importedByOntIDs);
      }
      catch(NoSuchModelComponentException nsmce)
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_MATERIALIZE_FAIL", new Object[]{importedByOntIDs,"owl:Ontology"}, nsmce);
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }

      if (logger.isLoggable(Level.FINER))
         logger.exiting(CLASS_NAME, METHOD_NAME, importedByOnts);
      return importedByOnts;
   }
   
   /**
    * Get the IDs of all Ontologies that import this Ontology.
    * 
    * @return  Collection of Ontology IDs
    * @throws OntologyProcessingException
    */
   public Collection<URI> getImportedByOntologyIDs()
   throws OntologyProcessingException
   {
      // This is the same breadth-first walk, following imported-by links. The set prevents
      // revisiting an ontology when the links form a cycle.
      List<URI> toProcess = new ArrayList<URI>();
      toProcess.add(this.getID());
      Set<URI> allImportingOntologies = new HashSet<URI>();

      while(!toProcess.isEmpty())
      {
         URI idToProcess = toProcess.remove(0);
         
         Collection<URI> importerIDs = getImmediateImportedByOntologyIDs(idToProcess);

         for(URI importerID : importerIDs)
         {
            if(allImportingOntologies.add(importerID))
               toProcess.add(importerID);
         }
      }


      return allImportingOntologies;
   }
   
   /**
    * Get the IDs of all Ontologies that import this Ontology.
    * 
    * @return  Collection of Ontology IDs
    * @throws OntologyProcessingException
    */
   public Collection<URI> getImmediateImportedByOntologyIDs()
   throws OntologyProcessingException
   {
      return getImmediateImportedByOntologyIDs(this.getID());
   }
   
   /**
    * Get the IDs of all Ontologies that import this Ontology.
    * 
    * @return  Collection of Ontology IDs
    * @throws OntologyProcessingException
    */
   private Collection<URI> getImmediateImportedByOntologyIDs(URI ID)
   throws OntologyProcessingException
   {
      final String METHOD_NAME = "getImmediateImportedByOntologyIDs";
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME);
      
      boolean storeQuery = false;
      //since using ? instead of ID, the query will be different
      URI importedByKey = URI.create(ID.toString()+"&imports");

      TripleQuery importedByOntologyIDsQuery = ONT_IMPORT_FINDER.get(importedByKey.toString());
      if(importedByOntologyIDsQuery == null)
      {        
         importedByOntologyIDsQuery = new TripleQuery();
         // This ID matches the key that addOntologyImport and removeOntologyImportFromCache update
         // for the imported ontology. Keep them identical.
         importedByOntologyIDsQuery.setID(ID.toString()+"&importedByOntologies");
         
         QueryArc mainArc = importedByOntologyIDsQuery.arc("?ont","owl:imports","ID");
         mainArc.getObject().setExact(ID);
         mainArc.getPredicate().setExact(OwlConstants.OWL_IMPORTS_URI);
         importedByOntologyIDsQuery.addResult(mainArc.getSubject());
         
         storeQuery = true;
      }
            
      Collection<URI> importingOntIDs = null;
      try
      {
         importingOntIDs = _ontologyMgr.executeSimpleQuery(importedByOntologyIDsQuery);
         if(storeQuery)
            ONT_IMPORT_FINDER.put(importedByKey.toString(), importedByOntologyIDsQuery);
      }
      catch (TripleStoreException tse)
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_ONT_IMPORT_QUERY_FAIL", new Object[]{getID()}, tse);
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }

      if (logger.isLoggable(Level.FINER))
         logger.exiting(CLASS_NAME, METHOD_NAME, importingOntIDs);
      return importingOntIDs;
   }

   /**
    * Get all Properties defined by this Ontology
    *
    * @return  Collection of Property objects
    * @throws OntologyProcessingException
    */
   public Collection<PropertyInfo> getDeclaredProperties()
   throws OntologyProcessingException
   {
      String METHOD_NAME = "getDeclaredProperties";
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME);

      Collection<URI> propertyIDs = getDeclaredPropertyIDs();

      Collection<PropertyInfo> props = null;
      try
      {
         props = _ontologyMgr.getProperties(propertyIDs);
      }
      catch(NoSuchModelComponentException nsmce)
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_MATERIALIZE_FAIL", new Object[]{propertyIDs,"owl:[Annotation|Datatype|Object]Property"}, nsmce);
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      
      if (logger.isLoggable(Level.FINER))
         logger.exiting(CLASS_NAME, METHOD_NAME, props);
      
      return props;
   }
   /**
    * Get the listKnownProperty IDs List from the Ontology, call from the ontology
    * 
    * @return List<URI>
    * @throws OntologyProcessingException
    */
   public Collection<URI> listKnownPropertyIDs() throws OntologyProcessingException {

	   Set<URI> allKnownPropertyIDs = new HashSet<URI>();

		// Known properties are those declared by this ontology and by all its transitive imports.
		// Unlike classes, no built-in property is added.
		List<URI> ontIDs = new ArrayList<URI>(getImportedOntologyIDs());
		ontIDs.add(getID());

		for (URI ontID : ontIDs) {
			
						
			Collection<URI> propIDs = getDeclaredPropertyIDs(ontID);
			
			allKnownPropertyIDs.addAll(propIDs);
		}
		return allKnownPropertyIDs;
  }
   /**
    * Get all Properties listKnownProperties from the Ontology, call from the ontology
    * 
     * 
    * @return  Collection of Property objects
    * @throws OntologyProcessingException
    */
   public Collection<PropertyInfo> listKnownProperties()
   throws OntologyProcessingException
   {
      String METHOD_NAME = "listKnownProperties";
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME);

      Collection<URI> propertyIDs = listKnownPropertyIDs();

      Collection<PropertyInfo> props = null;
      try
      {
         props = _ontologyMgr.getProperties(propertyIDs);
      }
      catch(NoSuchModelComponentException nsmce)
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_MATERIALIZE_FAIL", new Object[]{propertyIDs,"owl:[Annotation|Datatype|Object]Property"}, nsmce);
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      
      if (logger.isLoggable(Level.FINER))
         logger.exiting(CLASS_NAME, METHOD_NAME, props);
      
      return props;
   }
   /**
    * Get IDs for all Properties defined by this Ontology
    * 
    * @return  Collection of Property IDs
    * @throws OntologyProcessingException
    */
   public Collection<URI> getDeclaredPropertyIDs()
   throws OntologyProcessingException
   {
      return getDeclaredPropertyIDs(this.getID());
   }
   
   
   /**
    * Get all Properties defined by an imported Ontology
    * 
    * @param URI of ontology to query
    * @return  Collection of Property IDs
    * @throws OntologyProcessingException
    */
   private Collection<URI> getDeclaredPropertyIDs(URI id)
   throws OntologyProcessingException
   {
      String METHOD_NAME = "getDeclaredPropertyIDs";
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME,id);

      boolean storeQuery = false;
      TripleQuery findDefinedProperties = DEFINED_PROP_FINDERS.get(id.toString());
      if (findDefinedProperties == null) {
      //pull out the declared properties
         findDefinedProperties = new TripleQuery();
         // This query ID is the same string used by the declare*Prop methods and retractProperty
         // when they add or remove cached results. Keep them identical.
         findDefinedProperties.setID(id.toString()+"&declaredProperties");
         QueryArc locateArc = findDefinedProperties.arc("?propId", "rdfType", "propTypes","this");
         locateArc.getPredicate().setExact(RdfConstants.RDF_TYPE_URI);
         locateArc.getObject().setOneOf(
          OwlConstants.OWL_ANNOTATION_PROPERTY_URI,
          OwlConstants.OWL_DATATYPE_PROPERTY_URI,
          OwlConstants.OWL_OBJECT_PROPERTY_URI);
         locateArc.getGraph().setExact(id);
         findDefinedProperties.addResult(locateArc.getSubject());
         storeQuery = true;
      }

      // run the query
      Collection<URI> propIDs = null;
      try
      {
         propIDs = _ontologyMgr.executeSimpleQuery(findDefinedProperties);
         // now we've run it once, be optimistic and stick it in the cache!
         if (storeQuery)
            DEFINED_PROP_FINDERS.put(id.toString(), findDefinedProperties);
      }
      catch(TripleStoreException tse)
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_ONT_DECLARE_FAIL", new Object[]{"owl:[Annotation|Datatype|Object]Property",id},tse);
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }

      if (logger.isLoggable(Level.FINER))
         logger.exiting(CLASS_NAME, METHOD_NAME, propIDs);
      return propIDs;
   }
   
   /**
    * Tests if class is defined by ontology.
    * 
    * @param classID
    * @return
    * @throws OntologyProcessingException
    */
   public boolean definesClass(URI classID)
   throws OntologyProcessingException
   {
      // This checks only this ontology's own declarations, not its imports, unlike getClass.
      return getDeclaredClassIDs().contains(classID);
   }

   /**
    * Soft test if class is defined by ontology. If the ClassInfo matches 
    * one of the ID for a class in the ontology that is sufficient
    * 
    * @param classInfo
    * @return
    * @throws OntologyProcessingException
    */
   public boolean definesClass(ClassInfo classInfo)
   throws OntologyProcessingException
   {
      return definesClass(classInfo.getID());
   }
   /**
    * Tests if for property defined by ontology.
    * 
    * @param propertyID
    * @return
    * @throws OntologyProcessingException
    */
   public boolean definesProperty(URI propertyID)
   throws OntologyProcessingException
   {
      // This checks only this ontology's own declarations, not its imports.
      return getDeclaredPropertyIDs().contains(propertyID);
   }
   
   /**
    * Soft tests for property defined by ontology. If the propInfo matches 
    * one of the ID for a property in the ontology that is sufficient
    * 
    * @param propInfo to test
    * @return if the propInfo matches one of the ID for a property in the ontology
    * @throws OntologyProcessingException
    */
   public boolean definesProperty(PropertyInfo propInfo)
   throws OntologyProcessingException
   {
      return definesProperty(propInfo.getID());
   }
   
   /**
    * Given a classID, get the corresponding model component. It does not create 
    * one if it does not already exist. This method only work on classes imported or 
    * declared by the ontology upon which this method is called.
    * 
    * @param classID  The URI for a class.
    * @return   The class mapped to a classID contained in this ontology
    * @throws OntologyProcessingException  if the component cannot be successfully retrieved
    */
   public ClassInfo getClass(URI classID) throws NoSuchModelComponentException, OntologyProcessingException 
   {
	   // Only IDs from listKnownClassIDs are accepted. Each call reruns the import walk and the
	   // per-ontology queries before fetching.
	   if (listKnownClassIDs().contains(classID))
	   {
		   return _ontologyMgr.getClass(classID);
	   }
	   else
		   throw new NoSuchModelComponentException("OWL_CLASS_NOT_KNOWN_IN_ONT", new Object[] {classID,getID()});
   }
   
   /**
    * Given a propID, get the corresponding model component. It does not create 
    * one if it does not already exist. This method only work on properties imported or 
    * declared by the ontology upon which this method is called.
    * 
    * @param propID  The URI for a property.
    * @return   The property mapped to a propID contained in this ontology
    * @throws OntologyProcessingException  if the component cannot be successfully retrieved
    */

   public PropertyInfo getProperty(URI propID) throws NoSuchModelComponentException, OntologyProcessingException 
   {
	   // Only IDs from listKnownPropertyIDs are accepted. Each call reruns the import walk and the
	   // per-ontology queries.
	   if (listKnownPropertyIDs().contains(propID))
	   {
		   return _ontologyMgr.getProperty(propID);
	   }
	   else
		   throw new NoSuchModelComponentException("OWL_PROPERTY_NOT_KNOWN_IN_ONT", new Object[] {propID,getID()});
	   
   }
   
   /**
    * Create a class in the Ontology with the given ID. 
    * 
    * @param classID  the classID or URI for class to declare.
    * @return   The class declared in this ontology
    * @throws OntologyProcessingException if the component cannot be successfully retrieved
    * @throws ModelComponentAlreadyExistsException 
    */
   public ClassInfo declareClass(URI classID) throws OntologyProcessingException, ModelComponentAlreadyExistsException
   {
      final String METHOD_NAME = "declareClass";
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME, classID);
      
      // The write check comes before the duplicate check, so a read-only session reports
      // OWL_RO_VIOLATION even for an ID that is already declared.
      if(!_ontologyMgr.isWriteable())
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_RO_VIOLATION", new Object[]{"declareClass"});
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      if(_ontologyMgr.idAlreadyDeclared(classID))
         throw new ModelComponentAlreadyExistsException("OWL_OBJECTID_ALREADY_DECLARED", new Object[]{"owl:Class",classID,getID()});

      // The global class list and this ontology's declared-classes result are updated in the cache
      // before the store assertion. Both must be done, or a later query served from the cache
      // would miss the class.
      _ontologyMgr.addSimpleQueryResult("listClasses", classID);
      
      _ontologyMgr.addSimpleQueryResult(getID()+"&declaredClasses", classID);

      _ontologyMgr.assertStatement(new Statement(new NamedNode(classID),
                               RdfConstants.RDF_TYPE_URI,
                               new TypedLexicalValue(OwlConstants.OWL_CLASS_URI),
                               getID()));
      
      ClassInfo classInfo = new ClassInfo(classID,_ontologyMgr);
      
      classInfo.addDefiningOntologyID(this.getID());

      if (logger.isLoggable(Level.FINER))
         logger.exiting(CLASS_NAME, METHOD_NAME, classInfo);
      
      return classInfo;
   }

   /**
    * Create an ObjectProperty in the Ontology with the given ID. 
    * 
    * @param objectPropID  the propertyID or URI for object property to declare.
    * @return   The object property declared in this ontology
    * @throws OntologyProcessingException if the component cannot be successfully retrieved
    * @throws ModelComponentAlreadyExistsException 
    */
   public ObjectPropertyInfo declareObjectProp(URI objectPropID) 
           throws OntologyProcessingException, ModelComponentAlreadyExistsException
   {
      final String METHOD_NAME = "declareObjectProp";
      
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME, objectPropID);

      if(!_ontologyMgr.isWriteable())
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_RO_VIOLATION", new Object[]{"declareObjectProp"});
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      
      if(_ontologyMgr.idAlreadyDeclared(objectPropID))
         throw new ModelComponentAlreadyExistsException("OWL_OBJECTID_ALREADY_DECLARED", new Object[]{"owl:ObjectProperty",objectPropID,getID()});

      // This list name must match the one retractProperty removes from for object properties.
      _ontologyMgr.addSimpleQueryResult("listObjectProperties",objectPropID);
      
      _ontologyMgr.addSimpleQueryResult(getID()+"&declaredProperties", objectPropID);
      
      _ontologyMgr.assertStatement(new Statement(objectPropID,
                                       URI.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                                       new TypedLexicalValue(OwlConstants.OWL_OBJECT_PROPERTY_URI),
                                       getID()));
      
      ObjectPropertyInfo objPropInfo = new ObjectPropertyInfo(objectPropID,_ontologyMgr);
      
      objPropInfo.addDefiningOntologyID(this.getID());

      if (logger.isLoggable(Level.FINER))
         logger.exiting(CLASS_NAME, METHOD_NAME, objPropInfo);

      return objPropInfo;
   }

   /**
    * Create a DatatypeProperty in the Ontology with the given ID. 
    * 
    * @param datatypePropID  the propertyID or URI for datatypeProperty to declare.
    * @return   The datatypeProperty declared in this ontology
    * @throws OntologyProcessingException if the component cannot be successfully retrieved
    * @throws ModelComponentAlreadyExistsException 
    */
   public DatatypePropertyInfo declareDatatypeProp(URI datatypePropID)
                                throws OntologyProcessingException, ModelComponentAlreadyExistsException
   {
      final String METHOD_NAME = "declareDatatypeProp";
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME, datatypePropID);

      if(!_ontologyMgr.isWriteable())
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_RO_VIOLATION", new Object[]{"declareDatatypeProp"});
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      
      if(_ontologyMgr.idAlreadyDeclared(datatypePropID))
         throw new ModelComponentAlreadyExistsException("OWL_OBJECTID_ALREADY_DECLARED", new Object[]{"owl:DatatypeProperty",datatypePropID,getID()});

      // This list name must match the one retractProperty removes from for datatype properties.
      _ontologyMgr.addSimpleQueryResult("listDatatypeProperties",datatypePropID);
      _ontologyMgr.addSimpleQueryResult(getID()+"&declaredProperties",datatypePropID);
      _ontologyMgr.assertStatement(new Statement(datatypePropID,
                                      URI.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                                      new TypedLexicalValue(OwlConstants.OWL_DATATYPE_PROPERTY_URI),
                                      getID()));
      
      
      DatatypePropertyInfo datatypePropInfo = new DatatypePropertyInfo(datatypePropID, _ontologyMgr);
      
      datatypePropInfo.addDefiningOntologyID(this.getID());
     

      if (logger.isLoggable(Level.FINER))
         logger.exiting(CLASS_NAME, METHOD_NAME, datatypePropInfo);
      return datatypePropInfo;
   }
   
   /**
    * Create a AnnotationProperty in the Ontology with the given ID. 
    * 
    * @param annotationPropID  the propertyID or URI for AnnotationProperty to declare.
    * @return   The annotationProperty declared in this ontology
    * @throws OntologyProcessingException if the component cannot be successfully retrieved
    * @throws ModelComponentAlreadyExistsException 
    */
   public AnnotationPropertyInfo declareAnnotationProp(URI annotationPropID) 
          throws OntologyProcessingException, ModelComponentAlreadyExistsException
   {
      final String METHOD_NAME = "declareAnnotationProp";
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME, annotationPropID);
      
      if(!_ontologyMgr.isWriteable())
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_RO_VIOLATION", new Object[]{"declareAnnotationProp"});
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      
      if(_ontologyMgr.idAlreadyDeclared(annotationPropID))
         throw new ModelComponentAlreadyExistsException("OWL_CLASSID_ALREADY_DECLARED", new Object[]{"owl:AnnotationProperty",annotationPropID,getID()});

      // This list name must match the one retractProperty removes from for annotation properties.
      _ontologyMgr.addSimpleQueryResult("listAnnotationProps",annotationPropID);
      _ontologyMgr.addSimpleQueryResult(getID()+"&declaredProperties",annotationPropID);
      _ontologyMgr.assertStatement(new Statement(annotationPropID,
                                      URI.create("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
                                      new TypedLexicalValue(OwlConstants.OWL_ANNOTATION_PROPERTY_URI),
                                      getID()));
      
      AnnotationPropertyInfo annotationInfo = new AnnotationPropertyInfo(annotationPropID,_ontologyMgr);
      annotationInfo.addDefiningOntologyID(this.getID());
      
      if (logger.isLoggable(Level.FINER))
         logger.exiting(CLASS_NAME, METHOD_NAME, annotationInfo);
      return annotationInfo; 
   }
   
   /**
    * Adds an import of another ontology, identified by the given ID, to the ontology.
    * Unknown ontologies are ignored.
    * 
    * @param ontologyID the id of the ontology to import
    * @throws OntologyProcessingException if there is a problem inserting the information to the underlying triple store
    */
   public void addOntologyImport(URI ontologyID) throws OntologyProcessingException
   {
      final String METHOD_NAME = "addOntologyImport";
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME, ontologyID);
      
      if(!_ontologyMgr.isWriteable())
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_RO_VIOLATION", new Object[]{"addOntologyImport"});
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      
	  // An unknown ID is retried once with every '#' removed, but only when it ends with '#'. For
	  // example, an ID ending in "o#" is tried again ending in "o". An ID still unknown after that
	  // is ignored and only logged at FINE.
	  boolean isKnown = _ontologyMgr.listOntologyIDs().contains(ontologyID);

	  if(!isKnown && ontologyID.toString().endsWith("#")) {

		  // try removing the #
		  ontologyID = URI.create(ontologyID.toString().replace("#", ""));
		  isKnown = _ontologyMgr.listOntologyIDs().contains(ontologyID);         	  
	  }
      
      if (isKnown)
      {
    	 
    	  // Both directions are recorded so that cached results for this ontology's imports and
    	  // for the imported ontology's importers stay consistent with the new owl:imports
    	  // statement.
    	  _ontologyMgr.addSimpleQueryResult(getID() + "&importedOntologies", ontologyID);   		  

		  _ontologyMgr.addSimpleQueryResult(ontologyID + "&importedByOntologies", getID());
           
    				
		  _ontologyMgr.assertStatement(new Statement(getID(),
		      URI.create("http://www.w3.org/2002/07/owl#imports"), 
		      new TypedLexicalValue(ontologyID),
		      getID()));
      }
      else if (logger.isLoggable(Level.FINE))
       logger.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Ignoring unknown import: " + ontologyID);  
      
      if (logger.isLoggable(Level.FINER))
          logger.exiting(CLASS_NAME, METHOD_NAME);
   }
   
   /**
    * Adds an import of another ontology, identified by the given ontology, to the ontology.
    * 
    * @param ontology to import
    * @throws OntologyProcessingException if there is a problem inserting the information to the underlying triple store
    */
   public void addOntologyImport(OntologyInfo ontology) throws OntologyProcessingException
   {
      addOntologyImport(ontology.getID());
   }
   
   /**
    * Remove the import information from the cache only, without touching
    * the triple store. 
    * @param ontologyID of the ontology to stop importing
    */
   public void removeOntologyImportFromCache(URI ontologyID) throws OntologyProcessingException
   {
      final String METHOD_NAME = "removeOntologyImport";
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME, ontologyID);
      
      if(!_ontologyMgr.isWriteable())
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_RO_VIOLATION", new Object[]{"addOntologyImport"});
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      

		// Only the cached results in both directions are removed. The owl:imports statement stays
		// in the triple store.
		_ontologyMgr.removeSimpleQueryResult(getID() + "&importedOntologies", ontologyID);
		_ontologyMgr.removeSimpleQueryResult(ontologyID + "&importedByOntologies",getID());
  
      
      if (logger.isLoggable(Level.FINER))
          logger.exiting(CLASS_NAME, METHOD_NAME);
   }
   
   /**
    * Remove the import information from the cache only, without touching
    * the triple store. 
    * @param ontology to stop importing
    */
   public void removeOntologyImportFromCache(OntologyInfo ontology) throws OntologyProcessingException
   {
      removeOntologyImportFromCache(ontology.getID());
   }

   /**
    * Rename an object within this Ontology. Not implemented.
    * @param originalUri The URI to change
    * @param newUri the new URI for the object
    */
   public void rename(URI originalUri, URI newUri)
   {
   }
   
   /**
    * Rename an object inside the cache;
    * @param originalUri The URI to change
    * @param newUri the new URI for the object
    */
public void renameClassificationClass(URI originalUri, URI newUri) throws ModelComponentAlreadyExistsException, OntologyProcessingException, InvalidModelComponentException, NoSuchModelComponentException {
    final String METHOD_NAME = "renameClassificationClass";
    
      if(!_ontologyMgr.isWriteable())
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_RO_VIOLATION", new Object[]{"declareClass"});
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      
      if(_ontologyMgr.idAlreadyDeclared(newUri))
         throw new ModelComponentAlreadyExistsException("OWL_RENAME_OBJECTID_ALREADY_DECLARED", new Object[]{"owl:Class",newUri,getID()});


      // The cache entries and the rdf:type statement are switched from the old ID to the new one.
      // getClass accepts only IDs in listKnownClassIDs, so the old class is looked up before the
      // switch and the new one after it.
      ClassInfo oldClass = this.getClass(originalUri);
      _ontologyMgr.removeSimpleQueryResult("listClasses", originalUri);
      _ontologyMgr.removeSimpleQueryResult(getID()+"&declaredClasses", originalUri);
      _ontologyMgr.retractStatement(new Statement(new NamedNode(originalUri),
                               RdfConstants.RDF_TYPE_URI,
                               new TypedLexicalValue(OwlConstants.OWL_CLASS_URI),
                               getID()));

      _ontologyMgr.addSimpleQueryResult("listClasses", newUri);
      _ontologyMgr.addSimpleQueryResult(getID()+"&declaredClasses", newUri);
      _ontologyMgr.assertStatement(new Statement(new NamedNode(newUri),
                               RdfConstants.RDF_TYPE_URI,
                               new TypedLexicalValue(OwlConstants.OWL_CLASS_URI),
                               getID()));
      
      ClassInfo newClass = this.getClass(newUri);
      oldClass.removeDefiningOntologyID(this.getID());
      newClass.addDefiningOntologyID(this.getID());
      try {
           // Failures moving the owl:Thing supertype are only logged, and the rename continues.
           oldClass.removeSuperType(OwlConstants.OWL_THING_URI);
           newClass.addSuperType(OwlConstants.OWL_THING_URI);
      } catch (InvalidModelComponentException ivme) {
           AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 950, ivme);
      } catch (NoSuchModelComponentException nsmce) {
           AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 953, nsmce);
      }
      
      // Each direct subclass is re-parented from the old ID to the new one.
      for (ClassInfo child: oldClass.getImmediateSubTypes()) {
           child.removeSuperType(originalUri);
           child.addSuperType(newUri);
      }
      
      // The old class's remaining direct supertypes are moved to the new class.
      for (ClassInfo parent: oldClass.getImmediateSuperTypes()) {
           oldClass.removeSuperType(parent);
           newClass.addSuperType(parent);
      }
      
   }

   /**
    * Retract a class with the input ID from this
    * ontology. The ontology can only delete classes it declares.
    * 
    * @param classID classID of class to be deleted. 
    * @throws OntologyProcessingException
    */
   public void retractClass(String classID)
   throws OntologyProcessingException, NoSuchModelComponentException, InvalidModelComponentException {
	   
      final String METHOD_NAME = "retractClass";
      if (logger.isLoggable(Level.FINER))
          logger.entering(CLASS_NAME, METHOD_NAME, classID);
      
      URI classURI = URI.create(classID);
      
      // getClass throws NoSuchModelComponentException when the class is unknown to this ontology
      // and its imports. URI.create throws IllegalArgumentException for a malformed string.
      ClassInfo retracting = getClass(classURI);
      
      retractClass(retracting);
      
      if (logger.isLoggable(Level.FINER))
          logger.exiting(CLASS_NAME, METHOD_NAME, classID);
   }
   
   /**
    * Retract a class with the input ID from this
    * ontology. The ontology can only delete classes it declares.
    * if successful it will invalidate the classInfo
    * 
    * 
    * 
    * @param retracting classInfo of class to be deleted
    * @throws OntologyProcessingException
    */
   public void retractClass(ClassInfo retracting)
   throws OntologyProcessingException, InvalidModelComponentException {
	   
      final String METHOD_NAME = "retractClass";
      if (logger.isLoggable(Level.FINER))
          logger.entering(CLASS_NAME, METHOD_NAME, retracting);
      
       // Passing only this ontology means that only classes defined solely here can be retracted.
       // false selects full retraction from both store and cache.
       retractClass(retracting,Collections.singleton(this),false);
       
      if (logger.isLoggable(Level.FINER))
          logger.exiting(CLASS_NAME, METHOD_NAME, retracting);
      
   }
   
   //this is done seperately so that retractClassFromCache can still satisfy this, 
   //but remove things from the cache alone. 

   private void retractClass(ClassInfo retracting, 
                             Collection<OntologyInfo> deletingOntologies,
                             boolean deletingOntology)
   throws OntologyProcessingException, InvalidModelComponentException
   {
      final String METHOD_NAME = "retractClass";
   	   if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME,retracting);
      
      if(!_ontologyMgr.isWriteable())
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_RO_VIOLATION", new Object[]{"retractClass"});
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      
      URI classID;
      
      classID = retracting.getID();  
      
      if(_ontologyMgr.idAlreadyDeclared(classID))
      {
         
         // Structural checks apply only to a normal retraction. When a whole ontology is being
         // cleaned up, subclasses and properties may already be gone, so these checks are skipped.
         if (!deletingOntology) 
         {
            // retractClass should be called for every class we want to delete however,
            // if the classes entire family is being deleted, then are any of its
            // children or properties already deleted, if so skip them. 
            if(!retracting.getImmediateSubTypes().isEmpty())
               throw new InvalidModelComponentException("OWL_RETRACT_CLASS_HAS_SUB_TYPE", new Object[]{classID,this.getID()});
            if(!retracting.getExplicitPropertyIDs().isEmpty()) 
               throw new InvalidModelComponentException("OWL_RETRACT_CLASS_IN_PROPERTY", new Object[]{classID,this.getID()});
         }
         
         // Every ontology that defines the class must be in the deleting set. For the public
         // retractClass that set is only this ontology, so a class also declared elsewhere is
         // refused.
         if(!deletingOntologies.containsAll(retracting.getDefiningOntologies()))
            throw new InvalidModelComponentException("OWL_UNABLE_RETRACT_DEFINED_ELSEWHERE", 
                    new Object[]{classID,this.getID()});

         //we need to do this now because we are about to unstore the class...
         for(URI superTypeID : retracting.getImmediateSuperTypeIDs())
         {
            if(!deletingOntology)
               retracting.removeSuperType(superTypeID);
            else
               retracting.removeSuperTypeFromCache(superTypeID);
        }
       
         // A normal retraction removes each restriction through the store. Cleanup mode drops them
         // from the cache only.
         if(!deletingOntology)
         {
	    	Collection<RestrictionInfo> restriction = retracting.getExplicitRestrictions();
	    	Iterator<RestrictionInfo> restrIter = restriction.iterator();
	    	      	      	    	
	    	RestrictionInfo eachRestr = null;				
	    	while (restrIter.hasNext())
	    	{
				eachRestr = restrIter.next();
				retracting.removeRestriction(eachRestr); //remove all restrictions from the triple store
	    	}
         }
         else
            retracting.removeRestrictionsFromCache();
            
            
         // Annotations are removed from the cache in both modes.
         retracting.removeAnnotationsFromCache(getID());
         retracting.removeDefiningOntologyID(this.getID());
         
         _ontologyMgr.removeSimpleQueryResult("listClasses", classID);
         _ontologyMgr.removeSimpleQueryResult(getID()+"&declaredClasses", classID);
         //don't retract the class if we're in cleanup mode
         if(!(deletingOntology))
            _ontologyMgr.retractStatement(new Statement(new NamedNode(classID),
                                    RdfConstants.RDF_TYPE_URI,
                                    new TypedLexicalValue(OwlConstants.OWL_CLASS_URI),
                                    getID()));

        
         // The ClassInfo is invalidated last, after every step that still reads from it.
         retracting.invalidate();
      }
      else
      {
          // An ID that is not declared makes retraction a no-op, apart from a log record.
          if (logger.isLoggable(Level.FINEST))
          {
             logger.logp(Level.FINER, CLASS_NAME, METHOD_NAME, "Class doesn't exist, so have not attempted to delete");
          }  
      }
         
      if (logger.isLoggable(Level.FINER))
          logger.exiting(CLASS_NAME, METHOD_NAME,retracting);
 
   }
   /**
    * Cleans up the class info from the cache. Although generally it is a 
    * Bad ideal, bad things happen if we remove too much from the cache. 
    * it is ok to remove classes that cannot be recreated by listKnownClasses
    * or queryOWLDomain etc.... like anon super classes. 
    * 
    * 
    * @param classInfo
    * @param ontologies
    * @throws OntologyProcessingException
    * @throws InvalidModelComponentException
    */
   public void retractClassFromCache(ClassInfo classInfo, Collection<OntologyInfo> ontologies)
   throws OntologyProcessingException, InvalidModelComponentException
   {
       String METHOD_NAME = "retractClass";
       if (logger.isLoggable(Level.FINER))
           logger.entering(CLASS_NAME, METHOD_NAME, classInfo);
 
       // true selects cache-only cleanup. The caller supplies every ontology being removed, so
       // classes defined across them can be cleared together.
       retractClass(classInfo, ontologies,true);
       
       if (logger.isLoggable(Level.FINER))
           logger.exiting(CLASS_NAME, METHOD_NAME, classInfo);
   }
   
   /**
    * Cleans up the classID(retrieve with classInfo) from the cache. Although generally it is a 
    * Bad ideal, bad things happen if we remove too much from the cache. 
    * it is ok to remove classes that cannot be recreated by listKnownClasses
    * or queryOWLDomain etc.... like anon super classes. 
    * 
    * A new object must be created as existing objects will now be restore 
    * and updated with the next call if they can participate.
    * 
    * @param classID
    * @throws OntologyProcessingException, if something went badly wrong
    * @throws NoSuchModelComponentException, if the class is already invalid or non-existant
    * @throws InvalidModelComponentException
    */
   public void retractClassFromCache(URI classID) throws OntologyProcessingException,
                                                                         NoSuchModelComponentException,
                                                                         InvalidModelComponentException
   {
       String METHOD_NAME = "retractClassFromCache";
       if (logger.isLoggable(Level.FINER))
           logger.entering(CLASS_NAME, METHOD_NAME, classID);
 
       ClassInfo classInfo = getClass(classID);
       retractClassFromCache(classInfo,Collections.singleton(this));
       
       if (logger.isLoggable(Level.FINER))
           logger.exiting(CLASS_NAME, METHOD_NAME, classID);
   }
   
   /**
    * Cleans up the property info from the cache. Although generally it is a 
    * Bad ideal, bad things happen if we remove too much from the cache. 
    * it is ok to remove property that cannot be recreated by listKnownproperty
    * or queryOWLDomain etc...  
    * 
    * A new object must be created as existing objects will now be restore 
    * and updated with the next call if they can participate.
    * 
    * @param propertyInfo
    * @throws OntologyProcessingException, if something went badly wrong
    */
   public void retractPropertyFromCache(PropertyInfo propertyInfo) throws OntologyProcessingException
   {
       String METHOD_NAME = "retractPropertyFromCache";
       if (logger.isLoggable(Level.FINER))
           logger.entering(CLASS_NAME, METHOD_NAME, propertyInfo.getID());
 
       retractPropertyFromCache(propertyInfo.getID().toString());
       
       if (logger.isLoggable(Level.FINER))
           logger.exiting(CLASS_NAME, METHOD_NAME, propertyInfo.getID());
   }
   
   /**
    * Cleans up the property info specified by property ID from the cache. Although
    * generally it is a Bad ideal, bad things happen if we remove too much from the cache. 
    * it is ok to remove property that cannot be recreated by listKnownproperty
    * or queryOWLDomain etc...  
    * 
    * A new object must be created as existing objects will now be restore 
    * and updated with the next call if they can participate.
    * 
    * @param propertyID
 * @throws OntologyProcessingException, if something went badly wrong
    */
   public void retractPropertyFromCache(String propertyID) throws OntologyProcessingException
   {
       String METHOD_NAME = "retractPropertyFromCache";
       if (logger.isLoggable(Level.FINER))
           logger.entering(CLASS_NAME, METHOD_NAME, propertyID);
       
       retractProperty(propertyID,true); 
             
       if (logger.isLoggable(Level.FINER))
           logger.exiting(CLASS_NAME, METHOD_NAME, propertyID);
   }
   
  
   /**
    * 
    * deleting a property means trying to remove it from the store 
    * as well as deleting it from the cache.
    * 
    * @param propertyID of the property to be deleted
    * @param deletingOntology if this is true then the ontology is actually being
    *                         deleted, in which case we don't want to delete from 
    *                         the store, but from the cache only.   
* @throws OntologyProcessingException, if something went badly wrong 
    */
   private void retractProperty(String propertyID, boolean deletingOntology) throws OntologyProcessingException
   {
       String METHOD_NAME = "retractProperty";
       if (logger.isLoggable(Level.FINER))
           logger.entering(CLASS_NAME, METHOD_NAME, propertyID);

       if(!_ontologyMgr.isWriteable())
       {
          OntologyProcessingException ope = new OntologyProcessingException("OWL_RO_VIOLATION", new Object[]{METHOD_NAME});
          logger.throwing(CLASS_NAME, METHOD_NAME, ope);
          throw ope;
       }
      
       URI propertyURI = URI.create(propertyID);
       
       // An ID that is not declared leaves this method doing nothing beyond logging.
       if(_ontologyMgr.idAlreadyDeclared(propertyURI)) 
       {
       try
       {
          PropertyInfo propertyInfo = _ontologyMgr.getProperty(propertyURI);
          
          
          for (URI superProp : propertyInfo.getImmediateSuperPropertyIDs())
          {
             //need to immediately retract all super property relations 
             //or the subProp effect doesn't work.
             propertyInfo.removeSuperProperty(superProp);
          }
          
         
          URI ptu = null; 
          String queryID = null; 
          // The property's kind selects the type URI and the global list name. The names must
          // match those used in the declare*Prop methods.
          if(propertyInfo instanceof AnnotationPropertyInfo)
          {
             ptu = OwlConstants.OWL_ANNOTATION_PROPERTY_URI; 
             queryID = "listAnnotationProps";
          }
          else if(propertyInfo instanceof DatatypePropertyInfo)
          {
             ptu = OwlConstants.OWL_DATATYPE_PROPERTY_URI;
             queryID = "listDatatypeProperties";
          }
          else if(propertyInfo instanceof ObjectPropertyInfo)
          {
             ptu = OwlConstants.OWL_OBJECT_PROPERTY_URI;
             queryID = "listObjectProperties";
          }
          else
          {
             // A PropertyInfo of any other kind is rejected before anything is removed.
             OntologyProcessingException ope = new OntologyProcessingException("OWL_UNSUPPORTED_URI_PROP_DELETION",new Object[]{propertyInfo,propertyID});
             logger.throwing(CLASS_NAME, METHOD_NAME, ope);
             throw ope;
          }
          
          _ontologyMgr.removeSimpleQueryResult(queryID, propertyURI);
          _ontologyMgr.removeSimpleQueryResult(getID()+"&declaredProperties",propertyURI);
          // In cleanup mode annotations leave the cache only. Otherwise they are also removed from
          // the store.
          if(deletingOntology)
             propertyInfo.removeAnnotationsFromCache(this.getID());
          else{
             propertyInfo.removeAnnotations(this.getID());}
          propertyInfo.removeDefiningOntologyID(getID());

          // special deletes for sub type of PropertyInfo
          if (propertyInfo instanceof AnnotationPropertyInfo)
          {
             // no specific cache for this
          }
          else if (propertyInfo instanceof DatatypePropertyInfo)
          {
             String ID = propertyInfo.getID().toString();
             
             // retract the dataranges for the DatatypeProperty
             Map<LinkedNode,List<Statement>> describeDataRange = null;
             // The describe query is built fresh on each call and is not cached. Its ID is the key
             // under which the cached describe result is removed below.
             String drQID = ID +"&"+"dataRange";
             
             TripleQuery dataRange = new TripleQuery(true);
             dataRange.setID(drQID);
             
             // <property> a owl:DatatypeProperty;
             // rdfs:range _:bn.
             QueryArc mainArc = dataRange.arc("this", "rdfs:range", "_:bn", "?g");
             mainArc.getSubject().setExact(ID);
             mainArc.getPredicate().setExact(RdfsConstants.RDFS_RANGE_URI);
            
             // _:bn a owl:DataRange
             // _:bn owl:oneOf _:bn2
             QueryArc rangeType = dataRange.arc("_:bn","rdf:type","owl:DataRange");
             rangeType.getPredicate().setExact(RdfConstants.RDF_TYPE_URI);
             rangeType.getObject().setExact(OwlConstants.OWL_DATARANGE_URI);
             QueryArc rangeOneOf = dataRange.arc("_:bn", "owl:oneOf", "_:bn2");
             rangeOneOf.getPredicate().setExact(OwlConstants.OWL_ONE_OF_URI);
             
             // and describe this blank node to get its list of statements
             dataRange.addResult(rangeOneOf.getObject());

             // run the query
             try
             {
                describeDataRange = _ontologyMgr.executeDescribeQuery(dataRange);
             }
             catch(TripleStoreException tse)
             {
                OntologyProcessingException ope = new OntologyProcessingException("OWL_QUERY_DATARANGE_FAIL", new Object[]{this.getID()}, tse);
                logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                throw ope;
             }

             // The cached describe result is removed only when the query found a data range.
             if (!describeDataRange.isEmpty())
             {
                _ontologyMgr.removeDescribeQueryResult(ID+"&"+"dataRange", describeDataRange);
             }
             _ontologyMgr.removeSimpleQueryResult(ID+"&isDR",propertyInfo.getID());
             _ontologyMgr.removeSimpleQueryResult(ID+"&isDR",null);
          }
          else if (propertyInfo instanceof ObjectPropertyInfo)
          {
             String ID = propertyInfo.getID().toString();
            
             // if this is a transitive object property
             if (((ObjectPropertyInfo)propertyInfo).isTransitive())
             {
                // This key uses '#' as its separator, unlike the '&' keys elsewhere. It must be
                // copied exactly as written wherever it is created.
                _ontologyMgr.removeSimpleQueryResult(ID+"#isTransitive", propertyInfo.getID());
             }
             
             // need to remove the inverseOf relationship.
             URI id = ((ObjectPropertyInfo)propertyInfo).getInverseOfID();
        	
        	  // if this object property has an inverse
        	  if (id != null)
        	  {
        	     // The inverse key has the form "inverseOf#" followed by the property ID.
        	     _ontologyMgr.removeSimpleQueryResult("inverseOf#"+ID,id);
        	  }
          }
          else
          {
             OntologyProcessingException ope = new OntologyProcessingException("OWL_UNSUPPORTED_URI_PROP_DELETION",new Object[]{propertyInfo,propertyID});
             logger.throwing(CLASS_NAME, METHOD_NAME, ope);
             throw ope;
          }
            
          // generic deletes for all subtypes of PropertyInfo
          String ID = propertyInfo.getID().toString();
          
          if (propertyInfo.isFunctional())
          {
             _ontologyMgr.removeSimpleQueryResult(ID+"#functional",propertyInfo.getID());
          }
          // Annotation properties have no per-domain cache, so only datatype and object properties
          // are removed from each domain's list.
          if(!(propertyInfo instanceof AnnotationPropertyInfo))
          {
             for (URI domain: propertyInfo.getDomainIDs().getComprisingMembers())
             {
                if (propertyInfo instanceof DatatypePropertyInfo)
                {
                   String key = domain.toString() + "&dataTypeProps";
    	      
                   _ontologyMgr.removeSimpleQueryResult(key,propertyInfo.getID());
                }
                else if (propertyInfo instanceof ObjectPropertyInfo)
                {
                   String key = domain.toString() + "&ObjectProperties";
                
                   _ontologyMgr.removeSimpleQueryResult(key,propertyInfo.getID());
                }          
             }
          }
         
          // Both domain and range have a named-result cache and a blank-node composite cache keyed
          // by property ID and type URI. All four are cleared.
          for (URI type: Arrays.asList(RdfsConstants.RDFS_DOMAIN_URI,RdfsConstants.RDFS_RANGE_URI))
          {
             // Remove the cached named and blank query results for the
             // property's domain and range.
             String tqID = ID+"&"+type.toString()+"&named";
             _ontologyMgr.removeSimpleQueryResult(tqID,null);
          
             String tqID2 = ID+"&"+type.toString()+"&blank";
             _ontologyMgr.removeCompositeQueryResult(tqID2, null);
          }
          
         
          propertyInfo.invalidate();
         }
         catch(NoSuchModelComponentException nsmce)
         {
          // A property that disappears between the declared check and the fetch is treated as
          // already deleted, and the failure is only logged.
          logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Property doesn't exist, so no need to attempt a delete");
          AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1388, nsmce);
         }
       }
      
       if (logger.isLoggable(Level.FINER))
           logger.exiting(CLASS_NAME, METHOD_NAME, propertyID);
   }

   @Override
   public URI getObjectType()
   {
      // This is the rdf:type identifying an ontology.
      return OwlConstants.OWL_ONTOLOGY_URI;
   }

  //
  // +**************************+
  // * Overriden java.lang.Object
  // +**************************+
  //

  /* @see java.lang.Object#toString()
   */
   @Override
   public String toString()
   {
      return "owl:Ontology[" + getID() + "]";
   }
   
   /**
    * Adds a prior version of this Ontology.
    * @param prior Version of the Ontology to be added.
    * @throws OntologyProcessingException
    */
   public void addPriorVersion(URI prior)
   throws OntologyProcessingException
   {
      final String METHOD_NAME = "addPriorVersion";
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME, prior);
      
      if(!_ontologyMgr.isWriteable())
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_RO_VIOLATION", new Object[]{"addOntologyImport"});
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      
      boolean isOnt = _ontologyMgr.listOntologyIDs().contains(prior);
      // A prior version that is already known as a property or class is rejected unless it is also
      // a known ontology. An ID unknown to the session is accepted.
      if (!isOnt && (_ontologyMgr.listPropertyIDs().contains(prior) ||
            _ontologyMgr.listClassIDs().contains(prior)))
         {
             OntologyProcessingException ope = 
                new OntologyProcessingException("OWL_PRIOR_INVALID", new Object[]{prior,this.getID()}); 
             logger.throwing(CLASS_NAME, METHOD_NAME, ope);
             throw ope;
         }
      
      // The cached prior-versions result is updated alongside the owl:priorVersion statement, so
      // getPriorVersionIDs sees the addition without requerying.
      _ontologyMgr.addSimpleQueryResult(getID()+"&priorVersions",prior);
      _ontologyMgr.assertStatement(new Statement(getID(),
            URI.create("http://www.w3.org/2002/07/owl#priorVersion"), 
            new TypedLexicalValue(prior),
            getID()));
      
      
      if (logger.isLoggable(Level.FINER))
          logger.exiting(CLASS_NAME, METHOD_NAME);
   }
   
   /**
    * Adds a prior version of this Ontology.
    * @param prior Version of the Ontology to be added.
    * @throws OntologyProcessingException
    */
   public void addPriorVersion(OntologyInfo prior) throws OntologyProcessingException
   {
      addPriorVersion(prior.getID());
   }
   
   /**
    * Gets the URIs of all Ontologies defined as the prior version of this Ontology
    * @return Collection<URI> of Prior Versions of this Ontology.
    * @throws OntologyProcessingException
    */
   public Collection<URI> getPriorVersionIDs()
   throws OntologyProcessingException
   {
      final String METHOD_NAME = "getPriorVersionIDs";
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME);
      
      
      boolean storeQuery = false;
      URI ID = this.getID();
      
      TripleQuery priorVersionsQuery = ONT_PRIOR_FINDER.get(ID.toString());
      
      if(priorVersionsQuery == null)
      {
         priorVersionsQuery = new TripleQuery();
         // This ID matches the key updated by addPriorVersion and removePriorVersion.
         priorVersionsQuery.setID(ID.toString()+"&priorVersions");
         QueryArc mainArc = priorVersionsQuery.arc("ID", "owl:priorVersion", "?ont");
         mainArc.getSubject().setExact(ID);
         mainArc.getPredicate().setExact(OwlConstants.OWL_PRIOR_VERSION_URI);
         priorVersionsQuery.addResult(mainArc.getObject());
         
         storeQuery = true;
      }
      
      Collection<URI> priorVersionsIDs = null;
      try
      {
         priorVersionsIDs = _ontologyMgr.executeSimpleQuery(priorVersionsQuery);
         if(storeQuery)
            ONT_PRIOR_FINDER.put(ID.toString(), priorVersionsQuery);
      }
      catch (TripleStoreException tse)
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_ONT_PRIOR_QUERY_FAIL", new Object[]{getID()}, tse);
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }

      if (logger.isLoggable(Level.FINER))
         logger.exiting(CLASS_NAME, METHOD_NAME, priorVersionsIDs);
      return priorVersionsIDs;
   }
   
   /**
    * Removes the Prior Version from the Cache only. 
    * @param priorVersion ID
    * @throws OntologyProcessingException
    */
   public void removePriorVersionFromCache(URI ontologyID) throws OntologyProcessingException
   {
      // true means the owl:priorVersion statement stays in the triple store.
      removePriorVersion(ontologyID,true);
   }
   
   /**
    * Removes the Prior Version from the Cache only. 
    * @param ontology the prior version
    */
   public void removePriorVersionFromCache(OntologyInfo ontology) throws OntologyProcessingException
   {
      removePriorVersionFromCache(ontology.getID());
   }

   /**
    * Remove the prior version information from the cache and the triple store. 
    * @param ontologyID of the ontology to stop prior relation ship
    */
   public void removePriorVersion(URI ontologyID) throws OntologyProcessingException
   {
      // false removes the prior version from both the cache and the triple store.
      removePriorVersion(ontologyID,false);
   }
   /**
    * Remove the prior version information from the cache and the triple store. 
    * @param priorOnt the ontology to stop prior relation ship
    */
   public void removePriorVersion(OntologyInfo priorOnt) throws OntologyProcessingException
   {
      removePriorVersion(priorOnt.getID());
   }
   
   /**
    * @param priorOnt
    * @param deletingOntology
    * @throws OntologyProcessingException
    */
   private void removePriorVersion(URI priorOnt,boolean deletingOntology)
   throws OntologyProcessingException
   {
      final String METHOD_NAME = "removePriorVersionFromCache";
      if (logger.isLoggable(Level.FINER))
         logger.entering(CLASS_NAME, METHOD_NAME, priorOnt);
      
      if(!_ontologyMgr.isWriteable())
      {
         OntologyProcessingException ope = new OntologyProcessingException("OWL_RO_VIOLATION", new Object[]{"removePriorVersionFromCache"});
         logger.throwing(CLASS_NAME, METHOD_NAME, ope);
         throw ope;
      }
      
         

       // The cached entry is always removed. The store statement is retracted only outside cleanup
       // mode.
       _ontologyMgr.removeSimpleQueryResult(getID()+"&priorVersions",priorOnt);
       
       if(!deletingOntology)
         _ontologyMgr.retractStatement(new Statement(getID(),
               URI.create("http://www.w3.org/2002/07/owl#priorVersion"), 
               new TypedLexicalValue(priorOnt),
               getID()));
       
       if (logger.isLoggable(Level.FINER))
           logger.exiting(CLASS_NAME, METHOD_NAME);
   }

}
