package com.ibm.athene.orm.impl;

import com.ibm.athene.types.Statement;
import com.ibm.athene.types.StatementUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>Collection of changes for a transaction. This is mainly a wrapper for
 * the lists of assertions, retractions and updates that are to be performed
 * in a commit.
 * </p>
 */
public class Changes
{
    public static final String copyrightStatement = "Licensed Materials - Property of Example Vendor\n\n5724-N72 5655-WBS\n\nCopyright Example Vendor 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor."; //$NON-NLS-1$
    
    /**
     * Each list is created once and never replaced. Package code mutates it directly, and the
     * public getters expose read-only views of it.
     */
    private final List<Statement> _retractions;
    private final List<Statement> _assertions;
    private final List<StatementUpdate> _updates;
    
    /**
     * <p>Create a list of statements that are to added to or removed from
     * a graph. By default the lists will be empty and it is up to the
     * user to populate them.</p>
     */
    Changes() 
    {
        _retractions = new ArrayList<Statement>();  
        _assertions = new ArrayList<Statement>();
        _updates = new ArrayList<StatementUpdate>();
    }
    
    /**
     * <p>Get an unmodifiable list of retractions</p>
     * @return List of retractions
     */
    public List<Statement> getRetractions() 
    {
        // The view is live: entries added later through this package show up in a list already
        // handed out.
        return Collections.unmodifiableList(_retractions);
    }
    
    /**
     * <p>Get an unmodifiable list of assertions.</p>
     * @return List of assertions
     */
    public List<Statement> getAssertions() 
    {
        return Collections.unmodifiableList(_assertions);
    }
    
    /**
     * <p>Get an unmodifiable list of updates.</p>
     * @return List of updates
     */
    public List<StatementUpdate> getUpdates()
    {
        return Collections.unmodifiableList(_updates);
    }
    
    /**
     * <p>Get an writeable list of retractions</p>
     * @return List of retractions
     */
    List<Statement> getWriteableRetractions() 
    {
        // Returns the backing list itself, so changes made through it are seen by every read-only
        // view.
        return _retractions;
    }
    
    /**
     * <p>Get an writeable list of assertions.</p>
     * @return List of assertions
     */
    List<Statement> getWriteableAssertions() 
    {
        return _assertions;
    }
    
    /**
     * <p>Add an assertion to the list.</p>
     * @param assertion The assertion that is to be added.
     */
    void addAssertion(final Statement assertion)
    {
        // No null or duplicate check; entries are kept in insertion order.
        _assertions.add(assertion);
    }
    
    /**
     * <p>Add an update to the list.</p>
     * @param update The update that is to be added.
     */
    void addUpdate(final StatementUpdate update)
    {
        _updates.add(update);
    }
    
    /**
     * <p>Add a retraction to the list.</p>
     * @param retraction The retraction that is to be added.
     */
    void addRetraction(final Statement retraction) 
    {
        _retractions.add(retraction);
    }

    /**
     * <p>Aggregates the changes of a subordinate object into the current
     * changes.</p>
     * @param source The contribution being merged into this changes object
     */
    void aggregateChanges(Changes source)
    {
       // Appends the source's entries after the existing ones, keeping their order. Nothing is
       // removed from the source, and duplicates are kept.
       _retractions.addAll(source.getRetractions());
       _assertions.addAll(source.getAssertions());
       _updates.addAll(source.getUpdates());
    }
    
    public String toString()
    {
        // An empty instance prints as "Changes[retracting = [], asserting = [], updating = []]".
        StringBuilder sb = new StringBuilder("Changes[retracting = ");
        sb.append(_retractions);
        sb.append(", asserting = ");
        sb.append(_assertions);
        sb.append(", updating = ");
        sb.append(_updates);
        sb.append("]");
        
        return sb.toString();
    }

}
