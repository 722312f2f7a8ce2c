package com.ibm.athene.types.query;

import java.net.URI;

/**
 * A constraint that specifies the type of a node value.
 */
public class TypeConstraint
        extends NodeConstraint
{
    public static final String copyrightStatement = "Licensed Materials - Property of Example Corp.\n\nCopyright Example Corp. All Rights Reserved.";

    /**
     * Null when the empty constructor is used; toString then prints "null".
     */
    private URI _typeUri;

    /**
     * Creates an instance with no type.
     */
    public TypeConstraint()
    {
    }
    
    public TypeConstraint(URI typeUri)
    {
    	this.setTypeUri(typeUri);
    }

    public void setTypeUri(URI typeUri)
    {
    	_typeUri = typeUri;
    }
    
    /**
     * Returns the type of the nodes in this constraint.
     *
     * @return The specified type URI.
     */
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
        // For example, type T gives " == .*^^T".
        return " == .*^^" + getTypeUri();
    }


    /**
     * A copy constructor, used from the copyConstraint method.
     *
     * @param original The original constraint to be copied.
     */
    private TypeConstraint(
    		final TypeConstraint original)
    {
        // Shares the URI, which is harmless since URI is immutable.
        _typeUri = original._typeUri;
    }


    /**
     * Callback method to let the constraint make a copy of itself.
     *
     * @return The copy of the constraint.
     */
    @Override
    public NodeConstraint copyConstraint()
    {
        return new TypeConstraint(this);
    }

}
