package com.ibm.athene.orm;

import com.ibm.athene.orm.exception.InstanceException;
import com.ibm.athene.orm.impl.Changes;
import com.ibm.athene.types.query.TripleQuery;

import java.net.URI;
import java.util.Collection;

/**
 * Session carries a set of {@link Instance} objects that are under management in the session.
 * Modifications to the data of the instances in a session are pushed to the data source when
 * the commit method is called.
 *
 */
public interface Session {
	/**
	 * Field copyrightStatement
	 */
	public final static String copyrightStatement = "Licensed Materials - Property of Sample Vendor\n\n" +
	"5724-N72 5655-WBS\n\n" +
	"Copyright Sample Vendor Ltd. 2009, 2010 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with\n" +
	"Sample Vendor Ltd.";
	/**
	 * Creates an instance and attaches it to this session.
	 * @return A new instance object bound to the session which can be used to modify property values.
	 */
	public Instance create();
	
	/**
	 * Creates an instance with the given ID and attaches it to this session.
	 * @param objectID The ID that identifies this instance
	 * @return An instance object bound to the session with the id assigned by the caller.
	 */
	public Instance create(URI objectID);

	/**
	 * Registers the instances passed in for management in the session. A commit call is needed
	 * to flush any changes to those objects to the data source
	 * @param instances The instances to be committed.
	 */
	public void create(Instance... instances) throws InstanceException;

	/**
	 * Registers the passed in instances for update in the data source.
	 * A commit call is needed to flush any changes to those objects to the data source
	 * @param instances The instances to be updated.
	 */
	public void update(Instance... instances) throws InstanceException;
	
	/**
	 * Registers the passed in instances for delete from the data source.
	 * A commit call is needed to delete those objects from the data source
	 * @param instances The instances to be deleted.
	 */
	public void delete(Instance... instances) throws InstanceException;
	
	/**
	 * Registers the instances that match the IDs passed in for delete from the data source.
	 * A commit call is needed to delete those objects from the data source
	 * @param ids The Instances with these ids will be deleted.
	 */
	public void delete(URI... ids) throws InstanceException;
	
	/**
	 * Get an object with the given ID either from the session or from the data source.
	 * @param id the ID of the object to be fetched.
	 * @return the Instance matching the id passed in.
	 * @throws InstanceException
	 */
	public Instance load(URI id) throws InstanceException;
	
	/**
	 * Loads the set of instances with the given IDs.
	 * @param ids The IDs for the objects required.
	 * @return Collection of {@link Instance} that have one of the IDs provided.
	 * @throws InstanceException 
	 */
	public Collection<? extends Instance> load(URI... ids) throws InstanceException;
	
	/**
	 * Loads the set of instances using query parameters passed in.
	 * @param queryParameters
	 * @return the instances matching the query
	 * @throws InstanceException
	 */
	public Collection<? extends Instance> query(TripleQuery queryParameters) throws InstanceException;
	
	/**
	 * Retrieves the IDs of the instances in this session.
	 * @return Returns a collection of IDs for the instances in this session
	 */
	public Collection<URI> getObjectIDsInSession();
	/**
	 * Retrieves the IDs of instances that are due to be created in the data source.
	 * @return Returns a collection of IDs for instances to be created in the data source
	 */
	public Collection<URI> getObjectIDsBeingCreated();
	/**
	 * Retrieves the IDs of instances that are due to be updated in the data source.
	 * @return Returns a collection of IDs for instances to be updated in the data source
	 */
	public Collection<URI> getObjectIDsBeingUpdated();
	/**
	 * Retrieves the IDs of instances that are due to be deleted from the data source.
	 * @return Returns a collection of IDs for instances to be deleted from the data source
	 */
	public Collection<URI> getObjectIDsBeingDeleted();
	
	/**
	 * Retrieves all the instances in this session.
	 * @return Returns a collection of instances in this session
	 */
	public Collection<? extends Instance> getObjectsInSession();
	/**
	 * Retrieves the instances that are due to be created in the data source.
	 * @return Returns a collection of instances in this session marked for create
	 */
	public Collection<? extends Instance> getObjectsBeingCreated();
	/**
	 * Retrieves the instances that are due to be updated in the data source.
	 * @return Returns a collection of instances in this session marked for update
	 */
	public Collection<? extends Instance> getObjectsBeingUpdated();
	/**
	 * Retrieves the instances that are due to be deleted from the data source.
	 * @return Returns a collection of instances in this session marked for delete
	 */
	public Collection<? extends Instance> getObjectsBeingDeleted();
	
	/**
	 * Commits any corresponding value/property changes to the data source.
	 */
	public void commit() throws InstanceException;
	/**
	 * Removes uncommitted changes and misc instances from the session.
	 */
	public void shrink();
	/**
	 * Returns the changes (from create, delete, update lists) made up to that point in this Session
	 * @return this Session's changes up to that point
	 */
	public Changes getSessionChanges();
	/**
	 * Unlike commit, this declares no InstanceException, so callers need no handler for it.
	 */
	public void clearChanges();
}
