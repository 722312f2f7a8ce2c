package com.ibm.athene.modelMapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.athene.modelMapping.messages.MessageConstants;
import com.ibm.athene.modelMapping.messages.Messages;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command line of the model mapping tool. main ends the process with System.exit, so each case
 * runs it in a child JVM on the test classpath, in a directory of its own and with the shipped
 * logging configuration.
 */
class ModelMapStandaloneTest {

    @TempDir
    Path dir;

    private record Run(int exitCode, String output) {
    }

    private Run run(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.util.logging.config.file=" + Path.of("001_athene", "logging.properties").toAbsolutePath(),
                "-cp", System.getProperty("java.class.path"), ModelMapStandalone.class.getName()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        process.getOutputStream().close();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
        return new Run(process.exitValue(), output);
    }

    private String write(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toString();
    }

    @Test
    void helpPrintsTheUsageAndLogsTheTitleToADatedFile() throws Exception {
        Run run = run("--help");
        assertEquals(0, run.exitCode(), run.output());
        assertTrue(run.output().contains(Messages.formatMessage(MessageConstants.USAGE, null)
                + "  [--commit] [--help] <Query_File> <DB_Connection_Details_File>"), run.output());
        assertFalse(run.output().contains("[--force]"), run.output());

        List<Path> logs;
        try (Stream<Path> files = Files.list(dir.resolve("log"))) {
            logs = files.toList();
        }
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).getFileName().toString().matches("ModelMap_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}"), logs.toString());
        String log = Files.readString(logs.get(0));
        // the layout of LogFormatter: level, class and method, then the message
        assertTrue(log.matches("(?s).*\\] INFO +" + ModelMapStandalone.class.getName() + " +main +"
                + Pattern.quote(Messages.formatMessage(MessageConstants.TOOL_NAME, new Object[] {""})) + "\n.*"), log);
    }

    @Test
    void anUndeclaredSwitchPrintsTheUsageAndFails() throws Exception {
        Run run = run("--dryrun", write("q.txt", ""), write("db.properties", ""));
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains("<Query_File> <DB_Connection_Details_File>"), run.output());
    }

    @Test
    void anUnreadablePropertiesFileFails() throws Exception {
        String missing = dir.resolve("missing.properties").toString();
        Run run = run(write("q.txt", ""), missing);
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains(Messages.formatMessage(MessageConstants.ERR_CANT_READ, new Object[] {missing})),
                run.output());
    }

    @Test
    void anUnreadableQueryFileFails() throws Exception {
        String missing = dir.resolve("missing.txt").toString();
        Run run = run(missing, write("db.properties", "DbType=DERBY\nDatabaseName=memory:unused\n"));
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains(Messages.formatMessage(MessageConstants.ERR_CANT_READ, new Object[] {missing})),
                run.output());
    }

    @Test
    void anUnknownDbTypeFailsWithoutAPortNumber() throws Exception {
        Run run = run("--force", write("q.txt", "SELECT ?s WHERE { ?s ?p ?o . }"),
                write("db.properties", "DbType=Sybase\nDatabaseName=models\n"));
        assertEquals(1, run.exitCode(), run.output());
        assertTrue(run.output().contains(Messages.formatMessage(MessageConstants.ERR_INVALID_DBTYPE, null)), run.output());
    }
}
