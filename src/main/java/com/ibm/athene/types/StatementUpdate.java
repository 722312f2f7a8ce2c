/*
 * Pairs a statement holding the existing object value with a new object value. The statement is
 * built from a subject URI, so a non-null URI is wrapped as a named node. The
 * referential-integrity flag is not stored here; it is read and written on that inner statement.
 */
package com.ibm.athene.types;

import java.net.URI;

public class StatementUpdate {
    public static final String copyrightStatement =
            "Licensed Materials - Property of Example Systems\n" +
                    "\n" + "5724-N72 5655-WBS\n" + "\n" +
                    "Copyright Example Systems 2011 All Rights Reserved.\n" +
                    "\n" +
                    "US Government Users Restricted Rights - Use, duplication or\n" +
                    "disclosure restricted by GSA ADP Schedule Contract with\n" +
                    "Example Systems.";

    private Statement _statement;
    private TypedLexicalValue _newValue;

    public StatementUpdate(URI subjectURI, URI predicate, TypedLexicalValue existingObject,
                           TypedLexicalValue newObject, URI graph, boolean enforceRel) {
        _statement = new Statement(subjectURI, predicate, existingObject, graph, enforceRel);
        _newValue = newObject;
    }

    public StatementUpdate(URI subjectURI, URI predicate, TypedLexicalValue existingObject,
                           TypedLexicalValue newObject, URI graph) {
        // Defaults the referential-integrity flag to false.
        this(subjectURI, predicate, existingObject, newObject, graph, false);
    }

    public Statement getOriginalStatement() {
        return _statement;
    }

    public TypedLexicalValue getNewValue() {
        return _newValue;
    }

    public boolean getEnforceReferentialIntegrity() {
        return getOriginalStatement().getEnforceReferentialIntegrity();
    }

    public void setEnforceReferentialIntegrity(boolean enforceReferentialIntegrity) {
        getOriginalStatement().setEnforceReferentialIntegrity(enforceReferentialIntegrity);
    }

    @Override
    public String toString() {
        // Embeds the inner statement's own toString between the brackets, then the new value,
        // which prints as "null" when absent.
        StringBuffer strbuff = new StringBuffer();
        strbuff.append("StatementUpdate: Original Statement [");
        strbuff.append(_statement);
        strbuff.append("] Updated value: ");
        strbuff.append(_newValue);
        return strbuff.toString();
    }


}
