/*
 * Runs the model mapping engine on SPARQL-style text against an embedded Derby database that is
 * rebuilt for each test with a small people ontology and two instances. run captures what the
 * engine prints to System.out, and objects reads back the stored statements through a separate
 * triple store. addPeople and the constants are also used by the standalone test to set up its
 * database and queries.
 */
package com.ibm.athene.modelMapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.athene.DerbyDatabase;
import com.ibm.athene.TripleStore;
import com.ibm.athene.TripleStoreFactory;
import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.constants.XsdTypeUris;
import com.ibm.athene.modelMapping.messages.MessageConstants;
import com.ibm.athene.modelMapping.messages.Messages;
import com.ibm.athene.orm.Instance;
import com.ibm.athene.orm.Session;
import com.ibm.athene.orm.impl.SessionImpl;
import com.ibm.athene.owl.OntologyManagerFactory;
import com.ibm.athene.owl.OntologyManagerFactory.SESSION_TYPE;
import com.ibm.athene.owl.OntologySession;
import com.ibm.athene.owl.types.DatatypePropertyInfo;
import com.ibm.athene.owl.types.ObjectPropertyInfo;
import com.ibm.athene.owl.types.OntologyInfo;
import com.ibm.athene.owl.types.SingleElement;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;
import javax.sql.DataSource;
import org.apache.derby.jdbc.EmbeddedDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The model mapping tool's queries run through its engine on an embedded Derby database. */
class ModelMappingRunTest {
    static final String NS = "http://example.org/people#";
    static final URI ONTOLOGY = URI.create("http://example.org/people");
    static final URI PERSON = URI.create(NS + "Person");
    static final URI NAME = URI.create(NS + "name");
    static final URI KNOWS = URI.create(NS + "knows");
    static final URI ALICE = URI.create("http://example.org/data/alice");
    static final URI BOB = URI.create("http://example.org/data/bob");
    /**
     * The datatype suffix written after a quoted literal to type it as xsd:string in query text.
     */
    static final String STRING = "^^<" + XsdTypeUris.XSD_STRING + ">";

    /**
     * A new database and store for each test, set in setUp.
     */
    EmbeddedDataSource dataSource;
    TripleStore store;

    /** Builds the people ontology and stores Alice and Bob, Alice knowing Bob. */
    static void addPeople(TripleStore store) throws Exception {
        // The ontology is committed through its own read-write session before a second session
        // over the same store is opened for the instances.
        OntologySession writer = new OntologyManagerFactory(store).newSession(SESSION_TYPE.READ_WRITE);
        OntologyInfo ontology = writer.createOntology(ONTOLOGY);
        ontology.declareClass(PERSON);
        DatatypePropertyInfo name = ontology.declareDatatypeProp(NAME);
        // Both properties have Person as domain, stated within the people ontology; name ranges
        // over xsd:string and knows over Person.
        name.setDomain(new SingleElement<>(PERSON), ONTOLOGY);
        name.setRange(new SingleElement<>(XsdTypeUris.XSD_STRING), ONTOLOGY);
        ObjectPropertyInfo knows = ontology.declareObjectProp(KNOWS);
        knows.setDomain(new SingleElement<>(PERSON), ONTOLOGY);
        knows.setRange(new SingleElement<>(PERSON), ONTOLOGY);
        writer.commit();
        Session session = new SessionImpl(store, new OntologyManagerFactory(store).newSession());
        Instance alice = session.create(ALICE);
        Instance bob = session.create(BOB);
        for (Instance person : new Instance[] {alice, bob}) {
            // Both instances are typed as Person.
            person.addObjPropTarget(RdfConstants.RDF_TYPE_URI, PERSON);
        }
        alice.addDataPropValue(NAME, new TypedLexicalValue("Alice"));
        bob.addDataPropValue(NAME, new TypedLexicalValue("Bob"));
        // Alice knowing Bob is the only relationship stored.
        alice.addObjPropTarget(KNOWS, BOB);
        // One commit stores both instances, their names and the relationship.
        session.commit();
    }

    static EmbeddedDataSource peopleDatabase() throws Exception {
        // A new embedded database with the tool's schema, filled with the people data.
        EmbeddedDataSource dataSource = DerbyDatabase.create();
        addPeople(TripleStoreFactory.getTripleStore(dataSource, true, "", false));
        return dataSource;
    }

    @BeforeEach
    void setUp() throws Exception {
        dataSource = peopleDatabase();
        // A separate store on the same data source, used by the tests to read what the engine
        // stored.
        store = TripleStoreFactory.getTripleStore(dataSource, true, "", false);
    }

    /** Runs the text as the tool does after its prompt was answered, and gives what it printed. */
    String run(String text, boolean commit) throws Exception {
        SparqlUpdateQueryEngine engine = new SparqlUpdateQueryEngine(
                new DBConnectionUtils("DERBY", null, null, dataSource.getDatabaseName(), null, null, ""), false, true);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The engine's output is redirected to a UTF-8 buffer and restored in finally, so a query
        // that throws still leaves System.out intact for the next test.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            engine.run(text, commit);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    Set<String> objects(URI subject, URI predicate) throws Exception {
        // A sorted set of the objects' lexical forms, compared against Set.of regardless of order.
        Set<String> values = new TreeSet<>();
        for (Statement statement : store.getStatements(subject)) {
            if (statement.getPredicate().equals(predicate)) {
                values.add(statement.getObject().getLexicalForm());
            }
        }
        return values;
    }

    @Test
    void selectPrintsTheMatchingRowsAndTheirCount() throws Exception {
        String printed = run("SELECT ?s ?o WHERE { ?s <" + KNOWS + "> ?o . }", false);
        // Each row is printed on its own line as subject, padding, a bar, then the object with
        // padding.
        assertTrue(printed.matches("(?s).*\n" + ALICE + " +\\| " + BOB + " +\n.*"), printed);
        // The success message counts one row.
        assertTrue(printed.contains(Messages.formatMessage(MessageConstants.SELECT_QUERY_SUCCESS, new Object[] {1})), printed);
    }

    @Test
    void insertIsStoredOnlyWithCommit() throws Exception {
        // Links each person named Bob to each person named Alice through knows.
        String insert = "INSERT { ?s <" + KNOWS + "> ?o . } WHERE { ?s <" + NAME + "> \"Bob\"" + STRING + " . ?o <" + NAME
                + "> \"Alice\"" + STRING + " . }";
        // Without commit nothing is stored.
        run(insert, false);
        assertEquals(Set.of(), objects(BOB, KNOWS));

        // A second query in the same text copies Alice's name to Bob under UDPcolour, a predicate
        // the people ontology does not declare.
        String printed = run(insert + "\nINSERT { <" + BOB + "> <http://www.ibm.com/xmlns/prod/websphere/repository/6/3/UDPcolour> ?n . } "
                + "WHERE { <" + ALICE + "> <" + NAME + "> ?n . }", true);
        // a new relationship is stored with its owl:Nothing placeholder
        assertTrue(printed.contains(Messages.formatMessage(MessageConstants.INSERT_QUERY_SUCCESS, new Object[] {2, 1})), printed);
        // Bob now knows Alice, plus the owl:Nothing placeholder that comes with the new
        // relationship.
        assertEquals(Set.of(ALICE.toString(), "http://www.w3.org/2002/07/owl#Nothing"), objects(BOB, KNOWS));
        assertEquals(Set.of("Alice"), objects(BOB, URI.create("http://www.ibm.com/xmlns/prod/websphere/repository/6/3/UDPcolour")));
    }

    @Test
    void deleteRemovesStatementsAndTheInstancesLeftEmpty() throws Exception {
        // Removes the name of everyone who knows Bob; only Alice qualifies, and her knows
        // statement stays.
        run("DELETE { ?s <" + NAME + "> ?o . } WHERE { ?s <" + NAME + "> ?o . ?s <" + KNOWS + "> <" + BOB + "> . }", true);
        assertEquals(Set.of(), objects(ALICE, NAME));
        assertEquals(Set.of(BOB.toString()), objects(ALICE, KNOWS));

        // Deletes all of Bob's statements; the success message reports 2 and 1.
        String printed = run("DELETE { ?s ?p ?o . } WHERE { ?s ?p ?o . ?s <" + NAME + "> \"Bob\"" + STRING + " . }", true);
        assertTrue(printed.contains(Messages.formatMessage(MessageConstants.DELETE_QUERY_SUCCESS, new Object[] {2, 1})), printed);
        // No statement has Bob as subject any longer.
        assertEquals(0, store.getStatements(BOB).length);
        // deleting Bob also removed Alice's relationship to him
        assertEquals(Set.of(), objects(ALICE, KNOWS));
    }

    @Test
    void anUnmodelledPredicateIsRefusedOnInsert() throws Exception {
        ModelMappingException refused = assertThrows(ModelMappingException.class,
                () -> run("INSERT { <" + BOB + "> <" + NS + "age> \"7\"" + STRING + " . } WHERE { }", true));
        assertTrue(refused.getMessage().contains(
                Messages.formatMessage(MessageConstants.ERR_INVALID_PROPERTY_NAME, new Object[] {NS + "age"})), refused.getMessage());
        // Bob's existing name is untouched after the refused insert.
        assertEquals(Set.of("Bob"), objects(BOB, NAME));
    }
}
