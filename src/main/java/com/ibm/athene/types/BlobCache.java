package com.ibm.athene.types;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

//
// Java Cache based on a LinkedHashMap
public class BlobCache extends LinkedHashMap<Long, byte[]> {
	public static final String copyrightStatement = "Licensed Materials - Property of Example Corp.\n\n5724-N72 5655-WBS\n\nCopyright Example Corp. 2014 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.";
	
	// Identify a list of BLOB ID's that should not be cached.
	private static long[] unCacheableIDs = {1, 2000};
	
	//
	// Singleton cache for all blobs in Athene triplestores
	//
	public static final int MEM_CAPACITY = 7340032; // 7 MB
	/**
	 * Blobs of this length or more are never cached, including one of exactly 2097152 bytes.
	 */
	private static final int MAX_BLOB_LENGTH = 2097152; //2 MB

	private static final long serialVersionUID = 189687809L;
	
	private static BlobCache INSTANCE = new BlobCache();
	
	/**
	 * Sum of the lengths of cached values in bytes. Clear, remove, replacement and eviction lower it.
	 */
	private int memSize = 0;

	public BlobCache() {
		// Use access order so that the most recently used entries are the most likely 
		// to hang around.
		
		super(50, 0.8f, true);
	}
	
	public static BlobCache getInstance() {
		return INSTANCE;
	}
	
	@Override
	public synchronized void clear() {
		super.clear();
		memSize = 0;
	}

	@Override
	protected synchronized boolean removeEldestEntry(Map.Entry<Long, byte[]> eldest) {
		// LinkedHashMap calls this after each insertion, so at most one eldest entry is evicted
		// per insertion.
		if ( memSize > MEM_CAPACITY ) {
			// hard limit for the size of the cache.
			memSize -= eldest.getValue().length;
			return true; // remove this value
		}
		else return false; // keep this value
	}

	@Override
	public synchronized boolean containsValue(Object value) {
		return super.containsValue(value);
	}

	@Override
	public synchronized byte[] get(Object key) {
		return super.get(key);
	}

	@Override
	public synchronized Object clone() {
		return super.clone();
	}

	@Override
	public synchronized boolean containsKey(Object key) {
		return super.containsKey(key);
	}

	@Override
	public synchronized Set<Map.Entry<Long, byte[]>> entrySet() {
		return super.entrySet();
	}

	@Override
	public synchronized boolean isEmpty() {
		return super.isEmpty();
	}

	@Override
	public synchronized Set<Long> keySet() {
		return super.keySet();
	}

	@Override
	public synchronized byte[] put(Long key, byte[] value) {
		// - Check to see if the value to put is less than the MAX_BLOB_LENGTH limit
		// - Check the key (blob id) to see if it is in the 'don't cache' list
		if ( value.length < MAX_BLOB_LENGTH && isCacheable(key) )
		{
			memSize += value.length;
			byte[] old = super.put(key, value);
			if (old != null) memSize -= old.length;
		}
		if ( memSize > MEM_CAPACITY ) {
			// Inserting a dummy entry under the null key makes the map call
			// removeEldestEntry, which evicts an entry and lowers memSize.
			if (containsKey(null)) remove(null);
			// The nested put repeats this step, evicting one more eldest entry at each level,
			// until memSize is at most MEM_CAPACITY.
			put(null, new byte[]{});
			if (containsKey(null)) remove(null);
		}
		// Returns the argument, not the previous mapping, even when the value was not cached.
		return value;
	}

	@Override
	public synchronized void putAll(Map<? extends Long, ? extends byte[]> m) {
		super.putAll(m);
	}

	@Override
	public synchronized byte[] remove(Object key) {
		byte[] old = super.remove(key);
		if (old != null) memSize -= old.length;
		return old;
	}

	@Override
	public synchronized int size() {
		return super.size();
	}

	@Override
	public synchronized Collection<byte[]> values() {
		return super.values();
	}
	
	/**
	 * Return true if not one of the resource ID's in the prohibited cache 
	 * 'uncachable' list.
	 */
	public static boolean isCacheable (Long key) {
		if ( key == null ) return true; // the null key is used to force eviction in put
		
		boolean cacheable = true;
		for ( long l : unCacheableIDs ) {
			// A key is uncacheable if it equals any listed ID.
			cacheable &= l != key.longValue(); 
		}
		return cacheable;
	}
}
