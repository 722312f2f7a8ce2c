/*
 * Runs the model mapping command line and its version probe end to end, each in a child JVM, and
 * checks their exit codes and printed messages. runWith builds the java command, feeds the given
 * answers to standard input and collects the merged output. database prepares a Derby database
 * under the shared temporary folder and writes the properties file that names it. Each test passes
 * file paths from that folder as arguments, and the child writes its log folder there.
 */
package com.ibm.athene.modelMapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.athene.modelMapping.messages.MessageConstants;
import com.ibm.athene.modelMapping.messages.Messages;
import com.ibm.athene.DerbyDatabase;
import com.ibm.athene.TripleStore;
import com.ibm.athene.TripleStoreFactory;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.apache.derby.jdbc.EmbeddedDataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command line of the model mapping tool. main ends the process with System.exit, so each case
 * runs it in a child JVM on the test classpath, in a directory of its own and with the shipped
 * logging configuration.
 */
class ModelMapStandaloneTest {

    /**
     * A fresh folder for each test; it is the child's working directory and holds the query files,
     * properties files, the database and the log folder.
     */
    @TempDir
    Path dir;

    /**
     * The child's exit value and everything it wrote, standard error included.
     */
    private record Run(int exitCode, String output) {
    }

    private Run run(String... args) throws Exception {
        // Empty input closes standard input at once, so any prompt in the child reads end of
        // stream.
        return runWith(ModelMapStandalone.class, "", args);
    }

    /** Runs a program of the tool with the given answers on its standard input. */
    private Run runWith(Class<?> program, String input, String... args) throws Exception {
        // Uses the java binary of the running JVM and the test classpath. The logging
        // configuration path is made absolute here because the child runs in the temporary folder,
        // where a relative path would not resolve.
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.util.logging.config.file=" + Path.of("logging.properties").toAbsolutePath(),
                "-cp", System.getProperty("java.class.path"), program.getName()));
        command.addAll(List.of(args));
        // Merging standard error into standard output keeps log and error lines in the same
        // captured text, in the order they were written.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        // Closing standard input after the answers lets the child see end of input instead of
        // waiting for more.
        process.getOutputStream().close();
        // readAllBytes only returns once the child closes its output, normally when it exits.
        // Reading the output before waiting also keeps the child from blocking on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is the assertion message, so a child that hangs beyond 60 seconds fails the
        // test and shows what it printed.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
        return new Run(process.exitValue(), output);
    }

    /**
     * Returns the written file's path as text, ready to pass as a command-line argument.
     */
    private String write(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toString();
    }

    /** A Derby database in the test folder, closed again so that a child JVM can open it. */
    private String database(String schemaScript, boolean people) throws Exception {
        // A null script asks DerbyDatabase for its full schema; any other script runs as a single
        // statement on an otherwise empty database. With people set, the people data and a
        // governance record are stored as well.
        String path = dir.resolve("db").toString();
        EmbeddedDataSource dataSource = new EmbeddedDataSource();
        dataSource.setDatabaseName(path);
        dataSource.setCreateDatabase("create");
        if (schemaScript == null) {
            // Replaces the plain data source built above, so the create flag set on it is only
            // used when a script is given.
            dataSource = DerbyDatabase.create(path);
        } else {
            try (Connection conn = dataSource.getConnection()) {
                conn.createStatement().execute(schemaScript);
            }
        }
        if (people) {
            TripleStore store = TripleStoreFactory.getTripleStore(dataSource, false, "", false);
            ModelMappingRunTest.addPeople(store);
            // Bob is the root of a governance record
            store.assertStatements(new Statement(URI.create("http://example.org/data/record"), GOVERNED_ROOT,
                    new TypedLexicalValue(ModelMappingRunTest.BOB), null));
        }
        try {
            // Shuts down only this database so that the child JVM can boot it. Derby reports a
            // successful single-database shutdown as an SQLException with state 08006, which the
            // catch checks for.
            DriverManager.getConnection("jdbc:derby:" + path + ";shutdown=true");
        } catch (SQLException closed) {
            assertEquals("08006", closed.getSQLState());
        }
        // The connection details the tool reads: type, port, database path and schema.
        return write("db.properties", "DbType=DERBY\nPortNumber=1527\nDatabaseName=" + path + "\nSchema=APP\n");
    }

    /**
     * The predicate that marks an instance as the root of a governance record.
     */
    private static final URI GOVERNED_ROOT = URI.create("http://www.ibm.com/xmlns/prod/serviceregistry/v6r3/wsrrinternal#governedRoot");

    @Test
    void pipedAnswersConfirmTheRunAndTheDeletionOfAGovernanceRoot() throws Exception {
        String properties = database(null, true);
        // Deletes every statement whose subject is named Bob, with the name typed as xsd:string.
        String delete = write("q.txt", "DELETE { ?s ?p ?o . } WHERE { ?s ?p ?o . ?s <" + ModelMappingRunTest.NAME + "> \"Bob\""
                + ModelMappingRunTest.STRING + " . }");
        // The first answer confirms the run. The second refuses deleting a governance root, and
        // that refusal cancels the run.
        Run refused = runWith(ModelMapStandalone.class, "y\nn\n", "--commit", delete, properties);
        assertTrue(refused.output().contains(Messages.formatMessage(MessageConstants.CANCELLED_BY_USER, null)), refused.output());

        // Answering yes to both lets the delete through. The counts 2 and 1 match the ones the
        // engine-level delete of Bob reports.
        Run run = runWith(ModelMapStandalone.class, "y\ny\n", "--commit", delete, properties);
        assertTrue(run.output().contains(Messages.formatMessage(MessageConstants.DELETE_QUERY_SUCCESS, new Object[] {2, 1})), run.output());
        // The deleted instance's URI is printed followed by a space.
        assertTrue(run.output().contains(ModelMappingRunTest.BOB + " "), run.output());
    }

    @Test
    void theVersionProbeTellsTheLayoutByItsExitCode() throws Exception {
        // An empty query file is enough, since the probe only uses the properties file.
        String query = write("q.txt", "");
        // A missing properties file exits with 255.
        assertEquals(255, runWith(AtheneVersion.class, "", query, dir.resolve("missing").toString()).exitCode());
        // A database holding only a STATEMENT table with a SUBJ_HASH column exits with 0, while
        // the full schema below exits with 1.
        String properties = database("CREATE TABLE STATEMENT (SUBJ_HASH BIGINT)", false);
        assertEquals(0, runWith(AtheneVersion.class, "", query, properties).exitCode());
        // database always uses the same folder, so the first database is removed before the second
        // is created there.
        deleteDatabase();
        properties = database(null, false);
        assertEquals(1, runWith(AtheneVersion.class, "", query, properties).exitCode());
        // a missing PortNumber fails before connecting
        String noPort = write("noport.properties", Files.readString(Path.of(properties)).replace("PortNumber=1527\n", ""));
        assertEquals(255, runWith(AtheneVersion.class, "", query, noPort).exitCode());
    }

    private void deleteDatabase() throws Exception {
        try (Stream<Path> files = Files.walk(dir.resolve("db"))) {
            // Sorting paths in reverse puts each file before its parent folder, so folders are
            // already empty when their turn comes. Failed deletes are ignored.
            files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    @Test
    void helpPrintsTheUsageAndLogsTheTitleToADatedFile() throws Exception {
        Run run = run("--help");
        assertEquals(0, run.exitCode(), run.output());
        // The usage line shows only --commit and --help, although --force is accepted, as other
        // tests show.
        assertTrue(run.output().contains(Messages.formatMessage(MessageConstants.USAGE, null)
                + "  [--commit] [--help] <Query_File> <DB_Connection_Details_File>"), run.output());
        assertFalse(run.output().contains("[--force]"), run.output());

        List<Path> logs;
        // The log folder is relative to the child's working directory, so it appears in the
        // temporary folder.
        try (Stream<Path> files = Files.list(dir.resolve("log"))) {
            logs = files.toList();
        }
        assertEquals(1, logs.size());
        // One log file per run, named ModelMap_ plus the start date and time to the second, with
        // no extension.
        assertTrue(logs.get(0).getFileName().toString().matches("ModelMap_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}"), logs.toString());
        // The title is the TOOL_NAME message with an empty argument. It is quoted because message
        // text may contain regex characters.
        String log = Files.readString(logs.get(0));
        // the layout of LogFormatter: level, class and method, then the message
        assertTrue(log.matches("(?s).*\\] INFO +" + ModelMapStandalone.class.getName() + " +main +"
                + Pattern.quote(Messages.formatMessage(MessageConstants.TOOL_NAME, new Object[] {""})) + "\n.*"), log);
    }

    @Test
    void anUndeclaredSwitchPrintsTheUsageAndFails() throws Exception {
        // An undeclared switch gives the usage text and exit code 1 even though both files exist.
        Run run = run("--dryrun", write("q.txt", ""), write("db.properties", ""));
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains("<Query_File> <DB_Connection_Details_File>"), run.output());
    }

    @Test
    void anUnreadablePropertiesFileFails() throws Exception {
        String missing = dir.resolve("missing.properties").toString();
        // The query file exists, so the read error names the properties file path.
        Run run = run(write("q.txt", ""), missing);
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains(Messages.formatMessage(MessageConstants.ERR_CANT_READ, new Object[] {missing})),
                run.output());
    }

    @Test
    void anUnreadableQueryFileFails() throws Exception {
        String missing = dir.resolve("missing.txt").toString();
        // The properties are readable, so the read error names the query file path.
        Run run = run(missing, write("db.properties", "DbType=DERBY\nDatabaseName=memory:unused\n"));
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains(Messages.formatMessage(MessageConstants.ERR_CANT_READ, new Object[] {missing})),
                run.output());
    }

    @Test
    void aDatabaseWithoutTheTablesFailsToConnect() throws Exception {
        // The database folder was never created, so the connection fails and the run exits with 1.
        Run run = run("--force", write("q.txt", "SELECT ?s WHERE { ?s ?p ?o . }"),
                write("db.properties", "DbType=DERBY\nPortNumber=1527\nDatabaseName=" + dir.resolve("empty") + "\n"));
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains(Messages.formatMessage(MessageConstants.ERR_FAILED_CONN, null)), run.output());
    }

    @Test
    void anUnknownDbTypeOrAMissingPortNumberFails() throws Exception {
        String query = write("q.txt", "SELECT ?s WHERE { ?s ?p ?o . }");
        // DbType must be a known type; Sybase is rejected with its own message.
        Run run = run("--force", query, write("db.properties", "DbType=Sybase\nPortNumber=5000\nDatabaseName=models\n"));
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains(Messages.formatMessage(MessageConstants.ERR_INVALID_DBTYPE, null)), run.output());

        // a missing PortNumber reaches parseInt as null; the catch-all reports it and the run ends
        run = run("--force", query, write("db.properties", "DbType=DERBY\nDatabaseName=memory:unused\n"));
        // Takes the exact message that Integer.parseInt(null) gives on this JVM, so the expected
        // text does not depend on the JDK's wording.
        String cause = assertThrows(NumberFormatException.class, () -> Integer.parseInt(null)).getMessage();
        assertTrue(run.output().contains(Messages.formatMessage(MessageConstants.ERR_UNABLE_TO_PERFORM_MAPPING,
                new Object[] {cause})), run.output());
        // The run ends before the initialization warning is printed.
        assertFalse(run.output().contains(Messages.formatMessage(MessageConstants.INIT_WARNING, new Object[0])), run.output());
    }
}
