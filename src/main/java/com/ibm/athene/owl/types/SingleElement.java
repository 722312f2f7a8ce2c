package com.ibm.athene.owl.types;

import java.util.Collection;
import java.util.Collections;

/**
 * A composite element of a class value that comports only a single value.
 * <p>
 * Normally used in restricting a property using hasValue.
 * 
 *
 * @param <T> the type of object that is comprised by this class.
 */
public class SingleElement<T> implements CompositeCollection<T>
{    
    /** Copyright statement */
    public static final String copyrightStatement = "Licensed Materials - Property of Acme Software\n\n5724-N72 5655-WBS\n\nCopyright Acme Software 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Software.";

    /** the single value of this element */
    private final T _value;
    
    /**
     * Related type constructor.
     * 
     * @param value the single value comprised by this element.
     */
    public SingleElement(T value)
    {
        _value = value;
    }
    
    /**
     * Compares the present value(s) to the some value(s) to see if the "presentValues"
     * contains this part (AKA some of this is in the presentValues list).
     * 
     * @param presentValues a collection of items to match against
     * @return <code>true</code> if the presentValues contains this type of composition
     *         AKA "some values".
     */
    @Override
    public boolean satisfiedBy(Collection<T> presentValues)
    {
        // A null collection counts as not satisfied rather than throwing.
        if (presentValues == null)
        {
            return false;
        }
        
        for (T value : presentValues)
        {
            // _value is the receiver of equals, so a null _value throws NullPointerException once
            // any present value is examined. One match anywhere in the collection is enough.
            if (_value.equals(value))
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Checks this member of the composite element to see if the presentValue(s)
     * matches this value.
     * 
     * @param presentValue the present value to match against.
     * @return <code>true</code> if the presentValue matches this type of composition
     */
    @Override
    public boolean satisfiedBy(T presentValue)
    {
        // Same receiver rule as above: a null _value throws here, while a null presentValue simply
        // gives false.
        return _value.equals(presentValue);        
    }

    /**
     * Gets an unmodifiable list of the members comprising this elemental class.
     * <p>
     * The check is left up to the invoking/calling method to determine how to 
     * process this list.
     * 
     * @return all of the members comrising this elemental class.
     */
    @Override
    public Collection<T> getComprisingMembers()
    {
        // The result is an immutable list of exactly one element, so callers cannot change _value
        // through it.
        return Collections.singletonList(_value);
    }

    /**
     * Output the class representation in a human readale form.
     * 
     * @return human readable form of the restriction
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append(_value);
        builder.append("]");
        return builder.toString();
    }
}
