package com.ibm.athene.types.query;

import java.net.URI;

/**
 * A constraint that applies a sub query to a node, written as IN or NOT IN.
 */
public final class SubQueryConstraint
        extends NodeConstraint
{
    public static final String copyrightStatement = "Licensed Materials - Property of Example Corp.\n\nCopyright Example Corp. All Rights Reserved.";

    /**
     * The empty constructor leaves type and sub query null until setSubQuery is called.
     */
    private URI _type;
    private TripleQuery _subQuery;
    private boolean _inverse;

    /**
     * Creates an empty constraint.
     */
    public SubQueryConstraint()
    {
    }

    /**
     * Constructs a constraint with the specified sub query.
     *
     * @param type The type to use in binding.
     * @param subQuery The query to use as a filter.
     */
    public SubQueryConstraint(URI type, TripleQuery subQuery)
    {
        setSubQuery(type, subQuery);
    }

    /**
     * With isInverse true the constraint is rendered as NOT IN.
     */
    public SubQueryConstraint(URI type, TripleQuery subQuery, boolean isInverse)
    {
        setSubQuery(type, subQuery);
        setInverse(isInverse);
    }

    /**
     * This constraint can be applied to any node.
     */
    public boolean apply(
        final QueryNode node,
        final ConstraintHandler handler)
    {
        // Double dispatch: the handler overload taking a SubQueryConstraint is chosen here.
        return handler.handle(node, this);
    }


    /**
     * Sets the binding type and the sub query.
     *
     * @param xsdType The type to use in binding.
     * @param subQuery The query to use as a filter.
     */
    public void setSubQuery(
        final URI xsdType,
        final TripleQuery subQuery)
    {
        _type = xsdType;
        _subQuery = subQuery;
    }


    /**
     * Returns the type of any parent binding.
     *
     * @return the specified type.
     */
    public URI getTypeUri()
    {
        return _type;
    }


    /**
     * Returns the sub query.
     *
     * @return the specified subquery.
     */
    public TripleQuery getSubQuery()
    {
        return _subQuery;
    }

    /**
     * Returns whether this is inverse, aka NOT IN()
     */
    public boolean isInverse()
    {
        return _inverse;
    }


    /**
     * Sets whether this is inverse, aka NOT IN()
     */
    public void setInverse(boolean inverse)
    {
        _inverse = inverse;
    }

    /**
     * Returns a debug representation.
     *
     * @return a formatted string.
     */
    @Override
    public String toString()
    {
        return toStringBuffer(new StringBuffer(), "").toString();
    }


    /**
     * Returns a debug representation.
     *
     * @param buffer The buffer to add to.
     * @param prefix The padding.
     * @return The buffer added to.
     */
    public StringBuffer toStringBuffer(
        final StringBuffer buffer,
        final String prefix)
    {
        // The sub query's own dump sits between the brackets, followed by the type. For example, "
        // IN (\n...)^^T". The prefix is applied only to the closing line.
        buffer.append(_inverse ? " NOT IN (\n" : " IN (\n");
        getSubQuery().toStringBuffer(buffer, prefix);
        return buffer.append(prefix).
            append(")^^").append(getTypeUri());
    }


    /**
     * A copy constructor, used from the copyConstraint method.
     */
    private SubQueryConstraint(
        final SubQueryConstraint original)
    {
        // The sub query is deep-copied through the TripleQuery copy constructor, so edits to the
        // copy do not reach the original. The type URI is shared, which is harmless since URI is
        // immutable.
        _type = original._type;
        _subQuery = new TripleQuery(original._subQuery);
        _inverse = original._inverse;
    }


    /**
     * Callback method to let the constraint make a copy of itself.
     *
     * @return The copy of the constraint.
     */
    @Override
    public NodeConstraint copyConstraint()
    {
        return new SubQueryConstraint(this);
    }

}
