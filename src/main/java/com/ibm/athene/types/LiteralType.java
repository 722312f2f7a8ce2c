/*
 * Enumerates the literal datatypes, each with a URI, a short numeric code and a display string,
 * and resolves a code or URI back to its constant. The static initializer runs after every
 * constant is built. It derives the code range, throws on negative or repeated codes, and fills a
 * URI map and a code-indexed array. The two valueFor lookups then read these without further
 * checks.
 */
package com.ibm.athene.types;

import com.ibm.athene.constants.XsdTypeUris;
import com.ibm.athene.exception.UnexpectedRuntimeException;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public enum LiteralType {
    /**
     * UNKNOWN has no URI, so it passes its own display string; every other constant passes null
     * and uses its URI text instead.
     */
    UNKNOWN(null, (short) 0, "unknown"),
    XSD_ANY_URI(XsdTypeUris.XSD_ANY_URI, (short) 1, null),
    XSD_STRING(XsdTypeUris.XSD_STRING, (short) 2, null),
    XSD_BOOLEAN(XsdTypeUris.XSD_BOOLEAN, (short) 3, null),
    XSD_DATE(XsdTypeUris.XSD_DATE, (short) 4, null),
    XSD_DATETIME(XsdTypeUris.XSD_DATETIME, (short) 5, null),
    XSD_DOUBLE(XsdTypeUris.XSD_DOUBLE, (short) 6, null),
    XSD_FLOAT(XsdTypeUris.XSD_FLOAT, (short) 7, null),
    XSD_INT(XsdTypeUris.XSD_INT, (short) 8, null),
    XSD_INTEGER(XsdTypeUris.XSD_INTEGER, (short) 9, null),
    XSD_LONG(XsdTypeUris.XSD_LONG, (short) 10, null),
    XSD_NEGATIVE_INTEGER(XsdTypeUris.XSD_NEGATIVE_INTEGER, (short) 11, null),
    XSD_NON_NEGATIVE_INTEGER(XsdTypeUris.XSD_NON_NEGATIVE_INTEGER, (short) 12,
                             null),
    XSD_NON_POSITIVE_INTEGER(XsdTypeUris.XSD_NON_POSITIVE_INTEGER, (short) 13,
                             null),
    XSD_POSITIVE_INTEGER(XsdTypeUris.XSD_POSITIVE_INTEGER, (short) 14, null),
    XSD_SHORT(XsdTypeUris.XSD_SHORT, (short) 15, null),
    XSD_DECIMAL(XsdTypeUris.XSD_DECIMAL, (short) 16, null),
    BLOB(XsdTypeUris.XSD_BASE_64_BINARY, (short) 17, null),
    STRING_BLOB(XsdTypeUris.XSD_STRING_BASE_64_BINARY, (short) 18, null),
    XSD_TIME(XsdTypeUris.XSD_TIME, (short) 19, null);

    /**
     * Enum constants are constructed before these static fields are set, so the constructor must
     * not use CLASS_NAME, the logger or the lookup tables.
     */
    private static final String CLASS_NAME = LiteralType.class.getName();
    private static final String PACKAGE_NAME =
            CLASS_NAME.substring(0, CLASS_NAME.lastIndexOf('.'));
    private static final Logger logger = Logger.getLogger(PACKAGE_NAME);

    static {
        logger.logp(Level.FINER, CLASS_NAME, "", "$URL$ $Rev$");
    }

    public final URI uri;
    public final short code;
    private final String string;
    private static final short minCode;
    private static final short maxCode;
    private static final Map<URI, LiteralType> uriToLiteralType;
    private static final LiteralType[] codeToLiteralType;

    static {

        //figure minimum and maximum codes
        short min = Short.MAX_VALUE;
        short max = Short.MIN_VALUE;
        for (LiteralType literalType : LiteralType.values()) {
            if (literalType.code > max) {
                max = literalType.code;
            }
            if (literalType.code < min) {
                min = literalType.code;
            }
        }
        minCode = min;
        maxCode = max;

        //codes index the code array, so none may be negative
        if (minCode < 0) {
            UnexpectedRuntimeException ure =
                    new UnexpectedRuntimeException("INTERNAL_ERROR", null);
            logger.throwing(CLASS_NAME, "static-setMinCodeAndMaxCode", ure);
            throw ure;
        }

        //set up URI to LiteralType map
        uriToLiteralType = new HashMap<URI, LiteralType>(values().length, 1.0f);
        for (LiteralType literalType : LiteralType.values()) {
            uriToLiteralType.put(literalType.uri, literalType);
        }

        //set up code array
        codeToLiteralType = new LiteralType[maxCode + 1];
        for (LiteralType literalType : LiteralType.values()) {
            if (codeToLiteralType[literalType.code] != null) {
                UnexpectedRuntimeException ure =
                        new UnexpectedRuntimeException("INTERNAL_ERROR", null);
                logger.throwing(CLASS_NAME, "static-setCodeToLiteral", ure);
                throw ure;
            }
            codeToLiteralType[literalType.code] = literalType;
        }
    }

    private LiteralType(final URI uri, final short code, final String string) {
        this.uri = uri;
        this.code = code;
        if (string == null) {
            this.string = uri.toString();
        } else {
            this.string = string;
        }
    }

    public static final LiteralType valueFor(final short code) {
        // Codes outside 0 to maxCode give null rather than an index error; e.g. 19 yields
        // XSD_TIME, while 20 or -1 yield null.
        if ((code >= 0) && (code <= maxCode)) {
            return codeToLiteralType[code];
        } else {
            return null;
        }
    }

    public static final LiteralType valueFor(final URI uri) {
        return uriToLiteralType.get(uri);
    }

    @Override
    public String toString() {
        return string;
    }
}
