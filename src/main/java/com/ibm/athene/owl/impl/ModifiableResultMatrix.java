/*
 * Holds a mutable result matrix as a list of rows, where each row is a list of typed lexical
 * values, so rows can be added and removed after a query has run. The width of the matrix is set
 * by its first row, or copied from an existing matrix, and every later add or remove is checked
 * against it. LocalMemoryProvider converts stored matrices into this type before changing their
 * rows. Only the node, blank, URI and raw typed-value accessors read cell data; the numeric,
 * boolean, date and statement accessors throw UnsupportedOperationException.
 */
package com.ibm.athene.owl.impl;

import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.types.BlankNode;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ModifiableResultMatrix implements ResultMatrix {

	public static final String copyrightStatement = "Licensed Materials - Property of IBM\n\n" +
			"5724-N72 5655-WBS\n\n" +
			"Copyright IBM Corp. 2009, 2010 All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with\n" +
			"IBM Corp.";

	private final List<List<TypedLexicalValue>> _data;
	/**
	 * A value of -1 means no width has been set yet; it stays at -1, and getColumns reports -1,
	 * for a matrix that never received a row.
	 */
	private int _columns = -1;
	private final boolean _described;


	public ModifiableResultMatrix() {
		_data = new ArrayList<List<TypedLexicalValue>>();
		_described = false;
	}


	public ModifiableResultMatrix(ResultMatrix original) {
		// Copies cell references row by row into new ArrayLists, so removing rows here never
		// changes the original matrix.
		_data = new ArrayList<List<TypedLexicalValue>>(original.getRows());
		for (int i = 0; i < original.getRows(); i++) {
			List<TypedLexicalValue> currentRow = new ArrayList<TypedLexicalValue>();
			for (int j = 0; j < original.getColumns(); j++) {
				currentRow.add(original.getTypedLexicalValue(i, j));
			}
			_data.add(currentRow);
		}
		_columns = original.getColumns();
		_described = original.isDescribeResult();
	}


	/**
	 * Each row goes through addEntry, so all rows must share the first row's width; _described is
	 * always false for matrices built this way.
	 */
	public ModifiableResultMatrix(List<TypedLexicalValue[]> values) {
		_data = new ArrayList<List<TypedLexicalValue>>(values.size());
		for (TypedLexicalValue[] rowEntry : values) {
			addEntry(rowEntry);
		}
		_described = false;
	}


	public void addEntry(TypedLexicalValue... values) {
		if (-1 == _columns) {
			// Example: a first row of 3 values sets the width to 3, and a later row of 2 values
			// then throws.
			_columns = values.length;
		} else if (_columns != values.length) {
			throw new RuntimeException("Result row must have [" +
					_columns +
					"] entries NOT [" +
					values.length +
					"]");
		}
		// Arrays.asList wraps the caller's array without copying it, so the stored row is
		// fixed-size and reflects any later change to that array.
		_data.add(Arrays.asList(values));
	}


	public void removeEntry(TypedLexicalValue... values) {
		if (-1 == _columns || _columns == values.length) {
			// List.remove takes out the first row whose values are equal element by element, so an
			// ArrayList row copied from another matrix matches an array-backed row holding equal
			// values. If the matrix has no width yet, any length passes the check, but removal
			// then fails and throws.
			if (!_data.remove(Arrays.asList(values))) {
				throw new RuntimeException("Tried to remove result [ "+
						Arrays.asList(values) +
						" ] but result set had no such row");
			}
		} else {
			throw new RuntimeException("Result row must have [" +
					_columns +
					"] entries NOT [" +
					values.length +
					"]");
		}
	}


	@Override
	public BlankNode getBlank(int row,
			int column) {
		checkPreConditions(row, column);
		BlankNode node = null;
		try {
			// The cast throws ClassCastException when the cell holds another kind of node;
			// UnMappableTypeException is wrapped because this method declares no checked
			// exception.
			node = (BlankNode)_data.get(row).get(column).getLinkedNode();
		} catch (UnMappableTypeException umte) {
			throw new RuntimeException(umte);
		}
		return node;
	}


	@Override
	public int getColumns() {
		return _columns;
	}


	@Override
	public double getDouble(int row,
			int column) throws UnMappableTypeException {
		throw new UnsupportedOperationException("Can't do getStatements[] on a modifiable Result Matrix");
	}


	@Override
	public float getFloat(int row,
			int column) throws UnMappableTypeException {
		throw new UnsupportedOperationException("Can't do getStatements[] on a modifiable Result Matrix");
	}


	@Override
	public int getInteger(int row,
			int column) {
		throw new UnsupportedOperationException("Can't do getStatements[] on a modifiable Result Matrix");
	}


	@Override
	public long getLong(int row,
			int column) {
		throw new UnsupportedOperationException("Can't do getStatements[] on a modifiable Result Matrix");
	}


	@Override
	public LinkedNode getNode(int row,
			int column) {
		checkPreConditions(row, column);
		LinkedNode node = null;
		try {
			node = _data.get(row).get(column).getLinkedNode();
		} catch (UnMappableTypeException umte) {
			throw new RuntimeException(umte);
		}
		return node;
	}


	@Override
	public int getRows() {
		return _data.size();
	}


	@Override
	public short getShort(int row,
			int column) {
		throw new UnsupportedOperationException("Can't do getStatements[] on a modifiable Result Matrix");
	}


	@Override
	public Statement[] getStatements() {
		throw new UnsupportedOperationException("Can't do getStatements[] on a modifiable Result Matrix");
	}


	@Override
	public String getString(int row,
			int column) {
		checkPreConditions(row, column);
		return null;
	}


	@Override
	public String getStringUnchecked(int row,
			int column) {
		return getString(row, column);
	}


	@Override
	public URI getType(int row,
			int column) {
		checkPreConditions(row, column);
		return null;
	}


	@Override
	public TypedLexicalValue getTypedLexicalValue(int row,
			int column) {
		checkPreConditions(row, column);
		return _data.get(row).get(column);
	}


	@Override
	public URI getURI(int row,
			int column) {
		checkPreConditions(row, column);
		URI uri = null;
		try {
			uri = _data.get(row).get(column).getURI();
		} catch (UnMappableTypeException umte) {
			throw new RuntimeException(umte);
		}
		return uri;
	}


	private void checkPreConditions(final int row,
			final int column) {
		// These checks run only when assertions are enabled and do not catch negative indices;
		// otherwise a bad index surfaces as IndexOutOfBoundsException from the row lists.
		assert row < getRows();
		assert column < getColumns();
	}


	@Override
	public boolean isDescribeResult() {
		return _described;
	}


	@Override
	public boolean getBoolean(int row,
			int column) throws UnMappableTypeException {
		throw new UnsupportedOperationException("Can't do getBoolean on a modifiable Result Matrix");
	}


	@Override
	public Date getDate(int row,
			int column) throws UnMappableTypeException {
		throw new UnsupportedOperationException("Can't do getDate on a modifiable Result Matrix");
	}


	@Override
	public Date getDateTime(int row,
			int column) throws UnMappableTypeException {
		throw new UnsupportedOperationException("Can't do getDateTime on a modifiable Result Matrix");
	}


}
