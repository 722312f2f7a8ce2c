/*
 * Tests the triple store against a new in-memory Derby database made before each test, so no test
 * sees another's data. Query tests mostly start from addPeople's fixed data. They build
 * TripleQuery graphs of arcs and scopes, add result columns, and compare the values read back
 * through column and names. Write tests go through assertStatements, applyModification and
 * retractStatements, and check the outcome with getStatements. Maintenance tests cast to
 * TripleStoreImpl and count rows in a captured console dump.
 */
package com.ibm.athene;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.athene.constants.XsdTypeUris;
import com.ibm.athene.exception.AtheneConcurrentModificationException;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.types.BlobInputStream;
import com.ibm.athene.types.LiteralType;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.StatementUpdate;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.URIAndVersion;
import com.ibm.athene.types.query.LangExactConstraint;
import com.ibm.athene.types.query.LikeConstraint;
import com.ibm.athene.types.query.NotInConstraint;
import com.ibm.athene.types.query.OneOfConstraint;
import com.ibm.athene.types.query.QueryArc;
import com.ibm.athene.types.query.QueryScope;
import com.ibm.athene.types.query.RangeConstraint;
import com.ibm.athene.types.query.SubQueryConstraint;
import com.ibm.athene.types.query.TripleQuery;
import com.ibm.athene.types.query.TypeConstraint;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The store jobs on an embedded Derby database: open, write and read, query, blobs, maintenance. */
class TripleStoreTest {
    /**
     * Every subject and predicate built by uri shares this prefix; the read-back test strips it to
     * recover the index from a predicate.
     */
    static final String EX = "http://ex.org/";
    static final URI NAME = URI.create(EX + "name");
    static final URI AGE = URI.create(EX + "age");
    static final URI KNOWS = URI.create(EX + "knows");
    static final URI NICK = URI.create(EX + "nick");

    TripleStore store;

    static URI uri(String local) {
        return URI.create(EX + local);
    }

    @BeforeEach
    void openStore() throws Exception {
        // A database created without a name always has a new counter-based name, so each test
        // starts from an empty store.
        store = TripleStoreFactory.getTripleStore(DerbyDatabase.create(), true, "", false);
    }

    /** Three people with a name, an age, a relationship and a French nickname. */
    void addPeople() throws Exception {
        String[] names = {"alpha", "beta", "gamma"};
        List<Statement> statements = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            URI person = uri("p" + i);
            statements.add(new Statement(person, NAME, new TypedLexicalValue(names[i]), null));
            // Ages come out as 20, 30 and 40 for alpha, beta and gamma; the range, count and union
            // queries rely on these values.
            statements.add(new Statement(person, AGE, new TypedLexicalValue(Integer.valueOf(20 + 10 * i)), null));
            // (i + 1) % 3 closes a ring: p0 knows p1, p1 knows p2 and p2 knows p0. Together with
            // the nickname this gives ten statements: four for p0 and three each for p1 and p2.
            statements.add(new Statement(person, KNOWS, new TypedLexicalValue(uri("p" + (i + 1) % 3)), null));
        }
        statements.add(new Statement(uri("p0"), NICK, TypedLexicalValue.create(LiteralType.XSD_STRING, null, "chouette", "fr"), null));
        store.assertStatements(statements.toArray(new Statement[0]));
    }

    ResultMatrix select(TripleQuery query) throws Exception {
        return store.query(query);
    }

    /**
     * Rows are read in result order, so an ordered query can be compared as a list.
     */
    static List<String> column(ResultMatrix result, int col) throws Exception {
        List<String> values = new ArrayList<>();
        for (int row = 0; row < result.getRows(); row++) {
            values.add(result.getString(row, col));
        }
        return values;
    }

    /** ?s name ?n, with the names as the result, sorted. */
    TreeSet<String> names(TripleQuery query, QueryArc arc) throws Exception {
        // The arc's object becomes a result column and column 0 is read, so this must be the
        // query's first result. The TreeSet drops both order and duplicates.
        query.addResult(arc.getObject());
        return new TreeSet<>(column(select(query), 0));
    }

    @Test
    void opensAStoreAndRefusesABadSchemaName() throws Exception {
        // On an empty store, an unknown subject gives an empty array rather than null.
        assertEquals(0, store.getStatements(uri("nobody")).length);
        TripleStoreException refused = assertThrows(TripleStoreException.class,
                () -> TripleStoreFactory.getTripleStore(DerbyDatabase.create(), true, "bad;schema", false));
        // The refusal carries a numbered code, ATN with four digits and E, and echoes the rejected
        // schema name.
        assertTrue(refused.getMessage().matches("ATN\\d{4}E: .*bad;schema.*"), refused.getMessage());
    }

    @Test
    void writesEachLiteralKindAndReadsItBack() throws Exception {
        URI s = uri("thing");
        StringBuilder longText = new StringBuilder();
        // The loop stops only once the text is longer than 1100 characters, so this literal is far
        // longer than the others and holds a non-ASCII character.
        while (longText.length() <= 1100) {
            longText.append("long text \u00e9 ");
        }
        TypedLexicalValue[] objects = {
            new TypedLexicalValue("plain"),
            TypedLexicalValue.create(LiteralType.XSD_STRING, null, "bonjour", "fr"),
            new TypedLexicalValue(longText.toString()),
            new TypedLexicalValue(Integer.valueOf(42)),
            new TypedLexicalValue(Double.valueOf(2.5)),
            new TypedLexicalValue(Boolean.TRUE),
            TypedLexicalValue.create(LiteralType.XSD_DECIMAL, "12.75"),
            new TypedLexicalValue(uri("other")),
        };
        List<Statement> statements = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            // Predicate p<i> records which object was written, because the read-back loop does not
            // assume any order.
            statements.add(new Statement(s, uri("p" + i), objects[i], null));
        }
        store.assertStatements(statements.toArray(new Statement[0]));

        Statement[] read = store.getStatements(s);
        assertEquals(objects.length, read.length);
        for (Statement statement : read) {
            int i = Integer.parseInt(statement.getPredicate().toString().substring((EX + "p").length()));
            assertEquals(objects[i].getLexicalForm(), statement.getObject().getLexicalForm(), "p" + i);
            assertEquals(objects[i].getType(), statement.getObject().getType(), "p" + i);
        }

        // update one value, retract another
        store.applyModification(Collections.singletonList(statements.get(3)), Collections.emptyList(),
                Collections.singletonList(new StatementUpdate(s, uri("p0"), objects[0], new TypedLexicalValue("changed"), null)));
        // The first list retracted the integer under p3, and the update replaced p0's "plain" with
        // "changed", leaving seven of the eight statements.
        read = store.getStatements(s);
        assertEquals(objects.length - 1, read.length);
        for (Statement statement : read) {
            assertTrue(!statement.getPredicate().equals(uri("p3")));
            if (statement.getPredicate().equals(uri("p0"))) {
                assertEquals("changed", statement.getObject().getLexicalForm());
            }
        }
        // Null predicate and object act as wildcards, removing every statement of s.
        store.retractStatements(new Statement(s, null, null, null));
        assertEquals(0, store.getStatements(s).length);
    }

    @Test
    void writesVersionedSubjectsAndRefusesAStaleVersion() throws Exception {
        URI a = uri("a");
        URI b = uri("b");
        List<URIAndVersion> none = Collections.emptyList();
        // The three leading lists carry URIAndVersion entries; here a and b are both given at
        // version 0, alongside three new statements, two of them about a.
        store.applyModification(none, Arrays.asList(new URIAndVersion(a, 0), new URIAndVersion(b, 0)), none,
                Collections.emptyList(),
                Arrays.asList(new Statement(a, NAME, new TypedLexicalValue("first"), null),
                        new Statement(a, KNOWS, new TypedLexicalValue(b), null, true),
                        new Statement(b, NAME, new TypedLexicalValue("second"), null)),
                Collections.emptyList());
        assertEquals(2, store.getStatements(a).length);

        // The third list claims a at version 0, which still matches, so the rename goes through
        // and a moves on from that version.
        store.applyModification(none, none, Collections.singletonList(new URIAndVersion(a, 0)), Collections.emptyList(),
                Collections.emptyList(),
                Collections.singletonList(new StatementUpdate(a, NAME, new TypedLexicalValue("first"), new TypedLexicalValue("renamed"), null)));
        List<String> values = new ArrayList<>();
        for (Statement statement : store.getStatements(a)) {
            values.add(statement.getObject().getLexicalForm());
        }
        assertTrue(values.contains("renamed"), values.toString());

        // a writer that read version 0 of a is too late now
        assertThrows(AtheneConcurrentModificationException.class, () -> store.applyModification(none, none,
                Collections.singletonList(new URIAndVersion(a, 0)), Collections.emptyList(),
                Collections.singletonList(new Statement(a, NAME, new TypedLexicalValue("late"), null)), Collections.emptyList()));

        // b is still the target of a's relationship
        assertThrows(AtheneConcurrentModificationException.class, () -> store.applyModification(
                Collections.singletonList(new URIAndVersion(b, 0)), none, none,
                Collections.singletonList(new Statement(b, null, null, null)), Collections.emptyList(), Collections.emptyList()));
        // a must now be given at version 1, because the rename moved it on from 0. Deleting a and
        // b in one call succeeds, whereas deleting b alone was refused while a still pointed to
        // it.
        store.applyModification(Arrays.asList(new URIAndVersion(a, 1), new URIAndVersion(b, 0)), none, none,
                Arrays.asList(new Statement(a, null, null, null), new Statement(b, null, null, null)),
                Collections.emptyList(), Collections.emptyList());
        assertEquals(0, store.getStatements(a).length);
    }

    @Test
    void queriesWithEachConstraintKind() throws Exception {
        addPeople();
        TripleQuery query = new TripleQuery();
        // Each arc joins a subject, predicate and object variable by name; reusing a name in
        // another arc, as y in the subquery below, joins the two arcs.
        QueryArc arc = query.arc("s", "p", "n");
        arc.getPredicate().setExact(NAME);
        arc.getObject().setConstraint(new OneOfConstraint("alpha", "gamma"));
        assertEquals(new TreeSet<>(Arrays.asList("alpha", "gamma")), names(query, arc));

        query = new TripleQuery();
        arc = query.arc("s", "p", "n");
        arc.getPredicate().setExact(NAME);
        arc.getObject().setConstraint(new NotInConstraint("alpha"));
        assertEquals(new TreeSet<>(Arrays.asList("beta", "gamma")), names(query, arc));

        query = new TripleQuery();
        arc = query.arc("s", "p", "n");
        arc.getPredicate().setExact(NAME);
        // The uppercase pattern still matches the lowercase "beta", so the match made with these
        // flags ignores case.
        arc.getObject().setConstraint(new LikeConstraint("%ET%", true, false));
        assertEquals(new TreeSet<>(Arrays.asList("beta")), names(query, arc));

        query = new TripleQuery();
        arc = query.arc("s", "p", "a");
        arc.getPredicate().setExact(AGE);
        // Only ages over 25 remain, which are 30 and 40; names reads them as their lexical forms.
        arc.getObject().setConstraint(new RangeConstraint(XsdTypeUris.XSD_INT, RangeConstraint.Operator.GREATER_THAN, Integer.valueOf(25)));
        assertEquals(new TreeSet<>(Arrays.asList("30", "40")), names(query, arc));

        query = new TripleQuery();
        arc = query.arc("s", "p", "o");
        arc.getSubject().setExact(uri("p0"));
        // For p0, the name and the French nickname are both xsd:string, while the int age and the
        // URI of knows are left out.
        arc.getObject().setConstraint(new TypeConstraint(XsdTypeUris.XSD_STRING));
        assertEquals(new TreeSet<>(Arrays.asList("alpha", "chouette")), names(query, arc));

        query = new TripleQuery();
        arc = query.arc("s", "p", "o");
        // With no subject fixed, every person's age matches the int type.
        arc.getObject().setConstraint(new TypeConstraint(XsdTypeUris.XSD_INT));
        assertEquals(new TreeSet<>(Arrays.asList("20", "30", "40")), names(query, arc));

        // ontology (graph) statements, by language
        URI graph = uri("ontology");
        store.assertStatements(
                new Statement(uri("Cat"), NAME, TypedLexicalValue.create(LiteralType.XSD_STRING, null, "chat", "fr"), graph),
                new Statement(uri("Cat"), NAME, TypedLexicalValue.create(LiteralType.XSD_STRING, null, "cat", "en"), graph));
        query = new TripleQuery(false, true);
        query.setLanguageQuery(true);
        // This query and arc read the ontology statements just asserted, and the language
        // constraint keeps only the fr label.
        arc = query.arc("s", "p", "o", true);
        arc.getObject().setConstraint(new LangExactConstraint("fr"));
        assertEquals(new TreeSet<>(Arrays.asList("chat")), names(query, arc));
        // a copied query over instances keeps its graph arc
        query = new TripleQuery();
        query.setLanguageQuery(true);
        arc = query.arc("s", "p", "o", true);
        arc.getObject().setConstraint(new LangExactConstraint("fr"));
        query.addResult(arc.getObject());
        // Comparing a list rather than a set also checks that the copy gives exactly one row.
        assertEquals(Arrays.asList("chat"), column(select(new TripleQuery(query)), 0));
        // and one that a union copies into its branches
        query = new TripleQuery();
        query.setLanguageQuery(true);
        arc = query.arc("s", "p", "o", true);
        arc.getObject().setConstraint(new LangExactConstraint("fr"));
        QueryScope english = query.getRoot().scope();
        english.arc("s", "p1", "o1", true).getObject().setConstraint(new LangExactConstraint("en"));
        QueryScope named = query.getRoot().scope();
        named.arc("s", "p2", "o2", true).getPredicate().setExact(NAME);
        // union makes the two scopes alternatives; the fr arc at the root still applies to every
        // row, so only "chat" comes back.
        english.union(named);
        assertEquals(new TreeSet<>(Arrays.asList("chat")), names(query, arc));

        // the names of those who know somebody aged 40
        TripleQuery sub = new TripleQuery();
        QueryArc subArc = sub.arc("x", "k", "y");
        subArc.getPredicate().setExact(KNOWS);
        // Reusing y joins the arcs. y is the person aged 40, p2, so x is p1, the only one who
        // knows p2.
        QueryArc ageArc = sub.arc("y", "a", "v");
        ageArc.getPredicate().setExact(AGE);
        ageArc.getObject().setExact(new TypedLexicalValue(Integer.valueOf(40)));
        sub.addResult(subArc.getSubject());
        query = new TripleQuery();
        arc = query.arc("s", "p", "n");
        arc.getPredicate().setExact(NAME);
        arc.getSubject().setConstraint(new SubQueryConstraint(XsdTypeUris.XSD_ANY_URI, sub));
        // The subject must be among the subquery's x results, which here is only p1, whose name is
        // beta.
        assertEquals(new TreeSet<>(Arrays.asList("beta")), names(query, arc));
    }

    @Test
    void queriesWithScopesOrderCountAndLimit() throws Exception {
        addPeople();
        // optional nickname
        TripleQuery query = new TripleQuery();
        QueryArc arc = query.arc("s", "p", "n");
        arc.getPredicate().setExact(NAME);
        QueryScope optional = query.getRoot().scope();
        // As an optional scope it keeps people without a nickname in the result, with that column
        // simply unbound.
        optional.set_optional(true);
        QueryArc nick = optional.arc("s", "q", "k");
        nick.getPredicate().setExact(NICK);
        query.addResult(arc.getObject());
        query.addResult(nick.getObject());
        query.addOrderBy(arc.getObject());
        ResultMatrix result = select(query);
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), column(result, 0));
        // Sorting by name puts alpha, p0, in row 0, the only row with a nickname.
        assertEquals("chouette", result.getStringUnchecked(0, 1));

        // no nickname
        query = new TripleQuery();
        arc = query.arc("s", "p", "n");
        arc.getPredicate().setExact(NAME);
        QueryScope none = query.getRoot().scope();
        none.set_notExists(true);
        none.arc("s", "q", "k").getPredicate().setNotexistsExact(NICK);
        // The not-exists scope drops every subject that has a nick statement, here p0.
        assertEquals(new TreeSet<>(Arrays.asList("beta", "gamma")), names(query, arc));

        // aged 20 or aged 40
        query = new TripleQuery();
        arc = query.arc("s", "p", "n");
        arc.getPredicate().setExact(NAME);
        QueryScope first = query.getRoot().scope();
        QueryArc young = first.arc("s", "a", "v");
        young.getPredicate().setExact(AGE);
        young.getObject().setExact(new TypedLexicalValue(Integer.valueOf(20)));
        QueryScope second = query.getRoot().scope();
        // Each branch uses its own variables, a2 and v2, while sharing s with the root arc.
        QueryArc old = second.arc("s", "a2", "v2");
        old.getPredicate().setExact(AGE);
        old.getObject().setExact(new TypedLexicalValue(Integer.valueOf(40)));
        first.union(second);
        // Ages 20 and 40 belong to p0 and p2.
        assertEquals(new TreeSet<>(Arrays.asList("alpha", "gamma")), names(query, arc));

        // descending order, then a window of it
        query = new TripleQuery();
        arc = query.arc("s", "p", "n");
        arc.getPredicate().setExact(NAME);
        query.addResult(arc.getObject());
        query.addOrderBy(arc.getObject(), true);
        assertEquals(Arrays.asList("gamma", "beta", "alpha"), column(select(query), 0));
        query.setLimit(1);
        query.setOffset(2);
        // With the descending order gamma, beta, alpha, an offset of 2 starts the window at beta,
        // so this offset counts rows from one.
        assertEquals(Arrays.asList("beta"), column(select(query), 0));
        // Clearing the limit keeps the offset, so the window runs from beta to the end.
        query.setLimit(null);
        assertEquals(Arrays.asList("beta", "alpha"), column(select(query), 0));
        query = new TripleQuery();
        arc = query.arc("s", "p", "n");
        arc.getPredicate().setExact(NAME);
        query.addResult(arc.getObject());
        query.addOrderBy(arc.getObject());
        query.setLimit(2);
        assertEquals(Arrays.asList("alpha", "beta"), column(select(query), 0));

        // count, and distinct predicates
        query = new TripleQuery();
        arc = query.arc("s", "p", "o");
        arc.getPredicate().setExact(KNOWS);
        // Each person has one knows statement, so the count in row 0, column 0 is 3.
        query.addCount(arc.getSubject());
        assertEquals(3, select(query).getInteger(0, 0));
        query = new TripleQuery();
        arc = query.arc("s", "p", "o");
        query.setDistinct(true);
        query.addResult(arc.getPredicate());
        // The distinct predicates in addPeople's data are name, age, knows and nick.
        assertEquals(4, select(query).getRows());

        // describe gives the statements of the matching subjects
        query = new TripleQuery(true);
        arc = query.arc("s", "p", "n");
        arc.getPredicate().setExact(NAME);
        arc.getObject().setExact("beta");
        query.addResult(arc.getSubject());
        // The subject named beta is p1, whose name, age and knows statements make three.
        assertEquals(3, select(query).getStatements().length);
    }

    @Test
    void storesAndReadsBlobs() throws Exception {
        byte[] first = "first blob".getBytes("UTF-8");
        byte[] second = new byte[5000];
        Arrays.fill(second, (byte) 7);
        // The returned value carries the id passed in, which is also the hash reported when the
        // blob is read back.
        TypedLexicalValue stored = store.storeAsBlob(first, 11L);
        assertEquals(Long.valueOf(11L), stored.getBlobID());
        store.storeAsBlob(second, 12L);
        store.storeAsBlob(first, 11L); // already stored: no failure
        // a missing blob gives null and keeps no connection from the pool
        for (int i = 0; i < 10; i++) {
            // The repeats and the preemptive timeout make a connection held by each miss fail the
            // test as a stalled call instead of hanging it.
            assertNull(assertTimeoutPreemptively(Duration.ofSeconds(20), () -> store.getBlobById(13L)));
        }
        try (InputStream in = store.getBlobById(11L)) {
            assertArrayEquals(first, in.readAllBytes());
        }
        Map<Long, Integer> lengths = new TreeMap<>();
        for (Iterator<BlobInputStream> it = store.getBlobByIds(11L, 12L); it.hasNext();) {
            // Each stream is closed before the next is taken, and its hash keys the length read
            // from it.
            try (BlobInputStream in = it.next()) {
                lengths.put(in.getHash(), in.readAllBytes().length);
            }
        }
        // Map equality ignores the order in which the iterator returned the blobs.
        assertEquals(Map.of(11L, first.length, 12L, second.length), lengths);
    }

    @Test
    void cleansesAndEmptiesTheDatabase() throws Exception {
        addPeople();
        // The maintenance calls exist only on the implementation, hence the cast.
        TripleStoreImpl impl = (TripleStoreImpl) store;
        store.retractStatements(new Statement(uri("p2"), null, null, null));
        // Cleansing runs after p2's statements are retracted; only alpha and beta still have names
        // afterwards.
        impl.cleanseDatabase();
        TripleQuery query = new TripleQuery();
        QueryArc arc = query.arc("s", "p", "n");
        arc.getPredicate().setExact(NAME);
        assertEquals(new TreeSet<>(Arrays.asList("alpha", "beta")), names(query, arc));
        // the dump ends with the statements: p0's four and p1's three, and one graph statement
        store.assertStatements(new Statement(uri("Cat"), NAME, new TypedLexicalValue("cat"), uri("ontology")));
        // Eight statements are dumped: p0's four, p1's three and the graph statement. Limiting the
        // dump to instances leaves seven.
        assertEquals(8, dumpedStatements(impl, false));
        assertEquals(7, dumpedStatements(impl, true));
        impl.deleteEverythingInDatabase();
        assertEquals(0, store.getStatements(uri("p0")).length);
    }

    /** The rows that dumpAtheneContents prints from SVC_STATEMENT, its last table. */
    static int dumpedStatements(TripleStoreImpl impl, boolean instanceOnly) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Capture begins on a fresh stream; the finally block restores the real console even if
        // the dump throws.
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            impl.dumpAtheneContents(instanceOnly);
        } finally {
            System.setOut(out);
        }
        String dump = bytes.toString(StandardCharsets.UTF_8);
        // Everything from the first SVC_STATEMENT onward is split into lines, and two are taken
        // off. Since the dump ends with that table, the rest are its rows, as the counts 8 and 7
        // bear out.
        return dump.substring(dump.indexOf("SVC_STATEMENT")).split("\n").length - 2;
    }

    @Test
    void exceptionsCarryTheirNumberedMessage() {
        // The message key with an empty argument array must still produce a numbered message.
        TripleStoreException e = new TripleStoreException("DB_FAIL_CONNECT", new Object[0]);
        assertTrue(e.getMessage().startsWith("ATN"), e.getMessage());
        assertTrue(e.getMessageNumber().matches("ATN\\d{4}E"), e.getMessageNumber());
    }
}
