package com.ibm.athene.owl.exception;

import com.ibm.athene.tlns.AtheneException;

/**
 * An instance of this exception is thrown when a user attempts to reference or modify
 * a model component (for example a Class or Property) when no such model component
 * exists.
 */
public class NoSuchModelComponentException extends AtheneException {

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
	private static final long serialVersionUID = -7368262450324594854L;


	/**
	 * All arguments are passed unchanged to AtheneException; nothing is validated or stored here.
	 */
	public NoSuchModelComponentException(String key,
			Object[] inserts,
			Throwable cause) {
		super(key,
				inserts,
				cause);
	}


	public NoSuchModelComponentException(String key,
			Object[] inserts) {
		super(key,
				inserts);
	}


}
