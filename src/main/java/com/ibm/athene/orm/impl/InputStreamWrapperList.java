/*
 * Adapts a single-pass Iterator of InputStreams to the List type. The wrapped iterator is handed
 * out by the first call to iterator(), and a flag makes any later call throw
 * UnsupportedOperationException. The inherited ArrayList storage stays empty, and the overridden
 * query and mutation methods throw rather than report on that empty storage. Callers that need a
 * List can therefore walk the streams only once, in the order the supplied iterator yields them.
 */
package com.ibm.athene.orm.impl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Provides a Collection with an Iterator and none of the other methods.
 * <p>
 * The {@link #iterator()} method can be invoked the first time. Any subsequent
 * call to {@link #iterator()} or any other method raises an
 * UnsupportedOperationException.
 */
public class InputStreamWrapperList extends ArrayList<InputStream> {

  /**
   * Public text constant; nothing in the list's behaviour reads it.
   */
  public static final String copyrightStatement = "Licensed Materials - Property of Example Vendor\n"
      + "\n" + "5724-N72 5655-WBS\n" + "\n"
      + "Copyright Example Vendor 2009, 2011 All Rights Reserved.\n"
      + "\n"
      + "US Government Users Restricted Rights - Use, duplication or\n"
      + "disclosure restricted by GSA ADP Schedule Contract with\n"
      + "Example Vendor";

  /**
   * Fixes the serialized form's version identifier, since ArrayList is Serializable.
   */
  private static final long serialVersionUID = -2739878744999255311L;

  /**
   * Source of the elements. It is returned as is, not copied, so whoever consumes it advances the
   * caller's own iterator.
   */
  final Iterator<InputStream> iterator;

  /**
   * Set by the first iterator() call and never reset, which makes the list one-shot.
   */
  boolean iteratorUsed;

  /**
   * Only stores the iterator and reads nothing from it here. An empty or exhausted iterator is
   * accepted, and a null one is stored and later handed out by iterator().
   */
  public InputStreamWrapperList(Iterator<InputStream> iterator) {
    this.iterator = iterator;
    iteratorUsed = false;
  }

  @Override
  public boolean add(InputStream object) {
    // The local name only feeds the exception message, giving for example "Unsupported method
    // add".
    String methodName = "add";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public void add(int index, InputStream object) {
    String methodName = "add";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public boolean addAll(Collection<? extends InputStream> collection) {
    String methodName = "addAll";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public boolean addAll(int index, Collection<? extends InputStream> collection) {
    String methodName = "addAll";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public void clear() {
    String methodName = "clear";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public Object clone() {
    String methodName = "clone";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public boolean contains(Object object) {
    String methodName = "contains";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public void ensureCapacity(int minimumCapacity) {
    String methodName = "ensureCapacity";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public InputStream get(int index) {
    String methodName = "get";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public int indexOf(Object object) {
    String methodName = "indexOf";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public boolean isEmpty() {
    String methodName = "isEmpty";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public int lastIndexOf(Object object) {
    String methodName = "lastIndexOf";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public InputStream remove(int index) {
    String methodName = "remove";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public boolean remove(Object object) {
    String methodName = "remove";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  protected void removeRange(int start, int end) {
    String methodName = "removeRange";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public InputStream set(int index, InputStream object) {
    String methodName = "set";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public int size() {
    String methodName = "size";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public Object[] toArray() {
    String methodName = "toArray";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @SuppressWarnings("hiding")
  @Override
  public <T> T[] toArray(T[] contents) {
    String methodName = "toArray";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public void trimToSize() {
    String methodName = "trimToSize";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public boolean equals(Object object) {
    String methodName = "equals";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public int hashCode() {
    String methodName = "hashCode";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public Iterator<InputStream> iterator() {

    if (!iteratorUsed) {
      iteratorUsed = true;
      return iterator;
    } else {
      throw new UnsupportedOperationException(
        "Second call to iterator() not supported on this list");
    }
  }

  @Override
  public ListIterator<InputStream> listIterator() {
    String methodName = "listIterator";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public ListIterator<InputStream> listIterator(int location) {
    String methodName = "listIterator";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public List<InputStream> subList(int start, int end) {
    String methodName = "subList";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public boolean containsAll(Collection<?> collection) {
    String methodName = "containsAll";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public boolean removeAll(Collection<?> collection) {
    String methodName = "removeAll";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }

  @Override
  public boolean retainAll(Collection<?> collection) {
    String methodName = "retainAll";
    throw new UnsupportedOperationException("Unsupported method " + methodName);
  }
}
