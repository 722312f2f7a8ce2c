/*
 * Holds connection settings for one of four database kinds and turns them into a configured
 * javax.sql.DataSource. The constructor maps the type text to the DatabaseType enum, and
 * getDataSource dispatches on that enum to a private builder for each kind. Each builder loads the
 * vendor DataSource class by name and calls its setters through reflection, so only the driver for
 * the chosen kind has to be on the classpath, and only when getDataSource runs. A missing driver
 * class surfaces as ClassNotFoundException; any other failure while creating or configuring the
 * object is wrapped in UnsupportedOperationException.
 */
package com.ibm.athene.modelMapping;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class DBConnectionUtils {

	public static final String copyrightStatement=
			"Licensed Materials - Property of Example Holdings\n\n5724-N72 5655-WBS\n\nCopyright Example Holdings 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Holdings.";
	private static final String CLASS_NAME = DBConnectionUtils.class.getName();
	private static final String PACKAGE_NAME = DBConnectionUtils.class.getPackage().getName();
	private static final Logger logger = Logger.getLogger(PACKAGE_NAME); 
	
	private String dbServerName;
	private String dbName;
	private String dbUser;
	private String dbPassword;
	private String dbSchema;
	/**
	 * Boxed, but the builders that pass it to an int setter need a value: a null here makes the
	 * reflective call fail, which ends up as UnsupportedOperationException.
	 */
	private Integer dbPortNumber;
	private DatabaseType dbType;
	
	public enum DatabaseType {
		DERBY,
		DB2,
		ORACLE,
		SQLSERVER,
	}
	
	/**
	 * Parameter type lists for Class.getMethod; INT_ARG names the primitive int, so it matches
	 * setters declared with an int parameter, and reflection unboxes the Integer port when
	 * invoking.
	 */
	static final Class<?>[] STRING_ARG = new Class<?>[] { String.class };
	static final Class<?>[] INT_ARG = new Class<?>[] { int.class };
		
	public DBConnectionUtils(String dbType, String dbServerName, Integer dbPortNumber,
			String dbName, String dbUser, String dbPassword, String dbSchema)
			throws ClassNotFoundException, UnsupportedOperationException {
		final String METHOD_NAME="DBConnectionUtils";
		if ( logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		// Matching ignores case, so "db2", "Db2" and "DB2" all give DB2; any other text throws
		// before a single field is stored, and a null type fails with NullPointerException on the
		// equalsIgnoreCase call.
		if ( dbType.equalsIgnoreCase("DB2") ) {
			this.dbType=DatabaseType.DB2;
		}
		else if ( dbType.equalsIgnoreCase("Derby") ) {
			this.dbType=DatabaseType.DERBY;
		}
		else if ( dbType.equalsIgnoreCase("Oracle") ) {
			this.dbType=DatabaseType.ORACLE;
		}
		else if ( dbType.equalsIgnoreCase("SQLServer") ) {
			this.dbType=DatabaseType.SQLSERVER;
		}
		else {
			throw new UnsupportedOperationException();
		}
		this.dbServerName=dbServerName;
		this.dbPortNumber=dbPortNumber;
		this.dbName=dbName;
		this.dbUser=dbUser;
		this.dbPassword=dbPassword;
		this.dbSchema=dbSchema;
		
		if ( logger.isLoggable(Level.FINER) ) {
			logger.exiting(CLASS_NAME, METHOD_NAME, this);
		}
	}

	/**
	 * Builds a new data source from the stored settings on each call; no instance is cached.
	 */
	public DataSource getDataSource()
			throws ClassNotFoundException {
		final String METHOD_NAME = "getDataSource";

		if ( logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		DataSource dataSource;
		
		switch (dbType) {
		case DERBY:
			dataSource=getDerbyDataSource();
			break;
		case DB2:
			dataSource=getDB2DataSource();
			break;
		case ORACLE:
			dataSource=getOracleDataSource();
			break;
		case SQLSERVER:
			dataSource=getSQLServerDataSource();
			break;
		// Every current enum value has a case, so this throw only matters if a value is added
		// without a matching builder.
		default:
			throw new UnsupportedOperationException();
		}

		if ( logger.isLoggable(Level.FINER) ) {
			logger.exiting(CLASS_NAME, METHOD_NAME, dataSource);
		}

		return dataSource;
	}
	
	private DataSource getSQLServerDataSource()
			throws ClassNotFoundException, UnsupportedOperationException {
		final String METHOD_NAME = "getSQLServerDataSource";
		if ( logger.isLoggable(Level.FINER) ) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}
		
		Method method;
		Class<?> clazz;
		Object[] args;
		DataSource dataSource=null;
		
		try {
			clazz = Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDataSource");
			dataSource=(DataSource)clazz.newInstance();
			
			method = clazz.getMethod("setServerName", STRING_ARG);
			args = new Object[] { "thin" };
			method.invoke(dataSource, args);
			method = clazz.getMethod("setServerName", STRING_ARG);
			args = new Object[] { dbServerName };
			method.invoke(dataSource, args);
			method = clazz.getMethod("setPortNumber", INT_ARG);
			args = new Object[] { dbPortNumber };
			method.invoke(dataSource, args);
			method = clazz.getMethod("setDatabaseName", STRING_ARG);
			args = new Object[] { dbName };
			method.invoke(dataSource, args);
			method = clazz.getMethod("setUser", STRING_ARG);
			args = new Object[] { dbUser };
			method.invoke(dataSource, args);
			method = clazz.getMethod("setPassword", STRING_ARG);
			args = new Object[] { dbPassword };
			method.invoke(dataSource, args);
	        
	    } catch (ClassNotFoundException cnfe) {
	    	// ClassNotFoundException is rethrown as is, ahead of the general catch, so callers can
	    	// tell a missing driver jar from a configuration failure.
	    	throw cnfe;
	    } catch (Exception e) {
			// Covers reflective failures such as a missing setter, a failed instantiation or an
			// exception thrown by a setter, each kept as the cause.
			throw new UnsupportedOperationException(e);
	    }
		
		if ( logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, dataSource);
		}
		return dataSource;
	}

	private DataSource getOracleDataSource()
			throws ClassNotFoundException, UnsupportedOperationException {
		final String METHOD_NAME = "getOracleDataSource";
		if ( logger.isLoggable(Level.FINER) ) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}
		
		Method method;
		Class<?> clazz;
		Object[] args;
		DataSource dataSource=null;
		
		try {
			clazz = Class.forName("oracle.jdbc.pool.OracleDataSource");
			dataSource=(DataSource)clazz.newInstance();			
			
			method = clazz.getMethod("setURL", STRING_ARG);
			// Oracle takes one URL instead of separate host, port and name: server host1, port
			// 1521 and name SAMPLE give jdbc:oracle:thin:@//host1:1521/SAMPLE.
			String url = "jdbc:oracle:thin:@//"+dbServerName+":"+dbPortNumber+"/"+dbName;
			args = new Object[] { url };
			method.invoke(dataSource, args);	        
			method = clazz.getMethod("setUser", STRING_ARG);
			args = new Object[] { dbUser };
			method.invoke(dataSource, args);
			method = clazz.getMethod("setPassword", STRING_ARG);
			args = new Object[] { dbPassword };
			method.invoke(dataSource, args);
	        
	    } catch (ClassNotFoundException cnfe) {
	    	throw cnfe;
	    } catch (Exception e) {
			throw new UnsupportedOperationException(e);
	    }
		
		if ( logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, dataSource);
		}
		return dataSource;
	}

	private DataSource getDB2DataSource()
			throws ClassNotFoundException, UnsupportedOperationException {
		final String METHOD_NAME = "getDB2DataSource";

		if ( logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		Method method;
		Class<?> clazz;
		Object[] args;
		DataSource dataSource=null;
		
		try {
			clazz = Class.forName("com.ibm.db2.jcc.DB2SimpleDataSource");
			dataSource=(DataSource)clazz.newInstance();
			
			// Besides host, port and credentials, DB2 also gets the schema, used both as the
			// current schema and as the function path for unqualified names.
			method = clazz.getMethod("setDatabaseName", STRING_ARG);
			args = new Object[] { dbName };
			method.invoke(dataSource, args);
			method = clazz.getMethod("setServerName", STRING_ARG);
			args = new Object[] { dbServerName };
			method.invoke(dataSource, args);
			method = clazz.getMethod("setPortNumber", INT_ARG);
			args = new Object[] { dbPortNumber };
			method.invoke(dataSource, args);
			method = clazz.getMethod("setUser", STRING_ARG);
			args = new Object[] { dbUser };
			method.invoke(dataSource, args);
			method = clazz.getMethod("setPassword", STRING_ARG);
			args = new Object[] { dbPassword };
			method.invoke(dataSource, args);
			method = clazz.getMethod("setCurrentSchema", STRING_ARG);
			args = new Object[] { dbSchema };
			method.invoke(dataSource, args);
			method = clazz.getMethod("setCurrentFunctionPath", STRING_ARG);
			args = new Object[] { dbSchema };
			method.invoke(dataSource, args);
			// Selects driver type 4, the JCC driver's direct network connection to the server and
			// port set above.
			method = clazz.getMethod("setDriverType", INT_ARG);
			args = new Object[] { 4 };
			method.invoke(dataSource, args);

	    } catch (ClassNotFoundException cnfe) {
	    	throw cnfe;
	    } catch (Exception e) {
			throw new UnsupportedOperationException(e);
	    }
		
		if ( logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, METHOD_NAME, dataSource);
		}
		return dataSource;
	}
	
	private DataSource getDerbyDataSource()
			throws ClassNotFoundException, UnsupportedOperationException {
		final String METHOD_NAME = "getDerbyDataSource";
		if ( logger.isLoggable(Level.FINER) ) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}

		Method method;
		Class<?> clazz;
		Object[] args;
		DataSource dataSource=null;
		
		try {
	        // A null server name selects embedded Derby, which runs in this process and needs no
	        // host, port or password; otherwise the network client class is configured with them.
	        if ( dbServerName == null ) {
				clazz = Class.forName("org.apache.derby.jdbc.EmbeddedDataSource");
				dataSource=(DataSource)clazz.newInstance();
				method = clazz.getMethod("setDatabaseName", STRING_ARG);
				args = new Object[] { dbName };
				method.invoke(dataSource, args);
				method = clazz.getMethod("setUser", STRING_ARG);
				args = new Object[] { dbUser };
				method.invoke(dataSource, args);
				// The value create tells embedded Derby to create the database on the first
				// connection if it does not exist yet.
				method = clazz.getMethod("setCreateDatabase", STRING_ARG);
				args = new Object[] { "create" };
				method.invoke(dataSource, args);
	        }
	        else {
	        	clazz = Class.forName("org.apache.derby.jdbc.ClientDataSource");
				dataSource=(DataSource)clazz.newInstance();
				method = clazz.getMethod("setDatabaseName", STRING_ARG);
				args = new Object[] { dbName };
				method.invoke(dataSource, args);
				method = clazz.getMethod("setServerName", STRING_ARG);
				args = new Object[] { dbServerName };
				method.invoke(dataSource, args);
				method = clazz.getMethod("setPortNumber", INT_ARG);
				args = new Object[] { dbPortNumber };
				method.invoke(dataSource, args);
				method = clazz.getMethod("setUser", STRING_ARG);
				args = new Object[] { dbUser };
				method.invoke(dataSource, args);
				method = clazz.getMethod("setPassword", STRING_ARG);
				args = new Object[] { dbPassword };
				method.invoke(dataSource, args);
	        }
	        
	    } catch (ClassNotFoundException cnfe) {
	    	throw cnfe;
	    } catch (Exception e) {
			throw new UnsupportedOperationException(e);
	    }
		
		if ( logger.isLoggable(Level.FINER) ) {
			logger.exiting(CLASS_NAME, METHOD_NAME, dataSource);
		}
		
		return dataSource;
	}
	
	/**
	 * Returned for callers that need the schema name; only the DB2 builder sets it on the data
	 * source itself.
	 */
	public String getDbSchema() {
		return dbSchema;
	}
}
