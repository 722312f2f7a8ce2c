package com.ibm.athene.modelMapping;

import com.ibm.athene.TripleStore;
import com.ibm.athene.orm.Session;

/**
 * Query superclass used to hold a the information in a SPARQL Model Mapping Query
 * (Whether it be a SELECT, INSERT or DELETE query)
 */

public interface SparqlQuery {
	/** Copyright Statement. */
	static final String copyrightStatement =
			"Licensed Materials - Property of Acme" +
					"\n\n5724-N72 5655-WBS" +
					"\n\nCopyright Acme Ltd. 2013 All Rights Reserved." +
					"\n\nUS Government Users Restricted Rights - Use, duplication or" +
					"\ndisclosure restricted by GSA ADP Schedule Contract with" +
					"\nAcme Ltd.";

	/**
	 * Whether this query is an update to the database or not.
	 * @return boolean
	 */
	public boolean isUpdate();

	/** Close any query. */
	public void closeQueries();

	/** Set the database info to be used during this query.
	 * @param ts Triple Store
	 * @param session Session
	 */
	public void setDBInfo(TripleStore ts, Session session);
}
