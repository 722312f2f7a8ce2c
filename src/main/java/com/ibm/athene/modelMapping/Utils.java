/*
 * Static helpers used by the query classes. They convert a parsed literal node into a
 * TypedLexicalValue and render a WHERE clause as text. They also echo messages and stack traces to
 * the console with a timestamp while logging them, and read a one-letter confirmation from
 * standard input. The timestamp format and the standard-input reader are static state, so every
 * caller shares them.
 */
package com.ibm.athene.modelMapping;

import com.ibm.athene.modelMapping.messages.MessageConstants;
import com.ibm.athene.modelMapping.messages.Messages;
import com.ibm.athene.types.LiteralType;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.icu.text.DateTimePatternGenerator;
import com.ibm.icu.text.SimpleDateFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Utils {
	private static Logger logger = 
			Logger.getLogger("com.ibm.athene.modelMapping");
	private static final String CLASS_NAME = Utils.class.getName();
		
	// Date format
	private static SimpleDateFormat sdf = 
		new SimpleDateFormat(
			"["+DateTimePatternGenerator.getInstance().getBestPattern("yyyyMMMddHHmmss")+"] ");

	public static final String copyrightStatement =
		        "Licensed Materials - Property of Example\n\n5724-N72 5655-WBS\n\nCopyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.";
	
	/**
	 * Convert a triple node to a TypedLexicalValue
	 * @param n
	 * @return TypedLexicalValue
	 * @throws URISyntaxException
	 */
	public static TypedLexicalValue nodeToTLV(TripleQueryParser.Node n) throws URISyntaxException {
		String METHOD_NAME = "nodeToTLV";
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, n);
		}
		
		TypedLexicalValue retval = null;
		// Only literals convert; an IRI or variable node yields null. A declared datatype is
		// parsed as a URI, which can throw URISyntaxException. Without a datatype, the value
		// becomes an xsd:string that carries the node's language tag.
		if (n.isLiteral()) {
			if (n.getDataType() != null) {
				retval = TypedLexicalValue.create(new URI(n.getDataType()), n.getValue());
			} else {
				retval = TypedLexicalValue.create(LiteralType.XSD_STRING, null, n.getValue(), n.getLang());
			}
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, retval);
		}
		
		return retval;
	}
	

	/**
	 * Print the where query
	 * @param whereTrips
	 */
	public static String getPrintableWhere(List<List<TripleQueryParser.Node>> whereTrips) {
		String METHOD_NAME = "getPrintableWhere";
		
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, whereTrips);
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("WHERE { ");
		// Iterate through the triples
		for (int i = 0; i < whereTrips.size(); i++) {
			List<TripleQueryParser.Node> whereTriple = whereTrips.get(i);			
			// Every node is followed by a space and each triple ends with " .\n", so a triple A B
			// C renders as "A B C  .\n", and an empty list gives "WHERE { }".
			for (int j = 0; j < whereTriple.size(); j++) {
				sb.append(whereTriple.get(j)).append(" ");
			}
			sb.append(" .\n");
		}
		sb.append("}");
		String ret = sb.toString();
		
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, ret);
		}
		
		return ret;
	}
	
	/**
	 * Generate the datetime
	 * @return date time
	 */
	private static String genTimeStamp() {
		// The pattern is ICU's best pattern for the year-to-second skeleton in the default locale,
		// wrapped in brackets with a trailing space.
		return sdf.format(new Date());	
	}
	
	/**
	 * Print a string to screen
	 * @param str
	 */
	public static void printString(String str, boolean systemOut, boolean systemErr, Logger logger, Level logLevel) {
		// The logger receives the bare text and only the console copies get the timestamp;
		// standard output and standard error are both written when both flags are set.
		String output = genTimeStamp()+str;
		if (logger != null) {
			logger.log(logLevel, str);
		}
		
		if (systemOut) {
			System.out.println(output);
		}
		
		if (systemErr) {
			System.err.println(output);
		}
	}
	
	public static void printException(Exception e, boolean systemOut, boolean systemErr, Logger logger, Level logLevel) {
		// The full stack trace, including causes, is captured into a string and passed through
		// printString, so it is timestamped and logged the same way as a message.
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		printString(result.toString(), systemOut, systemErr, logger, logLevel);
	}
	
	private static BufferedReader stdin;

	/**
	 * Confirm a response from the user
	 * @param accept list of response types allowed (case insensitive)
	 */
	public static String confirm(String... accept) throws IOException, ModelMappingException {
		String METHOD_NAME = "confirm";

		// One reader serves every answer: a reader of its own would take later piped answers into
		// its buffer and lose them.
		if (stdin == null) {
			stdin = new BufferedReader(new InputStreamReader(System.in));
		}
		// Only the first character of the answer counts; no answer matches nothing
		String line = stdin.readLine();
		String response = line == null ? "" : line.trim();
		// For example, "yes" becomes "y", which matches an accepted "Y" ignoring case and is
		// returned as "y"; an accepted value longer than one character can never match.
		if (response.length() > 1) {
			response = response.substring(0,1);
		}
		logger.log(Level.INFO, Messages.formatMessage(MessageConstants.USER_INPUT, new Object[] { response }));
		boolean success = false;
		for (int i = 0; i < accept.length; i++) { 
			if (response.equalsIgnoreCase(accept[i])) {
				success = true;
			}
		}
		
		if (success) {
			return response;
		} else {
			// An answer that matches none of the accepted values is reported as a cancellation by
			// the user through ModelMappingException rather than through a return value.
			ModelMappingException e = new ModelMappingException(Messages.formatMessage(MessageConstants.CANCELLED_BY_USER, new Object[] {}));
			logger.throwing(CLASS_NAME, METHOD_NAME, e);
			throw e;
		}
	}
}
