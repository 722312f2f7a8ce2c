/*
 * Supplies a java.util.logging file handler whose file is fixed when the handler is built. genDate
 * runs inside the super call, before the superclass opens the file; it makes sure a relative log
 * directory exists and returns a path in it stamped with the current time to the second. The
 * constructor then switches the handler to plain-text output.
 */
package com.ibm.athene.modelMapping;

import com.ibm.athene.modelMapping.messages.MessageConstants;
import com.ibm.athene.modelMapping.messages.Messages;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;

public class DateFileHandler extends FileHandler {
	public static final String copyrightStatement = "Licensed Materials - Property of Example Vendor\n\n"
			+ "5724-N72 5655-WBS\n\n" + "Copyright Example Vendor 2013 All Rights Reserved.\n\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" + "Example Vendor.";

	private static final String LOG_LOC = "log";

	public DateFileHandler() throws IOException {
		super(genDate());
		setFormatter(new SimpleFormatter()); // by default, XMLFormatter() is
												// used, which isn't what we
												// want
	}

	/**
	 * Must be static because it runs as the argument of the super call, before the instance
	 * exists; the name is ModelMap_ followed by year-month-day_hour-minute-second inside the log
	 * directory.
	 */
	private static String genDate() throws IOException {
		SimpleDateFormat sdf = new SimpleDateFormat("'ModelMap_'yyyy-MM-dd_HH-mm-ss");
		String timestamp = sdf.format(new Date());
		File logDir = new File(LOG_LOC);
		if (!logDir.exists()) {
			logDir.mkdirs();
		}
		String logLoc = LOG_LOC + File.separator + timestamp;
		// A plain file named log takes the directory's place, so the error names the intended path
		// and the IOException stops the handler from being created.
		if (logDir.exists() && !logDir.isDirectory()) {
			System.err.println(Messages.formatMessage(MessageConstants.ERR_CANNOT_LOG, new Object[] { logLoc }));
			throw new IOException();
		}
		return logLoc;
	}
}
