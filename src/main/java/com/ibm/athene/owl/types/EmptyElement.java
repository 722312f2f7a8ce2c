package com.ibm.athene.owl.types;

import java.util.Collection;
import java.util.Collections;

/**
 * A CompositeCollection implementation which always returns false for satisfiedBy
 * and an empty list for getComprisingMembers.
 * 
 * Parm <T> Class type of list members
 */
public class EmptyElement<T> implements CompositeCollection<T> {
	
    /**
     * This is the copyright statement for this file
     */
    public static final String copyrightStatement =
        "Licensed Materials - Property of Example Vendor\n" +
        "\n" +
        "5724-N72 5655-WBS\n" +
        "\n" +
        "Copyright Example Vendor 2009, 2011 All Rights Reserved.\n" +
        "\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "Example Vendor.";
    
    /**
     * @see com.ibm.athene.owl.types.CompositeCollection#satisfiedBy(java.util.Collection)
     */
    public boolean satisfiedBy(Collection<T> presentValues) {
        // Nothing satisfies this element, not even an empty collection.
        return false;
    }
    
    /**
     * @see com.ibm.athene.owl.types.CompositeCollection#satisfiedBy(Object)
     */
    public boolean satisfiedBy(T presentValue) {
    	return false;
    }
    
    /**
     * @see com.ibm.athene.owl.types.CompositeCollection#getComprisingMembers()
     */
	public Collection<T> getComprisingMembers() {
		// The returned list is immutable; adding to it throws UnsupportedOperationException.
		return Collections.emptyList();
	}
}
