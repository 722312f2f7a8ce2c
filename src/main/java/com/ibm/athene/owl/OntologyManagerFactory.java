package com.ibm.athene.owl;

import com.ibm.athene.TripleStore;
import com.ibm.athene.owl.exception.OntologyProcessingException;
import com.ibm.athene.owl.impl.LocalMemoryProvider;
import com.ibm.athene.owl.impl.OntologyManagerImpl;
import com.ibm.athene.owl.impl.ReadOnlySession;
import com.ibm.athene.owl.impl.ReadWriteSession;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Creates ontology sessions over an optional <code>TripleStore</code>.
 * Query results are cached through an {@link OntologyMemoryProvider}; the
 * cache can be cleared by calling the method
 * {@link com.ibm.athene.owl.OntologyManagerFactory#purgeCache()} .</p>
 *
 * <p>A simple example of instantiating an <code>OntologyManagerFactory</code>
 * appears as follows:</p>
 * <pre><code>
 *  OntologyManagerFactory ontmFactory = new OntologyManagerFactory(ts);
 * </code></pre>
 *
 */
public class OntologyManagerFactory
{

    public static final String copyrightStatement = "Licensed Materials - Property of Acme Software\n\n5724-N72 5655-WBS\n\nCopyright Acme Software 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Software.";
    private static final String CLASS_NAME = OntologyManagerFactory.class
            .getName();
    private static Logger logger = Logger.getLogger(CLASS_NAME);
    /**
     * Only NO_STORE changes what this class does; every other strategy leads to the same sessions
     * here.
     */
    private final CACHE_STRATEGY _cacheStrategy;
    private final OntologyManagerImpl _ontManager;
    private final TripleStore _store;

    /**
     * Creates a new ontology manager factory with no backing store, using
     * the <code>NO_STORE</code> cache strategy.
     *
     */
    public OntologyManagerFactory ()
    {
        // With no store and NO_STORE, only write sessions can be created; newSession() and
        // newSession(READ_ONLY) throw.
        this(null, CACHE_STRATEGY.NO_STORE);
    }

    /**
     * Creates a new ontology manager factory based on the specified store,
     * using the <code>STAND_ALONE</code> cache strategy.
     *
     * @param   ts   underlying ATHENE triple store
     *
     */
    public OntologyManagerFactory (TripleStore ts)
    {
        // The store may still be null here; STAND_ALONE lets read-only sessions be created either
        // way.
        this(ts, CACHE_STRATEGY.STAND_ALONE);
    }

    /**
     * Creates a new ontology manager factory based on the specified store and
     * caching strategy, using the default in-memory cache provider.
     *
     * @param   ts              underlying ATHENE triple store
     * @param   cacheStrategy   caching strategy that should be used
     *
     */
    public OntologyManagerFactory (TripleStore ts, CACHE_STRATEGY cacheStrategy)
    {
        // Each factory built this way gets its own LocalMemoryProvider, so two factories never
        // share cached results unless one provider is passed to both.
        this(ts, cacheStrategy, new LocalMemoryProvider());
    }

    /**
     * Creates a new ontology manager factory based on the specified store,
     * caching strategy and memory provider.
     *
     * @param   ts              underlying ATHENE triple store
     * @param   cacheStrategy   caching strategy that should be used
     * @param   memoryProvider  provider that holds cached query results
     *
     */
    public OntologyManagerFactory (TripleStore ts,
                                   CACHE_STRATEGY cacheStrategy,
                                   OntologyMemoryProvider memoryProvider)
    {

        // One manager per factory; every session this factory creates wraps it, so they all see
        // the same cache.
        _ontManager = new OntologyManagerImpl(ts, memoryProvider);
        _cacheStrategy = cacheStrategy;
        _store = ts;
    }

    /**
     * Returns the underlying TripleStore.
     * @return the underlying store, or <code>null</code> if there is none
     */
    public TripleStore getStore ()
    {
        final String METHOD_NAME = "getStore";
        // entering and exiting log at FINER, so the guard skips both calls when that level is off.
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS_NAME, METHOD_NAME);
        }
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
        return _store;

    }

    /**
     * Creates a new read-only session.
     *
     * @return              the new session
     */
    public OntologySession newSession () throws OntologyProcessingException
    {
        return newSession(SESSION_TYPE.READ_ONLY);
    }

    /**
     * Creates a new read-write session.
     *
     * @return              the new session
     */
    public OntologySession newWriteSession () throws OntologyProcessingException
    {
        return newSession(SESSION_TYPE.READ_WRITE);
    }

    /**
     * Creates a new ontology session of the given type, backed by this
     * factory's ontology manager.
     *
     * @param   type    type of session to be created (e.g. read-only)
     * @return              the new session
     * @throws  OntologyProcessingException if a read-only session is
     *                                      requested without a backing store
     */
    public OntologySession newSession (SESSION_TYPE type) throws OntologyProcessingException
    {
        final String METHOD_NAME = "newSession";
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS_NAME, METHOD_NAME);
        }
        OntologySession session;
        if (_cacheStrategy.equals(CACHE_STRATEGY.SHARED_DB))
        {
        } else
        {
        }

        session = null;
        // A null type throws NullPointerException here, because a switch on an enum reads its
        // ordinal.
        switch (type)
        {

            case READ_ONLY:

                // The check goes by strategy, not by whether _store is null, so a null store with
                // STAND_ALONE still yields a read-only session.
                if (_cacheStrategy.equals(CACHE_STRATEGY.NO_STORE))
                {
                    OntologyProcessingException ope = new OntologyProcessingException("OWL_NO_UNBACKED_RO",
                            new Object[0]);
                    // Logged at FINER before the throw, so it only shows when that level is
                    // enabled.
                    logger.throwing(CLASS_NAME, METHOD_NAME, ope);
                    throw ope;
                }

                // Both session kinds wrap the shared manager, so results cached by one are seen by
                // the other.
                session = new ReadOnlySession(_ontManager);
                break;
            // Any type other than READ_ONLY gets a read-write session, and NO_STORE does not block
            // it.
            default:
                session = new ReadWriteSession(_ontManager);
        }
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
        return session;
    }

    /**
     * Purges the cache of the underlying ontology manager.
     */
    public void purgeCache ()
    {
        final String METHOD_NAME = "purgeCache";
        if (logger.isLoggable(Level.FINER))
        {
            logger.entering(CLASS_NAME, METHOD_NAME);
        }
        // This clears the manager shared by every session from this factory, not just one session.
        _ontManager.purge();
        if (logger.isLoggable(Level.FINER))
        {
            logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }
    // End of purgeCache

    /**
     * Defines the possible caching strategies of an
     * <code>OntologyManagerFactory</code>.
     */
    public enum CACHE_STRATEGY
    {

        /** No backing store; read-only sessions cannot be created */
        NO_STORE,
        /**
         * Like NO_STORE, these only matter to newSession through the NO_STORE check; here they all
         * behave the same.
         */
        STAND_ALONE,
        SHARED_DB,
        SHARED_MEMORY
    }

    /**
     * Defines the possible types of session an
     * <code>OntologyManagerFactory</code> can create.
     */
    public enum SESSION_TYPE
    {
        /** Read only session */
        READ_ONLY,
        /** Session with write capability */
        READ_WRITE
    }

}
// End of OntologyManagerFactory
