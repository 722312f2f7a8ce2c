package com.ibm.athene.owl.exception;

import com.ibm.athene.tlns.AtheneException;

/**
 * An instance of this exception is thrown when a component of the ontology model
 * (for example a Class or Property) with a specified URI is declared in such a
 * manner that some other component of the ontology model with that URI
 * already exists.
 */
public class ModelComponentAlreadyExistsException extends AtheneException {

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
	private static final long serialVersionUID = 171553627845622313L;


	/**
	 * All arguments are passed unchanged to AtheneException; nothing is validated or stored here.
	 */
	public ModelComponentAlreadyExistsException(String key,
			Object[] inserts,
			Throwable cause) {
		super(key,
				inserts,
				cause);
	}


	public ModelComponentAlreadyExistsException(String key,
			Object[] inserts) {
		super(key,
				inserts);
	}


}
