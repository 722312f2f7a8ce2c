/*
 * Exercises the ORM session and instance layer against a fresh embedded Derby store that holds
 * only the shop ontology from OntologyTest.declareShop, committed before each test. Each test
 * builds or changes instances in short-lived sessions, commits, and then reads the results back
 * through a new session, so the values come from the store and not from a session's own objects.
 * The tests cover the create, load, update, query and delete round trip, and an update from an
 * unloaded instance replacing the stored values. They also check validation failures raised by
 * validate or at commit, which leave the stored data as it was.
 */
package com.ibm.athene.orm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.athene.DerbyDatabase;
import com.ibm.athene.TripleStore;
import com.ibm.athene.TripleStoreFactory;
import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.orm.exception.InstanceException;
import com.ibm.athene.orm.exception.ValidationException;
import com.ibm.athene.orm.impl.InstanceImpl;
import com.ibm.athene.orm.impl.SessionImpl;
import com.ibm.athene.owl.OntologyManagerFactory;
import com.ibm.athene.owl.OntologyManagerFactory.SESSION_TYPE;
import com.ibm.athene.owl.OntologySession;
import com.ibm.athene.owl.OntologyTest;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.QueryArc;
import com.ibm.athene.types.query.TripleQuery;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Instances on an embedded Derby database, checked against a small committed ontology. */
class InstanceSessionTest {
    static final String NS = "http://example.org/shop#";
    static final URI ONT = URI.create("http://example.org/shop");
    static final URI PERSON = URI.create(NS + "Person");
    static final URI COMPANY = URI.create(NS + "Company");
    static final URI NAME = URI.create(NS + "name");
    static final URI WORKS_FOR = URI.create(NS + "worksFor");
    static final URI DOC = URI.create(NS + "doc");
    /**
     * Instance IDs live in a namespace apart from the ontology terms above, which must match the
     * URIs declared by OntologyTest.declareShop.
     */
    static final URI ALICE = URI.create("http://example.org/data/alice");
    static final URI ACME = URI.create("http://example.org/data/acme");
    static final URI BETA = URI.create("http://example.org/data/beta");

    /**
     * Both fields are rebuilt before every test, so each test starts from an empty database plus
     * the committed ontology.
     */
    TripleStore store;
    OntologySession ontology;

    /**
     * The shop ontology of OntologyTest. The instances read it through a new factory, as a later
     * program would.
     */
    @BeforeEach
    void openStore() throws Exception {
        store = TripleStoreFactory.getTripleStore(DerbyDatabase.create(), true, "", false);
        OntologySession rw = new OntologyManagerFactory(store).newSession(SESSION_TYPE.READ_WRITE);
        OntologyTest.declareShop(rw);
        // Committing before the read-only session opens matters: OntologyTest.buildShop shows that
        // a session from a new factory sees nothing that is still uncommitted.
        rw.commit();
        ontology = new OntologyManagerFactory(store).newSession();
    }

    Session session() {
        // Each call makes a new SessionImpl over the same store and ontology, so loading through
        // it sees only committed state.
        return new SessionImpl(store, ontology);
    }

    /**
     * The type is attached as an rdf:type object target. ontologyRulesAreChecked shows that an
     * undeclared class makes this call throw ORM_VAL_UNDEC_TYPE.
     */
    static Instance instance(Session session, URI id, URI type) throws Exception {
        Instance instance = session.create(id);
        instance.addObjPropTarget(RdfConstants.RDF_TYPE_URI, type);
        return instance;
    }

    /** Alice (named, working for Acme) and Acme, committed. */
    void addAliceAndAcme() throws Exception {
        Session s = session();
        Instance alice = instance(s, ALICE, PERSON);
        alice.addDataPropValue(NAME, new TypedLexicalValue("Alice"));
        alice.addObjPropTarget(WORKS_FOR, ACME);
        // Both instances go into one create call, so Alice's worksFor target ACME exists in the
        // same commit and the reference resolves.
        s.create(alice, instance(s, ACME, COMPANY));
        s.commit();
    }

    static String failures(ValidationException ve) {
        // Sorting the string forms makes the result independent of the order in which the
        // validator reports its failures, so prefix and contains checks stay stable.
        return Arrays.stream(ve.getInserts()).map(Object::toString).sorted().collect(Collectors.joining());
    }

    @Test
    void createLoadUpdateQueryDelete() throws Exception {
        addAliceAndAcme();
        Instance alice = session().load(ALICE);
        assertEquals(Set.of(new TypedLexicalValue("Alice")), alice.getDatatypeProperty(NAME));
        assertEquals(Set.of(ACME), alice.getOPValueIDs(WORKS_FOR));
        assertEquals(Set.of(PERSON), alice.getTypes());

        Session s = session();
        alice = s.load(ALICE);
        // setDatatypeProperty replaces the values rather than adding, so after commit "Alicia" is
        // the only name.
        alice.setDatatypeProperty(NAME, List.of(new TypedLexicalValue("Alicia")));
        // BETA is created in the same session before Alice points to it, so the new worksFor
        // target exists when the session commits.
        s.create(instance(s, BETA, COMPANY));
        alice.setObjectProperty(WORKS_FOR, List.of(BETA));
        alice.setContentForProperty(DOC, "hello".getBytes());
        s.update(alice);
        s.commit();
        alice = session().load(ALICE);
        assertEquals(Set.of(new TypedLexicalValue("Alicia")), alice.getDatatypeProperty(NAME));
        assertEquals(Set.of(BETA), alice.getOPValueIDs(WORKS_FOR));
        // Content reads back as a collection of streams, and the first one holds the stored bytes.
        assertEquals("hello", new String(alice.getContentForProperty(DOC).iterator().next().readAllBytes()));
        // a copy's values are its own
        Instance copy = alice.copy(URI.create("http://example.org/data/alicia"));
        copy.addDataPropValue(NAME, new TypedLexicalValue("Copy"));
        assertEquals(Set.of(new TypedLexicalValue("Alicia")), alice.getDatatypeProperty(NAME));

        // The arc matches any subject with a worksFor predicate fixed to WORKS_FOR, and only the
        // subject is returned, so ALICE, the only employed instance, is the sole result.
        TripleQuery employed = new TripleQuery(true);
        QueryArc arc = employed.arc("?p", "worksFor", "?c");
        arc.getPredicate().setExact(WORKS_FOR);
        employed.addResult(arc.getSubject());
        assertEquals(List.of(ALICE), session().query(employed).stream().map(Instance::getID).toList());

        s = session();
        // Deleting BETA also drops Alice's worksFor link to it and leaves no statements about
        // BETA, so loading BETA afterwards throws InstanceException.
        s.delete(BETA);
        s.commit();
        assertEquals(Set.of(), session().load(ALICE).getOPValueIDs(WORKS_FOR));
        assertEquals(0, store.getStatements(BETA).length);
        assertThrows(InstanceException.class, () -> session().load(BETA));
    }

    @Test
    void updateFromAnotherSessionReplacesTheStoredValues() throws Exception {
        addAliceAndAcme();
        // Built in a throwaway session and never loaded, this instance carries only a type and a
        // name.
        Instance detached = instance(session(), ALICE, PERSON);
        detached.addDataPropValue(NAME, new TypedLexicalValue("Al"));
        Session s = session();
        // The update replaces every stored value of ALICE with the detached instance's values, so
        // the name becomes "Al" and worksFor, absent here, ends up empty.
        s.update(detached);
        s.commit();
        Instance alice = session().load(ALICE);
        assertEquals(Set.of(new TypedLexicalValue("Al")), alice.getDatatypeProperty(NAME));
        assertEquals(Set.of(), alice.getOPValueIDs(WORKS_FOR));
    }

    @Test
    void commitRefusedByValidation() throws Exception {
        addAliceAndAcme();
        Session s = session();
        // The cast reaches validate, which checks one instance without committing.
        InstanceImpl alice = (InstanceImpl) s.load(ALICE);
        // An integer name conflicts with the xsd:string range that declareShop set on name.
        alice.setDatatypeProperty(NAME, List.of(new TypedLexicalValue(Integer.valueOf(5))));
        ValidationException wrongType = assertThrows(ValidationException.class, alice::validate);
        assertTrue(failures(wrongType).startsWith("[ATN0044E"), failures(wrongType));

        alice.setDatatypeProperty(NAME, List.of(new TypedLexicalValue("Alice")));
        URI nowhere = URI.create("http://example.org/data/nowhere");
        // No instance with this ID is stored, so commit refuses the link, and a fresh load still
        // shows ACME as the only target.
        alice.addObjPropTarget(WORKS_FOR, nowhere);
        ValidationException missing = assertThrows(ValidationException.class, s::commit);
        assertTrue(failures(missing).startsWith("[ATN0033E"), failures(missing));
        assertEquals(Set.of(ACME), session().load(ALICE).getOPValueIDs(WORKS_FOR));

        // The same session commits once the bad target is removed, so a refused commit leaves the
        // session usable and Acme stays the employer.
        alice.removeObjPropTarget(WORKS_FOR, nowhere);
        s.commit();
        assertEquals(Set.of(ACME), session().load(ALICE).getOPValueIDs(WORKS_FOR));
    }

    @Test
    void ontologyRulesAreChecked() throws Exception {
        addAliceAndAcme();
        Session s = session();
        Instance acme = s.load(ACME);
        acme.addDataPropValue(NAME, new TypedLexicalValue("Acme"));
        Instance alice = s.load(ALICE);
        alice.addDataPropValue(NAME, new TypedLexicalValue("Ally"));
        // Three rules break at once: Acme, a Company, gets a name outside its Person domain; Alice
        // gets a second name against the max-cardinality-one restriction; and Alice works for a
        // Person instead of a Company.
        alice.addObjPropTarget(WORKS_FOR, ALICE);
        ValidationException ve = assertThrows(ValidationException.class, s::commit);
        String all = failures(ve);
        assertTrue(all.contains("ATN0035E") && all.contains("ATN0039E") && all.contains("ATN0044E"), all);
        // Each broken rule must give exactly one failure.
        assertEquals(3, ve.getInserts().length, all);

        InstanceException undeclared = assertThrows(InstanceException.class,
                () -> instance(session(), BETA, URI.create(NS + "Robot")));
        assertEquals("ORM_VAL_UNDEC_TYPE", undeclared.getMessageKey());
    }
}
