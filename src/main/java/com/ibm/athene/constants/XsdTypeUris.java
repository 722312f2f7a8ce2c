/*
 * Builds java.net.URI constants for XML Schema datatypes by appending each local type name to
 * XSD_NS and passing the text to URIBuilder.create. It then gathers most of them into XSD_TYPES, a
 * HashSet that can be used to test whether a datatype URI is one of the listed types. Unlike the
 * RDF and RDFS constants, these names skip the AtheneStaticURICache key step. Fields initialize in
 * textual order, so every URI must be declared above the set.
 */
package com.ibm.athene.constants;

import com.ibm.athene.util.URIBuilder;

import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * URIs of XSD datatypes.
 */
public interface XsdTypeUris {

   public static final String copyrightStatement = "Licensed Materials - Property of Northwind\n\n5724-N72 5655-WBS\n\nCopyright Northwind Ltd. 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Ltd.";
   
	
   /**
    * Plain string namespace ending in "#", so appending a local name directly, as in XSD_NS +
    * "int", yields the full datatype identifier.
    */
   public static final String XSD_NS = "http://www.w3.org/2001/XMLSchema#";
   /**
    * The second namespace constant holds the same text as XSD_NS, and the anyURI constant is
    * declared on this same line, so moving or deleting one declaration here must not drop the
    * other.
    */
   public static final String IBMWSRRXSD_NS = "http://www.w3.org/2001/XMLSchema#";   public static final URI XSD_ANY_URI =  URIBuilder.create(XSD_NS + "anyURI"); 
   /**
    * Set lookups use URI equals and hashCode, which compare whole URIs, so each local name must
    * match the datatype spelling exactly, including case.
    */
   public static final URI XSD_BOOLEAN = URIBuilder.create(XSD_NS + "boolean");
   public static final URI XSD_STRING = URIBuilder.create(XSD_NS + "string");
   public static final URI XSD_INTEGER = URIBuilder.create(XSD_NS + "integer");
   public static final URI XSD_DECIMAL = URIBuilder.create(XSD_NS + "decimal"); 
   public static final URI XSD_BYTE = URIBuilder.create(XSD_NS + "byte");
   public static final URI XSD_SHORT = URIBuilder.create(XSD_NS + "short");
   public static final URI XSD_INT = URIBuilder.create(XSD_NS + "int");
   public static final URI XSD_NON_POSITIVE_INTEGER = URIBuilder.create(XSD_NS + "nonPositiveInteger");
   public static final URI XSD_NEGATIVE_INTEGER = URIBuilder.create(XSD_NS + "negativeInteger");
   public static final URI XSD_NON_NEGATIVE_INTEGER = URIBuilder.create(XSD_NS + "nonNegativeInteger");
   public static final URI XSD_POSITIVE_INTEGER = URIBuilder.create(XSD_NS + "positiveInteger");
   public static final URI XSD_LONG = URIBuilder.create(XSD_NS + "long");

   /**
    * These are the only calendar types with constants here; types such as gMonth have no URI and
    * so can never be members of the set.
    */
   public static final URI XSD_FLOAT  = URIBuilder.create(XSD_NS + "float");
   public static final URI XSD_DOUBLE = URIBuilder.create(XSD_NS + "double");
   public static final URI XSD_DATE = URIBuilder.create(XSD_NS + "date");
   public static final URI XSD_TIME = URIBuilder.create(XSD_NS + "time");
   public static final URI XSD_DATETIME = URIBuilder.create(XSD_NS + "dateTime");
   public static final URI XSD_BASE_64_BINARY = URIBuilder.create(XSD_NS + "base64Binary");
   /**
    * This URI is declared but left out of XSD_TYPES. The set lists 19 of the 20 URIs in this file,
    * all but this one, so a membership check with it returns false.
    */
   public static final URI XSD_STRING_BASE_64_BINARY = URIBuilder.create(XSD_NS + "stringBase64Binary");

   /**
    * Set of supported XSD datatypes (but not, eg, gMonth types).
    */
   public static final Set<URI> XSD_TYPES =  
      new HashSet<URI>(Arrays.asList(
                                     XSD_ANY_URI, 
                                     XSD_BOOLEAN,
                                     XSD_STRING,
                                     XSD_INTEGER, 
                                     XSD_DECIMAL,
                                     XSD_BYTE,
                                     XSD_SHORT,
                                     XSD_INT,
                                     XSD_NON_POSITIVE_INTEGER,
                                     XSD_NEGATIVE_INTEGER,
                                     XSD_NON_NEGATIVE_INTEGER,
                                     XSD_POSITIVE_INTEGER,
                                     XSD_LONG, 
                                     XSD_FLOAT,
                                     XSD_DOUBLE,
                                     XSD_DATE,
                                     XSD_TIME,
                                     XSD_DATETIME,
                                     XSD_BASE_64_BINARY
                                     ));
}
