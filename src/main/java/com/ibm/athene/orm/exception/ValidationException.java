package com.ibm.athene.orm.exception;

import com.ibm.athene.tlns.AtheneException;
import com.ibm.athene.tlns.AthnMsgs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * A Validation Exception indicates that when trying to save updates to a
 * Graph that some of the changes were invalid.
 * </p>
 *
 */
public class ValidationException extends InstanceException
{
    
    public static final String copyrightStatement = "Licensed Materials - Property of Example Vendor\n\n5724-N72 5655-WBS\n\nCopyright Example Vendor 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor."; //$NON-NLS-1$
   
   private static final long serialVersionUID = -7408050356055167457L;

   /**
    * <p>Constructor for a Validation Exception</p>
    * @param failures The details of the failure.
    */
   public ValidationException(final List<Component> failures)
   {
      // Each Component becomes one message insert, in list order; an empty list gives zero
      // inserts, and a null list throws NullPointerException here.
      super("ORM_VAL_FAIL", failures.toArray());
   }
   
   /**
    * <p>
    * Details of a failure.  The failures must be serializable so that the rest
    * of the information can be retrieved in a JVM other than the one that the
    * failure occurred in.  The Components hold a copy of the
    * message inserts and the resource bundle key.
    * </p>
    */
   public static final class Component implements Serializable
   {
      private static final long serialVersionUID = 2331264279865234325L;
      private static final String CLASS_NAME = Component.class.getName();
      private static Logger logger = Logger.getLogger("com.ibm.athene");
      private final String _key;
      /**
       * Never written to the stream; serialInserts carries the writable copy and readObject
       * restores this field from it.
       */
      private transient Object[] _inserts;
      private Object[] serialInserts;
   
      /**
       * <p>Create a component of a failed validation</p>
       * 
       * @param key The key identifying the message
       * @param inserts The list of message inserts
       */
      public Component(final String key, final Object[] inserts)
      {
         this._key = key;
         this._inserts = inserts;
      }
      
      /**
       * <p>Restore the inserts from their serialized form.</p>
       * 
       * @param in The serialization input stream
       */
      private void readObject(ObjectInputStream in) 
      throws IOException, ClassNotFoundException {
             
          in.defaultReadObject();
          // After this, inserts that were not null or AtheneException are their toString text, not
          // the original objects. If nothing was written, _inserts stays null.
          this._inserts = this.serialInserts;
      }
      
      /**
       * <p>Write the serialized inserts. Inserts other than Athene
       * exceptions are written as their String representation.</p>
       * 
       * @param out The serialization output stream
       */
      private void writeObject(ObjectOutputStream out) 
      throws IOException {
         final String METHOD_NAME = "writeObject"; //$NON-NLS-1$
         if ( this._inserts != null ) {
            this.serialInserts = new Object[this._inserts.length];
            for ( int i = 0; i < this._inserts.length; i++ ) {
                try {
                    // Other inserts are reduced to strings so that reading the stream needs
                    // neither their classes nor their serializability.
                    if ( this._inserts[i] == null || this._inserts[i] instanceof AtheneException ) {        
                        this.serialInserts[i] = this._inserts[i];
                    } else {
                        this.serialInserts[i] = this._inserts[i].toString();
                    }
                } catch ( Exception e ) {
                    // If toString fails, the failure is logged and that slot stays null, so one
                    // bad insert does not stop serialization.
                    AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME,
                    		80, e);
                    logger.throwing(CLASS_NAME, METHOD_NAME, e);
                }
            }
         }
         // Must follow the loop above, because it writes the non-transient fields _key and
         // serialInserts.
         out.defaultWriteObject();
      }

      /**
       * <p>Human readable form of a component of a failure.</p> 
       */
      public String toString()
      {
         // Uses the default locale.
         return getFormattedMessage(null);
      }
      
      /**
       * <p>Get the message text </p>
       * 
       * @param locale the locale to use, or null for the default locale
       * @return A specific exception message.
       */
      public String getFormattedMessage(final Locale locale)
      {
    	  final String METHOD_NAME = "getFormattedMessage";
    	  if (logger.isLoggable(Level.FINER)) {
    		  logger.entering(CLASS_NAME, METHOD_NAME, 
    					new Object[]{locale});
    	  }          
         StringBuffer componentMessage = new StringBuffer("[");
         String msgText = null;
         Locale theLocale = locale;
         if (locale == null) {
        	 theLocale = Locale.getDefault();
         }
         try {
        	 String rawText = AthnMsgs.getResourceMessage(_key, theLocale);
             
        	 // A null message and a MissingResourceException give the same MISSING_MESSAGE text,
        	 // built from the key and locale.
        	 if ( rawText == null ) {
	           msgText = 
	               AthnMsgs
	               .formatMessage(theLocale, 
	            		   "MISSING_MESSAGE",
	            		   new Object[]{_key,theLocale});
        	  } else {             
        		  boolean hasInserts = false;
	     
        		  // check for inserts
        		  int index = rawText.indexOf('{');
	     
        		  // Only the first '{' is checked. MessageFormat runs only if a digit follows it,
        		  // as in "Value {0} bad". Other text is returned untouched, so its quotes and
        		  // braces are not reinterpreted.
        		  if ( index != -1 ) {
        			  // the next character needs to be a number
        			  hasInserts = Character.isDigit(rawText.charAt(index+1));
        		  }
        		  if ( hasInserts ) {
        			  // message has inserts - we can format it
        			  msgText = MessageFormat.format(rawText, 
        					  _inserts != null ? _inserts : new Object[0] );
        		  } else {
        			  // message does not have inserts just use it
        			  msgText = rawText; 
        		  }
        	  } 
         } catch (MissingResourceException mre) {
            msgText = 
               AthnMsgs
               .formatMessage(theLocale, 
            		   "MISSING_MESSAGE",
            		   new Object[]{_key,theLocale});                  
         }
         // Always bracketed, e.g. "[Value 5 bad]", so several components read apart in one
         // message.
         componentMessage = componentMessage.append(msgText).append("]");
         if (logger.isLoggable(Level.FINER)) {
     		logger.exiting(CLASS_NAME, METHOD_NAME,
     				componentMessage.toString());
         }
         return componentMessage.toString();
      }
   }
}
