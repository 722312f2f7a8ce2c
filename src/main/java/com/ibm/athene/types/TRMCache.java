/*
 * Interns values: getFromCache returns an equal instance stored earlier, or stores and returns the
 * argument. Access ordering plus removeEldestEntry drops the least recently used entry once more
 * than 20000 are held.
 */
package com.ibm.athene.types;

import java.util.LinkedHashMap;
import java.util.Map;

class TRMCache<K> extends LinkedHashMap<K, K> {

    private static final int CAPACITY = 20000; //hardcoded maximum number of cached entries

    private static final long serialVersionUID = 189687809L;

    public TRMCache() {
        super(50, 0.8f, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, K> eldest) {
        if (this.size() > CAPACITY) {
            return true;
        }
        return false;
    }

    public K getFromCache(K value) {
        K retVal;
        retVal = get(value);
        if (retVal == null) {
            retVal = value;
            put(retVal, retVal);
        }
        return retVal;
    }
}
