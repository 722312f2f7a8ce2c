package com.ibm.athene.orm;

import com.ibm.athene.orm.exception.InstanceException;
import com.ibm.athene.types.TypedLexicalValue;

import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * An instance is an object containing type, property value information about an object.
 * There is a 1:1 relationship between session and instances. There can be only 1 instance
 * for the same resource in a session.
 *
 */
public interface Instance {
	/**
	 * Field copyrightStatement
	 */
	public final static String copyrightStatement = "Licensed Materials - Property of Sample Vendor\n\n" +
	"5724-N72 5655-WBS\n\n" +
	"Copyright Sample Vendor Ltd. 2009, 2011 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with\n" +
	"Sample Vendor Ltd.";
	/**
	 * The identity of this instance. This id maps to only one instance in a given session
	 * @return ID
	 */
	public URI getID();
	/**
	 * Get the datatype property value specified.
	 * 
	 * @param datatypeProperty The datatype property id
	 * @return The values of the property as a set of {@link TypedLexicalValue}. If the value is multi-valued,
	 * all values are returned.
	 */
	public Set<TypedLexicalValue> getDatatypeProperty(URI datatypeProperty);
	/**
	 * Get the IDs for objects that this instance is linked to with the specified object property.
	 * The objects are not instantiated yet.
	 * @param property The object property used to link to other objects.
	 * @return A set of ids for the objects.
	 */
	public Set<URI> getOPValueIDs(URI property);
	/**
	 * Gets the objects to which this instance is linked with the specified object property.
	 * @param property The object property representing the linking relationship. Only object property IDs are allowed.
	 * @return The objects of the specified object property.
	 * @throws InstanceException
	 */
	public Set<? extends Instance> getOPValues(URI property) throws InstanceException;
	/**
	 * Gets the types of this instance.
	 * @return The set of type IDs for this instance
	 */
	public Set<URI> getTypes();
	
	/**
	 * Gets the explicit types of this instance.
	 * @return The set of type IDs for this instance
	 */
	public Set<URI> getExplicitTypes() throws InstanceException;
	
	/**
	 * Get all the datatype properties of explicit types.
	 * @return The set of distinct datatype property IDs
	 */
	public Set<URI> getDatatypeProps();
	/**
	 * Get all the object properties of explicit types.
	 * @return The set of distinct object property IDs
	 */
	public Set<URI> getObjectProps();
	
	/**
	 * Tells whether there are changes waiting to be committed in the session to which this
	 * instance is bound.
	 * @return Tells whether there are changes waiting to be committed.
	 */
	public boolean isGraphChange();
	
	/**
	 * Get all settable datatype properties for the explicit types.
	 * @return The set of distinct datatype property IDs
	 * @throws InstanceException 
	 */
	public Set<URI> getModifiableDatatypeProps() throws InstanceException;
	/**
	 * Get all settable object properties for the explicit types.
	 * @return The set of distinct object property IDs
	 * @throws InstanceException 
	 */
	public Set<URI> getModifiableObjectProps() throws InstanceException;
	
	/**
	 * Add a value to the specified datatype property.
	 * @param property The datatype property to which the value is added.
	 * @param value The value to be added.
	 * @throws InstanceException if the property cannot be modified
	 */
	public void addDataPropValue(URI property, TypedLexicalValue value) throws InstanceException;
	
	/**
	 * Sets the values for the specified datatype property, replacing its existing values.
	 * @param property The datatype property to which the value is added.
	 * @param values The value to set
	 * @throws InstanceException if the property cannot be modified
	 */
	public void setDatatypeProperty(URI property, Collection<TypedLexicalValue> values) throws InstanceException;
	/**
	 * Removes the given value of a datatype property.
	 * @param property
	 * @param value
	 * @throws InstanceException if the property cannot be modified
	 */
	public void removeDataPropertyValue(URI property, TypedLexicalValue value) throws InstanceException;
	
	/**
	 * Adds a target to the specified object property.
	 * @param property
	 * @param targetID
	 * @throws InstanceException if the property cannot be modified
	 */
	public void addObjPropTarget(URI property, URI targetID) throws InstanceException;
	
	/**
	 * Sets the targets for the specified object property, replacing its existing values.
	 * @param property The object property to which the targets are assigned.
	 * @param targets The value to set
	 * @throws InstanceException if the property cannot be modified
	 */
	public void setObjectProperty(URI property, Collection<URI> targets) throws InstanceException;
	/**
	 * Remove the target from the object property values.
	 * @param property
	 * @param targetID
	 * @throws InstanceException if the property cannot be modified
	 */
	public void removeObjPropTarget(URI property, URI targetID) throws InstanceException;
	/**
	 * Set the content that this instance represents
	 * @param dataProperty Datatype property holding the content
	 * @param contentSrc data source with the content
	 * @throws InstanceException
	 */
	public void setContentForProperty(URI dataProperty, byte[] contentSrc) throws InstanceException;
	/**
	 * Set the content that this instance represents.
	 * @param dataProperty Datatype property holding the content
	 * @param contentSrc data source with the content
	 * @param contentId the blob id under which the content is stored
	 * @throws InstanceException
	 */
	public void setContentForProperty(URI dataProperty, byte[] contentSrc, long contentId) throws InstanceException;
	/**
	 * Get data for the given dataProperty
	 * @param dataProperty The data property for which the data is required
	 * @return The content that this instance represents
	 * @throws InstanceException 
	 */
	public List<InputStream> getContentForProperty(URI dataProperty) throws InstanceException;
	/**
	 * Delete the content that this instance represents
	 * @param dataProperty Datatype property holding the content
	 * @throws InstanceException
	 */
	public void deleteContentForProperty(URI dataProperty) throws InstanceException;
	
	/**
	 * Create a copy of this instance.
	 * @return A copy of this instance
	 */
	public Instance copy();
	/**
	 * Create a copy of this instance that has the id parameter as its ID.
	 * @param id The ID of the new instance.
	 * @return A copy of this instance
	 */
	public Instance copy(URI id);
	
	/**
	 * Checks whether this instance is bound to the given session.
	 * @param session
	 * @return true if this instance is bound to the given session
	 */
	public boolean boundToSession(Session session);
}
