/*
 * Exposes the rows of a query result that holds blobs as a List of InputStream that can only be
 * iterated. iterator() builds a new BlobInputStreamIterator from the store, ResultSet, Statement
 * and Connection given to the constructor, so streams come from the query result as iteration
 * proceeds and are never stored in the list itself. Every other list operation overridden here,
 * including size, get, equals and hashCode, throws UnsupportedOperationException, so callers must
 * treat the object as a single-purpose iterable.
 */
package com.ibm.athene;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This class is used to read the results returned from a query when
 * the query contains a blob. Only iteration is supported.
 */
public class ReturnedInputStreams extends ArrayList<InputStream> {

	public static final String copyrightStatement = "Licensed Materials - Property of Acme Inc.\n\n5724-N72 5655-WBS\n\nCopyright Acme Inc. 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Inc.";
	private static final long serialVersionUID = -2739878744999255311L;
	
	/**
	 * These four references are set once by the constructor and handed unchanged to every
	 * iterator; this class never reads from or closes them itself, so whoever consumes the
	 * iterator is left with the statement and connection.
	 */
	final TripleStoreImpl _ts;
	final ResultSet _rs;
	final Statement _stmt;
	final Connection _conn;

	/**
	 * Package-private, so only code in this package can wrap a query result; no argument is
	 * checked, so a null is passed straight on to the iterator.
	 */
	ReturnedInputStreams(TripleStoreImpl ts, ResultSet rs, Statement stmt, Connection conn) {
		_ts = ts;
		_rs = rs;
		_stmt = stmt;
		_conn = conn;
	}

    /**
     * This method is unsupported.
     */
    @Override
    public boolean add(InputStream object) {
        String methodName = "add";
        // Because every add path throws, the inherited ArrayList storage always stays empty; the
        // streams exist only as the iterator produces them.
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
    public void add(int location, InputStream object) {
        String methodName = "add";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
    public boolean addAll(Collection<? extends InputStream> collection) {
        String methodName = "addAll";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
    public boolean addAll(int location, Collection<? extends InputStream> collection) {
        String methodName = "addAll";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
    public void clear() {
        String methodName = "clear";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
    public Object clone() {
        String methodName = "clone";
        // Cloning is refused, so there is no way to get an independent copy; every reference to
        // this object shares the same ResultSet.
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
    public boolean contains(Object object) {
        String methodName = "contains";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
    public void ensureCapacity(int minimumCapacity) {
        String methodName = "ensureCapacity";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
    public InputStream get(int location) {
        String methodName = "get";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
    public int indexOf(Object object) {
        String methodName = "indexOf";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
    public boolean isEmpty() {
        String methodName = "isEmpty";
        // Emptiness cannot be asked directly; use iterator().hasNext() instead, keeping in mind
        // that this creates an iterator over the shared ResultSet.
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
    public int lastIndexOf(Object object) {
        String methodName = "lastIndexOf";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
    public InputStream remove(int location) {
        String methodName = "remove";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
    public boolean remove(Object object) {
        String methodName = "remove";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
    protected void removeRange(int start, int end) {
        String methodName = "removeRange";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
    public InputStream set(int location, InputStream object) {
        String methodName = "set";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
	public int size() {
        String methodName = "size";
        // No row count is kept, so counting the streams means walking the iterator; index-based
        // loops over this list fail on this call.
        throw new UnsupportedOperationException("Unsupported method " + methodName);
	}

    /**
     * This method is unsupported.
     */
    @Override
    public Object[] toArray() {
        String methodName = "toArray";
        // Copying this list into another collection with the ArrayList copy constructor or addAll
        // calls toArray on it, so those copies throw here too.
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

    /**
     * This method is unsupported.
     */
    @Override
    public <T> T[] toArray(T[] contents) {
        String methodName = "toArray";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

   /**
     * This method is unsupported.
     */
   @Override
    public void trimToSize() {
        String methodName = "trimToSize";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

   /**
    * This method is unsupported.
    */
    @Override
  public boolean equals(Object object) {
       String methodName = "equals";
       // Equality is refused, so comparing this list with another one, or looking it up in a
       // collection by value, throws instead of returning false.
       throw new UnsupportedOperationException("Unsupported method " + methodName);
   }
    /**
      * This method is unsupported.
      */
     @Override
   public int hashCode() {
        String methodName = "hashCode";
        // Because hashCode throws, an instance cannot be put into a HashSet or used as a HashMap
        // key.
        throw new UnsupportedOperationException("Unsupported method " + methodName);
     }

    /**
     * @see com.ibm.athene.BlobInputStreamIterator
     * @return the iterator
     */
    @Override
	public Iterator<InputStream> iterator() {
		// Each call makes a fresh iterator over the same ResultSet, Statement and Connection, so
		// two iterators share one cursor rather than each starting at the first row. The cast
		// through Iterator<? extends InputStream> lets the result be returned as
		// Iterator<InputStream>; it is unchecked, and elements are read out as InputStream.
		return (Iterator<InputStream>) (Iterator<? extends InputStream>) new BlobInputStreamIterator(_ts, _rs, _stmt, _conn);
	}
	
   /**
    * This method is unsupported.
    */
    @Override
    public ListIterator<InputStream> listIterator() {
        String methodName = "listIterator";
        // Only forward iteration through iterator() is offered; list iterators, which would also
        // allow moving backward and setting elements, are refused.
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

   /**
    * This method is unsupported.
    */
    @Override
    public ListIterator<InputStream> listIterator(int location) {
        String methodName = "listIterator";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

   /**
    * This method is unsupported.
    */
    @Override
    public List<InputStream> subList(int start, int end) {
        String methodName = "subList";
        // Views over index ranges are refused, because the list has no positions to slice.
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

   /**
    * This method is unsupported.
    */
   @Override
    public boolean containsAll(Collection<?> collection) {
        String methodName = "containsAll";
       throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

   /**
    * This method is unsupported.
    */
   @Override
    public boolean removeAll(Collection<?> collection) {
       String methodName = "removeAll";
       // Bulk removal is refused like every other change to the contents.
       throw new UnsupportedOperationException("Unsupported method " + methodName);
    }

   /**
    * This method is unsupported.
    */
    @Override
   public boolean retainAll(Collection<?> collection) {
       String methodName = "retainAll";
        throw new UnsupportedOperationException("Unsupported method " + methodName);
    }
}
