/*
 * Pins down how TypedLexicalValue turns literals into the long keys used for storage, and how
 * CRC64 hashes strings. Ints, longs and booleans encode as their own numbers, and text and URIs as
 * the CRC64 of their string. Language-tagged text is hashed with "@" and the tag appended, and
 * doubles go through encodeDouble, which keeps their numeric order. A value built from a Java
 * object and one parsed from its lexical form must give the same key, and isHashed says which
 * literal type codes go through the hash.
 */
package com.ibm.athene.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.athene.util.CRC64;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/** The hashing and literal-encoding rules that every stored key rests on. */
class EncodingTest {

    @Test
    void crc64HashesTheUtf8BytesOfAString() {
        assertEquals(0L, CRC64.generate(""));
        String text = "gr\u00fc\u00dfe \u65e5\u672c";
        // The String overload must equal hashing the UTF-8 bytes; the non-ASCII text is where
        // other charsets would give different bytes.
        assertEquals(CRC64.generate(text.getBytes(StandardCharsets.UTF_8)), CRC64.generate(text));
        assertEquals(CRC64.generate("http://ex.org/a"), CRC64.generate("http://ex.org/a"));
        // Equal inputs give equal hashes, and these two different URIs give different ones.
        assertNotEquals(CRC64.generate("http://ex.org/a"), CRC64.generate("http://ex.org/b"));
    }

    @Test
    void numbersAndBooleansEncodeAsThemselvesAndTextByItsHash() throws Exception {
        assertEquals(42L, new TypedLexicalValue(Integer.valueOf(42)).getEncoded());
        assertEquals(-7L, new TypedLexicalValue(Long.valueOf(-7)).getEncoded());
        // true encodes as 1 and false as 0.
        assertEquals(1L, new TypedLexicalValue(Boolean.TRUE).getEncoded());
        assertEquals(0L, new TypedLexicalValue(Boolean.FALSE).getEncoded());
        assertEquals(CRC64.generate("chat"), new TypedLexicalValue("chat").getEncoded());
        // A URI literal hashes its string form, just as text of the same characters would.
        assertEquals(CRC64.generate("http://ex.org/a"), new TypedLexicalValue(URI.create("http://ex.org/a")).getEncoded());
        // the same lexical read from the database encodes as the value does
        assertEquals(42L, TypedLexicalValue.create(LiteralType.XSD_INT, "42").getEncoded());
        assertEquals(CRC64.generate("chat"), TypedLexicalValue.create(LiteralType.XSD_STRING, "chat").getEncoded());
        // a decimal is written as decimal text that reads back to the same key
        TypedLexicalValue hundred = TypedLexicalValue.create(LiteralType.XSD_DECIMAL, "100");
        // The decimal "100" is rewritten as "100.0", and parsing that text again must give the
        // same key, so stored decimals keep matching.
        assertEquals("100.0", hundred.getLexicalForm());
        assertEquals(hundred.getEncoded(), TypedLexicalValue.create(LiteralType.XSD_DECIMAL, hundred.getLexicalForm()).getEncoded());
    }

    @Test
    void languageTaggedTextHashesWithItsTag() throws Exception {
        TypedLexicalValue french = TypedLexicalValue.create(LiteralType.XSD_STRING, null, "chat", "fr");
        // The hash covers "chat@fr", so tagged text never shares a key with the untagged "chat".
        assertEquals(CRC64.generate("chat@fr"), french.getEncoded());
        assertNotEquals(new TypedLexicalValue("chat").getEncoded(), french.getEncoded());
    }

    @Test
    void doublesKeepTheirOrderWhenEncoded() throws Exception {
        // The values span negatives, zero and positives, and each neighbouring pair must encode to
        // strictly increasing longs.
        double[] ordered = {-1e10, -2.0, -1.0, -0.5, 0.0, 0.5, 1.0, 2.0, 1e10};
        for (int i = 1; i < ordered.length; i++) {
            assertTrue(TypedLexicalValue.encodeDouble(ordered[i - 1]) < TypedLexicalValue.encodeDouble(ordered[i]),
                    ordered[i - 1] + " < " + ordered[i]);
        }
        // A Double value uses encodeDouble for its key.
        assertEquals(TypedLexicalValue.encodeDouble(2.5), new TypedLexicalValue(Double.valueOf(2.5)).getEncoded());
    }

    @Test
    void onlyTextLikeTypesAreHashed() {
        // xsd:integer and xsd:decimal are hashed even though they are numeric, while int, long,
        // boolean, double and dateTime are not; BLOB is hashed but STRING_BLOB is not.
        for (LiteralType hashed : new LiteralType[] {LiteralType.UNKNOWN, LiteralType.XSD_ANY_URI,
                LiteralType.XSD_STRING, LiteralType.XSD_INTEGER, LiteralType.XSD_DECIMAL, LiteralType.BLOB}) {
            assertTrue(TypedLexicalValue.isHashed(hashed.code), hashed.name());
        }
        for (LiteralType plain : new LiteralType[] {LiteralType.XSD_INT, LiteralType.XSD_LONG, LiteralType.XSD_BOOLEAN,
                LiteralType.XSD_DOUBLE, LiteralType.XSD_DATETIME, LiteralType.STRING_BLOB}) {
            assertFalse(TypedLexicalValue.isHashed(plain.code), plain.name());
        }
    }
}
