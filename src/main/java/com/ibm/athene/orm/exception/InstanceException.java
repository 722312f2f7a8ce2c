package com.ibm.athene.orm.exception;

import com.ibm.athene.tlns.AtheneException;

/**
 * <p>
 * An Instance Exception indicates that a persisted instance is in an
 * unexpected state.
 * </p>
 *
 */
public class InstanceException extends AtheneException
{
    public static final String copyrightStatement = "Licensed Materials - Property of Example Vendor\n\n5724-N72 5655-WBS\n\nCopyright Example Vendor 2009, 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor."; //$NON-NLS-1$
   
    /**
     * Fixed so that serialized instances stay readable across builds; change it only when the
     * serialized form changes.
     */
    private static final long serialVersionUID = -7130212347507339291L;

   /**
    * Create an instance exception
    * @param key the message id
    * @param inserts the message inserts.
    * @param cause the underlying exception
    */           
   public InstanceException(final String key, final Object[] inserts, final Throwable cause)
   {
      // Both constructors hand the key and inserts straight to AtheneException; this class adds no
      // state, so it serializes exactly like its parent.
      super(key, inserts, cause);
   }
   
   /**
    * Create an instance exception
    * @param key the message id
    * @param inserts the message inserts.
    */    
   public InstanceException(final String key, final Object[] inserts)
   {
      super(key, inserts);
   }
}
