/*
 * Models an OWL datatype property whose facts live in a triple store reached through the inherited
 * _ontologyMgr session, and renders it as an RDF/XML fragment. asXMLString builds head,
 * sub-property, domain, range and annotation pieces separately and joins them. isDataRange and
 * getDataRange run triple queries that are built once per property and kept in the static FINDERS
 * map under the keys ID + "&isDR" and ID + "&dataRange". setRange and setDataRange hand query
 * results to the session under those same keys, so all four methods rely on identical key strings.
 * setDataRange writes an enumerated range as an RDF list of blank nodes, and getDataRange reads
 * such a list back in order.
 */
package com.ibm.athene.owl.types;

import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.constants.RdfsConstants;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.owl.OwlConstants;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.owl.impl.InternalOntologySession;
import com.ibm.athene.types.BNContext;
import com.ibm.athene.types.BlankNode;
import com.ibm.athene.types.LinkedNode;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The model for an OWL owl:DatatypeProperty object.
 */
public class DatatypePropertyInfo extends PropertyInfo {
    /**
     * This is the copyright statement for this file
     */
    public static final String copyrightStatement =
        "Licensed Materials - Property of Example Vendor\n" +
        "\n" +
        "5724-N72 5655-WBS\n" +
        "\n" +
        "Copyright Example Vendor 2009, 2011 All Rights Reserved.\n" +
        "\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "Example Vendor.";
    
    /**
     * Fully qualified class name
     */
    private static final String CLASS_NAME = DatatypePropertyInfo.class.getName();
    private static Logger logger = Logger.getLogger(CLASS_NAME);
    
    /**
     * Constant rdf:nil NamedNode
     */
    private static final NamedNode RDF_NIL_NODE = new NamedNode(RdfConstants.RDF_NIL_URI);

    /**
     * Cache of finder queries keyed by query ID, re-used across calls.
     */
    private static final Map<String,TripleQuery> FINDERS =
        new ConcurrentHashMap<String,TripleQuery>();
    
    /**
     * Create an instance
     * 
     * @param id
     * @param ontologyMgr 
     */
    public DatatypePropertyInfo(URI id, InternalOntologySession ontologyMgr) {
        super(id, ontologyMgr);
    }
    
    /**
     * Builds a fresh qnames map, so the default prefixes owl, rdf and rdfs are used unless the
     * package-level overload is called with a map the caller already filled.
     */
    public StringBuffer asXMLString(URI base) throws OntologyProcessingException {
        HashMap<URI, String> qnames = new HashMap<URI,String>();
        return asXMLString(qnames, base);
    }
    
    /**
     * The caller's qnames map is read and also changed: prefixes for the OWL, RDF and RDFS
     * namespaces are added when missing, and the same map is passed on to XMLStringUtils.genUnion
     * and makeAnnotation. Each failure from a lookup is wrapped in
     * OWL_XML_UNEXPECTED_ERROR_OBJECT_PROPERTY with this property's ID, logged through
     * logger.throwing and rethrown. Nothing is appended to the result until every section has been
     * built.
     */
    StringBuffer asXMLString (HashMap<URI, String> qnames, URI base) throws OntologyProcessingException {
        
        final String METHOD_NAME = "asXMLString";
        
        // check for qnames here
        String owl;
        // A missing mapping, or one mapped to null, falls back to the literal prefix "owl";
        // otherwise the caller's chosen prefix is reused in every tag below.
        if (qnames.get(OwlConstants.OWL_NS_URI) == null) {
            owl = "owl";
        } else {
            owl = qnames.get(OwlConstants.OWL_NS_URI);
        } 
        if (!qnames.containsKey("http://www.w3.org/2002/07/owl#")) {	
            qnames.put(OwlConstants.OWL_NS_URI, owl);
        }  
        
        String rdf;
        if (qnames.get(RdfConstants.RDF_NS_URI) == null) {
            rdf = "rdf";
        } else {
            rdf = qnames.get(RdfConstants.RDF_NS_URI);
        } 
        // Recording the prefix lets the XMLStringUtils helpers called later with qnames emit the
        // same rdf prefix as the tags written here.
        if (!qnames.containsKey(RdfConstants.RDF_NS_URI)) {
            qnames.put(RdfConstants.RDF_NS_URI, rdf);
        } 	 
        
        String rdfs;
        if (qnames.get(RdfsConstants.RDFS_NS_URI) == null) {
            rdfs = "rdfs";
        } else {
            rdfs = qnames.get(RdfsConstants.RDFS_NS_URI);
        } 
        if (!qnames.containsKey(RdfsConstants.RDFS_NS_URI)) {
            qnames.put(RdfsConstants.RDFS_NS_URI, rdfs);
        } 	
        
        // attach HEAD to xml string
        URI nameUri = getID();
        String propName = base.relativize(nameUri).toString();
        
        StringBuffer head = new StringBuffer();        
        // Only one of the two forms is written. If XMLStringUtils accepts the name for neither,
        // head stays empty but the closing tag is still appended, so the output has no matching
        // open tag.
        if (XMLStringUtils.rdfID(propName)) {
        	// substring(1) drops the first character of the relativized name, so a name such as
        	// "#age" is written as rdf:ID="age".
        	head.append("<" + owl + ":" + "DatatypeProperty" + " " + rdf + ":" + "ID" + "=\"" + propName.substring(1) + "\">");
        } else if (XMLStringUtils.rdfAbout(propName)) {

        	// prefix '/' unless the name starts with '&' or the base already ends with '/'
            if (!propName.startsWith("&") && !base.toString().endsWith("/")) {
        		propName = "/" + propName;
        		}
        	
            head.append("<" + owl + ":" + "DatatypeProperty" + " " + rdf + ":" + "about" + "=\"" + propName + "\">");
        }
        
        // append 'type' (if applicable)
        try {
	        // A functional property gets an rdf:type child pointing at owl:FunctionalProperty. A
	        // non-functional one gets no type child, because the element name already states
	        // owl:DatatypeProperty.
	        if (isFunctional()){
                head.append("<" + rdf + ":" + "type" + " " + rdf + ":" + "resource" + "=\"" + "http://www.w3.org/2002/07/owl#FunctionalProperty" + "\"/>");
	        }
    	}     
    	catch (OntologyProcessingException cause) {
    	    OntologyProcessingException ope =
    	        new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_OBJECT_PROPERTY", new Object[]{getID()}, cause);
    	    logger.throwing(CLASS_NAME, METHOD_NAME, ope);
    	    throw ope;
        }  
        
        // append 'subPropertyOf' statements

        StringBuffer subProp = new StringBuffer();
        // The empty list is replaced by whatever getImmediateSuperPropertyIDs returns. Only direct
        // super-properties are written, one rdfs:subPropertyOf element each, relativized against
        // base like the head.
        Collection<URI> superProps = new ArrayList<URI>();
        try {
            superProps = getImmediateSuperPropertyIDs();	
        }
        catch (OntologyProcessingException cause) {
            OntologyProcessingException ope =
                new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_OBJECT_PROPERTY", new Object[]{getID()}, cause);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }        
        if (!superProps.isEmpty()) {
        	Iterator<URI> props = superProps.iterator();
        	URI id = null;
        	String idStr = null;
        	while (props.hasNext()){
        		id = props.next();      	
        		idStr = base.relativize(id).toString();
        		subProp.append("<" + rdfs + ":" + "subPropertyOf" + " " + rdf + ":" + "resource" + "=\"" + idStr + "\"/>");
        	}
        } 
        
        // append 'domain' statements
        
        StringBuffer domain = new StringBuffer();
        
        try {
            Collection<URI> domainIDs = new ArrayList<URI>();
            CompositeCollection<URI> domains = getDomainIDs();
            domainIDs = domains.getComprisingMembers();
            // getComprisingMembers flattens the composite domain into plain IDs; for an
            // IntersectionElement that means the members of all children, concatenated. Exactly
            // one ID becomes an rdf:resource attribute, two or more are wrapped in the union
            // markup from genUnion, and zero writes no domain element.
            if (domainIDs.size() == 1){
                URI id = domainIDs.iterator().next();
                String idStr = base.relativize(id).toString();
                domain.append("<" + rdfs + ":" + "domain" + " " + rdf + ":" + "resource" + "=\"" + idStr + "\"/>");
            } else if (domainIDs.size() > 1) {
            	domain.append("<" + rdfs + ":" + "domain" + ">" +  XMLStringUtils.genUnion(domainIDs, qnames, base) + "</" + rdfs + ":" + "domain" + ">");
            } 
    	}
    	catch (OntologyProcessingException cause) {
    	    OntologyProcessingException ope =
    	        new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_OBJECT_PROPERTY", new Object[]{getID()}, cause);
    	    logger.throwing(CLASS_NAME, METHOD_NAME, ope);
    	    throw ope;
        }        
        
        // append 'range' statements
        StringBuffer range = new StringBuffer();
        
        try {
	        Collection<URI> rangeIDs = new ArrayList<URI>();
	        CompositeCollection<URI> ranges = getRange();
            rangeIDs = ranges.getComprisingMembers();
            // Same rule as the domain: one range ID is written as an attribute, several become a
            // union, and none writes nothing.
            if (rangeIDs.size() == 1){
                URI id = rangeIDs.iterator().next();
                String idStr = base.relativize(id).toString();
                range.append("<" + rdfs + ":" + "range" + " " + rdf + ":" + "resource" + "=\"" + idStr + "\"/>");
            } else if (rangeIDs.size() > 1) {
            	range.append("<" + rdfs + ":" + "range" + ">" +  XMLStringUtils.genUnion(rangeIDs, qnames, base) + "</" + rdfs + ":" + "range" + ">");
            } 
        }
        catch (OntologyProcessingException cause) {
    	    OntologyProcessingException ope =
    	        new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_OBJECT_PROPERTY", new Object[]{getID()}, cause);
    	    logger.throwing(CLASS_NAME, METHOD_NAME, ope);
    	    throw ope;
        }        
        
        StringBuffer annotations = new StringBuffer();
        
        try {
            // Each annotation type produces one fragment from makeAnnotation, which receives every
            // value for that type together.
            Iterator<URI> annotTypeItr = listAnnotationTypes().iterator();
            while (annotTypeItr.hasNext()) {
            	URI annotType = annotTypeItr.next();
            	Collection<TypedLexicalValue> values = getAnnotations(annotType);
            	annotations.append(XMLStringUtils.makeAnnotation(values, annotType, qnames));
            }
        } catch (OntologyProcessingException cause) {
    	    OntologyProcessingException ope =
    	        new OntologyProcessingException("OWL_XML_UNEXPECTED_ERROR_OBJECT_PROPERTY", new Object[]{getID()}, cause);
    	    logger.throwing(CLASS_NAME, METHOD_NAME, ope);
    	    throw ope;
        }
        
        // create TAIL of xml string
        String tail = "</" + owl + ":" + "DatatypeProperty" + ">";
        // create xml string based on xml components created above 
        StringBuffer xml = new StringBuffer();
        
        // The closing tag must come last; the child elements between head and tail appear in this
        // fixed order: subPropertyOf, domain, range, annotations.
        xml.append(head);
        xml.append(subProp);
        xml.append(domain);
        xml.append(range);
        xml.append(annotations);
        xml.append(tail); 
        
        return xml;
    }
    
    /**
     * Determine whether the rdf:range of this property is an owl:DataRange.
     * 
     * @return true if it is
     * @throws OntologyProcessingException
     */
    public boolean isDataRange() throws OntologyProcessingException {
        final String METHOD_NAME = "isDataRange";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME);
        }
        boolean storeQuery = false;
        // The same key is used by setRange and setDataRange when they pass results to the session,
        // so changing this suffix must be matched there.
        String queryID = getID() + "&isDR";
        // Callers running at the same moment may each build a query before either is stored;
        // ConcurrentHashMap keeps the last put.
        TripleQuery tq = FINDERS.get(queryID);
        
        if (tq == null) {
	        tq = new TripleQuery();
	        tq.setID(queryID);
	
	        // "?bn" appears as the object of the first arc and the subject of the second, joining
	        // them on the range node. The exact URIs are pinned by the setExact calls below.
	        QueryArc rootArc = tq.arc("this", "<rdfs:range>", "?bn");
	        QueryArc typeArc = tq.arc("?bn", "<rdf:type>", "owl:DataRange");
	        
	        rootArc.getSubject().setExact(getID());
	        rootArc.getPredicate().setExact(RdfsConstants.RDFS_RANGE_URI);
	        typeArc.getPredicate().setExact(RdfConstants.RDF_TYPE_URI);
	        typeArc.getObject().setExact(OwlConstants.OWL_DATARANGE_URI);
	        
	        // The result is the property itself, so any row means some rdfs:range value of this
	        // property is typed owl:DataRange.
	        tq.addResult(rootArc.getSubject());
	        storeQuery = true;
        }
        
        boolean isDataRange = false;
        try {
            isDataRange = (_ontologyMgr.executeSimpleQuery(tq).size() > 0);
            if (storeQuery) {
                // The query is cached only after it executes without a TripleStoreException, so a
                // failed first attempt rebuilds it on the next call.
                FINDERS.put(queryID, tq);
            }
        } catch (TripleStoreException tse) {
            OntologyProcessingException ope =
                new OntologyProcessingException("OWL_QUERY_DATARANGE_FAIL", new Object[] {getID()}, tse);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME, isDataRange);
        }
        return isDataRange;
    }
    
    /**
     * Set the rdf:range on this property and clear the stored isDataRange
     * query result for it.
     * 
     * @param range Values to use for rdf:range
     * @param ontUri
     * @param context Blank node context object to use when creating anonymous nodes
     * @throws OntologyProcessingException
     */
    @Override
    public void setRange(
        CompositeCollection<URI> range,
        URI ontUri,
        BNContext... context) throws OntologyProcessingException {
        super.setRange(range, ontUri, context);
        // Uses the same ID + "&isDR" key as isDataRange, so the session's stored result for that
        // query is replaced after the range changes.
        _ontologyMgr.addSimpleQueryResult(getID() + "&isDR", null);
    }
    
    /**
     * Get the rdf:range values of this property.
     */
    public CompositeCollection<URI> getRange() throws OntologyProcessingException {
        return getScope(URI, RdfsConstants.RDFS_RANGE_URI);
    }
    
    /**
     * This 'derived' property of rdf:range returns the TypedLexicalValues
     * representing the ordered range values.  The range root owl:dataRange
     * is retrieved, and the first element of the resultant blank node and it's
     * list are traversed to fetch the range values.  A simple maintained query
     * is used to locate the top level owl:dataRange value node.
     * 
     * @return TypedLexicalValue representation of dataRange values
     */
    public Collection<TypedLexicalValue> getDataRange() throws OntologyProcessingException {
        final String METHOD_NAME = "getDataRange";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME);
        }
        
        boolean storeQuery = false;
        // The key matches the one setDataRange passes to addDescribeQueryResult, which ties the
        // stored list statements to this query.
        String drQID = getID() + "&dataRange";
        TripleQuery dataRange = FINDERS.get(drQID);
        if (dataRange == null) {
	        dataRange = new TripleQuery(true);
	        dataRange.setID(drQID);
	
	        // The three arcs walk from the property through rdfs:range to a blank node typed
	        // owl:DataRange, then through owl:oneOf. The oneOf object, the head of the value list,
	        // is the query's result.
	        QueryArc mainArc = dataRange.arc("this", "rdfs:range", "_:bn", "?g");
	        mainArc.getSubject().setExact(getID());
	        mainArc.getPredicate().setExact(RdfsConstants.RDFS_RANGE_URI);
	
	        QueryArc rangeType = dataRange.arc("_:bn", "rdf:type", "owl:DataRange");
	        rangeType.getPredicate().setExact(RdfConstants.RDF_TYPE_URI);
	        rangeType.getObject().setExact(OwlConstants.OWL_DATARANGE_URI);
	
	        QueryArc rangeOneOf = dataRange.arc("_:bn", "owl:oneOf", "_:bn2");
	        rangeOneOf.getPredicate().setExact(OwlConstants.OWL_ONE_OF_URI);
	
	        dataRange.addResult(rangeOneOf.getObject());
	        storeQuery = true;	        
        }
        
        Map<LinkedNode,List<Statement>> listNodesToStatements = null;
        try {
            // The describe result maps each list node to its own statements. The code below treats
            // the keys as the nodes of one RDF list.
            listNodesToStatements = _ontologyMgr.executeDescribeQuery(dataRange);
            if (storeQuery) {
                FINDERS.put(drQID, dataRange);
            }
        } catch (TripleStoreException tse) {
            OntologyProcessingException ope =
                new OntologyProcessingException("OWL_QUERY_DATARANGE_FAIL", new Object[] {getID()}, tse);
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        
        // An empty result means no owl:oneOf list was found for this property, which is reported
        // instead of returning an empty collection.
        if (listNodesToStatements.isEmpty()) {
            OntologyProcessingException ope =
                new OntologyProcessingException("OWL_DATARANGE_NOT_FOUND", new Object[] {getID()});
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        
        // Traverse statements to find root TLV
        Set<LinkedNode> listNodes = listNodesToStatements.keySet();
        int nListNodes = listNodes.size();
        Set<TypedLexicalValue> allNodes = new HashSet<TypedLexicalValue>(nListNodes);
        Set<TypedLexicalValue> targetNodes = new HashSet<TypedLexicalValue>(nListNodes);
        
        // The list head is the one node that no other node names as its rdf:rest. Example: A rest
        // B, B rest C, C rest rdf:nil gives targets {B, C, nil}; removing them from {A, B, C}
        // leaves {A}.
        for (LinkedNode listNode : listNodes) {
            allNodes.add(new TypedLexicalValue(listNode));
            
            List<Statement> statements = listNodesToStatements.get(listNode);
            for (Statement statement : statements) {
                URI predicate = statement.getPredicate();
                if (RdfConstants.RDF_REST_URI.equals(predicate)) {
                    TypedLexicalValue object = statement.getObject();
                    targetNodes.add(object);
                    // Only the first rdf:rest statement of each node is counted.
                    break;
                }
            }
        }
        allNodes.removeAll(targetNodes);
        
        // No unreferenced node means every node is some node's rest. More than one means the
        // statements hold separate chains. Either case has no single head, so an exception is
        // thrown.
        if (allNodes.isEmpty()) {
            OntologyProcessingException ope =
                new OntologyProcessingException("OWL_DATARANGE_NO_LIST_ROOT", new Object[] {getID(), listNodesToStatements});
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        } else if (allNodes.size() > 1) {
            OntologyProcessingException ope =
                new OntologyProcessingException("OWL_DATARANGE_MULTIPLE_LIST_ROOT", new Object[] {getID(), listNodesToStatements});
            logger.throwing(CLASS_NAME, METHOD_NAME, ope);
            throw ope;
        }
        TypedLexicalValue rootTLV = allNodes.iterator().next();
        targetNodes = null; // not much further use
        allNodes = null;
        listNodes = null;
        
        // Traversal of list to get values
        ArrayList<TypedLexicalValue> enumValues = new ArrayList<TypedLexicalValue>(nListNodes);
        
        try {
            LinkedNode nextNode;
            // Walks from the head along rdf:rest until rdf:nil, collecting each rdf:first value in
            // list order. Example: head A with first 1 and rest B, and B with first 2 and rest
            // nil, gives [1, 2].
            for (LinkedNode currentNode = rootTLV.getLinkedNode();
                 !RDF_NIL_NODE.equals(currentNode);
                 currentNode = nextNode) {
                
                List<Statement> statements = listNodesToStatements.get(currentNode);
                // A rest pointing at a node missing from the describe result makes the list
                // incomplete, so the walk stops with an error.
                if (statements == null) {
                    OntologyProcessingException ope =
                        new OntologyProcessingException("OWL_DATARANGE_MISSING_LIST_PART", new Object[] {getID(), statements});
                    logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                    throw ope;
                }
                
                // If statements are correctly formed, there should be an rdf:first
                // and an rdf:rest.
                TypedLexicalValue enumValue = null;
                // Reset for each node so the rest found on the previous node cannot satisfy the
                // completeness check for this one.
                nextNode = null;
                for (Statement statement : statements) {
                    URI predicate = statement.getPredicate();
                    if (RdfConstants.RDF_FIRST_URI.equals(predicate)) {
                        enumValue = statement.getObject();
                        enumValues.add(enumValue);
                    } else if (RdfConstants.RDF_REST_URI.equals(predicate)) {
                        TypedLexicalValue nextNodeTLV = statement.getObject();
                        nextNode = nextNodeTLV.getLinkedNode();
                    }
                    // The inner loop stops once this node's first value and rest have both been
                    // found; any further statements on the node are ignored.
                    if ((enumValue != null) && (nextNode != null)) {
                        break;
                    }
                }
                if ((enumValue == null) || (nextNode == null)) {
                    OntologyProcessingException ope =
                        new OntologyProcessingException("OWL_DATARANGE_MISSING_LIST_PART", new Object[] {getID(), statements});
                    logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                    throw ope;
                }
            }
        } catch (UnMappableTypeException umte) {
            OntologyProcessingException ope =
                new OntologyProcessingException("UNEXPECTED_WITH_LINKED_EX", null, umte);
            logger.throwing(CLASS_NAME, METHOD_NAME, umte);
            throw ope;
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME, enumValues);
        }
        return enumValues;
    }
    
    /**
     * Asserts property rdfs:range R, R rdf:type owl:DataRange and R owl:oneOf M1 into graph
     * ontUri. Each value then gets one list node with rdf:type rdf:List, rdf:first for the value
     * and rdf:rest pointing to the next node, or rdf:nil after the last value. Example: [a, b]
     * gives M1 (first a, rest M2) and M2 (first b, rest nil). An empty collection leaves M1 with
     * no statements and stores an empty describe map.
     */
    public void setDataRange(
        Collection<TypedLexicalValue> rangeValues,
        URI ontUri,
        BNContext... context) {
        
        final String METHOD_NAME = "setDataRange";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {rangeValues, ontUri, context});
        }
        
        BNContext bnCtx = null;
        // Only the first BNContext supplied is used. Without one, a context is obtained from
        // getContext using the property ID string, and every blank node here comes from that
        // context.
        if ((context != null) && (context.length > 0)) {
            bnCtx = context[0];
        } else {
            bnCtx = BNContext.getContext(getID().toString());
        }
        
        // First level of chain
        BlankNode rangeRoot = bnCtx.getBlankNode();
        _ontologyMgr.assertStatement(new Statement(new NamedNode(getID()), RdfsConstants.RDFS_RANGE_URI, new TypedLexicalValue(rangeRoot), ontUri));
        _ontologyMgr.assertStatement(new Statement(rangeRoot, RdfConstants.RDF_TYPE_URI, new TypedLexicalValue(OwlConstants.OWL_DATARANGE_URI), ontUri));
        BlankNode member = bnCtx.getBlankNode();
        _ontologyMgr.assertStatement(new Statement(rangeRoot, OwlConstants.OWL_ONE_OF_URI, new TypedLexicalValue(member), ontUri));
        
        // Collects the statements of each list node so they can be stored as the describe result
        // getDataRange reads.
        Map<LinkedNode,List<Statement>> describeDataRange = new HashMap<LinkedNode,List<Statement>>();
        
        // Make statement chain for each member of user collection
        TypedLexicalValue rangeValue = null;
        Statement typing = null;
        Statement first = null;
        Statement rest = null;
        TypedLexicalValue ref = null;
        BlankNode target = null;
        List<Statement> values = null;
        Iterator<TypedLexicalValue> valItr = rangeValues.iterator();
        while (valItr.hasNext()) {
            rangeValue = valItr.next();
            typing = new Statement(member, RdfConstants.RDF_TYPE_URI, RdfConstants.RDF_LIST_TLV, ontUri);
            _ontologyMgr.assertStatement(typing);
            first = new Statement(member, RdfConstants.RDF_FIRST_URI, rangeValue, ontUri);
            _ontologyMgr.assertStatement(first);
            ref = null;
            target = null;
            // Looks ahead: a new blank node is created only when another value follows, so the
            // last node's rest is rdf:nil and no unused node is made.
            if (valItr.hasNext()) {
                target = bnCtx.getBlankNode();
                ref = new TypedLexicalValue(target);
            } else {
                ref = RdfConstants.RDF_NIL_TLV;
            }
            rest = new Statement(member, RdfConstants.RDF_REST_URI, ref, ontUri);
            _ontologyMgr.assertStatement(rest);
            
            values = new ArrayList<Statement>();
            values.add(typing);
            values.add(first);
            values.add(rest);
            // Each list node is stored with its typing, first and rest statements, the rdf:first
            // and rdf:rest that getDataRange's traversal expects on every node.
            describeDataRange.put(member, values);
            
            // Moves to the next node only when more values remain, matching the lookahead that
            // chose between a new node and rdf:nil.
            if (valItr.hasNext()) {
                member = target;
            }
        }
        
        // Passes the describe result and the isDataRange result to the session under the same keys
        // used by getDataRange and isDataRange. The isDataRange result is this property's own ID,
        // which is the row that query returns.
        _ontologyMgr.addDescribeQueryResult(getID() + "&dataRange", describeDataRange);
        _ontologyMgr.addSimpleQueryResult(getID() + "&isDR", getID());
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }
    
    /**
     * Identifies this property as an owl:DatatypeProperty, whatever types are asserted for it in
     * the store.
     */
    @Override
    public URI getObjectType() {
        return OwlConstants.OWL_DATATYPE_PROPERTY_URI;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("owl:DataTypeProperty[");
        builder.append(getID());
        builder.append("]");
        return builder.toString();
    }
}
