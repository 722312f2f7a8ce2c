package com.ibm.athene.owl.types;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A composite element of a class value that comports multiple values that
 * are viewed as a single list of members.
 * <p>
 * Normally used in getting different part classes.
 * 
 *
 * @param <T> the type of object that is comprised by this class.
 */
public class UnionElement<T> implements CompositeCollection<T>
{    
    /** Copyright statement */
    public static final String copyrightStatement = "Licensed Materials - Property of Acme Software\n\n5724-N72 5655-WBS\n\nCopyright Acme Software 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Software.";

    /** the values of this union */
    private final Collection<T> _values;

    /**
     * Related type constructor.
     * 
     * @param values the values comprised by this union.
     */
    public UnionElement(Collection<T> values)
    {
        // The collection is kept by reference, not copied, so later changes made by the caller
        // show up in every satisfiedBy check.
        _values = values;
    }

    /**
     * Compares the present value(s) to the any part values in any order to see 
     * if the "presentValues" contains this part (AKA some of this is in the 
     * presentValues list).
     * 
     * @param presentValues a collection of items to match against
     * 
     * @return <code>true</code> if the presentValues contains this type of 
     *         composition.
     */
    @Override
    public boolean satisfiedBy(Collection<T> presentValues)
    {
        boolean satisfied = false;
        // A single present value found in the union is enough. An empty collection gives false,
        // and a null collection throws NullPointerException.
        for (T presentValue : presentValues)
        {
            if (this._values.contains(presentValue))
            {
                satisfied = true;
                break;
            }
        }
        
        return satisfied;
    }
    
    /**
     * Checks this member of the composite element to see if the presentValue(s)
     * matches any value in this union list.
     * 
     * @param presentValue the present value to match against.
     * @return <code>true</code> if the presentValue matches any part of this 
     *         composition
     */
    @Override
    public boolean satisfiedBy(T presentValue)
    {
        return this._values.contains(presentValue);
    }

    /**
     * Gets a copy of the list of the members comprising this elemental class.
     * <p>
     * The check is left up to the invoking/calling method to determine how to 
     * process this list.
     * 
     * @return all of the members comrising this elemental class.
     */
    @Override
    public Collection<T> getComprisingMembers()
    {
        // A copy is returned, so callers can change the result without altering the union's own
        // values.
        return new ArrayList<T>(_values);
    }
}
