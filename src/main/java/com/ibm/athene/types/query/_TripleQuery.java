package com.ibm.athene.types.query;

/**
 * Deprecated operations of a triple query that are no longer supported.
 */
public class _TripleQuery
{
    public static final String copyrightStatement = "Licensed Materials - Property of Example Corp.\n\nCopyright Example Corp. All Rights Reserved.";

    /**
     * These operations always throw UnsupportedOperationException and change no state.
     */
    @Deprecated
    public TripleQuery union(TripleQuery query) {
        throw new UnsupportedOperationException("union() not supported!");
    }

    @Deprecated
    public void discard(QueryArc arc) {
        throw new UnsupportedOperationException("discard() not supported!");
    }

    @Deprecated
    public TripleQuery cloneQuery() { //please implement cloning in the copy constructor!
        throw new UnsupportedOperationException("cloneQuery not supported!");
    }

    /**
     * Always returns null.
     *
     * @return null.
     */
    @Deprecated
    public TripleQuery nextQuery() {
        // Always returns null, so callers walking a chain of queries stop at once.
        return null;
    }
}
