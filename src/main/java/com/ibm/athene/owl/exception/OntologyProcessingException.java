package com.ibm.athene.owl.exception;

import com.ibm.athene.tlns.AtheneException;

/**
 * An instance of this exception is thrown in situations where some anomaly
 * occurs which prevents the Athene OWL subsystem interacting with Jena or
 * some other component as expected.
 */
public class OntologyProcessingException extends AtheneException {

	public static final String copyrightStatement = "Licensed Materials - Property of IBM\n\n" +
			"5724-N72 5655-WBS\n\n" +
			"Copyright IBM Corp. 2009, 2010 All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with\n" +
			"IBM Corp.";

	/**
	 * Changing this value makes previously serialized instances fail to deserialize against this
	 * class.
	 */
	private static final long serialVersionUID = -8271002469694664346L;


	/**
	 * All arguments are passed unchanged to AtheneException; nothing is validated or stored here.
	 */
	public OntologyProcessingException(String key,
			Object[] inserts,
			Throwable cause) {
		super(key,
				inserts,
				cause);
	}


	public OntologyProcessingException(String key,
			Object[] inserts) {
		super(key,
				inserts);
	}


}
