/*
 * Wraps one URI, possibly null, as a linked node whose string form, fragment, equality and hash
 * all come from that URI alone.
 */
package com.ibm.athene.types;

import java.net.URI;

public class NamedNode implements LinkedNode {

    public static final String copyrightStatement =
            "Licensed Materials - Property of Example Systems\n" +
                    "\n" + "5724-N72 5655-WBS\n" + "\n" +
                    "Copyright Example Systems 2009, 2010 All Rights Reserved.\n" +
                    "\n" +
                    "US Government Users Restricted Rights - Use, duplication or\n" +
                    "disclosure restricted by GSA ADP Schedule Contract with\n" +
                    "Example Systems.";
    private URI _uri;

    public NamedNode(URI uri) {
        this._uri = uri;
    }

    @Override
    public String asString() {
        // A null URI gives null here, so toString also returns null for such a node.
        return _uri != null ? _uri.toString() : null;
    }

    @Override
    public String getFragment() {
        return _uri != null ? _uri.getFragment() : null;
    }

    public URI get_uri() {
        return _uri;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;

        }
        if (obj instanceof NamedNode) {
            // Two nodes with null URIs are equal, matching hashCode's 0 for that case; an object
            // that is not a NamedNode is never equal.
            return _uri != null ? _uri.equals(((NamedNode) obj)._uri) : ((NamedNode) obj)._uri == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return _uri != null ? _uri.hashCode() : 0;
    }

    @Override
    public String toString() {
        return asString();
    }

}
