package com.ibm.athene.types;

import com.ibm.athene.AtheneVersion;
import com.ibm.athene.TripleStoreImpl;
import com.ibm.athene.exception.AtheneConcurrentModificationException;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.util.LocaleUtils;
import com.ibm.athene.util.SQLLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A rectangular TypedLexicalValue array for the representation of RDF query results.
 */
@SuppressWarnings("synthetic-access")
public class TripleResultMatrix
		implements ResultMatrix
{
	public static final String copyrightStatement =
											"Licensed Materials - Property of Example Corp\n\n" +
											"5724-N72 5655-WBS\n\n" +
											"Copyright Example Corp. 2009, 2011 All Rights Reserved.\n\n" +
											"US Government Users Restricted Rights - Use, duplication or\n" +
											"disclosure restricted by GSA ADP Schedule Contract with\n" +
											"Example Corp.";
	public static final int MAX_QUERY_RETRIES = 20;				

	private static final String CLASS_NAME = TripleResultMatrix.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);
    List<long[]> _inline = new ArrayList<long[]>();
	List<short[]> _typeCode = new ArrayList<short[]>();
	List<String[]> _value = new ArrayList<String[]>();
	List<String[]> _language = new ArrayList<String[]>();
	List<String[]> _country = new ArrayList<String[]>();
	List<String[]> _variant = new ArrayList<String[]>();
	boolean finalised = false;
	final int _cols;
	final boolean _isDescribing;
	final short _dbType;
	final boolean _isLanguageQuery;
	final String _schemaPrefix;
	final boolean[] _isNullable;
	int _rows;
	boolean[] _isCount;
	boolean[] _isSubjectOrPredicate;
	boolean[] _isObject;
	List<Integer> _resultCols;
	final AtheneVersion _atnVersion;
	Set<Long> _bnsToResolve = null;

	TripleResultMatrix _childResults = null;

	AtheneConcurrentCache<String, URI> _uriCache = new AtheneConcurrentCache<String, URI>(50, 1000, 0.8f, 2);
	TRMCache<String> _stringcache = new TRMCache<String>();

	/**
	 * Build a ResultMatrix from the ResultSet returned from a sparql query.
	 * 
	 * @param dbType
	 * @param schemaPrefix
	 * @param rs
	 * @param conn Used to extract large string Objects from the database to return in string-based interfaces such as getString()
	 * @param describing Whether we're describing.
	 * @param isLanguageQuery whether this was for a language query
	 * @param nullableResults per column, whether the results may contain null values.  If true, results with no subject or predicate are allowed
	 * @throws SQLException 
	 * @throws AtheneConcurrentModificationException 
	 */
	public TripleResultMatrix(short dbType, String schemaPrefix, ResultSet rs, Connection conn, boolean describing, boolean isLanguageQuery, boolean nullableResults[]) throws SQLException, AtheneConcurrentModificationException
	{
		this(dbType, schemaPrefix, rs, conn, describing, isLanguageQuery, AtheneVersion.POST85, true, nullableResults);
	}

	/**
	 * Build a ResultMatrix from the ResultSet returned from a sparql query
	 * 
	 * @param dbType
	 * @param schemaPrefix
	 * @param rs
	 * @param conn Used to extract large string Objects from the database to return in string-based interfaces such as getString()
	 * @param describing Whether we're describing.
	 * @param isLanguageQuery whether this was for a language query
	 * @param finalise whether to call finalise() once adding the resultset(s) complete, only use false if you're going to addResultSet more stuff later
	 * @param nullableResults per column, whether the results may contain null values.  If true, results with no subject or predicate are allowed
	 * @throws SQLException 
	 * @throws AtheneConcurrentModificationException 
	 */
	public TripleResultMatrix(short dbType, String schemaPrefix, ResultSet rs, Connection conn, boolean describing, boolean isLanguageQuery, boolean finalise, boolean[] nullableResults) throws SQLException, AtheneConcurrentModificationException
	{
		this(dbType, schemaPrefix, rs, conn, describing, isLanguageQuery, AtheneVersion.POST85, finalise, nullableResults);
	}

	/**
	 * Build a ResultMatrix from the ResultSet returned from a sparql query, for the supplied {@link AtheneVersion}.
	 * 
	 * @param dbType
	 * @param schemaPrefix
	 * @param rs
	 * @param conn
	 * @param describing Whether we're describing.
	 * @param isLanguageQuery 
	 * @param atnVersion 
	 * @param nullableResults 
	 * @throws SQLException 
	 * @throws AtheneConcurrentModificationException 
	 */
	public TripleResultMatrix(short dbType, String schemaPrefix, ResultSet rs, Connection conn, boolean describing, boolean isLanguageQuery, AtheneVersion atnVersion, boolean[] nullableResults) throws SQLException, AtheneConcurrentModificationException
	{
		this(dbType, schemaPrefix, rs, conn, describing, isLanguageQuery, atnVersion, true, nullableResults);
	}

	/**
	 * Build a ResultMatrix from the ResultSet returned from a sparql query, for the supplied {@link AtheneVersion}.
	 * 
	 * @param dbType
	 * @param schemaPrefix
	 * @param rs
	 * @param conn
	 * @param describing Whether we're describing.
	 * @param isLanguageQuery 
	 * @param atnVersion 
	 * @param finalise whether to call finalise() once adding the resultset(s) complete, only use false if you're going to addResultSet more stuff later
	 * @param nullableResults 
	 * @throws SQLException 
	 * @throws AtheneConcurrentModificationException 
	 */
	public TripleResultMatrix(short dbType, String schemaPrefix, ResultSet rs, Connection conn, boolean describing, boolean isLanguageQuery, AtheneVersion atnVersion, boolean finalise, boolean[] nullableResults) throws SQLException, AtheneConcurrentModificationException
	{
		final String METHOD_NAME = "TripleResultMatrix";

		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(CLASS_NAME, METHOD_NAME, rs);
		}

		_atnVersion = atnVersion;
		_isDescribing = describing;
		_isLanguageQuery = isLanguageQuery;
		_dbType = dbType;
		_schemaPrefix = schemaPrefix;
		_isNullable = nullableResults;

		ResultSetMetaData md = rs.getMetaData();
		int rsColumns = md.getColumnCount();
		_resultCols = new ArrayList<Integer>();

		// These three flags are indexed by result-set column number (1-relative), so slot 0 is
		// never used and matrix column numbers must not be used to read them.
		_isCount = new boolean[rsColumns + 1];				// 1-relative
		_isSubjectOrPredicate = new boolean[rsColumns + 1];
		_isObject = new boolean[rsColumns + 1];

		int nCols = 0;
		for (int i = 1; i <= rsColumns; i++)
		{
			String colName = md.getColumnName(i);
			
			// Names without an underscore are subject or predicate columns. Among the rest, only
			// "_LEX" and "_CT" become matrix columns; any other underscore column is read only as
			// a companion of a "_LEX" column.
			if (colName.contains("_"))
			{
				if (colName.endsWith("_LEX"))
				{
					_resultCols.add(i);			// array starts at zero, result set at one - used in addResultSet
					_isObject[i] =	true;
					nCols++;
				}
				else if (colName.endsWith("_CT"))
				{
					_resultCols.add(i);			// array starts at zero, result set at one - used in addResultSet
					_isCount[i] =	true;
					nCols++;
				}
			}
			else
			{
				_resultCols.add(i);
				_isSubjectOrPredicate[i] =	true;
				nCols++;
			}
		}

		// _cols counts matrix columns only, so it is usually smaller than rsColumns; every row
		// array below has this length.
		_cols = nCols;

		addResultSet(rs, conn);
		if (finalise)
			finalise();

		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(CLASS_NAME, METHOD_NAME, this);
		}
	}

	/**
	 * Add the rows of a further result set to this matrix.
	 * The result set is the caller's responsibility.
	 * If using finalise(), only call this once all result sets are added
	 * 
	 * @param rs 
	 * @param conn
	 * @throws AtheneConcurrentModificationException 
	 * @throws SQLException 
	 */
	public void addResultSet(ResultSet rs, Connection conn) throws SQLException, AtheneConcurrentModificationException
	{
		final String METHOD_NAME = "addResultSet";

		if (logger.isLoggable(Level.FINER))
		{
			logger.entering(CLASS_NAME, METHOD_NAME, rs);
		}

		boolean iGotBlobs = false;
		int nRows = 0;
		
		// read only those columns that we're using
		while (rs.next())
		{
			String rowValue[] = new String[_cols];
			long rowInline[] = new long[_cols];
			short rowTypeCode[] = new short[_cols];
			String rowLanguage[] = new String[_cols];
			String rowCountry[] = new String[_cols];
			String rowVariant[] = new String[_cols];

			nRows++;
			
			int col = 0;
			// i is the result-set column and col the matrix column; they drift apart whenever
			// companion columns are skipped. This loop needs _resultCols, so it fails once
			// finalise() has run.
			for (Integer i : _resultCols)
			{
				if (_isSubjectOrPredicate[i])
				{
					String value = rs.getString(i);
					// _isNullable is read with the result-set column number i, not col, so
					// nullableResults must be long enough for that index.
					if (value == null && !_isNullable[i]) {
						// Getting nulls here means the database got changed during the query
						logger.fine("Encountered null subject or predicate.  This indicates data changing during the query in a manner we can't cope with: retry the query");
						AtheneConcurrentModificationException e = new AtheneConcurrentModificationException("RDF_CONCURRENT_MOD_DURING_QUERY", new Object[0]);
						logger.throwing(CLASS_NAME,  METHOD_NAME, e);
						// Rows read before the throw stay in the lists, but _rows is only
						// increased after the whole result set is read.
						throw(e);
					}

					rowValue[col] = _stringcache.getFromCache(value);
					// A value starting with "_:" is a blank node and gets the UNKNOWN code; every
					// other subject or predicate is an anyURI.
					if (isBlankNode(rowValue[col]))
						rowTypeCode[col] = LiteralType.UNKNOWN.code;
					else
						rowTypeCode[col] = LiteralType.XSD_ANY_URI.code;
				}
				else if (_isObject[i])
				{
					rowValue[col] =	_stringcache.getFromCache(rs.getString(i));
					// An object column is followed by its companions: i+1 holds the inline long,
					// i+2 the type code and, for language queries only, i+3 to i+5 hold language,
					// country and variant.
					rowInline[col] = rs.getLong(i + 1);
					rowTypeCode[col] = rs.getShort(i + 2);
					
					// For database type 1, a null lexical value on a string literal becomes "", so
					// a string is only null when it is not stored inline.
					if ((_dbType == TripleStoreImpl.ORA_10_2) && (rowTypeCode[col] == LiteralType.XSD_STRING.code))
					{
						if (rowValue[col] == null)
							rowValue[col] = "";
					}
					
					if (rowValue[col] != null)
					{
						if (_isLanguageQuery)
						{
							rowLanguage[col] = _stringcache.getFromCache(rs.getString(i + 3));
							rowCountry[col] = _stringcache.getFromCache(rs.getString(i + 4));
							rowVariant[col] = _stringcache.getFromCache(rs.getString(i + 5));
						}

						if ((rowTypeCode[col] == LiteralType.XSD_ANY_URI.code) && isBlankNode(rowValue[col]))
						{
							//we have a blank node, either for a literal-anyURI, or for a true IRI
							rowTypeCode[col] = LiteralType.UNKNOWN.code;
							// When describing, blank-node ids in object position are collected,
							// keyed by their inline long, so the caller can resolve them to
							// further triples.
							if (_isDescribing)
							{
								if (_bnsToResolve == null)
									_bnsToResolve = new HashSet<Long>();
								
								_bnsToResolve.add(rowInline[col]);
							}
						}
					}

					// Only hashed types keep their lexical text; every other type is read back
					// from the inline long alone.
					if (!TypedLexicalValue.isHashed(rowTypeCode[col]))
						rowValue[col] =	null;
				
					if (rowTypeCode[col] == LiteralType.STRING_BLOB.code)
						iGotBlobs = true;
				} 
				else if (_isCount[i])
				{
					// Counts are stored in the inline slot and typed as integers, so getInteger
					// and getLong can read them.
					rowInline[col] = rs.getInt(i);
					rowTypeCode[col] = LiteralType.XSD_INTEGER.code;
				}

				col++;
			}

			_inline.add(rowInline);
			_typeCode.add(rowTypeCode);
			_value.add(rowValue);
			_language.add(rowLanguage);
			_country.add(rowCountry);
			_variant.add(rowVariant);
		}

		_rows += nRows;
	
		if (iGotBlobs)
		{
			// Only rows added by this call are scanned: with 10 earlier rows and 5 new ones,
			// startPoint is 10 and rows 10 to 14 are checked.
			adjustString(conn, _dbType, _schemaPrefix, _rows - nRows);
		}
		
		if (logger.isLoggable(Level.FINER))
		{
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}

	}

	/**
	 * Drops the column classification and the string cache, so addResultSet must not be called
	 * afterwards. Getters keep working because they only use the row lists.
	 */
	public void finalise()
	{
		finalised = true;
		// we're assuming that any further processing only implies that the things we return will be picked up off this class
		_isCount = null;
		_isSubjectOrPredicate = null;
		_isObject = null;
		_resultCols = null;
		_stringcache = null;
	}

	private boolean isBlankNode(String value)
	{
		boolean isBlankNode;
		if(value != null && value.startsWith("_:"))
			isBlankNode = true;
		else
			isBlankNode = false;
		return isBlankNode;
	}

	/** Used to fetch the set of blank nodes referenced in the construct/describe that need resolving to sets of triples.
	 * @return The set of ids for blank nodes that need resolving, or null if there are none */
	public Set<Long> getBlanksToResolve()
	{
		// Null unless a describing query met at least one blank node in object position.
		return _bnsToResolve;
	}

	public void addChildResults(TripleResultMatrix childResults)
	{
		_childResults = childResults;
	}

	public int getColumns() { return _cols; }
	public LinkedNode getNode(int row, int column) {

		String value = _value.get(row)[column];
		// Chooses between a blank node and a named node by the same "_:" prefix used while
		// loading.
		if(value.startsWith("_:"))
			return getBlank(row,column);
		return new NamedNode(getURI(row, column));
	}
	/**
	 * Narrowing cast: an inline value outside the int range is truncated.
	 */
	public int getInteger(int row, int column) {return (int) _inline.get(row)[column];}
	public long getLong(int row, int column) {return _inline.get(row)[column];}
	/** Get the number of rows in this matrix. */
	public int getRows() { return _rows; }
	/**
	 * Narrowing cast: an inline value outside the short range is truncated.
	 */
	public short getShort(int row, int column) {return (short) _inline.get(row)[column];}

	private Statement getStatement(int row)
	{
		URI graph = null;
		// Columns are taken as subject, predicate, object and, only when there are exactly four,
		// graph. A null graph value leaves the graph null.
		if (_cols == 4 && _value.get(row)[3] != null)
			graph = getURI(row, 3);
			
		return new Statement(getNode(row, 0), 
										 getURI(row, 1), 
										 getTypedLexicalValue(row, 2), 
										 graph);
	}
	
	public Statement[] getStatements()
	{
		if (!_isDescribing)
		{
			Statement[] result = new Statement[_rows];
			for (int i = 0; i < _rows; i++)
				result[i] = getStatement(i);
	
			return result;
		}
		else
		{
			// First total the rows of this matrix and all chained children so one array fits them
			// all. For example, 3 rows here and 2 in a child give 5 statements, with the child
			// starting at offset 3.
			int sz = 0;
			TripleResultMatrix trs = this;
			while (trs != null)
			{
				sz += trs._rows;
				trs = trs._childResults;
			}	

			Statement[] result = new Statement[sz];

			trs = this;
			int offset = 0;

			while (trs != null)
			{
				for (int i = 0; i < trs._rows; i++)
					result[offset + i] = trs.getStatement(i);
				
				offset += trs._rows;
				trs = trs._childResults;
			}

			return result;
		}
	}

	public String getStringUnchecked(int row, int column) { return _value.get(row)[column]; }
	
	/**
	 * Return the value as a String possibly from extra server-side processing for large/blob object
	 */

	public String getString(int row, int column) throws UnMappableTypeException
	{
		return getTypedLexicalValue(row, column).getLexicalForm();
	}
	
	public URI getType(int row, int column)
	{
		URI result;
		// Type codes of zero or below have no type URI and give null.
		if (_typeCode.get(row)[column] > 0)
		{
			LiteralType literalType = LiteralType.valueFor(_typeCode.get(row)[column]);
			result = literalType.uri;
		}
		else
			result = null;
		
		return result;
	}

	public TypedLexicalValue getTypedLexicalValue(int row, int column)
	{
		TypedLexicalValue result = null;
		LiteralType literalType = LiteralType.valueFor(_typeCode.get(row)[column]);
		
		switch (literalType)
		{
		case UNKNOWN:
			result = new TypedLexicalValue(getBlank(row, column));
			break;
		case BLOB:
			result = TypedLexicalValue.createBase64Binary(_inline.get(row)[column]);
			break;
		default:
			String language = LocaleUtils.getLanguageForTypedLexicalValue(_language.get(row)[column]);
			String country = LocaleUtils.getCountryForTypedLexicalValue(_country.get(row)[column]);
			result = TypedLexicalValue.create(literalType, Long.valueOf(_inline.get(row)[column]), _value.get(row)[column], language, country, _variant.get(row)[column]);
			break;
		}
		
		return result;
	}

	public BlankNode getBlank(int row, int column)
	{
		BNContext bnc = BNContext.getContext("");
		return bnc.getBlankNode(_value.get(row)[column]);
	}


	public URI getURI(int row, int column)
	{
		String value = _value.get(row)[column];
		URI toreturn = null;
		if(value == null)
			value = "";
		
		// The shared static cache is checked first, then this matrix's own cache, and only on a
		// miss is a new URI parsed and stored. A null value is looked up as "".
		toreturn = AtheneStaticURICache.get(value);
		if(toreturn == null)
		{
			toreturn = _uriCache.get(value);
			
			if(toreturn == null)
			{
				toreturn = URI.create(value);
				_uriCache.put(value, toreturn);
			}
		}
		return toreturn;
	}
    
	public boolean isDescribeResult()
	{
		// Takes only the first row into account: three columns, with type code 1 in both of the
		// first two columns.
		boolean result =
				_cols == 3 &&
				_rows > 0 &&
				this._typeCode.get(0)[0] == LiteralType.XSD_ANY_URI.code &&
				this._typeCode.get(0)[1] == LiteralType.XSD_ANY_URI.code;
		
		return result;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("\n{\n");
		for (int i = 0; i < _rows; i++)
		{
			sb.append("[ ");
			for (int j = 0; j < _cols; j++)
			{
				sb.append(getTypedLexicalValue(i, j).toString());
				sb.append(" ");
			}
			
			sb.append("]\n");
		}
		
		sb.append("}\n");
		return sb.toString();
	}

	@Override
	public double getDouble(int row, int column) throws UnMappableTypeException
	{
		// Decodes the inline long as the requested type whatever type code the cell holds. The
		// lexical value is not used.
		return (TypedLexicalValue.create(LiteralType.XSD_DOUBLE, Long.valueOf(_inline.get(row)[column]))).getDouble();
	}

	@Override
	public float getFloat(int row, int column) throws UnMappableTypeException
	{
		return TypedLexicalValue.create(LiteralType.XSD_FLOAT, Long.valueOf(_inline.get(row)[column])).getFloat();
	}

	@Override
	public boolean getBoolean(int row, int column) throws UnMappableTypeException
	{
		return TypedLexicalValue.create(LiteralType.XSD_BOOLEAN, Long.valueOf(_inline.get(row)[column])).getBoolean();
	}

	@Override
	public Date getDate(int row, int column) throws UnMappableTypeException
	{
		return TypedLexicalValue.create(LiteralType.XSD_DATE, Long.valueOf(_inline.get(row)[column])).getDate();
	}

	@Override
	public Date getDateTime(int row, int column) throws UnMappableTypeException
	{
		return TypedLexicalValue.create(LiteralType.XSD_DATETIME, Long.valueOf(_inline.get(row)[column])).getDateTime();
	}


	private int adjustString(Connection conn,short dbType,String schemaPrefix,int startPoint) throws SQLException
	{
		final String METHOD_NAME = "adjustString";

		String blobTable = schemaPrefix + "OBJECT";
		String blobIdColumn = "HASH";

		// Older schemas keep large strings in a separate table keyed by ID; newer ones use the
		// OBJECT table keyed by HASH.
		if(_atnVersion.equals(AtheneVersion.PRE85)){
			 blobTable = schemaPrefix + "BLOBDATA";
			 blobIdColumn = "ID";
		}

		int numAdjust = 0;

		// Keys are fresh int[] {row, column} pairs found by identity. They are only iterated,
		// never looked up, so two cells with the same hash stay separate.
		Map<int[], Long> longStrMap = new HashMap<int[], Long>();
		List<Long> longStrHash = new ArrayList<Long>();

 		// work out what needs adjustments
		for (int i = startPoint; i < _rows; i++)
		{
			for (int j = 0; j < _cols; j++)
			{
				if (_typeCode.get(i)[j] == LiteralType.STRING_BLOB.code)
				{
					int[] arrInt = { i, j };
					longStrHash.add(Long.valueOf(_inline.get(i)[j]));
					longStrMap.put(arrInt, _inline.get(i)[j]);
				}
			}
		}

		if(longStrMap.size()>0)
		{

			// now do the actual query . . .
			StringBuffer sqlStm = new StringBuffer();
			
			boolean first = true;
			for (Long strHash : longStrHash)
			{
				if (first)
				{
					// All hashes go into a single IN list. The values are longs read from the
					// database, so only digits are added to the SQL.
					sqlStm.append("SELECT " + blobIdColumn + ",CONTENT FROM " + blobTable + " WHERE " + blobIdColumn + " IN ( " + strHash);
					first = false;
				}
				else
				{
					sqlStm.append(", " + strHash);
				}
			}

			sqlStm.append(" )");

			java.sql.Statement sqlStatement = null;
			ResultSet rs = null;

			try
			{
				sqlStatement = conn.createStatement();
				String sql = sqlStm.toString();
				SQLLogger.logSQL(sql);
				rs = sqlStatement.executeQuery(sql);

				Map<Long, String> deBlobbed = new HashMap<Long, String>();

				while (rs.next())
				{
					Long objectHash = rs.getLong(blobIdColumn);
					Blob blob = rs.getBlob("CONTENT");
					InputStream inputStream = blob.getBinaryStream();

					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];

					try
					{
						int readNum = inputStream.read(buffer);

						// Reads until read() gives -1 (or 0), then decodes the whole content as
						// UTF-8.
						while (readNum > 0)
						{
							outputStream.write(buffer, 0, readNum);
							readNum = inputStream.read(buffer);
						}
						String decodedStr = outputStream.toString("UTF-8");
						deBlobbed.put(objectHash, decodedStr);
					}
					catch(IOException io)
					{
						// A failed read is logged and raised as an SQLException.
						AthnMsgs.captureException(logger,CLASS_NAME,METHOD_NAME,470,io);
						throw new SQLException(io.getMessage(), io);
					}
					finally
					{
						try {
							inputStream.close();
						} catch (IOException io) {
							AthnMsgs.captureException(logger,CLASS_NAME,METHOD_NAME,476,io);
						}
					}
				}

				for (Iterator<int[]> iterator1 = longStrMap.keySet().iterator(); iterator1.hasNext();)
				{
					int[] aArr = iterator1.next();
					// Each cell becomes a plain string. A hash with no matching row gives null.
					_typeCode.get(aArr[0])[aArr[1]] = LiteralType.XSD_STRING.code;
					_value.get(aArr[0])[aArr[1]] = deBlobbed.get(longStrMap.get(aArr));
				}

			}
			catch (SQLException e)
			{
				AthnMsgs.captureException(logger,CLASS_NAME,METHOD_NAME,483,e);
				// Rethrown after logging. The statement and result set are still closed in the
				// finally block.
				throw e;
			}
			finally
			{
				try
				{
					if (rs != null)
						rs.close();
					if (sqlStatement != null)
						sqlStatement.close();
				}
				catch (SQLException sqle)
				{
					AthnMsgs.captureException(logger,CLASS_NAME,METHOD_NAME,495,sqle);
				}
			}
		}
		
		return numAdjust;
	}
}
