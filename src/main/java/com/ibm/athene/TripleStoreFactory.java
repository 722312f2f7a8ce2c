package com.ibm.athene;

import com.ibm.athene.exception.TripleStoreException;

import javax.sql.DataSource;

/**
 * Factory class for creating TripleStore instances.
 */
public class TripleStoreFactory
{
	public static final String copyrightStatement = "Licensed Materials - Property of Acme Systems\n\n5724-N72 5655-WBS\n\nCopyright Acme Systems 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.";	

	// hidden
	private TripleStoreFactory() {}
	
	/**
	 * A process-wide default read only by getTripleStore(DataSource). Changing it affects only
	 * stores created afterwards.
	 */
	private static boolean cacheConnections = false;
	
	/**
	 * Returns TripleStore from the dataSource.  Caching of connections follows the value set
	 * through {@link #setCacheConnections(boolean)}; use
	 * {@link #getTripleStore(javax.sql.DataSource, boolean)} to specify it explicitly.
	 * @param dataSource
	 * @return the triple store
	 * @throws TripleStoreException 
	 */
    public static TripleStore getTripleStore(DataSource dataSource) throws TripleStoreException
    {
        // Uses the static dbSchema, which stays null until setDbSchema is called.
        return new TripleStoreImpl(dataSource, cacheConnections, dbSchema);
    }
    
	/**
	 * Returns TripleStore from the dataSource.  Specifies whether or not connections should
	 * be cached.
	 * @param dataSource
	 * @param cacheConnections
	 * @return the triple store
	 * @throws TripleStoreException
	 */
    public static TripleStore getTripleStore(DataSource dataSource, boolean cacheConnections) 
            throws TripleStoreException
    {   
        // The parameter shadows the static field, so this overload ignores setCacheConnections.
        return new TripleStoreImpl(dataSource, cacheConnections, dbSchema);
    }

        
    /**
     * Sets the value of cacheConnections, which is used by {@link #getTripleStore(javax.sql.DataSource)}.
     * @param cacheConnections
     */
    public static void setCacheConnections(boolean cacheConnections)
    {
    	TripleStoreFactory.cacheConnections = cacheConnections;
    }
    
    /**
     * Defaults to null. The first two getTripleStore overloads pass whatever value it holds when
     * they are called.
     */
    private static String dbSchema = null;
    
    /**
     * Sets the default database schema name associated to the connections that the TripleStoreImpl 
     * will be using.
     * @param dbSchema
     */
    public static void setDbSchema(String dbSchema)
    {
    	TripleStoreFactory.dbSchema = dbSchema;
    }

    /**
     * Returns an Athene triple store with the specified properties.
     * @param dataSource
     * @param cacheConnections
     * @param schema
     * @param upgrade
     * @return the triple store
     * @throws TripleStoreException
     */
    public static TripleStore getTripleStore(DataSource dataSource, boolean cacheConnections, String schema, boolean upgrade) throws TripleStoreException
    {
    	// The schema comes from the argument, so setDbSchema has no effect here.
    	return new TripleStoreImpl(dataSource, cacheConnections, schema, upgrade);
    }
}
