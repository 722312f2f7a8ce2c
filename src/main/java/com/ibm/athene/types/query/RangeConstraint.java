package com.ibm.athene.types.query;

import java.net.URI;

/**
 * A constraint that specifies a bound on a node value.
 */
public final class RangeConstraint
        extends NodeConstraint
        implements Cloneable
{
    public static final String copyrightStatement = "Licensed Materials - Property of Example Corp.\n\nCopyright Example Corp. All Rights Reserved.";

    /**
     * The shared Restriction instances hold no state of their own; each writes only into the range
     * passed to restrict, so one instance serves every constraint.
     */
    public static final Restriction LESS_THAN = new LessThanRestriction();
    public static final Restriction LESS_EQUAL = new LessEqualRestriction();
    public static final Restriction GREATER_EQUAL = new GreaterEqualRestriction();
    public static final Restriction GREATER_THAN = new GreaterThanRestriction();
    public static final Restriction NOT_EQUALS = new NotEqualsRestriction();

    public static enum Operator {
        LESS_THAN, LESS_EQUAL, GREATER_THAN, GREATER_EQUAL, NOT_EQUALS
    }

    /**
     * Each bound is an operator and value pair. The less pair is the upper bound and the greater
     * pair is the lower bound. A bound counts as specified only when both halves are non-null.
     */
    private final URI _typeUri;
    private String _lessOp;
    private Object _lessVal;
    private String _greaterOp;
    private Object _greaterVal;
    private String _notEqualsOp;
    private Object _notEqualsVal;


    /**
     * Creates an instance with no lower or upper bounds.
     */
    public RangeConstraint(URI typeUri)
    {
    	_typeUri = typeUri;
    }

    /**
     * Sets exactly one of the three bounds and leaves the others null. A null operator makes the
     * switch throw NullPointerException. Operators set here carry no padding, e.g. "<", while the
     * Restriction classes store padded ones, e.g. " < ".
     */
    public RangeConstraint(URI typeUri, Operator operator, Object value) 
    {
    	_typeUri = typeUri;
        switch(operator) {
        case LESS_THAN:
        	_lessOp = "<";
            _lessVal = value;
            break;
        case LESS_EQUAL:
        	_lessOp = "<=";
        	_lessVal = value;
        	break;
        case GREATER_THAN:
        	_greaterOp = ">";
        	_greaterVal = value;
            break;
        case GREATER_EQUAL:
        	_greaterOp = ">=";
        	_greaterVal = value;
        	break;
        case NOT_EQUALS:
        	_notEqualsOp = "<>";
        	_notEqualsVal = value;
        	break;
        }
    }

    /**
     * Returns a shallow clone of the given constraint.
     */
    static RangeConstraint copy(final RangeConstraint original)
    {
        // Object.clone works because the class implements Cloneable, so the catch is reached only
        // if that interface is removed. The clone shares the bound values with the original.
        try {
            return (RangeConstraint)original.clone();
        }
        catch(CloneNotSupportedException e) {
            throw new Error("Developer assumption error", e);
        }
    }


    /**
     * Returns the operator in the less than part of the range.
     *
     * @return The operator specified, or null if none specified.
     */
    public String getLessOperator()
    {
        return _lessOp;
    }

    /**
     * Returns the value in the less than part of the range.
     *
     * @return The value specified, or null if none specified.
     */
    public Object getLessValue()
    {
        return _lessVal;
    }

    /**
     * Returns true if an upper bound was specified.
     *
     * @return True if specified.
     */
    public boolean isLessSpecified()
    {
        // An operator with a null value, or a value with a null operator, reports no upper bound.
        if (_lessOp != null && _lessVal != null) {
        	return true;
        }
        
        return false;
    }

    /**
     * Returns the operator in the greater than part of the range.
     *
     * @return The operator specified, or null if none specified.
     */
    public String getGreaterOperator()
    {
        return _greaterOp;
    }

    /**
     * Returns the value in the greater than part of the range.
     *
     * @return The value specified, or null if none specified.
     */
    public Object getGreaterValue()
    {
        return _greaterVal;
    }
    
    /**
     * Returns true if a lower bound was specified.
     *
     * @return True if specified.
     */
    public boolean isGreaterSpecified()
    {
        if (_greaterOp != null && _greaterVal != null) {
        	return true;
        }
        
        return false;
    }


    /**
     * Returns the operator in the not equal part of the range.
     *
     * @return The operator specified, or null if none specified.
     */
    public String getNotEqualsOperator()
    {
        return _notEqualsOp;
    }

    /**
     * Returns the value in the not equal part of the range.
     *
     * @return The value specified, or null if none specified.
     */
    public Object getNotEqualsValue()
    {
        return _notEqualsVal;
    }

    /**
     * Returns true if a not equal value was specified.
     *
     * @return True if specified.
     */
    public boolean isNotEqualsSpecified()
    {
        if (_notEqualsOp != null && _notEqualsVal != null) {
        	return true;
        }
        
        return false;
    }


    /**
     * Callback method to let the constraint perform an action.
     *
     * @param node The node to be constrained.
     * @param handler The handler to accept this callback.
     */
    public boolean apply(
        final QueryNode node,
        final ConstraintHandler handler)
    {
        // Double dispatch: the handler overload taking a RangeConstraint is chosen here.
        return handler.handle(node, this);
    }


    /**
     * The type constraint that applies.
     *
     * @return the URI identifying the type associated with this constraint.
     */
    @Override
    public URI getTypeUri()
    {
        return _typeUri;
    }


    /**
     * Returns a debug representation.
     *
     * @return a string representation of the constraint.
     */
    @Override
    public String toString()
    {
        // The lower bound is printed before the type and the upper bound after it. For example,
        // lower " >= " 5, upper " < " 10 and type T give " >= 5(T) < 10".
        final StringBuffer buffer = new StringBuffer();
        if(_greaterOp != null) {
            buffer.append(_greaterOp);
            buffer.append(_greaterVal);
        }
        buffer.append('(').append(_typeUri).append(')');
        if(_lessOp != null) {
            buffer.append(_lessOp);
            buffer.append(_lessVal);
        }
        if(_notEqualsOp != null) {
            buffer.append(_notEqualsOp);
            buffer.append(_notEqualsVal);
        }
        return buffer.toString();
    }


    /**
     * Callback method to let the constraint make a copy of itself.
     *
     * @return The copy of the constraint.
     */
    @Override
    public NodeConstraint copyConstraint()
    {
        // The private constructor always throws UnsupportedOperationException, so this method
        // never returns a copy; copy() gives a shallow clone instead.
        return new RangeConstraint(this);
    }


    /**
     * A copy constructor, used from the copyConstraint method. Not supported;
     * always throws.
     *
     * @param original The original constraint to be copied.
     */
    private RangeConstraint(
        final RangeConstraint original)
    {
        throw new UnsupportedOperationException();
    }



    /**
     * Tightens one bound of a range with a new value, keeping whichever is stricter. The new value
     * must be non-null and comparable with the stored value, since compareTo is called on it
     * whenever a bound exists.
     */
    public abstract static class Restriction
    {
        public abstract void restrict(
            final RangeConstraint range,
            final Comparable<Object> value);
    }


    private static class LessThanRestriction
            extends Restriction
    {
        static final String OPERATOR = " < ";

        public void restrict(
            final RangeConstraint range,
            final Comparable<Object> value)
        {
            // Replaces the bound when none is set or the new value is smaller or equal. On a tie
            // the strict form wins, so "<= 10" then "< 10" leaves "< 10".
            final String cop = range._lessOp;
            final Object cval = range._lessVal;
            if(cop == null ||
                cval == null || value.compareTo(cval) <= 0) {
                range._lessOp = OPERATOR;
                range._lessVal = value;
            }
        }
    }


    private static class LessEqualRestriction
            extends Restriction
    {
        static final String OPERATOR = " <= ";

        public void restrict(
            final RangeConstraint range,
            final Comparable<Object> value)
        {
            // Replaces the bound only for a strictly smaller value. On a tie the existing operator
            // is kept, so "< 10" then "<= 10" stays "< 10".
            final String cop = range._lessOp;
            final Object cval = range._lessVal;
            if(cop == null ||
                cval == null || value.compareTo(cval) < 0) {
                range._lessOp = OPERATOR;
                range._lessVal = value;
            }
        }
    }


    private static class GreaterEqualRestriction
            extends Restriction
    {
        static final String OPERATOR = " >= ";

        public void restrict(
            final RangeConstraint range,
            final Comparable<Object> value)
        {
            // Replaces the bound only for a strictly larger value. On a tie the existing operator
            // is kept, so "> 5" then ">= 5" stays "> 5".
            final String cop = range._greaterOp;
            final Object cval = range._greaterVal;
            if(cop == null ||
                cval == null || value.compareTo(cval) > 0) {
                range._greaterOp = OPERATOR;
                range._greaterVal = value;
            }
        }
    }


    private static class GreaterThanRestriction
            extends Restriction
    {
        static final String OPERATOR = " > ";

        public void restrict(
            final RangeConstraint range,
            final Comparable<Object> value)
        {
            // Replaces the bound when none is set or the new value is larger or equal. On a tie
            // the strict form wins, so ">= 5" then "> 5" leaves "> 5".
            final String cop = range._greaterOp;
            final Object cval = range._greaterVal;
            if(cop == null ||
                cval == null || value.compareTo(cval) >= 0) {
                range._greaterOp = OPERATOR;
                range._greaterVal = value;
            }
        }
    }

    private static class NotEqualsRestriction
    extends Restriction
    {
	static final String OPERATOR = " <> ";
	
    	public void restrict(
    			final RangeConstraint range,
    			final Comparable<Object> value)
    	{
    		// Only one excluded value is held. Any different value replaces it, and an equal value
    		// leaves it as is, so "<> 3" then 4 leaves "<> 4".
    		final String cop = range._notEqualsOp;
    		final Object cval = range._notEqualsVal;
    		if(cop == null ||
    				cval == null || value.compareTo(cval) != 0) {
    			range._notEqualsOp = OPERATOR;
    			range._notEqualsVal = value;
    		}
    	}
    }
}
