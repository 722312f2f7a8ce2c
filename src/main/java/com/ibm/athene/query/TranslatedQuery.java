/*
 * Builds a SQL select statement piece by piece, then runs it and holds its statement and result
 * set until closed. Text goes in through append, and values go in through the add overloads at the
 * point in the text where they belong. In inline mode a value is written into the text as a
 * literal. Otherwise a "?" is appended, and the JDBC type code and value are recorded in two
 * parallel lists in the same order. execute prepares the text, binds the recorded values by
 * position and runs it. closeQuery closes what execute opened.
 */
package com.ibm.athene.query;

import com.ibm.athene.TripleStore;
import com.ibm.athene.constants.XsdTypeUris;
import com.ibm.athene.stats.Performance;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.TripleQuery;
import com.ibm.athene.util.SQLFormatter;
import com.ibm.athene.util.SQLLogger;

import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Description of a SQL select statement together with its resultset 
 * and prepared statement parameter details if applicable.
 *
 */
public class TranslatedQuery {
	public static final String copyrightStatement = "Licensed Materials - Property of Example Corp.\n\n5724-N72 5655-WBS\n\nCopyright Example Corp. 2009, 2011 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.";

	private static final String CLASS_NAME = TranslatedQuery.class.getName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	/**
	 * Element i of _types and _values describes JDBC parameter i+1, so both lists must grow
	 * together and in text order.
	 */
	private final StringBuilder   _sqlQuery = new StringBuilder();
	private final List<Integer>    _types = new ArrayList<Integer>();
	private final List<Object>     _values = new ArrayList<Object>();
	private ResultSet _results;
	private PreparedStatement _stmt;

	/**
	 * Fixed at construction, so every add call on one instance uses the same mode.
	 */
	private final boolean _inline;

	public TranslatedQuery(TripleQuery tripleQuery, boolean inline) {
		_inline = inline;		
	}

	public void append ( String text ) {
		_sqlQuery.append(text);
	}

	/**
	 * Records a VARCHAR value but appends no placeholder, so the matching "?" has to come from
	 * text passed to append; in inline mode the value is dropped entirely.
	 */
	public void add ( String lexical ) {
		if ( !this._inline ) {
			_types.add(Types.VARCHAR);
			_values.add(lexical);
		}
	}

	public void add ( Short typeCode ) {
		if ( this._inline ) append(typeCode.toString());
		else {
			// Dummy argument. Just a token for the preparedStatement index.
			append("?");

			_types.add(Types.SMALLINT);
			_values.add(typeCode);
		}
	}

	/**
	 * The values for this query's prepared statement arguments (if not _inline).
	 * @param value  - the lexical value of a float, double, datetime, String or int
	 * @param xsdType - the xsd type
	 */
	public void add ( Object value, URI xsdType ) {
		if ( this._inline ) {
			// Single quotes are doubled and the whole value is quoted, so it's becomes 'it''s' in
			// the SQL text.
			if ( XsdTypeUris.XSD_STRING.equals(xsdType)) {
				// escape quotes
				String quotedString = new StringBuilder("'").append(value.toString().replace("'", "''")).append("'").toString();
				_sqlQuery.append(quotedString);
			}
			else
				_sqlQuery.append(toParameter(value, xsdType).toString());
		}
		else {
			// Dummy argument. Just a token for the preparedStatement index.
			append("?");

			// In parameter mode only strings are bound as text; every other xsd type is recorded
			// as BIGINT, and execute casts that value to Long.
			if ( XsdTypeUris.XSD_STRING.equals(xsdType) ) {
				_types.add(Types.VARCHAR);
				_values.add(value.toString());
			}
			else {
				_types.add(Types.BIGINT);
				_values.add(toParameter(value, xsdType));
			}
		}
	}

	/**
	 * The encoded form of a double, float, date or datetime value, written inline or bound as a
	 * parameter. Other values are returned as they are.
	 */
	private static Object toParameter(Object value, URI xsdType) {
		// A numeric value of a class other than the four checked keeps dValue at 0.0; an Integer 3
		// becomes 3.0 before encoding.
		if ( XsdTypeUris.XSD_DOUBLE.equals(xsdType) || XsdTypeUris.XSD_FLOAT.equals(xsdType) ) {
			double dValue = 0.0;
			if ( value instanceof Double )       dValue = (Double) value;
			else if ( value instanceof Float )   dValue = (Float) value;
			else if ( value instanceof Integer ) dValue = (Integer) value;
			else if ( value instanceof Long )    dValue = (Long) value;                
			return TypedLexicalValue.encodeDouble(dValue);
		}
		// Date types become milliseconds since the epoch; any other value class leaves 0.
		if ( XsdTypeUris.XSD_DATETIME.equals(xsdType) || XsdTypeUris.XSD_DATE.equals(xsdType) ) {
			long lValue = 0;
			if ( value instanceof Date ) { 
				lValue = ((Date) value).getTime();
			}
			else if ( value instanceof Calendar ) { 
				lValue = ((Calendar) value).getTimeInMillis();
			}
			else if ( value instanceof XMLGregorianCalendar ) { 
				// The calendar is converted first because XMLGregorianCalendar offers no
				// millisecond getter of its own.
				lValue = ((XMLGregorianCalendar) value).toGregorianCalendar().getTimeInMillis();
			}
			return lValue;
		}
		// Types other than double, float, date and datetime pass through unchanged.
		return value;
	}

	public void add ( Long value ) {
		if ( this._inline ) append(value.toString());
		else {
			// Dummy argument. Just a token for the preparedStatement index.
			append("?");

			_types.add(Types.BIGINT);
			_values.add(value);
		}
	}

	/**
	 * Builds the statement from the accumulated text, so every append and add must happen before
	 * this call; the result set stays open until closeQuery.
	 */
	public ResultSet execute(Connection conn) throws SQLException {
		final String METHOD_NAME = "execute";
		if (logger.isLoggable(Level.FINEST)) {
			logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Connection is " + conn);			
			logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, SQLFormatter.formatSQL(this._sqlQuery.toString()));						
		}
		Performance.startTimer();
		final String sql = _sqlQuery.toString(); 
		this._stmt = conn.prepareStatement(sql);
		Performance.finishTimer("PREPARE SQL");
		// The fetch size is a hint to the driver for how many rows to pull per round trip.
		this._stmt.setFetchSize(TripleStore.QUERY_FETCH_SIZE);				
		SQLLogger.logSQL(sql, _values);
		// JDBC parameter indexes start at 1, hence sqlIdx = i+1; in inline mode the lists are
		// empty and nothing is bound.
		for (int i=0; i < this._types.size(); i++) {
			int sqlIdx = i+1;			
			// Only these three type codes are ever recorded by the add overloads.
			switch(this._types.get(i)) {
			case Types.BIGINT:
				this._stmt.setLong(sqlIdx, (Long)this._values.get(i));
				break;
			case Types.VARCHAR:
				this._stmt.setString(sqlIdx, (String)this._values.get(i));
				break;
			case Types.SMALLINT:
				this._stmt.setShort(sqlIdx, (Short)this._values.get(i));
				break;
			}
		}
        Performance.startTimer();
		// Kept in a field as well as returned so closeQuery can close it.
		this._results = this._stmt.executeQuery();
		Performance.finishTimer("EXECUTE SQL");
		return this._results;
	}

	/**
	 * The null checks let this run even if execute was never called or failed before creating the
	 * statement or results.
	 */
	public void closeQuery() throws SQLException {
		final String METHOD_NAME = "closeQuery";
		if (logger.isLoggable(Level.FINEST)) {		
			logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "PreparedStatement, ResultSet are " + this._stmt + ", " + this._results);			
		}
		if (this._results != null)
			this._results.close();
		if (this._stmt != null)
			this._stmt.close();
	}

	@Override
	public String toString() {
		// Shows the SQL text built so far, which may still be incomplete before execute.
		return super.toString() + "\nPartial SQL statement:\n" + _sqlQuery.toString();
	}
}
