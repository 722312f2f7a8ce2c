/*
 * A concurrent map that empties itself entirely once the number of put calls reaches maxCapacity,
 * instead of evicting single entries; the counter then restarts at 1 to count the put that
 * triggered the clear.
 */
package com.ibm.athene.types;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AtheneConcurrentCache<K, V> extends ConcurrentHashMap<K, V> {
	public static final String copyrightStatement = "Licensed Materials - Property of Example Corp.\n\n5724-N72 5655-WBS\n\nCopyright Example Corp. 2006, 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.";

	private static final long serialVersionUID = 189687810L;
	
	private int maxCapacity;
	/**
	 * Counts put calls rather than distinct keys, so replacing an existing key also moves toward
	 * the limit.
	 */
	private AtomicInteger size;
	
	public AtheneConcurrentCache (int initialCapacity, int maxCapacity, float loadFactor, int concurrencyLevel) {
		super(initialCapacity, loadFactor, concurrencyLevel);
		this.maxCapacity = maxCapacity;
		size = new AtomicInteger(0);
	}
	
	@Override
	public V put(K key, V value) {
		// With maxCapacity 3 the third put reaches 3, clears the map, sets the count to 1 and then
		// stores its own entry; the recheck under the lock stops a second thread from clearing
		// again after one already has.
		if (size.incrementAndGet() >= maxCapacity) {
			// get the lock and see if another thread has cleared it
			synchronized (this) {
				if (size.get() >= maxCapacity) {
					clear();
					size.set(1);
				}
			}
		}
		return super.put(key, value);
	}
}
