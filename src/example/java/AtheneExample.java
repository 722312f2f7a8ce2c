/*
 * Connects a triple store to the Derby database named by the first argument, defines the people
 * ontology only if it is not stored yet, then writes two linked persons and prints them read back.
 * The ontology writer commits before any instance session is built, so the instances are checked
 * against declarations that already exist. The URI constants tie the three steps together: the
 * same identifiers are declared, written and then looked up.
 */
import com.ibm.athene.TripleStore;
import com.ibm.athene.TripleStoreFactory;
import com.ibm.athene.constants.RdfConstants;
import com.ibm.athene.constants.XsdTypeUris;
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
import com.ibm.athene.types.TypedLexicalValue;
import java.net.URI;
import java.util.List;
import org.apache.derby.jdbc.EmbeddedDataSource;

/**
 * Opens a triple store on an embedded Derby database (made with athene-derby.sql), builds a small
 * ontology, stores two people that know each other and reads them back.
 * Usage: AtheneExample &lt;Derby database path&gt;
 */
public class AtheneExample {
    /**
     * The ontology is looked up by this URI, while the class and properties use it with a fragment
     * appended.
     */
    static final URI ONTOLOGY = URI.create("http://example.org/people");
    static final URI PERSON = URI.create("http://example.org/people#Person");
    static final URI NAME = URI.create("http://example.org/people#name");
    static final URI KNOWS = URI.create("http://example.org/people#knows");
    static final URI ALICE = URI.create("http://example.org/data/alice");
    static final URI BOB = URI.create("http://example.org/data/bob");

    public static void main(String[] args) throws Exception {
        EmbeddedDataSource dataSource = new EmbeddedDataSource();
        // A leading "jdbc:derby:" is stripped, so both "jdbc:derby:people" and "people" open the
        // database "people".
        dataSource.setDatabaseName(args[0].replaceFirst("^jdbc:derby:", ""));
        TripleStore store = TripleStoreFactory.getTripleStore(dataSource, true, "", false);

        // The ontology: Person, name (a Person's string) and knows (Person to Person).
        OntologySession writer = new OntologyManagerFactory(store).newSession(SESSION_TYPE.READ_WRITE);
        // On a rerun against the same database the ontology is reused, and only the instance
        // writes below run again.
        if (!writer.listOntologyIDs().contains(ONTOLOGY)) {
            OntologyInfo ontology = writer.createOntology(ONTOLOGY);
            ontology.declareClass(PERSON);
            DatatypePropertyInfo name = ontology.declareDatatypeProp(NAME);
            name.setDomain(new SingleElement<>(PERSON), ONTOLOGY);
            name.setRange(new SingleElement<>(XsdTypeUris.XSD_STRING), ONTOLOGY);
            ObjectPropertyInfo knows = ontology.declareObjectProp(KNOWS);
            knows.setDomain(new SingleElement<>(PERSON), ONTOLOGY);
            knows.setRange(new SingleElement<>(PERSON), ONTOLOGY);
            // This commit must come first, because the instance session below reads the ontology
            // through its own session.
            writer.commit();
        }

        // Two instances, validated against the committed ontology when they are committed.
        OntologySession reader = new OntologyManagerFactory(store).newSession();
        Session session = new SessionImpl(store, reader);
        Instance alice = person(session, ALICE, "Alice");
        Instance bob = person(session, BOB, "Bob");
        // The knows target is given only by Bob's URI, so Bob is created in the same call.
        alice.addObjPropTarget(KNOWS, BOB);
        // Both instances are created together, so the link from Alice to Bob is committed along
        // with its target.
        session.create(alice, bob);
        session.commit();

        // Read back through new sessions.
        reader = new OntologyManagerFactory(store).newSession();
        OntologyInfo ontology = reader.getOntology(ONTOLOGY);
        System.out.println("ontology " + ONTOLOGY + ": classes " + ontology.getDeclaredClassIDs()
                + ", properties " + ontology.getDeclaredPropertyIDs());
        Session check = new SessionImpl(store, reader);
        for (URI id : List.of(ALICE, BOB)) {
            Instance person = check.load(id);
            // Only the first name value is printed, and a person with no name makes next() throw
            // NoSuchElementException.
            System.out.println(id + ": type " + person.getTypes() + ", name "
                    + person.getDatatypeProperty(NAME).iterator().next().getString() + ", knows " + person.getOPValueIDs(KNOWS));
        }
    }

    static Instance person(Session session, URI id, String name) throws Exception {
        Instance person = session.create(id);
        // The type is written as an ordinary rdf:type link to the Person class.
        person.addObjPropTarget(RdfConstants.RDF_TYPE_URI, PERSON);
        person.addDataPropValue(NAME, new TypedLexicalValue(name));
        return person;
    }
}
