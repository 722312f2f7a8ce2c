/*
 * Describes a command line through addOption and addPositionalArgument, then checks a real
 * argument array against that description in parse and exposes the results through getOptions and
 * getArgument. Options are written as --name or --name=value and may appear anywhere; every other
 * token becomes the next positional argument. The add calls must come before parse, and parse must
 * return true before getArgument is used, because the argument array is filled only on success.
 * help prints a usage line and a help table to standard error, and some misuse cases print it and
 * end the process with status 1.
 */
package com.ibm.athene.modelMapping;

import com.ibm.athene.modelMapping.messages.MessageConstants;
import com.ibm.athene.modelMapping.messages.Messages;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommandLineParser {

	public static final String copyrightStatement=
		"Licensed Materials - Property of Example Holdings\n\n5724-N72 5655-WBS\n\nCopyright Example Holdings 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Holdings.";
	
	private static Logger logger = Logger.getLogger("com.ibm.athene.modelMapping");
	private static final String CLASS_NAME = CommandLineParser.class.getName();
	/**
	 * Parsed switches keyed by name; a switch given without '=' maps to the empty string, and a
	 * repeated switch keeps its last value.
	 */
	private HashMap<String,String> options;
	private HashMap<String,String> optionHelp;
	private List<String> mandatoryOptions;
	private List<String> optionalOptions;
	/**
	 * Values actually supplied, in command-line order, while positionalArgumentsInfo holds the
	 * declared names in declaration order.
	 */
	private List<String> positionalArguments;
	private List<String> positionalArgumentsInfo;
	private int numPositionalArguments;
	/**
	 * Counts only mandatory positional declarations; since addPositionalArgument forces these
	 * before any optional one, they are the first this many declared names.
	 */
	private int numMandatoryPositionalArguments;
	private boolean isMandatoryPositionalArgumentMode;
	private HashMap<String,String> argumentHelp;
	private String[] argumentArray;
	private String title;

	public CommandLineParser (String title) {
		final String METHOD_NAME="CommandLineParse";
		if ( logger.isLoggable(Level.FINER) ) {
			logger.entering(CLASS_NAME,METHOD_NAME);
		}
		
		this.title=title;
		options = new HashMap<String,String>();
		mandatoryOptions = new ArrayList<String>();
		optionalOptions = new ArrayList<String>();
		optionHelp = new HashMap<String,String>();

		argumentHelp = new HashMap<String,String>();
		positionalArguments = new ArrayList<String>();
		positionalArgumentsInfo = new ArrayList<String>();
		numPositionalArguments=0;
		numMandatoryPositionalArguments=0;
		
		/* Once we hit an optional positional argument, we have to have optional arguments all the way
		 * to the end.  So, we have to keep track if we have hit an optional argument yet.
		 * Initialize this to true so that as we add positional arguments we count them all as
		 * mandatory.
		 */
		isMandatoryPositionalArgumentMode=true; 
		
		if ( logger.isLoggable(Level.FINER) ) {
			logger.exiting(CLASS_NAME,METHOD_NAME,this);
		}
	}

	public boolean parse(String[] cmdLine) {
		String item;
		String value;
		String switchName;
		
		for ( int i=0; i < cmdLine.length; i++ ) {
			item=cmdLine[i];
			if ( item.matches("^--.*") ) {
				item=item.replaceFirst("^--", "");
				switchName=item;
				value="";
				// The greedy patterns split at the last '=': --out=a=b gives switch name out=a and
				// value b.
				if ( item.matches( ".*=.*" )) {
					switchName=item.replaceFirst("^(.*)=.*$", "$1");
					value=item.replaceFirst("^.*=(.*)$", "$1");
				}
				// optionHelp holds every declared switch, mandatory or optional, so any unknown
				// switch fails the parse at once.
				if ( !optionHelp.containsKey(switchName) ) {
					return false;
				}
				options.put(switchName, value);
			}
			else {
				positionalArguments.add(item);
				// Fails as soon as one more positional value arrives than were declared, for
				// example a third value when two were declared.
				if ( positionalArguments.size() > numPositionalArguments ) {
					return false;
				}
			}
		}
		
		// Every mandatory switch must be present, whatever its value, including the empty one.
		boolean optionIsOkay=true;
		Iterator<String> iterator = mandatoryOptions.iterator();
		while ( iterator.hasNext() ) {
			String option = iterator.next();
			if ( !options.containsKey(option) ) {
				optionIsOkay=false;
			}
		}
		if ( !optionIsOkay ) {
			return false;
		}
		
		// Example: with one mandatory and one optional argument declared, zero supplied values
		// fail here while one or two pass.
		if ( positionalArguments.size() < numMandatoryPositionalArguments ) {
			return false;
		}
		
		argumentArray=positionalArguments.toArray(new String[0]);
		
		return true;
	}

	public HashMap<String,String> getOptions() {
		return options;
	}
	
	public int getNumPositionalArguments() {
		return numPositionalArguments;
	}
	
	public String getArgument(int index) {
		final String METHOD_NAME="getArgument";
		
		if ( logger.isLoggable(Level.FINER) ) {
			logger.entering(CLASS_NAME,METHOD_NAME);
		}
		
		// An index at or past the declared count ends the process with status 1 after printing
		// help, rather than returning.
		if ( index >= numPositionalArguments ) {
			help();
			System.exit(1);
		}
		
		// An optional argument that was declared but not supplied gives null.
		if ( index >= argumentArray.length ) {
			return null;
		}
		
		if ( logger.isLoggable(Level.FINER) ) {
			logger.exiting(CLASS_NAME,METHOD_NAME,argumentArray[index]);
		}
		
		return argumentArray[index];
	}
	
	public void addOption(String switchName, boolean optional, String helpInfo) {
		final String METHOD_NAME="addOption";
		
		if ( logger.isLoggable(Level.FINER) ) {
			logger.entering(CLASS_NAME,METHOD_NAME,new Object[]{switchName, optional, helpInfo});
		}
		
		if ( optional ) {
			optionalOptions.add(switchName);
		}
		else {
			mandatoryOptions.add(switchName);				
		}
		optionHelp.put(switchName, helpInfo);
	
		if ( logger.isLoggable(Level.FINER) ) {
			logger.exiting(CLASS_NAME,METHOD_NAME);
		}		
	}

	public void addPositionalArgument(String argumentName, boolean optional, String helpInfo) {
		final String METHOD_NAME="addPositionalArgument";
		
		if ( logger.isLoggable(Level.FINER) ) {
			logger.entering(CLASS_NAME,METHOD_NAME);
		}
		
		// Once an optional argument is declared, a later mandatory one prints help and exits with
		// status 1; declaring <in>, then [out], then a mandatory mode stops the program.
		if ( optional ) {
			isMandatoryPositionalArgumentMode=false;
		}
		else {
			if ( !isMandatoryPositionalArgumentMode ) {
				help();
				System.exit(1);
			}
			numMandatoryPositionalArguments++;
		}
		numPositionalArguments++;
		positionalArgumentsInfo.add(argumentName);
		argumentHelp.put(argumentName, helpInfo);
		
		if ( logger.isLoggable(Level.FINER) ) {
			logger.exiting(CLASS_NAME,METHOD_NAME);
		}
	}
	
	public void help() {
		final String METHOD_NAME="help";
		
		if ( logger.isLoggable(Level.FINER) ) {
			logger.entering(CLASS_NAME,METHOD_NAME);
		}
		
		StringBuffer help= new StringBuffer(100);
		help.append("\n");
		help.append(""+title+"\n");
		help.append(Messages.formatMessage(MessageConstants.USAGE, null));
		help.append("  ");
		String optDesc;
		for ( String option : mandatoryOptions ) {
			help.append("--"+option+" ");
		}
		for ( String option : optionalOptions ) {
			optDesc = optionHelp.get(option);
			// Optional switches added with null help text are left out of both the usage line and
			// the table, while mandatory ones are always listed.
			if ( optDesc != null)
				help.append("[--"+option+"] ");
		}
		int i=0;
		for ( String argument : positionalArgumentsInfo ) {
			// Mandatory names print as <name>, the rest as [name].
			if ( i < numMandatoryPositionalArguments ) {
				help.append("<"+argument+"> ");				
			}
			else {
				help.append("["+argument+"] ");							
			}
			i++;
		}
		help.append("\n\n");
		help.append(Messages.formatMessage(MessageConstants.EXPLANATION, null));
		help.append("\n");
		// The Formatter writes into the same buffer, so the table follows the usage line.
		Formatter f = new Formatter(help);
		// Each row pads the name to 32 characters and the help text to 40, left-aligned.
		final String FORMAT_HELP_STRING = "%-32s%-40s\n";
		for ( String option: mandatoryOptions ) {
			optDesc = optionHelp.get(option);
			f.format(FORMAT_HELP_STRING, option, optDesc);
		}
		for ( String option: optionalOptions ) {
			optDesc = optionHelp.get(option);
			if ( optDesc != null)
				f.format(FORMAT_HELP_STRING, option, optDesc);
		}
		for ( String argument : positionalArgumentsInfo ) {
			String argDesc = argumentHelp.get(argument);
			if ( argDesc != null) {
				f.format(FORMAT_HELP_STRING, argument, argDesc);							
			}
		}

		System.err.println(help.toString());
		
		if ( logger.isLoggable(Level.FINER) ) {
			logger.exiting(CLASS_NAME,METHOD_NAME);
		}
	}
	
}
