/*
 * Describes an OWL annotation property: its object type is fixed to owl:AnnotationProperty and its
 * domain is always empty. It serializes itself as one self-closing owl:AnnotationProperty element
 * whose rdf:about is its ID relative to a base URI. The package-level overload takes a shared
 * prefix map so that one map can collect namespace prefixes across several properties.
 */
package com.ibm.athene.owl.types;

import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.owl.OwlConstants;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.owl.impl.InternalOntologySession;
import com.ibm.athene.util.URIBuilder;

import java.net.URI;

public class AnnotationPropertyInfo extends PropertyInfo 
{
    public static final String copyrightStatement =
        "Licensed Materials - Property of IBM\n\n" +
        "5724-N72 5655-WBS\n\n" +
        "Copyright IBM Corp. 2009, 2011 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "IBM Corp.";

    /**
     * Static, so it is shared by every instance and call and is never reset; it numbers the
     * generated namespace prefixes.
     */
    private static int annotationCount = 0;
   
    public AnnotationPropertyInfo(URI id, InternalOntologySession ontologyMgr) 
    {
        super(id, ontologyMgr);
    }
    

    @Override
    public URI getObjectType()
    {
        return OwlConstants.OWL_ANNOTATION_PROPERTY_URI;
    }
    
    public StringBuffer asXMLString (URI base){
      // Starts from an empty prefix map, so the OWL and RDF prefixes default to "owl" and "rdf".
      java.util.HashMap<URI, String> qnames = new java.util.HashMap<URI,String>();
      return asXMLString(qnames, base);
    }
    
    StringBuffer asXMLString (java.util.HashMap<URI, String> qnames, URI base){
      // Reuses the prefix already mapped to the OWL namespace, otherwise "owl"; afterwards the map
      // holds the prefix used.
      String owl = (qnames.get(OwlConstants.OWL_NS_URI)==null) ? "owl" : qnames.get(OwlConstants.OWL_NS_URI);
      if (!qnames.containsKey("http://www.w3.org/2002/07/owl#"))
        qnames.put(OwlConstants.OWL_NS_URI, owl);
      
      String rdf = (qnames.get(RdfConstants.RDF_NS_URI)==null) ? "rdf" : qnames.get(RdfConstants.RDF_NS_URI);
      if (!qnames.containsKey(RdfConstants.RDF_NS_URI))
        qnames.put(RdfConstants.RDF_NS_URI, rdf);
      
      StringBuffer xml = new StringBuffer();
      URI id = getID();
      // java.net.URI.relativize returns the ID unchanged when it does not lie under base; an ID of
      // base plus "p" gives "p".
      String idStr = base.relativize(id).toString(); 

      // register a prefix for the property's namespace
      String idFull = id.toString();
      // The split is at the first '#', else at the last '/'; "a/b#c" gives namespace "a/b#",
      // "a/b/c" gives "a/b/", and with neither character the whole string is used.
      int cut = (idFull.indexOf('#') >= 0) ? idFull.indexOf('#') : idFull.lastIndexOf('/');
      URI ns = URIBuilder.create((cut >= 0) ? idFull.substring(0, cut + 1) : idFull);
      if (!qnames.containsKey(ns))
      {
        // The first new namespace gets "wsrr", later ones get "wsrr1", "wsrr2" and so on, counted
        // across all instances.
        qnames.put(ns, (annotationCount==0) ? "wsrr" : ("wsrr"+annotationCount));
        annotationCount++;
      }

      xml.append("<"+owl+":"+"AnnotationProperty"+ " "+ rdf+":"+"about"+"="+ "\""+idStr+"\""+ "/>");
      return xml;
    }

   

    @Override
    public CompositeCollection<ClassInfo> getDomain()
        throws OntologyProcessingException
    {
        return new EmptyElement<ClassInfo>();
    }


    @Override
    public CompositeCollection<URI> getDomainIDs()
        throws OntologyProcessingException
    {
        return new EmptyElement<URI>();
    }
}
