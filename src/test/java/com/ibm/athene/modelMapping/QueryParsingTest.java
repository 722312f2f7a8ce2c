/*
 * Checks how SparqlUpdateQueryEngine.parseQueries turns query text into SparqlUpdateQuery and
 * SparqlReadQuery objects in text order. It also checks the exact QueryGeneratorParserException
 * message for lexer errors, parser errors with and without recovery, empty text and failed
 * validation. Error messages are compared as whole strings built from the same Messages keys and
 * arguments the engine uses. One engine, connected to an empty Derby database, serves every test.
 */
package com.ibm.athene.modelMapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.athene.DerbyDatabase;
import com.ibm.athene.modelMapping.SparqlUpdateQueryEngine.QueryGeneratorParserException;
import com.ibm.athene.modelMapping.messages.MessageConstants;
import com.ibm.athene.modelMapping.messages.Messages;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The query text of the model mapping tool, from lexer and parser to the queries that are run. */
class QueryParsingTest {

    /**
     * Created once before all tests and shared by them.
     */
    private static SparqlUpdateQueryEngine engine;

    @BeforeAll
    static void connect() throws Exception {
        String database = DerbyDatabase.create().getDatabaseName();
        engine = new SparqlUpdateQueryEngine(new DBConnectionUtils("DERBY", null, null, database, null, null, ""), true, true);
    }

    private static final String XSD_INT = "http://www.w3.org/2001/XMLSchema#int";

    private static String parseError(String text) {
        // Returns only the message of the expected parser exception.
        return assertThrows(QueryGeneratorParserException.class, () -> engine.parseQueries(text))
                .getMessage();
    }

    @Test
    void insertDeleteAndSelectInOneTextBecomeQueriesInTextOrder() throws Exception {
        // The text mixes a comment line, a $-variable, a single-quoted literal with an escaped
        // quote and a language tag, a datatype-typed literal, an IRI in the SELECT list and a
        // triple-quoted literal.
        List<SparqlQuery> queries = engine.parseQueries(
                "# tag every asset\n"
                + "INSERT { $s <http://ex.org/tag> 'it\\'s'@en-GB . } WHERE { ?s <http://ex.org/type> <http://ex.org/Asset> . }\n"
                + "DELETE { <http://ex.org/a> <http://ex.org/size> \"7\"^^<" + XSD_INT + "> . } WHERE { }\n"
                + "SELECT ?s <http://ex.org/c> ?o WHERE { ?s <http://ex.org/p> ?o . ?o <http://ex.org/q> \"\"\"x\"\"\"@fr . }");
        assertEquals(3, queries.size());

        SparqlUpdateQuery insert = assertInstanceOf(SparqlUpdateQuery.class, queries.get(0));
        assertTrue(insert.isInsert());
        assertTrue(insert.getSubject().isVar());
        // The $s variable is reported as ?s.
        assertEquals("?s", insert.getSubject().getValue());
        assertEquals("http://ex.org/tag", insert.getPredicate().getValue());
        assertTrue(insert.getObject().isLiteral());
        // The backslash escape is removed from the value.
        assertEquals("it's", insert.getObject().getValue());
        assertEquals("en-GB", insert.getObject().getLang());
        // The WHERE clause holds one triple, and its object is an IRI.
        assertEquals(1, insert.query.getWhereTripleCount());
        assertTrue(insert.query.getWhereTriples().get(0).get(2).isIri());

        SparqlUpdateQuery delete = assertInstanceOf(SparqlUpdateQuery.class, queries.get(1));
        assertTrue(delete.isDelete());
        assertTrue(delete.getSubject().isIri());
        assertEquals("7", delete.getObject().getValue());
        assertEquals(XSD_INT, delete.getObject().getDataType());
        assertNull(delete.getObject().getLang());
        // An update with an empty WHERE clause is accepted, unlike a SELECT, as the last test
        // shows.
        assertEquals(0, delete.query.getWhereTripleCount());

        SparqlReadQuery select = assertInstanceOf(SparqlReadQuery.class, queries.get(2));
        assertFalse(select.isUpdate());
        List<TripleQueryParser.Node> result = select.getResultNodes();
        // The result nodes keep their order, and an IRI may stand among the variables.
        assertEquals(List.of("?s", "http://ex.org/c", "?o"), result.stream().map(TripleQueryParser.Node::getValue).toList());
        assertTrue(result.get(1).isIri());
        List<List<TripleQueryParser.Node>> where = select.query.getWhereTriples();
        assertEquals(2, where.size());
        // The triple quotes are stripped from the literal, and its language tag is kept
        // separately.
        assertEquals("x", where.get(1).get(2).getValue());
        assertEquals("fr", where.get(1).get(2).getLang());
    }

    @Test
    void textTheLexerCannotReadIsRejectedBeforeParsing() {
        // A lexer error is wrapped in ERR_CANNOT_PARSE with its line and column, here 1:39 at the
        // tilde.
        assertEquals(Messages.formatMessage(MessageConstants.ERR_CANNOT_PARSE,
                        new Object[] {"line 1:39 no viable alternative at character '~'"}),
                parseError("SELECT ?s WHERE { ?s <http://ex.org/p> ~ . }"));
    }

    @Test
    void aSyntaxErrorThatTheParserRecoversFromStillFailsTheText() {
        // the missing '.' is reported with the queries completed and the WHERE triples read before it
        String error = Messages.formatMessage(MessageConstants.REC_ERROR_1,
                new Object[] {"line 1:114 missing '.' at '}'", "1 1"});
        assertEquals(Messages.formatMessage(MessageConstants.ERR_CANNOT_PARSE, new Object[] {error}),
                parseError("SELECT ?s WHERE { ?s <http://ex.org/p> ?o . } "
                        + "SELECT ?s WHERE { ?s <http://ex.org/p> ?o . ?s <http://ex.org/q> ?o }"));
    }

    @Test
    void aSyntaxErrorThatStopsTheParserReportsTheQueriesReadBeforeIt() {
        // A query cut off before its closing brace stops the parser; the argument 1 matches the
        // one complete query before it.
        assertEquals(Messages.formatMessage(MessageConstants.ERR_UNKNOWN_ERROR, new Object[] {1}),
                parseError("SELECT ?s WHERE { ?s <http://ex.org/p> ?o . } SELECT ?s WHERE { ?s <http://ex.org/p> ?o ."));
    }

    @Test
    void textWithoutAQueryIsRejected() {
        // Text that holds only whitespace and a comment has no query.
        assertEquals(Messages.formatMessage(MessageConstants.ERR_NO_QUERIES_FOUND, null), parseError("  # nothing to do\n"));
    }

    @Test
    void aSelectedVariableMissingFromTheWhereClauseFailsValidationOfItsQuery() {
        // The validation error gives the query's position counted from zero: the INSERT is 0 and
        // the failing SELECT is 1.
        String reason = Messages.formatMessage(MessageConstants.VARIABLE_NOT_USED, new Object[] {"?x"});
        assertEquals(Messages.formatMessage(MessageConstants.ERR_CANNOT_VALIDATE, new Object[] {1, reason}),
                parseError("INSERT { ?s <http://ex.org/p> ?o . } WHERE { ?s <http://ex.org/q> ?o . } "
                        + "SELECT ?s ?x WHERE { ?s <http://ex.org/p> ?o . }"));
    }

    @Test
    void aSelectNeedsAtLeastOneWhereTriple() {
        String reason = Messages.formatMessage(MessageConstants.ERR_NO_WHERE_CLAUSE_FOUND, null);
        // The single SELECT is at position 0, and an empty WHERE clause fails its validation.
        assertEquals(Messages.formatMessage(MessageConstants.ERR_CANNOT_VALIDATE, new Object[] {0, reason}),
                parseError("SELECT <http://ex.org/a> WHERE { }"));
    }
}
