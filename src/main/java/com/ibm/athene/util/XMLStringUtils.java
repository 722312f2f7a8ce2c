/*
 * Builds RDF/XML fragments for OWL output as strings: an owl:Class holding an owl:unionOf
 * collection over a set of class URIs, and one annotation element per typed lexical value. Two
 * string tests decide whether an id is written as rdf:ID or rdf:about. Prefixes come from a
 * caller-supplied namespace-to-prefix map, with fixed defaults when an entry is missing. Every
 * attribute value and every piece of text content passes through escapeXml before it is appended.
 */
package com.ibm.athene.util;

import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.owl.OwlConstants;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.types.TypedLexicalValue;

import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

public class XMLStringUtils {

	public static final String copyrightStatement =
		"Licensed Materials - Property of Example Corp\n\n" +
		"5724-N72 5655-WBS\n\n" +
		"Copyright Example Corp. 2009, 2010 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\n" +
		"Example Corp.";
	
	private static final String CLASS_NAME = XMLStringUtils.class.getName();
	private static Logger logger = Logger.getLogger(CLASS_NAME);
	
	/**
	 * Generates the string for OWL unionOf.
	 */
	public static String genUnion(Collection<URI> ids, HashMap<URI, String> qnames, URI base) {
		String owl = (qnames.get(OwlConstants.OWL_NS) == null ? "owl" : qnames.get(OwlConstants.OWL_NS));
		String rdf = (qnames.get(RdfConstants.RDF_NS) == null ? "rdf" : qnames.get(RdfConstants.RDF_NS));
		String classStr = "<" + owl + ":" + OwlConstants.OWL_CLASS + ">"
			+ "<" + owl + ":" + OwlConstants.OWL_UNION_OF + " " 
			+ rdf + ":" + RdfConstants.RDF_PARSE_TYPE + "=\"Collection\">";
		// An empty ids collection still yields a well-formed class whose unionOf has no members.
		for(Iterator<URI> itr = ids.iterator();itr.hasNext();) {
			URI id = itr.next();
			id = base.relativize(id);
			classStr += "<" + owl + ":" + OwlConstants.OWL_CLASS + " " 
				+ rdf + ":" + RdfConstants.RDF_ABOUT + "=\"" + escapeXml(id.toString()) + "\"/>";
		}
		classStr += "</" + owl + ":" + OwlConstants.OWL_UNION_OF + ">"
			+ "</" + owl + ":" + OwlConstants.OWL_CLASS + ">";
		return classStr;
	}
	
	/**
	 * Generates OWL annotation statements.
	 * @param values
	 * @param annotType
	 * @param qnames
	 * @throws OntologyProcessingException 
	 */
	public static StringBuffer makeAnnotation(Collection<TypedLexicalValue> values, 
			URI annotType, HashMap<URI, String> qnames) 
			throws OntologyProcessingException {
        final String METHOD_NAME = "makeAnnotation";
        String xml = (qnames.get("http://www.w3.org/XML/1998/namespace") == null ? "xml" : qnames.get("http://www.w3.org/XML/1998/namespace"));
		StringBuffer annotations = new StringBuffer();
		URI ns = URI.create(annotType.toString().substring(0, annotType.toString().length() - annotType.getRawFragment().length()));
		String qname = qnames.get(ns);
		// A null collection returns an empty buffer rather than failing.
		if(values != null) {
			try {
				for(TypedLexicalValue cur : values) {
					if(cur != null) {
						annotations.append("<" + qname + ":" + annotType.getFragment());
						String languageTag = cur.getLanguageTag();
						if(languageTag != null) {
							languageTag = xml + ":lang=\"" + escapeXml(languageTag) + "\"";
							annotations.append(" " + languageTag);
						}
						annotations.append(">" + escapeXml(cur.getString()) + "</" + qname + ":" 
								+ annotType.getFragment() + ">");
					} else {
						// A null entry still produces an empty element of the annotation type.
						annotations.append("<" + qname + ":" + annotType.getFragment() + "/>");
					}
				}
			} catch (UnMappableTypeException cause) {
	            OntologyProcessingException ope =
			        new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_ANNOTATION", 
			                new Object[] {annotType, values}, cause);
	            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
	            throw ope;
			}
		}
		return annotations;
	}
	
	/**
	 * Checks to see if URI for 'rdf:ID'.
	 * @param id
	 * @return True for 'rdf:ID'.
	 */
	public static boolean rdfID(String id) {
		// "#C" and a bare "#" give true; "C" gives false.
		if(id.startsWith("#"))
			return true;
		return false;
	}
	
	/**
	 * Checks whether the id is to be written as 'rdf:about'.
	 * @param id
	 * @return False for a fragment id other than a bare '#'.
	 */
	public static boolean rdfAbout(String id) {
		// Unlike rdfID, a bare "#" counts as both, so "#" gives true, "#C" false and "C" true.
		if(!id.equals("#") && id.startsWith("#"))
			return false;
		return true;
	}
	
	/**
	 * Replaces the five XML special characters with their entities and copies every other
	 * character, so a<b becomes a&lt;b; null is returned unchanged.
	 */
	private static String escapeXml(String s) {
		if(s == null)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
