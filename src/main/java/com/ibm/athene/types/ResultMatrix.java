/*
 * Describes a table of results whose cells are addressed by row and column. Each cell has a URI
 * type and a typed lexical value, and getters convert a cell to a Java type, URI, blank node or
 * linked node; getStatements returns the result as statements.
 */
package com.ibm.athene.types;

import com.ibm.athene.mapping.exception.UnMappableTypeException;

import java.net.URI;
import java.util.Date;

public interface ResultMatrix {
    public String copyrightStatement =
            "Licensed Materials - Property of Example Systems\n" +
                    "\n" + "5724-N72 5655-WBS\n" + "\n" +
                    "Copyright Example Systems 2009, 2010 All Rights Reserved.\n" +
                    "\n" +
                    "US Government Users Restricted Rights - Use, duplication or\n" +
                    "disclosure restricted by GSA ADP Schedule Contract with\n" +
                    "Example Systems.";

    URI getType(int row, int col);

    int getRows();

    int getColumns();

    boolean isDescribeResult();

    TypedLexicalValue getTypedLexicalValue(int row, int col);

    Statement[] getStatements();

    long getLong(int row, int col);

    int getInteger(int row, int col);

    /**
     * Of the typed getters, only getString, getDouble, getFloat, getBoolean, getDate and
     * getDateTime declare UnMappableTypeException; getStringUnchecked and the integer getters
     * declare none.
     */
    String getString(int row, int col) throws UnMappableTypeException;

    String getStringUnchecked(int row, int col);

    URI getURI(int row, int col);

    BlankNode getBlank(int row, int col);

    /**
     * Get a node for the specified cell.  The cell may contain either a URI or a blank node.
     */
    LinkedNode getNode(int row, int col);

    double getDouble(int row, int col) throws UnMappableTypeException;

    float getFloat(int row, int col) throws UnMappableTypeException;

    boolean getBoolean(int row, int col) throws UnMappableTypeException;

    short getShort(int row, int col);

    Date getDate(int row, int col) throws UnMappableTypeException;

    Date getDateTime(int row, int col) throws UnMappableTypeException;
}
