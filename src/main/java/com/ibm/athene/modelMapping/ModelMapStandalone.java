package com.ibm.athene.modelMapping;

import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.modelMapping.messages.MessageConstants;
import com.ibm.athene.modelMapping.messages.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Main class for the RDF Athene Model Mapping tool
 */

public class ModelMapStandalone {
	/** Copyright Statement. */
	public static final String copyrightStatement =
			"Licensed Materials - Property of Acme" +
					"\n\n5724-N72 5655-WBS" +
					"\n\nCopyright Acme Ltd. 2013 All Rights Reserved." +
					"\n\nUS Government Users Restricted Rights - Use, duplication or" +
					"\ndisclosure restricted by GSA ADP Schedule Contract with" +
					"\nAcme Ltd.";

	private static Logger logger = Logger.getLogger("com.ibm.athene.modelMapping");
	private static final String CLASS_NAME = ModelMapStandalone.class.getName();

	/**
	 * Main method for the RDF Athene Model Mapping tool
	 * @param args Arguments passed to the run-time
	 */

	public static void main(String[] args){
		final String METHOD_NAME = "main";
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLASS_NAME, METHOD_NAME, args);
		try {
			String version = getVersionString();
			String title = Messages.formatMessage(MessageConstants.TOOL_NAME, new Object[] {version});
			logger.info(title);

			CommandLineParser cp1 = new CommandLineParser(title);
			cp1.addPositionalArgument("Query_File", false, Messages.formatMessage(MessageConstants.ARGS_QUERY_FILE, null));
			cp1.addPositionalArgument("DB_Connection_Details_File", false, Messages.formatMessage(MessageConstants.ARGS_DB_CONN_FILE, null));
			cp1.addOption("commit", true, Messages.formatMessage(MessageConstants.ARGS_COMMIT_DESC, null));
			cp1.addOption("force", true, null); // Hidden option: don't prompt user
			cp1.addOption("help", true, Messages.formatMessage(MessageConstants.ARGS_HELP_DESC, null));
			CommandLineParser cp = null;

			// Process args
			if (cp1.parse(args))
				cp = cp1;
			else {
				// A failed parse prints usage and exits with status 1 (0 when --help was given), so
				// cp is non-null on every path that reaches the option checks below.
				cp1.help();
				System.exit(cp1.getOptions().containsKey("help") ? 0 : 1);
			}

			// Help option
			if (cp.getOptions().containsKey("help")) {
				// Help exits with status 0 before either input file is read.
				cp1.help();
				System.exit(0);
			}

			boolean commit = false;
			boolean force = false;

			if (cp.getOptions().containsKey("commit"))
				commit = true;

			if (cp.getOptions().containsKey("force"))
				force = true;

			String sparqlFilePathName = cp.getArgument(0);
			Properties props = null;
			props = new Properties();
			String propFile = cp.getArgument(1);
			try (FileInputStream propIn = new FileInputStream(propFile)) {
				// An unreadable property file ends the process with status 1 before the arguments
				// are logged.
				props.load(propIn);
			} catch (IOException exception) {

				String output = Messages.formatMessage(MessageConstants.ERR_CANT_READ, new Object[] {propFile});
				Utils.printString(output, false, true, logger, Level.SEVERE);
				System.exit(1);
			}

			logger.log(Level.INFO, Messages.formatMessage(MessageConstants.COMMAND_LINE_ARGS, new Object[] {sparqlFilePathName, propFile, commit, force}));

			// The timer starts after both files are read, so the reported time covers connecting,
			// the confirmation wait and the run.
			long startTime = System.currentTimeMillis();

			String querydata = null;
			try {
				querydata = fileToString(new File(sparqlFilePathName));
			} catch (IOException e) {
				String output = Messages.formatMessage(MessageConstants.ERR_CANT_READ, new Object[] {sparqlFilePathName});
				Utils.printString(output, false, true, logger, Level.SEVERE);
				System.exit(1);
			}
			DBConnectionUtils dbcu = null;
			SparqlUpdateQueryEngine engine = null;

			// PortNumber must parse as an int, and Schema defaults to an empty string. Only
			// UnsupportedOperationException gives the invalid-DB-type message; any other failure
			// here reaches the outer catch.
			try {
				/** Initialise DB connection by reading DB_Connection_Details details file **/
				dbcu = new DBConnectionUtils(props.getProperty("DbType"), props.getProperty("ServerName"),
						Integer.parseInt(props.getProperty("PortNumber")),
						props.getProperty("DatabaseName"), props.getProperty("User"), props.getProperty("Password"), props.getProperty("Schema", ""));
			} catch (UnsupportedOperationException e) {
				Utils.printString(Messages.formatMessage(MessageConstants.ERR_INVALID_DBTYPE, null), false, true, logger, Level.SEVERE);
				System.exit(1);
			}

			try {
				engine = new SparqlUpdateQueryEngine(dbcu, false, force);
			} catch (UnsupportedOperationException e) {
				Utils.printString(Messages.formatMessage(MessageConstants.ERR_FAILED_CONN, null), false, true, logger, Level.SEVERE);
				System.exit(1);
			} catch (TripleStoreException e) {
				Utils.printString(Messages.formatMessage(MessageConstants.ERR_FAILED_CONN, null), false, true, logger, Level.SEVERE);
				System.exit(1);
			}

			Utils.printString(Messages.formatMessage(MessageConstants.INIT_WARNING, new Object[0]), true, false, logger, Level.WARNING);
			// The user is asked through Utils.confirm only without --force. The same flag is also
			// passed to the engine constructor.
			if (!force) {
				Utils.confirm("y");
			}

			engine.run(querydata, commit);

			// Integer division truncates to whole seconds, so 1999 ms reports 1.
			long totalTime = (System.currentTimeMillis() - startTime) / 1000;
			String output = Messages.formatMessage(MessageConstants.MAPPING_SUCCESS, new Object[] {totalTime});
			Utils.printString(output, true, false, logger, Level.INFO);
		} catch (Exception e) {
			printErrorMessage(e);
			Utils.printException(e, false, false, logger, Level.SEVERE);
		}

		if (logger.isLoggable(Level.FINER))
			logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Obtain the version string of this tool from the MANIFEST file of the jar
	 * @throws MalformedURLException
	 *             if the URL of the manifest does not correspond to a JAR
	 * @throws IOException
	 *             if an I/O error occurs
	 * @return String comprising the specification version and the package
	 *         version
	 */

	private static String getVersionString() throws MalformedURLException,
	IOException {
		final String METHOD_NAME = "getVersionString";
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLASS_NAME, METHOD_NAME);
		String version = null;

		Class<ModelMapStandalone> c = ModelMapStandalone.class;
		String className = c.getSimpleName() + ".class";
		String classPath = c.getResource(className).toString();

		if (classPath.startsWith("jar")) {
			// A jar resource URL looks like
			// jar:file:/dir/tool.jar!/com/.../ModelMapStandalone.class. Cutting after the last '!'
			// and appending /META-INF/MANIFEST.MF addresses that jar's manifest. When run from a
			// class directory, the URL starts with file: and no version is read.
			String manifestPath = classPath.substring(0,
					classPath.lastIndexOf("!") + 1)
					+ "/META-INF/MANIFEST.MF";
			Manifest manifest = new Manifest(new URL(manifestPath).openStream());
			Attributes attributes = manifest.getMainAttributes();
			version = attributes.getValue("Specification-Version");
			String packageVersion = attributes.getValue("Package-Version");
			// Package-Version is appended only when both attributes exist, so 1.0 and 42 give "1.0
			// 42".
			if (version != null && packageVersion != null)
				version += " " + packageVersion;
		}

		// The caller always gets a string, never null, to format into the title.
		if (version == null) version = "";

		if (logger.isLoggable(Level.FINER))
			logger.exiting(CLASS_NAME, METHOD_NAME, version);
		return version;
	}

	
	/**
	 * Prints the supplied error message.
	 * @param e Exception
	 */

	private static void printErrorMessage(Exception e) {
		// Pending standard output is flushed first so it appears before the error text.
		System.out.flush();
		String output = Messages.formatMessage(MessageConstants.ERR_UNABLE_TO_PERFORM_MAPPING, new Object[] {e.getMessage()});
		Utils.printString(output, false, true, logger, Level.SEVERE);
	}
	
	/**
	 * Retrieves a file from the file parameter and returns a string version of it
	 * @param file file to be converted to string
	 * @return String file contents in string form
	 */

	private static String fileToString(File file) throws IOException {
		final String METHOD_NAME = "fileToString";
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLASS_NAME, METHOD_NAME, file);

		InputStream in = new FileInputStream(file);
		// The buffer size is taken from File.length before reading starts.
		byte[] bytes = new byte[(int) file.length()];

		int len = bytes.length;
		int total = 0;

		try {

		// A single read may return fewer bytes than asked, so the loop repeats until the buffer is
		// full or the stream ends. If the stream ends early, the unfilled tail stays zero bytes
		// and is still decoded.
		while(total < len) {
			int result = in.read(bytes, total, len - total);
			if(result == -1) {
				break;
			}
			total += result;
		}
		} finally {
			in.close();
		}

		// The bytes are decoded as UTF-8 whatever the platform default charset is.
		String str = new String(bytes, "UTF8");
		if (logger.isLoggable(Level.FINER))
			logger.exiting(CLASS_NAME, METHOD_NAME, str);
		return str;
	}
}
