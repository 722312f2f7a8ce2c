/*
 * Declares a generic collection that tests whether a single value or a collection satisfies it and
 * exposes the members it is built from.
 */
package com.ibm.athene.owl.types;

import java.util.Collection;

public interface CompositeCollection<T>
{
    public static final String copyrightStatement =
        "Licensed Materials - Property of IBM\n\n" +
        "5724-N72 5655-WBS\n\n" +
        "Copyright IBM Corp. 2009, 2010 All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "IBM Corp.";
    
    public boolean satisfiedBy(final T o);
    
    public boolean satisfiedBy(final Collection<T> o);
    
    public Collection<T> getComprisingMembers();
}
