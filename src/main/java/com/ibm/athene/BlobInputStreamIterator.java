/*
 * Wraps a JDBC ResultSet so that each row's HASH and CONTENT columns come back as a
 * BlobInputStream, and releases the Statement and connection back to TripleStoreImpl once the rows
 * run out. hasNext moves the cursor at most once per element and caches the answer in lastHasNext;
 * next uses that answer and then resets it to null so the following hasNext advances again.
 * Cleanup happens only inside hasNext when it finds no further row or fails to advance. Callers
 * must therefore iterate until hasNext returns false for the statement and connection to be
 * released. Removal is not supported.
 */
package com.ibm.athene;

import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.helper.BlobUtil;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.types.BlobInputStream;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An iterator which wraps a JDBC ResultSet. It is used to expose the data found in the ResultSet
 * to an Iterator which will give us the ability to reclaim the corresponding resources for the
 * ResultSet properly when the underlying iterator is iterated through.
 */
public class BlobInputStreamIterator implements Iterator<BlobInputStream>
{
    public final static String copyrightStatement = "Licensed Materials - Property of Acme Systems\n\n5724-N72 5655-WBS\n\nCopyright Acme Systems 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Systems.";

    /**
     * The iterator takes ownership of the statement and connection: it closes one and releases the
     * other once the iterator is exhausted.
     */
    private final ResultSet _rs;
    private final Statement _stmt;
    private final Connection _conn;
    private final TripleStoreImpl _ts;
    // Initialize to null.  It will be changed after the first call to hasNext
    private Boolean lastHasNext = null;
    private final static String CLASS_NAME = BlobUtil.class.getName();
    private final static Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * The result set is expected to be positioned before its first row, with HASH and CONTENT
     * columns.
     */
    public BlobInputStreamIterator(TripleStoreImpl ts, ResultSet rs, Statement stmt, Connection conn)
    {
        _ts = ts;
        _rs = rs;
        _stmt = stmt;
        _conn = conn;
    }

    @Override
    public boolean hasNext()
    {
        final String methodName = "hasNext";
        // null means the cursor has not yet been moved for the next element; TRUE means a row is
        // ready, and FALSE means the rows are exhausted.
        if (lastHasNext == null) {
            try
            {
                lastHasNext  = _rs.next();
            }
            catch (SQLException e)
            {
                // A read failure is treated as the end of data, so the cleanup below still runs
                // and iteration stops.
                lastHasNext = Boolean.FALSE;
                AthnMsgs.captureException(logger, CLASS_NAME, methodName, 77, e);
                if (logger.isLoggable(Level.SEVERE))
                {
                    logger.severe(AthnMsgs.formatMessage("UNABLE_CALL_NEXT", null));
                }
            }
            // This runs only once, because lastHasNext then stays FALSE and later calls skip the
            // whole block.
            if (!lastHasNext) {
                if (logger.isLoggable(Level.FINER))
                {
                    logger.logp(Level.FINER, CLASS_NAME, methodName, 
                        AthnMsgs.formatMessage("CLOSING_STATEMENT", null));
                }
                try
                {
                    if (logger.isLoggable(Level.FINEST))
                    {
                    	logger.log(Level.FINEST, new StringBuilder("BlobInputStreamIterator closing Statement in method hasNext with connection ")
                    	.append(_conn.toString()).append(" in object ").append(toString()).append(" .  This statement is : ").append("SET SCHEMA ATHENE").toString());
                    }
					// Under JDBC, closing the statement also closes its result set.
					_stmt.close();
                    if (logger.isLoggable(Level.FINEST))
                    {
                    	logger.log(Level.FINEST, new StringBuilder("BlobInputStreamIterator closing Statement in method hasNext with connection ")
                    	.append(_conn.toString()).append(" in object ").append(toString()).append(" .  This statement is : ").append("SET SCHEMA ATHENE").toString());
                    }
				}
                catch (SQLException e)
                {
                    AthnMsgs.captureException(logger, CLASS_NAME, methodName, 97, e);
                    if (logger.isLoggable(Level.SEVERE))
                    {
                        logger.severe(AthnMsgs.formatMessage("UNABLE_CLOSE_SQL_STATEMENT", null));
                    }
                }
                // Kept in a separate try so that a failure to close the statement still lets the
                // connection be released.
                try
                {
					_ts.releaseConnection(_conn);
				}
                catch (TripleStoreException e)
                {
                    AthnMsgs.captureException(logger, CLASS_NAME, methodName, 106, e);
                    if (logger.isLoggable(Level.SEVERE))
                    {
                        logger.severe(AthnMsgs.formatMessage("UNABLE_RELEASE_SQL_STATEMENT", null));
                    }
				}
            }
        }
        return lastHasNext;
    }

    @Override
    public BlobInputStream next()
    {
        final String methodName = "next";
        // Lets callers use next without calling hasNext first; the cursor is advanced here
        // instead.
        if (lastHasNext == null) {
            hasNext();
        }
        if (!lastHasNext) {
            throw new NoSuchElementException();
        }
        // Reset before the columns are read; the cursor still points at the current row, so the
        // reads below see this row.
        lastHasNext = null;

        Blob blob = null;
        Long hash = null;
        InputStream inputStream = null;

        try
        {
					// In JDBC getLong returns 0 for SQL NULL. If either read throws, the error
					// is passed on to the caller.
					hash = _rs.getLong("HASH");
					blob = _rs.getBlob("CONTENT");
          if (blob != null)
					{
						// This stream is handed to the caller; the statement and connection
						// are released inside the hasNext function.
						inputStream = blob.getBinaryStream();
					} else {
						// Turn a null blob into an empty InputStream
						inputStream = new ByteArrayInputStream(new byte[0]);
					}
        }
        catch (SQLException e)
        {
            AthnMsgs.captureException(logger, CLASS_NAME, methodName, 129, e);
            if (logger.isLoggable(Level.SEVERE))
            {
                logger.severe(AthnMsgs.formatMessage("UNABLE_TO_GET_BLOB", new Object[]{methodName}));
            }
            // Iterator.next cannot throw checked exceptions, so the SQL error is wrapped.
            // lastHasNext is already null, so a later hasNext moves on to the following row.
            throw new IllegalStateException(e);
        }
        // When the HASH column is SQL NULL, the hash is 0, as the comment above explains.
        return new BlobInputStream(inputStream, hash);
    }

    @Override
    public void remove()
    {
        final String methodName = "remove";
        if (logger.isLoggable(Level.SEVERE))
        {
            logger.severe(AthnMsgs.formatMessage("METHOD_NOT_SUPPORTED", new Object[]{methodName}));
        }
        // Thrown on every call, after the SEVERE message is logged.
        throw new UnsupportedOperationException("Remove not supported on this iterator");
    }

}
