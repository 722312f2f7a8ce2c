package com.ibm.athene.types;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The content of one stored blob, read from the blob's own stream, together with the hash under
 * which the blob is stored.
 */
public class BlobInputStream extends FilterInputStream {

    private final Long _hash;

    public BlobInputStream(InputStream inputStream, Long hash) {
        super(inputStream);
        _hash = hash;
    }

    public Long getHash() {
        return _hash;
    }
}
