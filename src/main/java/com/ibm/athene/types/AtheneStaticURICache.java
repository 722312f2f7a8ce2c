/*
 * Maps a fixed set of URI strings to java.net.URI objects that are parsed once, when the class is
 * initialized, so callers asking for one of those strings share a single prebuilt instance instead
 * of parsing the text again. Class initialization first creates the empty map, then the static
 * block fills it by running buildStaticURICache, which passes each literal to put; from then on
 * nothing in the class writes to the map. The public lookups only read that map. One returns
 * cached entries alone, two others fall back to parsing a new, uncached URI when the string is
 * absent, and those two differ only in whether a bad string raises a checked or an unchecked
 * exception. getKey reduces any string to a string key by way of the checked variant.
 */
package com.ibm.athene.types;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

/**
* This class manages static URIs. This is really a poor man's p-cache (persistent cache): frequently used URIs
* are created once and handed out from a shared map instead of building new java.net.URI instances each time.
*/
public class AtheneStaticURICache
{
  private static HashMap<String,URI> staticCache = new HashMap<String,URI>(550);
    
  // Fill the cache once when the class is loaded.
  static
  {
    // Runs once, when the JVM initializes this class, and that happens before any static method
    // here can run for a caller. The block must stay textually after the staticCache declaration,
    // because static initializers run in source order. If this call came first, put would find
    // staticCache still null and throw NullPointerException, which the JVM turns into
    // ExceptionInInitializerError. Class initialization completes before other threads may use the
    // class, so readers on any thread see the fully filled map.
    buildStaticURICache(); 
  }

  /********************************************************************************************/
  
  private static void buildStaticURICache()
  {
    put("");
    // Terms from the RDF Schema namespace follow the namespace itself, which is listed with its
    // trailing '#'. Keys match only character for character. A caller whose text for this
    // namespace lacks the '#' therefore gets null from get and a freshly parsed, uncached URI from
    // the fallback methods.
    put("http://www.w3.org/2000/01/rdf-schema#");
    put("http://www.w3.org/2000/01/rdf-schema#domain");
    put("http://www.w3.org/2000/01/rdf-schema#range");
    put("http://www.w3.org/2000/01/rdf-schema#subClassOf");
    put("http://www.w3.org/2000/01/rdf-schema#subPropertyOf");
    put("http://www.w3.org/2000/01/rdf-schema#comment");
    put("http://www.w3.org/2000/01/rdf-schema#label");
    put("http://www.w3.org/2000/01/rdf-schema#seeAlso");
    put("http://www.w3.org/2000/01/rdf-schema#isDefinedBy");
    // RDF syntax namespace and its terms. The order of put calls has no effect on lookups, because
    // the map keeps no insertion order. A new term can be added anywhere in this method as long as
    // its literal parses; an IllegalArgumentException from URI.create at this point aborts class
    // initialization.
    put("http://www.w3.org/1999/02/22-rdf-syntax-ns#");
    put("http://www.w3.org/1999/02/22-rdf-syntax-ns#ID");
    put("http://www.w3.org/1999/02/22-rdf-syntax-ns#about");
    put("http://www.w3.org/1999/02/22-rdf-syntax-ns#type");
    put("http://www.w3.org/1999/02/22-rdf-syntax-ns#parseType");
    put("http://www.w3.org/1999/02/22-rdf-syntax-ns#resource");
    put("http://www.w3.org/1999/02/22-rdf-syntax-ns#datatype");
    put("http://www.w3.org/1999/02/22-rdf-syntax-ns#Description");
    put("http://www.w3.org/1999/02/22-rdf-syntax-ns#List");
    put("http://www.w3.org/1999/02/22-rdf-syntax-ns#first");
    put("http://www.w3.org/1999/02/22-rdf-syntax-ns#rest");
    put("http://www.w3.org/1999/02/22-rdf-syntax-ns#nil");
    // OWL namespace and terms. Two get calls for any key in this method return the very same
    // object, so results can be compared with == as well as with equals. A URI built by the
    // fallback methods for text that is not cached is equal to another URI of the same text, but
    // it is a different object on each call.
    put("http://www.w3.org/2002/07/owl#");
    put("http://www.w3.org/2002/07/owl#Class");
    put("http://www.w3.org/2002/07/owl#Restriction");
    put("http://www.w3.org/2002/07/owl#AnnotationProperty");
    put("http://www.w3.org/2002/07/owl#versionInfo");
    put("http://www.w3.org/2002/07/owl#DatatypeProperty");
    put("http://www.w3.org/2002/07/owl#ObjectProperty");
    put("http://www.w3.org/2002/07/owl#TransitiveProperty");
    put("http://www.w3.org/2002/07/owl#FunctionalProperty");
    put("http://www.w3.org/2002/07/owl#Ontology");
    put("http://www.w3.org/2002/07/owl#DataRange");
    put("http://www.w3.org/2002/07/owl#imports");
    put("http://www.w3.org/2002/07/owl#intersectionOf");
    put("http://www.w3.org/2002/07/owl#complementOf");
    put("http://www.w3.org/2002/07/owl#onProperty");
    put("http://www.w3.org/2002/07/owl#inverseOf");
    put("http://www.w3.org/2002/07/owl#allValuesFrom");
    put("http://www.w3.org/2002/07/owl#someValuesFrom");
    put("http://www.w3.org/2002/07/owl#hasValue");
    put("http://www.w3.org/2002/07/owl#minCardinality");
    put("http://www.w3.org/2002/07/owl#maxCardinality");
    put("http://www.w3.org/2002/07/owl#cardinality");
    put("http://www.w3.org/2002/07/owl#unionOf");
    put("http://www.w3.org/2002/07/owl#oneOf");
    put("http://www.w3.org/2002/07/owl#Thing");
    put("http://www.w3.org/2002/07/owl#Nothing");
    put("http://www.w3.org/2002/07/owl#priorVersion");
    // Registry model namespaces. Several namespaces in this method appear both bare and with a
    // trailing '#', as two separate keys with two separate URI objects. The map compares raw text,
    // so it would miss whichever spelling was left out.
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/model#prefix");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/model#default");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/ontologymanager#ontologyTypeIs");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/ontologymanager#ontologyTypeModel");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/model/object");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/ontologymanager");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/ontologymanager#");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/model");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/model#");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/properties");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/properties#");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/6/3/baseObject#");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/6/3/controlObject#");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/6/3/contentObject#");
    // XML Schema datatype names. Only the datatypes listed here are cached. Another datatype
    // written the same way, for example the namespace followed by #gYear, gets null from get and
    // is parsed anew on every call to either fallback method, and that new object is not kept.
    put("http://www.w3.org/2001/XMLSchema#anyURI");
    put("http://www.w3.org/2001/XMLSchema#boolean");
    put("http://www.w3.org/2001/XMLSchema#string");
    put("http://www.w3.org/2001/XMLSchema#integer");
    put("http://www.w3.org/2001/XMLSchema#decimal");
    put("http://www.w3.org/2001/XMLSchema#byte");
    put("http://www.w3.org/2001/XMLSchema#short");
    put("http://www.w3.org/2001/XMLSchema#int");
    put("http://www.w3.org/2001/XMLSchema#nonPositiveInteger");
    put("http://www.w3.org/2001/XMLSchema#negativeInteger");
    put("http://www.w3.org/2001/XMLSchema#nonNegativeInteger");
    put("http://www.w3.org/2001/XMLSchema#positiveInteger");
    put("http://www.w3.org/2001/XMLSchema#long");
    put("http://www.w3.org/2001/XMLSchema#float");
    put("http://www.w3.org/2001/XMLSchema#double");
    put("http://www.w3.org/2001/XMLSchema#date");
    put("http://www.w3.org/2001/XMLSchema#time");
    put("http://www.w3.org/2001/XMLSchema#dateTime");
    put("http://www.w3.org/2001/XMLSchema#base64Binary");
    put("http://www.w3.org/2001/XMLSchema#stringBase64Binary");
    // The #checksum fragment appears under this namespace and again under another one later in the
    // method. Keys that share a fragment but differ anywhere in the prefix are unrelated entries,
    // each with its own URI object, and a hit on one says nothing about the other.
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/atheneinternal#version");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/atheneinternal#checksum");
    // Fragments are case-sensitive parts of the key. #Source here, #Source under the
    // .../repository/base namespace, and #source under that same base namespace are three distinct
    // entries. A caller must supply the exact spelling to get a hit.
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/TechnicalModel#authoritativeDocuments");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/TechnicalModel#itPolicies");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/TechnicalModel#Modules");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/TechnicalModel#Source");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/TechnicalModel#State");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/TechnicalModel#Type");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/TechnicalModel#WSDLDocuments");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/6/1/TechnicalModel#XSDDocuments");
    // The set of keys is fixed once class initialization ends. Entries enter the map only through
    // put, which is private and called only from buildStaticURICache, and no lookup method stores
    // what it parses. A miss therefore stays a miss for the whole run, however often the same
    // string is requested.
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#agreedEndpoints");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#anonymousSLA");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#availableEndpoints");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#availableOperations");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#boundRESTService");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#boundScaExport");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#boundSCAimport");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#boundWebServicePort");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#capabilityVersions");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#charter");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#compatibleSLDs");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#consumer");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#consumerIdentifier");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#consumerIdentifierLocationInfo");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#consumes");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#contextIdentifier");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#contextIdentifierLocationInfo");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#dependsOnSchema");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#interfaceSpecifications");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#providedRESTServices");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#providedSCAModules");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#providedWebServices");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#provider");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#provides");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#serviceInterface");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#serviceInterfaceVersions");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#serviceLevelPolicies");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#specifiedInterfaces");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#specifiedSchemas");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#subscriptionAvailabilityDate");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#subscriptions");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#subscriptionTerminationDate");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#versionAvailabilityDate");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#versionMatchCriteria");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#versionNamespace");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceEnablementModel#versionTerminationDate");
    // Each entry keeps both its key string and its parsed URI reachable from a static field for as
    // long as the class stays loaded. Every line added to this method therefore costs memory for
    // that whole time, whether or not any caller ever looks the string up.
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceProfileExtensions#availability");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceProfileExtensions#averageMessagesPerDay");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceProfileExtensions#averageResponseTime");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceProfileExtensions#maximumMessagesPerDay");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceProfileExtensions#minimumMessagesPerDay");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceProfileExtensions#peakMessageRate");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceProfileExtensions#peakMessageRateDailyDuration");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v6r3/GovernanceProfileExtensions#peakMessageRateDailyTime");
    // Upper-case fragments such as #FQDN and #GUID are stored exactly as written, so a request for
    // #guid under this namespace misses. The lower-case #guid listed under the ALE model namespace
    // is a different key, because its prefix differs.
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#architecture");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#clusterUniqueID");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#clusterWeight");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#FQDN");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#GUID");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#hostName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#j2eeVersion");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#manufacturer");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#memberOf");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#model");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#operationalState");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#oracleHome");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#ports");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#productName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#productVersion");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#remoteLastModified");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#runsOn");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#serverType");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/FederationModel#vendorName");
    // #versionProvider and #versionValue also appear under the ServiceModel namespace below. Since
    // the prefixes differ, the two pairs make four unrelated keys and four distinct URI objects.
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/ManualEndpointModel#endpoint");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/ManualEndpointModel#interface");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/ManualEndpointModel#jmsType");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/ManualEndpointModel#mqType");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/ManualEndpointModel#versionProvider");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v7r0/ManualEndpointModel#versionValue");
    // URI.create parses each of these strings as an absolute hierarchical URI with scheme http, an
    // authority, a path and a fragment. For instance, getFragment() on the cached #baseURL entry
    // returns "baseURL", and getPath() returns the text between the host and the '#'.
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v8r0/RESTModel#authenticationType");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v8r0/RESTModel#baseURL");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v8r0/RESTModel#definitionDocument");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v8r0/RESTModel#resourceEndpoints");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v8r0/RESTModel#serviceInterface");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/profile/v8r0/RESTModel#webLink");
    // If the same literal were passed to put twice, HashMap.put would simply replace the first URI
    // with an equal second one, and no error would be raised. The map would then hold fewer keys
    // than there are put calls, which matters only when reasoning about the capacity figures on
    // the map field.
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ALEModel#aggregation");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ALEModel#artifacts");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ALEModel#assetOwners");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ALEModel#assetType");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ALEModel#assetWebLink");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ALEModel#childOrganizations");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ALEModel#communityName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ALEModel#contact");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ALEModel#contactEmail");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ALEModel#dependency");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ALEModel#fullDescription");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ALEModel#guid");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ALEModel#ownerEmail");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ALEModel#owningOrganization");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ALEModel#remoteState");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ALEModel#requirementsLink");
    // ServiceModel terms, the largest single group in the method. Names such as #host and #port
    // recur under the SCA namespace further down. Each prefix-and-fragment pair is looked up on
    // its own, so a hit for one tells nothing about the other.
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#binding");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#bindingName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#bindingNamespace");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#bindingVersion");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#channelName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#channelTableLib");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#channelTableName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#connectionName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#connections");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#connectQueueManager");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#deployedEndpoints");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#elementName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#elementNamespace");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#elementVersion");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#endpointType");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#exportBinding");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#exportInterface");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#exportName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#exports");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#extensionLogicalObject");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#globalElements");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#globalTypes");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#host");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#importName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#imports");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#interface");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#interfaceName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#interfaceNamespace");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#interfaceVersion");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#libraries");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#libraryName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#manualEndpoint");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#messageName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#messageNamespace");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#messages");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#messageVersion");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#moduleName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#modules");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#mqEndpoint");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#operationName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#operations");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#port");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#portName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#ports");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#providedInterfaces");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#providedServices");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#queueManager");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#referencedInterface");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#referencedServices");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#requestConnection");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#requestQMgr");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#requestQName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#requestQueue");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#responseConnection");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#responseQMgr");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#responseQName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#responseQueue");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#scaLibrary");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#schemaDependencies");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#schemaMessage");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#schemaNamespace");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#schemaVersion");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#serviceInterface");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#serviceInterfaces");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#serviceName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#serviceNamespace");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#servicePort");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#serviceVersion");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#soapAddress");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#soapLocation");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#sourceDocument");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#transportType");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#typeName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#typeNamespace");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#typeVersion");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#versionProvider");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#versionValue");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#wsdlBindings");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#wsdlMessages");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#wsdlOperations");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#wsdlPorts");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#wsdlPortTypes");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#wsdlServices");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#xsdElements");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/ServiceModel#xsdTypes");
    // Terms under the .../repository/base namespace whose local names start with a capital letter
    // come first, and the lower-case names under the same namespace are listed further down.
    // HashMap ignores insertion order, so splitting one namespace across two blocks changes
    // nothing for lookups.
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#Archive");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#Artifact");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#BaseObject");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#OriginalObject");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#Document");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#EnumeratedValue");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#ExtensionLogicalObject");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#ExternalLink");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#LogicalObject");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#Project");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#RootObject");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#Source");
    // Several pairs in this namespace differ only in letter case, such as #ExportBinding and
    // #exportbinding, or #ModuleDocument and #moduledocument. Each spelling is a key of its own,
    // and a caller's string hits only the one whose case it matches exactly.
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#Export");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#ExportBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#ExportDocument");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#GenJMSExportBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#GenJMSImportBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#HTTPExportBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#HTTPImportBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#Import");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#ImportBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#ImportDocument");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#Interface");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#JMSExportBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#JMSImportBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#Module");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#ModuleDocument");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#MQExportBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#MQImportBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#MQJMSExportBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#MQJMSImportBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#SCAExportBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#SCAImportBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#SCAModule");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#SCAWSDLPortType");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#SLSBImportBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#WebServiceExportBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#WebServiceImportBinding");
    // Policy vocabulary. Every literal in this method is parsed by URI.create during class
    // initialization. A malformed one, such as a string with an embedded space, would throw
    // IllegalArgumentException here and make the whole class fail to load. Later uses would then
    // fail with NoClassDefFoundError rather than merely missing that one entry.
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#All");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#ExactlyOne");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#Policy");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#PolicyAssertion");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#PolicyAttachment");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#PolicyDocument");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#PolicyExpression");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#PolicyReference");
    // WSDL 1.1 terms with capitalised names. #SOAPAddress and #SOAPBinding here, and #soapAddress
    // and #soapBinding later in the same namespace, are four separate keys.
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#BindingOperation");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#BindingOperationFault");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#BindingOperationInput");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#BindingOperationOutput");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#PortTypeOperation");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#PortTypeOperationFault");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#PortTypeOperationInput");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#PortTypeOperationOutput");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#SOAPAddress");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#SOAPBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#WSDLBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#WSDLDocument");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#WSDLFault");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#WSDLInput");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#WSDLMessage");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#WSDLOperation");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#WSDLOutput");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#WSDLPart");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#WSDLPort");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#WSDLPortType");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#WSDLService");
    // WSDL 2.0 terms. #Description here and #Description under the RDF syntax namespace share a
    // fragment but are different keys, because the key is the whole string and not the fragment.
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#Binding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#BindingFault");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#BindingFaultReference");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#BindingMessageReference");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#BindingOperation");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#Description");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#Endpoint");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#InputMessage");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#Interface");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#InterfaceFault");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#InterfaceFaultReference");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#InterfaceMessageReference");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#InterfaceOperation");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#MessageContentModel");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#MessageExchangePattern");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#OperationStyle");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#OutputMessage");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#Service");
    // Hashing a key uses String.hashCode, which each String instance computes over all its
    // characters once and then caches. A caller passing the same String object repeatedly pays for
    // that pass only once. A newly built string of equal text pays it again, before the bucket's
    // entries are compared with equals.
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#GenericDocument");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#GenericObject");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#GraphQuery");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#PropertyQuery");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#QueryObject");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#SubscriptionObject");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#XMLDocument");
    // Every value in the map is the URI that URI.create produced from its own key, so toString()
    // on any cached value gives back text equivalent to the key. getKey relies on this to produce
    // the same kind of result whether it hits the map or parses afresh.
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#ConfigItem");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#ConfigObject");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#GovernanceRecord");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#UserSessionStorage");
    // XSD component terms. Every java.net.URI is immutable, including these cached ones, so
    // handing the same instance to many callers cannot let one of them change what another
    // receives.
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/xsd#AttributeDeclaration");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/xsd#ComplexTypeDefinition");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/xsd#ElementDeclaration");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/xsd#LocalAttribute");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/xsd#SimpleTypeDefinition");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/xsd#XSDDocument");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/xsd#XSDType");
    // Lower-case terms of the .../repository/base namespace. Entries such as #created and
    // #createdMs, or #modified and #modifiedMs, are distinct because a key must match in full. A
    // prefix of a key is not a hit, and neither is a key with extra characters.
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#artifact");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#classifiedBy");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#containedBy");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#contains");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#containsArtifact");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#contentEncoding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#contentLocation");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#contentSize");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#contentType");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#created");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#createdBy");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#createdMs");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#document");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#documentContent");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#enumerationRangeBaseUri");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#explicitType");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#extensionLogicalObject");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#extensionNamespace");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#externalContent");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#externalLink");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#governanceRecordBsrURI");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#importOntology");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#location");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#modified");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#modifiedBy");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#modifiedMs");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#namespace");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#ontology");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#ontologyType");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#ownedOntology");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#selectValue");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#source");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#taggedBy");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#topLevelParent");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#uuid");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#version");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#template");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#predecessors");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#bsrURI");
    // Lower-case SCA terms, including numbered variants such as #dataBindingType1 and
    // #dataBindingType2, or #wsdlPort and #wsdlPort2. Each numbered spelling is a separate key and
    // has to be requested exactly.
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#bindingType");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#connFactoryJNDIName");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#dataBindingType1");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#dataBindingType2");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#destJNDIName");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#endpoint");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#endpointURL");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#exportbinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#exportdocument");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#exportContextPath");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#host");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#importbinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#importdocument");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#interfaces1");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#interfaces2");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#jmsexportbinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#jndiName");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#moduledocument");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#moduleType1");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#moduleType2");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#port");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#preferredInteraction");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#queueManagerName");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#queueName");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#scaexportbinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#scaExport");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#scaImport");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#webContextRoot");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#wsdldocument2");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#wsdlporttype");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#wsdlPort");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#wsdlPort2");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#xsddocument");
    // Policy terms. get returns null for any of these strings if the caller's text has surrounding
    // whitespace or a different case. Nothing here trims or normalises that text before the
    // lookup.
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#appliesTo");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#appliesToElementIdentifiers");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#attachedPolicyExpressions");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#digest");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#digestAlgorithm");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#nestedExpression");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#policyAssertion");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#policyAttachmentXmlFragment");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#policyExpressionXmlFragment");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#policyForDocument");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#policyReferenceURI");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#policyURI");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#policyWsuId");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#referencedPolicyExpressions");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#scopeXPaths");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#wspIgnorable");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#wspOptional");
    // Lower-case WSDL 1.1 terms. #importedSchemas, #includedSchemas and #redefinedSchemas also
    // appear under the xsd namespace below, again as distinct keys.
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#action");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#bindingOperation");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#bindingOperationFault");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#bindingOperationFaultsMessage");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#bindingOperationInput");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#bindingOperationInputMessage");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#bindingOperationOutput");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#bindingOperationOutputMessage");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#importedSchemas");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#importedWsdls");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#includedSchemas");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#messageParts");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#portType");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#portTypeFaultsMessage");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#portTypeInputMessage");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#portTypeOperation");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#portTypeOperationFault");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#portTypeOperationInput");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#portTypeOperationOutput");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#portTypeOutputMessage");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#redefinedSchemas");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#soapAddress");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#soapBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#soapLocation");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#style");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#transport");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#wsdlBinding");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#wsdlPorts");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#xsdElement");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#xsdTargetNamespaces");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#xsdType");
    // Lower-case WSDL 2.0 terms, plus #Extends and #Implements, which are capitalised yet sit with
    // this group. Placement in the method does not matter, only the exact text does.
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#bindings");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#bindingFaults");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#bindingFaultReferences");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#bindingMessageReference");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#bindingOperations");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#contentEnum");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#direction");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#endpoints");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#Extends");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#Implements");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#infault");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#inputMessage");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#interfacemessagereference");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#interfaces");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#interfaceFault");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#interfaceFaultReference");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#interfaceOperation");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#interfaceOperations");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#messageContentModel");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#messageExchangePattern");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#operationStyle");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#outputMessage");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#outFault");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#services");
    // Base registry terms such as #targetNamespace. A lookup of one of these costs one hash
    // computation and, on a matching bucket, one full string comparison, with no URI parsing at
    // all.
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#depth");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#emailAddress");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#locale");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#noContent");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#primaryType");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#queryExpression");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#subscribedOperations");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#subscribedTransitions");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#targetBsrUri");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#targetClassifications");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#targetName");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#targetNamespace");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#targetVersion");
    // Internal registry terms. #checksum and #modified here reuse fragments that also appear under
    // other namespaces in this method, and their prefixes keep them apart.
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#checksum");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#configContent");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#configType");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#governedObjects");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#governedRoot");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#modified");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#sessionContent");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#sessionId");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#sessionType");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#state");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#timeStamp");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#userId");
    // Lower-case XSD terms, the last group of individual terms before the namespace roots. After
    // the final put below, the map holds one entry per distinct literal and is never written
    // again.
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/xsd#attributeType");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/xsd#elementDeclarations");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/xsd#importedSchemas");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/xsd#includedSchemas");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/xsd#localAttributes");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/xsd#redefinedSchemas");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/xsd#xsdTypeDefinition");
    // Each namespace root from the groups above is cached twice, bare and '#'-terminated. For
    // example, ".../v6r3/xsd" and ".../v6r3/xsd#" both hit, while ".../v6r3/xsd/" with a trailing
    // slash misses and is parsed afresh by the fallback methods.
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/base#");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/ibmsca#");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/policy#");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl11#");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/wsdl20#");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrbase#");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal");
    put("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/xsd");
    put("http://www.ibm.com/xmlns/prod/websphere/repository/v6r3/xsd#");
  }

  /********************************************************************************************/

  private static void put(String uri)
  {
    // Parses the literal with URI.create, which wraps a URISyntaxException in an unchecked
    // IllegalArgumentException. The result is stored under the unchanged string, so the key is the
    // caller-visible text rather than any normalised form of the URI. This runs only inside class
    // initialization, so a throw here makes the class fail to load rather than returning an error
    // to a caller. A repeated key overwrites the earlier value.
    staticCache.put(uri, URI.create(uri));
  }
  
  /********************************************************************************************/

  /**
   * Returns the cached URI for the given string, or null if it is not in the cache.
   * 
   * @param uri
   * @return
   */
  public static URI get(String uri)
  {
    // A plain map read. A hit returns the shared instance built during initialization. Any string
    // not among the literals, including null, yields null rather than an exception, since HashMap
    // permits null lookups. No parsing happens, so this is the cheapest way to test whether a
    // string is one of the cached ones.
    return staticCache.get(uri);
  }

  /********************************************************************************************/

  public static URI getOrCreateSafe(String uri) throws URISyntaxException
  {
    // Tries the map first, so cached strings never reach the URI constructor. For example, the OWL
    // #Class string returns the same prebuilt instance on every call.
    URI result = staticCache.get(uri);
    // On a miss the string is parsed with the checked constructor. For "a#b" a new URI is built on
    // each call and never stored. For "a b" the space makes the constructor throw
    // URISyntaxException, which propagates to the caller. A null argument gets null from the map
    // and then makes the constructor throw NullPointerException.
    if (result == null) {
      result = new URI(uri);
    }
    // The result is never null, because it is either a cached instance or a newly parsed one, and
    // a failed parse leaves by exception.
    return result;
  }

  /********************************************************************************************/

  public static URI getOrCreateUnsafe(String uri)
  {
    // Same lookup-then-parse path as getOrCreateSafe, for callers that do not declare
    // URISyntaxException.
    URI result = staticCache.get(uri);
    // URI.create reports a bad string, such as "a b", by throwing IllegalArgumentException with
    // the URISyntaxException as its cause. Callers therefore need no catch clause, but unparseable
    // input still ends the call. The new URI is not added to the map, so the next request for the
    // same text parses again.
    if (result == null) {
      result = URI.create(uri);
    }
    // Never null on a normal return, for the same reason as in getOrCreateSafe.
    return result;
  }

  /********************************************************************************************/

  /**
   * Returns the string form of the URI built from the given string, or the string itself
   * if it is not a valid URI.
   * 
   * @param uri
   * @return
   */
  public static String getKey(String uri)
  {
    // Produces a string to use as a lookup key for any input, without throwing for malformed text.
    String key;
    try {
      // Goes through getOrCreateSafe, so a cached string is converted through its prebuilt URI,
      // and any other string is parsed once and the URI discarded. For a URI parsed from a string,
      // toString() returns text equivalent to that input, so "a#b" yields "a#b".
      key = getOrCreateSafe(uri).toString();
    } catch (URISyntaxException e) {
      // An unparseable string such as "a b" is returned as it was given, so the method returns
      // normally for every non-null input.
      key = uri;
    }
    return key;
  }
}

/********************************************************************************************/
/* END: com.ibm.athene.types.AtheneStaticURICache.java                                       */
/********************************************************************************************/
