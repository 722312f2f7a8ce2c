/*
 * Command-line check that reports through its exit code which Athene version, V80 or V85, a
 * database holds. main reads the jar version for the title and parses the arguments. It then loads
 * connection settings from the properties file given as the second positional argument and gets a
 * DataSource through DBConnectionUtils. It probes the configured schema for a STATEMENT table and
 * a GSTATEMENT table, and every failure path exits with ERROR. getVersionString reads the version
 * from the manifest of the jar that holds ModelMapStandalone.
 */
package com.ibm.athene.modelMapping;

import com.ibm.athene.modelMapping.messages.MessageConstants;
import com.ibm.athene.modelMapping.messages.Messages;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class AtheneVersion {
	public static final String copyrightStatement = "Licensed Materials - Property of Example Vendor\n\n"
			+ "5724-N72 5655-WBS\n\n"
			+ "Copyright Example Vendor 2014 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" + "Example Vendor.";

	/**
	 * These values go both to System.exit and to the FINER exit log, so the log shows the code the
	 * process ends with.
	 */
	static int ERROR = -1;
	static int V80 = 0;
	static int V85 = 1;

	private static Logger logger = Logger.getLogger("com.ibm.athene.AtheneVersion");
	private static final String CLASS_NAME = AtheneVersion.class.getName();

	/**
	 * Checks which Athene version the configured database holds. Usage:
	 * AtheneVersion query_file properties_file [-commit] [-force] [-help]
	 * 
	 * exit values: -1: error 0: v80 1: v85
	 */
	public static void main(String[] args) {
		final String METHOD_NAME = "main";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME, args);
		}

		// get the version of this JAR to print out
		String version = null;
		// Any failure reading the manifest ends the run with ERROR before the arguments are
		// parsed.
		try {
			version = getVersionString();
		} catch (Exception e) {
			e.printStackTrace();
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME, ERROR);
			}
			System.exit(ERROR);
		}

		String title = Messages.formatMessage(MessageConstants.TOOL_NAME, new Object[] { version });
		logger.info(title);

		CommandLineParser cp1 = new CommandLineParser(title);
		// positional arguments
		cp1.addPositionalArgument("Query_File", false, Messages.formatMessage(MessageConstants.ARGS_QUERY_FILE, null));
		cp1.addPositionalArgument("DB_Connection_Details_File", false,
				Messages.formatMessage(MessageConstants.ARGS_DB_CONN_FILE, null));

		// optional arguments
		cp1.addOption("commit", true, Messages.formatMessage(MessageConstants.ARGS_COMMIT_DESC, null));
		cp1.addOption("force", true, null);
		cp1.addOption("help", true, Messages.formatMessage(MessageConstants.ARGS_HELP_DESC, null));

		CommandLineParser cp = null;

		// A failed parse prints usage and exits with ERROR. System.exit does not return, so cp is
		// set whenever execution continues.
		if (cp1.parse(args)) {
			cp = cp1;
		} else {
			cp1.help();
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME, ERROR);
			}
			System.exit(ERROR);
		}

		// Asking for help prints usage and exits with the same ERROR code as a failure.
		if (cp.getOptions().containsKey("help")) {
			cp1.help();
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME, ERROR);
			}
			System.exit(ERROR);
		}

		// create a connection
		String propFileName = cp.getArgument(1);
		Properties props = null;
		InputStream hostFile = null;
		// The path comes from getArgument(1), the second positional argument. A missing file exits
		// with ERROR; otherwise the finally block closes the stream whether or not loading
		// succeeds.
		try {
			hostFile = new FileInputStream(propFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME, ERROR);
			}
			System.exit(ERROR);
		}
		props = new Properties();
		try {
			props.load(hostFile);
		} catch (IOException e) {
			e.printStackTrace();
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME, ERROR);
			}
			System.exit(ERROR);
		} finally {
			try {
				hostFile.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}

		DBConnectionUtils dbcu = null;

		// Reads the keys DbType, ServerName, PortNumber, DatabaseName, User, Password and an
		// optional Schema. A missing or non-numeric PortNumber makes Integer.parseInt throw
		// NumberFormatException, which exits with ERROR.
		try {
			dbcu = new DBConnectionUtils(props.getProperty("DbType"), props.getProperty("ServerName"),
					Integer.parseInt(props.getProperty("PortNumber")), props.getProperty("DatabaseName"),
					props.getProperty("User"), props.getProperty("Password"), props.getProperty("Schema", ""));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME, ERROR);
			}
			System.exit(ERROR);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME, ERROR);
			}
			System.exit(ERROR);
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME, ERROR);
			}
			System.exit(ERROR);
		}
		DataSource ds = null;
		try {
			ds = dbcu.getDataSource();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME, ERROR);
			}
			System.exit(ERROR);
		}

		String schema = dbcu.getDbSchema();
		Connection conn = null;
		Statement stmt = null;
		// check Athene
		boolean isAthene = true;
		// Both flags start true and are cleared only by a failing probe.
		boolean isV85 = true;
		try {
			conn = ds.getConnection();
			stmt = conn.createStatement();
			// WHERE 1=0 returns no rows, so this query only tests that the table exists and can be
			// read. Any exception counts as not Athene and is reported as a failed connection.
			try {
				stmt.executeQuery("SELECT * FROM " + schema + ".STATEMENT WHERE 1=0");
			} catch (Exception e) {
				isAthene = false;
				Utils.printString(Messages.formatMessage(MessageConstants.ERR_FAILED_CONN, null), false, true, logger,
						Level.SEVERE);
			}
			// Runs even when the first probe failed, but its result matters only when STATEMENT
			// was found.
			try {
				stmt.executeQuery("SELECT * FROM " + schema + ".GSTATEMENT WHERE 1=0");
			} catch (Exception e) {
				isV85 = false;
			}
		} catch (SQLException e) {
			// Reached only when getting the connection or creating the statement fails, because
			// each probe catches its own exceptions.
			Utils.printString(Messages.formatMessage(MessageConstants.ERR_FAILED_CONN, null), false, true, logger,
					Level.SEVERE);
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME, ERROR);
			}
			System.exit(ERROR);
		} finally {
			// The exit code is chosen here, after the statement and connection are closed.
			// STATEMENT missing gives ERROR, STATEMENT with GSTATEMENT gives V85, and STATEMENT
			// alone gives V80. A failing close exits with ERROR before that choice.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					if (logger.isLoggable(Level.FINER)) {
						logger.exiting(CLASS_NAME, METHOD_NAME, ERROR);
					}
					System.exit(ERROR);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					if (logger.isLoggable(Level.FINER)) {
						logger.exiting(CLASS_NAME, METHOD_NAME, ERROR);
					}
					System.exit(ERROR);
				}
			}
			if (!isAthene) {
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(CLASS_NAME, METHOD_NAME, ERROR);
				}
				System.exit(ERROR);
			}
			if (isV85) {
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(CLASS_NAME, METHOD_NAME, V85);
				}
				System.exit(V85);
			} else {
				if (logger.isLoggable(Level.FINER)) {
					logger.exiting(CLASS_NAME, METHOD_NAME, V80);
				}
				System.exit(V80);
			}
		}
	}

	/**
	 * @return the version of this JAR
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private static String getVersionString() throws MalformedURLException, IOException {
		final String METHOD_NAME = "getVersionString";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		String version = null;
		// get the helper class and construct the full pathname to its .class
		// file
		Class<?> standaloneClass = ModelMapStandalone.class;
		String className = standaloneClass.getSimpleName() + ".class";

		// Is this class in a JAR? If not then no version is read.
		String classPath = standaloneClass.getResource(className).toString();
		// getResource returns a jar: URL for a class loaded from a jar; a class loaded from a
		// directory yields another scheme, such as file:.
		if (classPath.startsWith("jar")) {
			// Read the Manifest from the JAR (which is 'up a level').
			String manifestPath = classPath.substring(0, classPath.lastIndexOf("!") + 1) + "/META-INF/MANIFEST.MF";
			// The manifest path keeps the URL up to and including the last '!' and appends the
			// manifest entry. For
			// jar:file:/x/tool.jar!/com/ibm/athene/modelMapping/ModelMapStandalone.class this
			// gives jar:file:/x/tool.jar!/META-INF/MANIFEST.MF.
			InputStream manifestStream = new URL(manifestPath).openStream();
			Manifest manifest;
			try {
				manifest = new Manifest(manifestStream);
			} finally {
				manifestStream.close();
			}
			Attributes attributes = manifest.getMainAttributes();

			// Get the versions from the manifest
			version = attributes.getValue("Specification-Version");
			String packageVersion = attributes.getValue("Package-Version");

			// Concatenate the two into a string we'll use on the
			// command-line help text
			if (version != null && packageVersion != null) {
				// The two values are joined with a space only when both exist. With only
				// Specification-Version, that value is returned alone; with only Package-Version,
				// the result falls back to empty.
				version = version + " " + packageVersion;
			}
		}

		// Set the version string to "" if it's null
		if (version == null) {
			version = "";
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, version);
		}
		return version;
	}

}
