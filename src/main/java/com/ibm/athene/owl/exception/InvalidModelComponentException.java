package com.ibm.athene.owl.exception;

import com.ibm.athene.tlns.AtheneException;

/**
 * An instance of this exception is thrown when a component of the ontology
 * model is found to exist in such a form that is invalid, for example because
 * the URI of the model component does not satisfy the requirements hard-coded
 * into Athene that model components should have such URIs.
 */
public class InvalidModelComponentException extends AtheneException {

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
	private static final long serialVersionUID = 7277661273299189558L;


	/**
	 * The key, inserts and cause are passed unchanged to AtheneException; this class adds no state
	 * of its own.
	 */
	public InvalidModelComponentException(String key,
			Object[] inserts,
			Throwable cause) {
		super(key,
				inserts,
				cause);
	}


	public InvalidModelComponentException(String key,
			Object[] inserts) {
		super(key,
				inserts);
	}


}
