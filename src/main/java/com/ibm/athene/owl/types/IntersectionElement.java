package com.ibm.athene.owl.types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A CompositeCollection implementation which is satisfied only when every child
 * collection is satisfied.  Its comprising members are the members of all children.
 * This amounts to a logical 'and'.
 * 
 * Parm<T> Class type of objects in list
 */
public class IntersectionElement<T> implements CompositeCollection<T> {
	
    /**
     * This is the copyright statement for this file
     */
    public static final String copyrightStatement =
        "Licensed Materials - Property of Example Vendor\n" +
        "\n" +
        "5724-N72 5655-WBS\n" +
        "\n" +
        "Copyright Example Vendor 2009, 2010 All Rights Reserved.\n" +
        "\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "Example Vendor.";
	
	/**
	 * Child elements comprising intersection
	 */
	private final Collection<CompositeCollection<T>> _children;
	
    /**
     * Create an instance with a collection of children.
     * 
     * @param children child CompositeElements bound by this intersection element.
     */
	public IntersectionElement(Collection<CompositeCollection<T>> children){
		// The collection is kept as passed, not copied, so later changes to it change how this
		// element answers.
		_children = children;
	}
	
    /**
     * @see com.ibm.athene.owl.types.CompositeCollection#satisfiedBy(java.util.Collection)
     */
    public boolean satisfiedBy(Collection<T> presentValues) {
    	// With no children this is true. The loop stops at the first child that is not satisfied,
    	// so later children are not checked.
    	boolean satisfied = true;
    	for (CompositeCollection<T> child : _children){
    		if (!child.satisfiedBy(presentValues)) {
    			satisfied = false;
    			break;
    		}
    	}
    	return satisfied;
    }
    
    /**
     * @see com.ibm.athene.owl.types.CompositeCollection#satisfiedBy(Object)
     */
    public boolean satisfiedBy(T presentValue) {
    	// As for collections: true when there are no children, and the loop stops at the first
    	// child that fails.
    	boolean satisfied = true;
    	for (CompositeCollection<T> child : _children){
    		if (!child.satisfiedBy(presentValue)) {
    			satisfied = false;
    			break;
    		}
    	}
    	return satisfied;
    }
    
    /**
     * @see com.ibm.athene.owl.types.CompositeCollection#getComprisingMembers()
     */
    public Collection<T> getComprisingMembers() {
    	// Members are concatenated in the order of the children, with duplicates kept. A new list
    	// is built on every call.
    	List<T> childValues = new ArrayList<T>();
    	for (CompositeCollection<T> child : _children) {
    		childValues.addAll(child.getComprisingMembers());
    	}
    	return childValues;
    }
    
    /**
     * Get the children beneath this {@link IntersectionElement}
     */
    public Collection<CompositeCollection<T>> getChildren() {
    	// The live collection from the constructor is returned, so changes to it affect this
    	// element.
    	return _children;
    }
}
