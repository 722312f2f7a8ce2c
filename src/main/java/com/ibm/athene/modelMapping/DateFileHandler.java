package com.ibm.athene.modelMapping;

import com.ibm.athene.modelMapping.messages.MessageConstants;
import com.ibm.athene.modelMapping.messages.Messages;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.logging.SimpleFormatter;

/*
 * This class will produce a log file name with a pattern
 * of log/ModelMap_DATE_TIME so that each log file is named
 * after the point in time it was created and the logs form a logical series.
 */
public class DateFileHandler extends FileHandler{
	
	
	
	public static final String copyrightStatement=
			"Licensed Materials - Property of Example Holdings\n\n5724-N72 5655-WBS\n\nCopyright Example Holdings 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Holdings.";
	private static final String LOG_LOC = "log";
	
	
	public DateFileHandler() throws IOException{
		// genDate runs before the FileHandler constructor, so the "log" directory exists before
		// the file "log/ModelMap_yyyy-MM-dd_HH-mm-ss" is opened.
		super(genDate());
		// Replaces the XML formatter that FileHandler uses by default with plain text, unless the
		// logging configuration names a formatter for this handler.
		if (LogManager.getLogManager().getProperty(getClass().getName() + ".formatter") == null)
			setFormatter(new SimpleFormatter());
	}
	
	private static String genDate() throws IOException{
        SimpleDateFormat sdf = new SimpleDateFormat("'ModelMap_'yyyy-MM-dd_HH-mm-ss");
        String timestamp = sdf.format(new Date());
        //Attempt to see if we have the directory we need
        File f = new File(LOG_LOC);
        // A failed mkdirs is not checked here; the directory check below reports it.
        if(!f.exists())
            f.mkdirs();
        
        String logLoc = LOG_LOC+File.separator+timestamp;
        
        // The log location exists but is a file rather than a directory,
        // so no log file can be created inside it.
    	if(f.exists() && !f.isDirectory()){
    		System.err.println(Messages.formatMessage(MessageConstants.ERR_CANNOT_LOG, new Object[]{logLoc}));
    		// The readable message has already gone to standard error.
    		throw new IOException();
    	}

        return logLoc;
	}
		
}
