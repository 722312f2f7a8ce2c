/*
 * Exception subclass that passes a message key, its insert values and an optional cause unchanged
 * to the matching AtheneException constructors.
 */
package com.ibm.athene.exception;

import com.ibm.athene.tlns.AtheneException;

public class AtheneConcurrentModificationException extends AtheneException {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 6515088540279302126L;

    public AtheneConcurrentModificationException(String msgKey, Object[] msgInserts, Throwable cause) {
        super(msgKey, msgInserts, cause);
    }

    public AtheneConcurrentModificationException(String msgKey, Object[] msgInserts) {
        super(msgKey, msgInserts);
    }
}
