/*
 * Builds a fresh embedded Derby database for tests and runs the bundled schema script against it.
 * Each unnamed call gets its own in-memory database, so tests never share data.
 */
package com.ibm.athene;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.derby.jdbc.EmbeddedDataSource;

/** A new in-memory Derby database, made from the schema that ships with the main code. */
public final class DerbyDatabase {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private DerbyDatabase() {
    }

    public static EmbeddedDataSource create() throws Exception {
        // Incrementing the counter before use gives a different database name on every call in
        // this JVM.
        return create("memory:athene" + COUNT.incrementAndGet());
    }

    public static EmbeddedDataSource create(String databaseName) throws Exception {
        EmbeddedDataSource dataSource = new EmbeddedDataSource();
        dataSource.setDatabaseName(databaseName);
        dataSource.setCreateDatabase("create");
        try (InputStream in = DerbyDatabase.class.getResourceAsStream("/com/ibm/athene/derby/athene-derby.sql");
                Connection conn = dataSource.getConnection(); Statement stmt = conn.createStatement()) {
            // Whole-line comments are removed first, so a semicolon inside one cannot cut a
            // statement, and a piece holding only a comment turns blank and is skipped below.
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            for (String sql : script.split(";")) {
                if (!sql.isBlank()) {
                    stmt.execute(sql);
                }
            }
        }
        // Clearing the create flag means later connections from the returned source only open the
        // database that now exists.
        dataSource.setCreateDatabase(null);
        return dataSource;
    }
}
