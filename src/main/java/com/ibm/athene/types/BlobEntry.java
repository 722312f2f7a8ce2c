package com.ibm.athene.types;

import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.util.CRC64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Logger;

/**
 * The BlobEntry class is used to model the representation of large objects as
 * persisted and retrieved from the Athene underlying data store.
 * A blob is identified by the given id or, if none is given, by an id
 * derived from a checksum of its content.
 */
public final class BlobEntry {
	public static final String copyrightStatement = "Licensed Materials - Property of Example Corp.\n\n5724-N72 5655-WBS\n\nCopyright Example Corp. 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.";
	private final byte [] content;
	private Long id;

	private static final String CLASS_NAME = BlobEntry.class.getName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	public BlobEntry(byte [] contentBytes, long blobId)
    throws TripleStoreException {	
		super();		
		final String METHOD_NAME = "BlobEntry";
		// The array is kept by reference and getContent returns that same array, so later changes
		// to it change the entry.
		this.content = contentBytes;
		
		// A nonzero blobId is used as is. Zero means derive the id from the content: an MD5 digest
		// folded to a long with CRC64, so equal content gets equal ids.
		if (blobId != 0L) {
			this.id = blobId;
		}
		else {
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("MD5");
			}
			catch (NoSuchAlgorithmException e) {
				// A missing MD5 provider is logged and rethrown as a TripleStoreException.
				AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1850, e);
				TripleStoreException tse = new TripleStoreException("ORM_NO_SUCH_ALGORITHM",
						new Object [] {"MessageDigest", "MD5"},e);
				logger.throwing(CLASS_NAME,METHOD_NAME,tse);
				throw tse;
			}
			byte [] checkSum = md.digest(this.content) ;
			this.id = CRC64.generate(checkSum) ;
		}		
	}


	public Long getID() {
		return id;
	}
	
    @Override
	public String toString() {
		StringBuilder sb = new StringBuilder("BlobEntry[(");
		sb.append(id);
		sb.append(")]");	
		return sb.toString();
	}
	
	//
	// Getter for the BLOB contents.
	//
	public byte[] getContent() {
		return this.content;
	}
}
