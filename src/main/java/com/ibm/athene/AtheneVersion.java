package com.ibm.athene;

/**
 * Enumerated type referencing the version of Athene to which a connection to an Athene database
 * conforms.
 */
public enum AtheneVersion
{
    /**
     * Declaration order sets ordinal(), so PRE85 comes before POST85.
     */
    PRE85,
    POST85;
}
