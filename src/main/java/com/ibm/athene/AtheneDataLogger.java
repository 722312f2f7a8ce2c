/*
 * Turns statement changes (retracted, asserted and updated statements, plus subject URIs with
 * versions) and blob contents into text records and writes them as messages to a java.util.logging
 * logger at FINE level. Every statement-logging entry point goes through dataLogWithSubjects,
 * which, like dataLogBlob, builds nothing unless isLoggable is true. One call yields one log
 * message of newline-separated lines; each line starts with a tag and a nanoTime timestamp shared
 * by the whole call, then space-separated fields wrapped in angle brackets, with object values
 * hex-encoded.
 */
package com.ibm.athene;

import com.ibm.athene.helper.ByteConversion;
import com.ibm.athene.types.BlobEntry;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.StatementUpdate;
import com.ibm.athene.types.URIAndVersion;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Supports the ability to write entries to a data log.  Data log entries contain data that has been
 * asserted, retracted, or updated in an Athene database.
 */
public class AtheneDataLogger {

	/**
	 * Records appear only when this named logger, or a parent it inherits from, is set to FINE or
	 * a finer level.
	 */
	private static final Logger dataLogger = Logger.getLogger("com.ibm.athene.datalogger");
	private static final Level logLevel = Level.FINE;


	/**
	 * The null subject lists are skipped by writeURIAndVersion, so only statement lines are
	 * written.
	 */
	public static void dataLog(Collection<Statement> retractions, Collection<Statement> assertions, Collection<StatementUpdate> updates) {
		dataLogWithSubjects(null, null, null, retractions, assertions, updates);
	}

	public static void dataLogBlob(BlobEntry blobEntry) {

		if (isLoggable()) {
			// Sized at two characters per content byte plus room for the tag and timestamp, e.g.
			// 10 bytes gives capacity 50.
			StringBuilder sb = new StringBuilder(blobEntry.getContent().length * 2 + 30);
			sb.append("dlblob || ").append(generateTimestamp()).append(" || ");
			sb.append(ByteConversion.ByteToHex(blobEntry.getContent()));
			dataLogger.log(logLevel, sb.toString());
		}
	}


	/**
	 * Sections always come out in this order: retracted, asserted and updated subjects, then
	 * retracted, asserted and updated statements. If every argument is null or empty, an empty
	 * message is still logged.
	 */
	public static void dataLogWithSubjects(List<URIAndVersion> retractedSubjects, List<URIAndVersion> assertedSubjects, List<URIAndVersion> updatedSubjects, Collection<Statement> retractions, Collection<Statement> assertions, Collection<StatementUpdate> updates) {

		if (isLoggable()) {
			
			// Taken once so all lines of this call carry the same value and can be grouped later.
			long timestamp = generateTimestamp();
			
			StringBuilder sb = new StringBuilder();
			
			writeURIAndVersion("dlrsu || " + timestamp + " ||", retractedSubjects, sb);
			writeURIAndVersion("dlasu || " + timestamp + " ||", assertedSubjects, sb);
			writeURIAndVersion("dlusu || " + timestamp + " ||", updatedSubjects, sb);
			writeStatement("dlrst || " + timestamp + " ||", retractions, sb);
			writeStatement("dlast || " + timestamp + " ||", assertions, sb);
			writeStatementUpdate("dlust || " + timestamp + " ||", updates, sb);
			
			dataLogger.log(logLevel, sb.toString());
		}
	}

	/**
	 * Add a statement update to a StringBuilder for output to the data logger
	 * 
	 * @param prefix
	 * @param updates
	 * @param sb
	 */
	private static void writeStatementUpdate(String prefix, Collection<StatementUpdate> updates, StringBuilder sb) {
		
		// Each update gives one line with the original subject, predicate, hex object and graph,
		// then the hex-encoded new value.
		if (updates != null) {
			for (StatementUpdate s: updates) {
				sb.append(prefix);
				wrapAndAddString(s.getOriginalStatement().getSubject(), sb);
				wrapAndAddString(s.getOriginalStatement().getPredicate(), sb);
				wrapAndAddString(encodeObject(s.getOriginalStatement().getObject()), sb);
				wrapAndAddString(s.getOriginalStatement().getGraph(), sb);
				wrapAndAddString(encodeObject(s.getNewValue()), sb);
				sb.append("\n");
			}			
		}
		
	}


	/**
	 * Adds a collection of statements to a string builder pre-pending "prefix" to each statement
	 */
	private static void writeStatement(String prefix, Collection<Statement> statements,
			StringBuilder sb) {
		
		// A null collection writes nothing, and an empty one writes no lines either.
		if (statements != null) {
			for (Statement s: statements) {
				sb.append(prefix);
				wrapAndAddString(s.getSubject(), sb);
				wrapAndAddString(s.getPredicate(), sb);
				wrapAndAddString(encodeObject(s.getObject()), sb);
				wrapAndAddString(s.getGraph(), sb);
				sb.append("\n");
			}			
		}
	}


	private static void writeURIAndVersion(String prefix, List<URIAndVersion> uris,
			StringBuilder sb) {
		
		if (uris != null) {
			for (URIAndVersion s: uris) {
				// The version sits between the prefix and the URI, e.g. version 4 and URI a give
				// "dlasu || 123 || 4 <a>".
				sb.append(prefix).append(" ").append(s.getVersion());
				wrapAndAddString(s.getURI(), sb);
				sb.append("\n");
			}			
		}
		
	}


	private static long generateTimestamp() {
		// nanoTime is not wall-clock time; values only order events within one running JVM.
		return System.nanoTime();
	}


	public static void dataLogRetraction(Statement[] statements) {
		// Arrays.asList wraps the array as a fixed-size list view, without copying it.
		dataLogWithSubjects(null, null, null, Arrays.asList(statements), null, null);
	}

	public static void dataLogAssertion(Statement[] statements) {
		dataLogWithSubjects(null, null, null, null, Arrays.asList(statements), null);
	}

	/**
	 * Each field gets a leading space; null becomes " |NULL|" so that a missing field still holds
	 * its position in the line.
	 */
	private static StringBuilder wrapAndAddString(Object o, StringBuilder sb) {
		
		if (o == null) {
			sb.append(" |NULL|");
		} else {
			sb.append(" <").append(o.toString()).append(">");
		}
		
		return sb;
	}


	/**
	 * The toString text is turned into bytes with the platform default charset, then into hex, so
	 * the object value cannot add brackets or newlines of its own to the record. A null stays
	 * null, and wrapAndAddString then writes |NULL|.
	 */
	private static String encodeObject(Object o) {
		
		String object = null;
		
		if (o != null) {
			object = ByteConversion.ByteToHex(o.toString().getBytes());		
		}
		
		return object;
	}

	/**
	 * Public so callers can skip gathering statements when nothing would be logged.
	 */
	public static boolean isLoggable() {
		return dataLogger.isLoggable(logLevel);
	}

}
