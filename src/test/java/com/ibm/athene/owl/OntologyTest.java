/*
 * Builds a small shop ontology through a read-write OntologySession, commits it to a fresh
 * embedded Derby store, and checks the result through read-only sessions from new factories.
 * declareShop, which InstanceSessionTest also uses, lays down classes, typed properties with
 * domains and ranges, annotations and a max-cardinality restriction. buildShop wraps it and
 * confirms that nothing is visible before commit. The tests read the model back and compare
 * fragments of its RDF/XML export, check rejected declarations and read-only violations, delete
 * two ontologies linked by an import, and rename a class and an ontology.
 */
package com.ibm.athene.owl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.athene.DerbyDatabase;
import com.ibm.athene.TripleStore;
import com.ibm.athene.TripleStoreFactory;
import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.constants.RdfsConstants;
import com.ibm.athene.constants.XsdTypeUris;
import com.ibm.athene.owl.OntologyManagerFactory.SESSION_TYPE;
import com.ibm.athene.owl.exception.InvalidModelComponentException;
import com.ibm.athene.owl.exception.ModelComponentAlreadyExistsException;
import com.ibm.athene.owl.exception.NoSuchModelComponentException;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.owl.types.ClassInfo;
import com.ibm.athene.owl.types.DatatypePropertyInfo;
import com.ibm.athene.owl.types.ObjectPropertyInfo;
import com.ibm.athene.owl.types.OntologyInfo;
import com.ibm.athene.owl.types.RestrictionInfo;
import com.ibm.athene.owl.types.SingleElement;
import com.ibm.athene.types.BNContext;
import com.ibm.athene.types.TypedLexicalValue;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Ontologies on an embedded Derby database: build and commit, read back, export, delete, rename. */
public class OntologyTest {
    static final String NS = "http://example.org/shop#";
    static final URI ONT = URI.create("http://example.org/shop");
    static final URI PERSON = URI.create(NS + "Person");
    static final URI COMPANY = URI.create(NS + "Company");
    static final URI NAME = URI.create(NS + "name");
    static final URI WORKS_FOR = URI.create(NS + "worksFor");
    static final URI TAG = URI.create(NS + "tag");
    /**
     * The same value is attached to both Person and name, so the lookups by annotation can find
     * one class and one property with it.
     */
    static final TypedLexicalValue CORE = new TypedLexicalValue("core");

    TripleStore store;
    OntologyManagerFactory factory;

    @BeforeEach
    void openStore() throws Exception {
        // A new store before each test keeps the tests independent of each other.
        store = TripleStoreFactory.getTripleStore(DerbyDatabase.create(), true, "", false);
        factory = new OntologyManagerFactory(store);
    }

    /** A read-only session of a new factory, so nothing comes from the building session's cache. */
    OntologySession reader() throws Exception {
        return new OntologyManagerFactory(store).newSession();
    }

    static Set<URI> set(Collection<URI> ids) {
        // Set.copyOf drops order and duplicates so listings compare as sets; it throws on a null
        // element.
        return Set.copyOf(ids);
    }

    /**
     * Person and Company; name: Person to string, at most one per Person; worksFor: Person to
     * Company; tag: an annotation property, "core" on Person and on name; Person labelled.
     */
    public static void declareShop(OntologySession rw) throws Exception {
        OntologyInfo ont = rw.createOntology(ONT);
        ClassInfo person = ont.declareClass(PERSON);
        ont.declareClass(COMPANY);
        DatatypePropertyInfo name = ont.declareDatatypeProp(NAME);
        // Domains and ranges are single-element sets scoped to ONT; declarationsAreChecked shows
        // that a class unknown in that scope is refused.
        name.setDomain(new SingleElement<>(PERSON), ONT);
        // name takes a datatype as range, while worksFor below takes a class.
        name.setRange(new SingleElement<>(XsdTypeUris.XSD_STRING), ONT);
        ObjectPropertyInfo worksFor = ont.declareObjectProp(WORKS_FOR);
        worksFor.setDomain(new SingleElement<>(PERSON), ONT);
        worksFor.setRange(new SingleElement<>(COMPANY), ONT);
        ont.declareAnnotationProp(TAG);
        person.addAnnotation(RdfsConstants.RDFS_LABEL_URI, ONT, new TypedLexicalValue("Person"));
        person.addAnnotation(TAG, ONT, CORE);
        name.addAnnotation(TAG, ONT, CORE);
        // The restriction is passed as a map of its triples: type owl:Restriction, onProperty
        // name, maxCardinality 1. Its blank-node subject comes from the BNContext keyed on
        // Person's URI string, and it reads back as MAX_CARD on NAME with value 1.
        person.addRestriction(Map.of(RdfConstants.RDF_TYPE_URI, Set.of(OwlConstants.OWL_RESTRICTION_TLV),
                OwlConstants.OWL_ON_PROPERTY_URI, Set.of(new TypedLexicalValue(NAME)),
                OwlConstants.OWL_MAX_CARD_URI, Set.of(new TypedLexicalValue(Integer.valueOf(1)))),
                BNContext.getContext(PERSON.toString()).getBlankNode(), ONT);
    }

    void buildShop() throws Exception {
        OntologySession rw = factory.newSession(SESSION_TYPE.READ_WRITE);
        declareShop(rw);
        // A reader from a new factory still lists no ontologies here, so declarations stay in the
        // session until commit.
        assertEquals(Set.of(), set(reader().listOntologyIDs()));
        rw.commit();
    }

    @Test
    void buildCommitReadBackAndExport() throws Exception {
        buildShop();
        OntologySession ro = reader();
        assertEquals(Set.of(ONT), set(ro.listOntologyIDs()));
        // owl:Thing appears among all classes without being declared, while the ontology's own
        // declared classes are just Person and Company.
        assertEquals(Set.of(PERSON, COMPANY, OwlConstants.OWL_THING_URI), set(ro.listClassIDs()));
        assertEquals(Set.of(NAME), set(ro.listDatatypePropertyIDs()));
        assertEquals(Set.of(WORKS_FOR), set(ro.listObjectPropertyIDs()));
        assertEquals(Set.of(TAG), set(ro.listAnnotationPropertyIDs()));
        assertEquals(Set.of(PERSON, COMPANY), set(ro.getOntology(ONT).getDeclaredClassIDs()));

        ObjectPropertyInfo worksFor = ro.getObjectProperty(WORKS_FOR);
        assertEquals(Set.of(PERSON), set(worksFor.getDomainIDs().getComprisingMembers()));
        assertEquals(Set.of(COMPANY), set(worksFor.getRangeIDs().getComprisingMembers()));
        assertEquals(Set.of(XsdTypeUris.XSD_STRING), set(ro.getDatatypeProperty(NAME).getRange().getComprisingMembers()));
        ClassInfo person = ro.getClass(PERSON);
        // Person's property IDs include both name and worksFor, since both name Person as their
        // domain.
        assertEquals(Set.of(NAME, WORKS_FOR), set(person.getPropertyIDs()));
        List<RestrictionInfo> restrictions = person.getRestrictions();
        assertEquals(1, restrictions.size());
        assertEquals(RestrictionInfo.RESTRICTION_TYPE.MAX_CARD, restrictions.get(0).getType());
        assertEquals(NAME, restrictions.get(0).getOnProperty());
        assertEquals(Integer.valueOf(1), restrictions.get(0).getValue().getInt());
        assertEquals(Set.of(new TypedLexicalValue("Person")), Set.copyOf(person.getAnnotations(RdfsConstants.RDFS_LABEL_URI)));
        // Both lookups rely on the tag "core" that declareShop put on Person and on name.
        assertEquals(Set.of(PERSON), set(ro.classIDsByAnnotation(TAG, CORE)));
        assertEquals(Set.of(NAME), set(ro.propertyIDsByAnnotation(TAG, CORE)));

        // The first export stream is decoded as UTF-8 RDF/XML and searched for fragments, so
        // element order and layout don't matter. Local terms appear as relative IDs such as
        // "#name", while xsd:string is written in full.
        String xml = new String(ro.asStreams()[0].readAllBytes(), StandardCharsets.UTF_8);
        for (String part : List.of("<owl:Ontology rdf:about=\"\"", "<owl:Class rdf:ID=\"Person\">", "<owl:Class rdf:ID=\"Company\"/>",
                "<owl:onProperty rdf:resource=\"#name\"/>", ">1</owl:maxCardinality>", "<rdfs:label>Person</rdfs:label>",
                "<owl:ObjectProperty rdf:ID=\"worksFor\">", "<rdfs:range rdf:resource=\"#Company\"/>",
                "<rdfs:range rdf:resource=\"http://www.w3.org/2001/XMLSchema#string\"/>", "<owl:AnnotationProperty rdf:about=\"#tag\"/>")) {
            assertTrue(xml.contains(part), part + " in " + xml);
        }
    }

    @Test
    void declarationsAreChecked() throws Exception {
        buildShop();
        OntologySession rw = factory.newSession(SESSION_TYPE.READ_WRITE);
        // Recreating an existing ontology, or declaring a datatype property under a URI already
        // used by a class, fails with ModelComponentAlreadyExistsException.
        assertThrows(ModelComponentAlreadyExistsException.class, () -> rw.createOntology(ONT));
        OntologyInfo ont = rw.getOntology(ONT);
        assertThrows(ModelComponentAlreadyExistsException.class, () -> ont.declareDatatypeProp(PERSON));
        DatatypePropertyInfo age = ont.declareDatatypeProp(URI.create(NS + "age"));
        OntologyProcessingException unknownClass = assertThrows(OntologyProcessingException.class,
                () -> age.setDomain(new SingleElement<>(URI.create(NS + "Robot")), ONT));
        assertEquals("OWL_PROP_DOMAIN_NA_SCOPE", unknownClass.getMessageKey());
        // A datatype property cannot take a class as its range.
        assertThrows(OntologyProcessingException.class, () -> age.setRange(new SingleElement<>(COMPANY), ONT));
        assertThrows(NoSuchModelComponentException.class, () -> reader().getClass(URI.create(NS + "Robot")));
        // An ontology reached through a read-only session refuses declarations with
        // OWL_RO_VIOLATION.
        OntologyProcessingException readOnly = assertThrows(OntologyProcessingException.class,
                () -> reader().getOntology(ONT).declareClass(URI.create(NS + "Robot")));
        assertEquals("OWL_RO_VIOLATION", readOnly.getMessageKey());
    }

    @Test
    void deleteRemovesTheOntologyUnlessAnotherImportsIt() throws Exception {
        buildShop();
        URI importer = URI.create("http://example.org/importer");
        OntologySession adding = factory.newSession(SESSION_TYPE.READ_WRITE);
        adding.createOntology(importer).addOntologyImport(ONT);
        adding.commit();
        OntologySession rw = factory.newSession(SESSION_TYPE.READ_WRITE);
        // ONT cannot be deleted alone while importer imports it.
        assertThrows(InvalidModelComponentException.class, () -> rw.deleteOntology(ONT));

        // Deleting both in one call succeeds, leaving owl:Thing as the only class and no
        // properties.
        rw.deleteOntologyIDs(List.of(ONT, importer));
        rw.commit();
        OntologySession ro = reader();
        assertEquals(Set.of(), set(ro.listOntologyIDs()));
        assertEquals(Set.of(OwlConstants.OWL_THING_URI), set(ro.listClassIDs()));
        assertEquals(Set.of(), set(ro.listPropertyIDs()));
    }

    @Test
    void renameClassAndOntology() throws Exception {
        buildShop();
        URI renamed = URI.create("http://example.org/store");
        URI firm = URI.create(NS + "Firm");
        OntologySession rw = factory.newSession(SESSION_TYPE.READ_WRITE);
        // Renaming onto a URI already in use fails, and so does renaming an ontology that doesn't
        // exist.
        assertThrows(ModelComponentAlreadyExistsException.class, () -> rw.renameClassificationSystem(ONT, PERSON));
        assertThrows(NoSuchModelComponentException.class, () -> rw.renameClassificationSystem(renamed, ONT));
        // The class rename and the ontology rename share one session and one commit, and both show
        // in the reader afterwards.
        rw.getOntology(ONT).renameClassificationClass(COMPANY, firm);
        rw.renameClassificationSystem(ONT, renamed);
        rw.commit();
        OntologySession ro = reader();
        assertEquals(Set.of(renamed), set(ro.listOntologyIDs()));
        assertEquals(Set.of(PERSON, firm, OwlConstants.OWL_THING_URI), set(ro.listClassIDs()));
    }
}
