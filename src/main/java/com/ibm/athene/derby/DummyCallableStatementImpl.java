/*
 * Implements the whole JDBC CallableStatement interface as an abstract base in which every method
 * except close() throws a SQLFeatureNotSupportedException, built by one private helper, whose
 * message names the called method. A subclass overrides only the calls it wants to work, and any
 * call it leaves alone fails at once instead of returning a default value. The class has no fields
 * and keeps no state, so its methods are independent and need no particular call order. close() is
 * the one method that returns normally, so callers can always release a subclass instance without
 * an exception from this base.
 */
package com.ibm.athene.derby;

import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The CallableStatement base of DerbyCallableStatementAgent, which emulates the stored procedures
 * that Derby does not have. Every method that the agent does not override is unsupported, apart
 * from close(): the agent holds no database resource of its own, so closing it does nothing.
 */
public abstract class DummyCallableStatementImpl implements CallableStatement {

	/**
	 * Returns the exception instead of throwing it, so each stub can be written as "throw
	 * unsupported(...)". The compiler then sees that the method ends abruptly and needs no return
	 * statement, even for methods with a result such as getInt or getObject. The message is the
	 * fixed prefix plus the given name, so getInt(3) yields "Unsupported method getInt". Overloads
	 * pass the same name, so the message does not tell which overload was called.
	 */
	private static SQLException unsupported(String methodName) {
		return new SQLFeatureNotSupportedException("Unsupported method " + methodName);
	}

	/**
	 * Every OUT-parameter getter below throws, by index or by name, without looking at its
	 * arguments. An index of 0, a negative index, an unknown parameter name or a null Calendar all
	 * give the same SQLFeatureNotSupportedException, never an index or argument error.
	 */
	public Array getArray(String p1) throws SQLException { throw unsupported("getArray"); }
	public Array getArray(int p1) throws SQLException { throw unsupported("getArray"); }
	public java.math.BigDecimal getBigDecimal(String p1) throws SQLException { throw unsupported("getBigDecimal"); }
	/**
	 * The overload with an extra int is the form JDBC marks deprecated: the second int is a scale.
	 * It fails with the same message as getBigDecimal(int), so the two cannot be told apart from
	 * the exception text.
	 */
	public java.math.BigDecimal getBigDecimal(int p1, int p2) throws SQLException { throw unsupported("getBigDecimal"); }
	public java.math.BigDecimal getBigDecimal(int p1) throws SQLException { throw unsupported("getBigDecimal"); }
	public Blob getBlob(String p1) throws SQLException { throw unsupported("getBlob"); }
	public Blob getBlob(int p1) throws SQLException { throw unsupported("getBlob"); }
	public boolean getBoolean(String p1) throws SQLException { throw unsupported("getBoolean"); }
	public boolean getBoolean(int p1) throws SQLException { throw unsupported("getBoolean"); }
	public byte getByte(String p1) throws SQLException { throw unsupported("getByte"); }
	public byte getByte(int p1) throws SQLException { throw unsupported("getByte"); }
	public byte[] getBytes(String p1) throws SQLException { throw unsupported("getBytes"); }
	public byte[] getBytes(int p1) throws SQLException { throw unsupported("getBytes"); }
	public Reader getCharacterStream(String p1) throws SQLException { throw unsupported("getCharacterStream"); }
	public Reader getCharacterStream(int p1) throws SQLException { throw unsupported("getCharacterStream"); }
	public Clob getClob(String p1) throws SQLException { throw unsupported("getClob"); }
	public Clob getClob(int p1) throws SQLException { throw unsupported("getClob"); }
	/**
	 * Each Calendar overload for dates, times and timestamps is stubbed separately. A subclass
	 * that overrides only the single-argument form still throws when a caller passes a Calendar,
	 * unless the Calendar form is overridden as well.
	 */
	public Date getDate(String p1, Calendar p2) throws SQLException { throw unsupported("getDate"); }
	public Date getDate(String p1) throws SQLException { throw unsupported("getDate"); }
	public Date getDate(int p1, Calendar p2) throws SQLException { throw unsupported("getDate"); }
	public Date getDate(int p1) throws SQLException { throw unsupported("getDate"); }
	public double getDouble(String p1) throws SQLException { throw unsupported("getDouble"); }
	public double getDouble(int p1) throws SQLException { throw unsupported("getDouble"); }
	public float getFloat(String p1) throws SQLException { throw unsupported("getFloat"); }
	public float getFloat(int p1) throws SQLException { throw unsupported("getFloat"); }
	public int getInt(String p1) throws SQLException { throw unsupported("getInt"); }
	public int getInt(int p1) throws SQLException { throw unsupported("getInt"); }
	public long getLong(String p1) throws SQLException { throw unsupported("getLong"); }
	public long getLong(int p1) throws SQLException { throw unsupported("getLong"); }
	public Reader getNCharacterStream(String p1) throws SQLException { throw unsupported("getNCharacterStream"); }
	public Reader getNCharacterStream(int p1) throws SQLException { throw unsupported("getNCharacterStream"); }
	public NClob getNClob(String p1) throws SQLException { throw unsupported("getNClob"); }
	public NClob getNClob(int p1) throws SQLException { throw unsupported("getNClob"); }
	public String getNString(String p1) throws SQLException { throw unsupported("getNString"); }
	public String getNString(int p1) throws SQLException { throw unsupported("getNString"); }
	/**
	 * Both generic getObject forms declare a type variable T, but they never reach a return, so no
	 * cast to the requested Class happens. The Map forms likewise never consult the type map.
	 */
	public <T> T getObject(String p1, Class<T> p2) throws SQLException { throw unsupported("getObject"); }
	public Object getObject(String p1, Map<String, Class<?>> p2) throws SQLException { throw unsupported("getObject"); }
	public Object getObject(String p1) throws SQLException { throw unsupported("getObject"); }
	public <T> T getObject(int p1, Class<T> p2) throws SQLException { throw unsupported("getObject"); }
	public Object getObject(int p1, Map<String, Class<?>> p2) throws SQLException { throw unsupported("getObject"); }
	public Object getObject(int p1) throws SQLException { throw unsupported("getObject"); }
	public Ref getRef(String p1) throws SQLException { throw unsupported("getRef"); }
	public Ref getRef(int p1) throws SQLException { throw unsupported("getRef"); }
	public RowId getRowId(String p1) throws SQLException { throw unsupported("getRowId"); }
	public RowId getRowId(int p1) throws SQLException { throw unsupported("getRowId"); }
	public SQLXML getSQLXML(String p1) throws SQLException { throw unsupported("getSQLXML"); }
	public SQLXML getSQLXML(int p1) throws SQLException { throw unsupported("getSQLXML"); }
	public short getShort(String p1) throws SQLException { throw unsupported("getShort"); }
	public short getShort(int p1) throws SQLException { throw unsupported("getShort"); }
	public String getString(String p1) throws SQLException { throw unsupported("getString"); }
	public String getString(int p1) throws SQLException { throw unsupported("getString"); }
	public Time getTime(String p1, Calendar p2) throws SQLException { throw unsupported("getTime"); }
	public Time getTime(String p1) throws SQLException { throw unsupported("getTime"); }
	public Time getTime(int p1, Calendar p2) throws SQLException { throw unsupported("getTime"); }
	public Time getTime(int p1) throws SQLException { throw unsupported("getTime"); }
	public Timestamp getTimestamp(String p1, Calendar p2) throws SQLException { throw unsupported("getTimestamp"); }
	public Timestamp getTimestamp(String p1) throws SQLException { throw unsupported("getTimestamp"); }
	public Timestamp getTimestamp(int p1, Calendar p2) throws SQLException { throw unsupported("getTimestamp"); }
	public Timestamp getTimestamp(int p1) throws SQLException { throw unsupported("getTimestamp"); }
	public URL getURL(String p1) throws SQLException { throw unsupported("getURL"); }
	public URL getURL(int p1) throws SQLException { throw unsupported("getURL"); }
	/**
	 * All six registerOutParameter forms throw: type code only, type code plus scale, and type
	 * code plus type name, each by index and by name. The int type argument is a java.sql.Types
	 * code. A subclass whose callers register OUT parameters must override the exact forms they
	 * use.
	 */
	public void registerOutParameter(String p1, int p2, String p3) throws SQLException { throw unsupported("registerOutParameter"); }
	public void registerOutParameter(String p1, int p2, int p3) throws SQLException { throw unsupported("registerOutParameter"); }
	public void registerOutParameter(String p1, int p2) throws SQLException { throw unsupported("registerOutParameter"); }
	public void registerOutParameter(int p1, int p2, String p3) throws SQLException { throw unsupported("registerOutParameter"); }
	public void registerOutParameter(int p1, int p2, int p3) throws SQLException { throw unsupported("registerOutParameter"); }
	public void registerOutParameter(int p1, int p2) throws SQLException { throw unsupported("registerOutParameter"); }
	/**
	 * The named (String) setters for IN parameters start here and run to setURL(String, URL). Each
	 * overload is stubbed on its own, so overriding the int-length stream form does not cover the
	 * long-length or no-length form.
	 */
	public void setAsciiStream(String p1, InputStream p2, int p3) throws SQLException { throw unsupported("setAsciiStream"); }
	public void setAsciiStream(String p1, InputStream p2, long p3) throws SQLException { throw unsupported("setAsciiStream"); }
	public void setAsciiStream(String p1, InputStream p2) throws SQLException { throw unsupported("setAsciiStream"); }
	public void setBigDecimal(String p1, java.math.BigDecimal p2) throws SQLException { throw unsupported("setBigDecimal"); }
	public void setBinaryStream(String p1, InputStream p2, int p3) throws SQLException { throw unsupported("setBinaryStream"); }
	public void setBinaryStream(String p1, InputStream p2, long p3) throws SQLException { throw unsupported("setBinaryStream"); }
	public void setBinaryStream(String p1, InputStream p2) throws SQLException { throw unsupported("setBinaryStream"); }
	public void setBlob(String p1, InputStream p2, long p3) throws SQLException { throw unsupported("setBlob"); }
	public void setBlob(String p1, InputStream p2) throws SQLException { throw unsupported("setBlob"); }
	public void setBlob(String p1, Blob p2) throws SQLException { throw unsupported("setBlob"); }
	public void setBoolean(String p1, boolean p2) throws SQLException { throw unsupported("setBoolean"); }
	public void setByte(String p1, byte p2) throws SQLException { throw unsupported("setByte"); }
	public void setBytes(String p1, byte[] p2) throws SQLException { throw unsupported("setBytes"); }
	public void setCharacterStream(String p1, Reader p2, int p3) throws SQLException { throw unsupported("setCharacterStream"); }
	public void setCharacterStream(String p1, Reader p2, long p3) throws SQLException { throw unsupported("setCharacterStream"); }
	public void setCharacterStream(String p1, Reader p2) throws SQLException { throw unsupported("setCharacterStream"); }
	public void setClob(String p1, Reader p2, long p3) throws SQLException { throw unsupported("setClob"); }
	public void setClob(String p1, Reader p2) throws SQLException { throw unsupported("setClob"); }
	public void setClob(String p1, Clob p2) throws SQLException { throw unsupported("setClob"); }
	public void setDate(String p1, Date p2, Calendar p3) throws SQLException { throw unsupported("setDate"); }
	public void setDate(String p1, Date p2) throws SQLException { throw unsupported("setDate"); }
	public void setDouble(String p1, double p2) throws SQLException { throw unsupported("setDouble"); }
	public void setFloat(String p1, float p2) throws SQLException { throw unsupported("setFloat"); }
	public void setInt(String p1, int p2) throws SQLException { throw unsupported("setInt"); }
	public void setLong(String p1, long p2) throws SQLException { throw unsupported("setLong"); }
	public void setNCharacterStream(String p1, Reader p2, long p3) throws SQLException { throw unsupported("setNCharacterStream"); }
	public void setNCharacterStream(String p1, Reader p2) throws SQLException { throw unsupported("setNCharacterStream"); }
	public void setNClob(String p1, Reader p2, long p3) throws SQLException { throw unsupported("setNClob"); }
	public void setNClob(String p1, Reader p2) throws SQLException { throw unsupported("setNClob"); }
	public void setNClob(String p1, NClob p2) throws SQLException { throw unsupported("setNClob"); }
	public void setNString(String p1, String p2) throws SQLException { throw unsupported("setNString"); }
	/**
	 * Both setNull forms throw, the one with a type name and the one without. A caller that binds
	 * SQL NULL through setNull still fails after a subclass overrides setObject.
	 */
	public void setNull(String p1, int p2, String p3) throws SQLException { throw unsupported("setNull"); }
	public void setNull(String p1, int p2) throws SQLException { throw unsupported("setNull"); }
	public void setObject(String p1, Object p2, int p3, int p4) throws SQLException { throw unsupported("setObject"); }
	public void setObject(String p1, Object p2, int p3) throws SQLException { throw unsupported("setObject"); }
	public void setObject(String p1, Object p2) throws SQLException { throw unsupported("setObject"); }
	public void setRowId(String p1, RowId p2) throws SQLException { throw unsupported("setRowId"); }
	public void setSQLXML(String p1, SQLXML p2) throws SQLException { throw unsupported("setSQLXML"); }
	public void setShort(String p1, short p2) throws SQLException { throw unsupported("setShort"); }
	public void setString(String p1, String p2) throws SQLException { throw unsupported("setString"); }
	public void setTime(String p1, Time p2, Calendar p3) throws SQLException { throw unsupported("setTime"); }
	public void setTime(String p1, Time p2) throws SQLException { throw unsupported("setTime"); }
	public void setTimestamp(String p1, Timestamp p2, Calendar p3) throws SQLException { throw unsupported("setTimestamp"); }
	public void setTimestamp(String p1, Timestamp p2) throws SQLException { throw unsupported("setTimestamp"); }
	public void setURL(String p1, URL p2) throws SQLException { throw unsupported("setURL"); }
	/**
	 * wasNull reports whether the last OUT value read was SQL NULL. Here it throws whatever the
	 * getters do, so a subclass that overrides getters must also override wasNull for callers that
	 * check it after each read.
	 */
	public boolean wasNull() throws SQLException { throw unsupported("wasNull"); }
	/**
	 * The PreparedStatement part of the interface starts here: batching, parameter clearing,
	 * execution and metadata, all taking the statement's own SQL. addBatch() throws, so no batch
	 * can be built through this base.
	 */
	public void addBatch() throws SQLException { throw unsupported("addBatch"); }
	public void clearParameters() throws SQLException { throw unsupported("clearParameters"); }
	/**
	 * The three parameterless execution forms each throw independently. A subclass that implements
	 * only execute() still fails when a caller uses executeQuery() or executeUpdate().
	 */
	public boolean execute() throws SQLException { throw unsupported("execute"); }
	public ResultSet executeQuery() throws SQLException { throw unsupported("executeQuery"); }
	public int executeUpdate() throws SQLException { throw unsupported("executeUpdate"); }
	/**
	 * Both metadata calls throw and never return null. Tools that inspect result or parameter
	 * metadata before executing get an exception, not an empty description.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { throw unsupported("getMetaData"); }
	public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported("getParameterMetaData"); }
	/**
	 * The indexed IN setters run from here to setURL(int, URL). setArray and setRef exist only in
	 * indexed form because the interface declares no named versions of them.
	 */
	public void setArray(int p1, Array p2) throws SQLException { throw unsupported("setArray"); }
	public void setAsciiStream(int p1, InputStream p2, int p3) throws SQLException { throw unsupported("setAsciiStream"); }
	public void setAsciiStream(int p1, InputStream p2, long p3) throws SQLException { throw unsupported("setAsciiStream"); }
	public void setAsciiStream(int p1, InputStream p2) throws SQLException { throw unsupported("setAsciiStream"); }
	public void setBigDecimal(int p1, java.math.BigDecimal p2) throws SQLException { throw unsupported("setBigDecimal"); }
	public void setBinaryStream(int p1, InputStream p2, int p3) throws SQLException { throw unsupported("setBinaryStream"); }
	public void setBinaryStream(int p1, InputStream p2, long p3) throws SQLException { throw unsupported("setBinaryStream"); }
	public void setBinaryStream(int p1, InputStream p2) throws SQLException { throw unsupported("setBinaryStream"); }
	public void setBlob(int p1, InputStream p2, long p3) throws SQLException { throw unsupported("setBlob"); }
	public void setBlob(int p1, InputStream p2) throws SQLException { throw unsupported("setBlob"); }
	public void setBlob(int p1, Blob p2) throws SQLException { throw unsupported("setBlob"); }
	public void setBoolean(int p1, boolean p2) throws SQLException { throw unsupported("setBoolean"); }
	public void setByte(int p1, byte p2) throws SQLException { throw unsupported("setByte"); }
	public void setBytes(int p1, byte[] p2) throws SQLException { throw unsupported("setBytes"); }
	public void setCharacterStream(int p1, Reader p2, int p3) throws SQLException { throw unsupported("setCharacterStream"); }
	public void setCharacterStream(int p1, Reader p2, long p3) throws SQLException { throw unsupported("setCharacterStream"); }
	public void setCharacterStream(int p1, Reader p2) throws SQLException { throw unsupported("setCharacterStream"); }
	public void setClob(int p1, Reader p2, long p3) throws SQLException { throw unsupported("setClob"); }
	public void setClob(int p1, Reader p2) throws SQLException { throw unsupported("setClob"); }
	public void setClob(int p1, Clob p2) throws SQLException { throw unsupported("setClob"); }
	public void setDate(int p1, Date p2, Calendar p3) throws SQLException { throw unsupported("setDate"); }
	public void setDate(int p1, Date p2) throws SQLException { throw unsupported("setDate"); }
	public void setDouble(int p1, double p2) throws SQLException { throw unsupported("setDouble"); }
	public void setFloat(int p1, float p2) throws SQLException { throw unsupported("setFloat"); }
	public void setInt(int p1, int p2) throws SQLException { throw unsupported("setInt"); }
	public void setLong(int p1, long p2) throws SQLException { throw unsupported("setLong"); }
	public void setNCharacterStream(int p1, Reader p2, long p3) throws SQLException { throw unsupported("setNCharacterStream"); }
	public void setNCharacterStream(int p1, Reader p2) throws SQLException { throw unsupported("setNCharacterStream"); }
	public void setNClob(int p1, Reader p2, long p3) throws SQLException { throw unsupported("setNClob"); }
	public void setNClob(int p1, Reader p2) throws SQLException { throw unsupported("setNClob"); }
	public void setNClob(int p1, NClob p2) throws SQLException { throw unsupported("setNClob"); }
	public void setNString(int p1, String p2) throws SQLException { throw unsupported("setNString"); }
	public void setNull(int p1, int p2, String p3) throws SQLException { throw unsupported("setNull"); }
	public void setNull(int p1, int p2) throws SQLException { throw unsupported("setNull"); }
	public void setObject(int p1, Object p2, int p3, int p4) throws SQLException { throw unsupported("setObject"); }
	public void setObject(int p1, Object p2, int p3) throws SQLException { throw unsupported("setObject"); }
	public void setObject(int p1, Object p2) throws SQLException { throw unsupported("setObject"); }
	public void setRef(int p1, Ref p2) throws SQLException { throw unsupported("setRef"); }
	public void setRowId(int p1, RowId p2) throws SQLException { throw unsupported("setRowId"); }
	public void setSQLXML(int p1, SQLXML p2) throws SQLException { throw unsupported("setSQLXML"); }
	public void setShort(int p1, short p2) throws SQLException { throw unsupported("setShort"); }
	public void setString(int p1, String p2) throws SQLException { throw unsupported("setString"); }
	public void setTime(int p1, Time p2, Calendar p3) throws SQLException { throw unsupported("setTime"); }
	public void setTime(int p1, Time p2) throws SQLException { throw unsupported("setTime"); }
	public void setTimestamp(int p1, Timestamp p2, Calendar p3) throws SQLException { throw unsupported("setTimestamp"); }
	public void setTimestamp(int p1, Timestamp p2) throws SQLException { throw unsupported("setTimestamp"); }
	public void setURL(int p1, URL p2) throws SQLException { throw unsupported("setURL"); }
	/**
	 * setUnicodeStream is the deprecated JDBC stream setter. The interface declares it only with
	 * an int index, which is why no named counterpart appears among the String setters above.
	 */
	public void setUnicodeStream(int p1, InputStream p2, int p3) throws SQLException { throw unsupported("setUnicodeStream"); }
	/**
	 * The plain Statement part of the interface starts here. The forms that take their own SQL
	 * string, such as addBatch(String) and the execute overloads, throw before the string is
	 * inspected, so null or empty SQL gives the same result.
	 */
	public void addBatch(String p1) throws SQLException { throw unsupported("addBatch"); }
	/**
	 * cancel throws, so another thread that tries to stop a running call through this object gets
	 * SQLFeatureNotSupportedException rather than a silent no-op.
	 */
	public void cancel() throws SQLException { throw unsupported("cancel"); }
	public void clearBatch() throws SQLException { throw unsupported("clearBatch"); }
	/**
	 * clearWarnings throws, as getWarnings does below, so code that clears warnings before reuse
	 * fails unless both are overridden.
	 */
	public void clearWarnings() throws SQLException { throw unsupported("clearWarnings"); }
	/**
	 * The only method with a normal return. It records nothing, so a second or later call behaves
	 * like the first and never throws. This lets try-with-resources or a finally block release the
	 * object without raising an exception of its own.
	 */
	public void close() throws SQLException { }
	/**
	 * Both close-on-completion calls throw. Because close() keeps no flag, there is also no closed
	 * state here for them to report.
	 */
	public void closeOnCompletion() throws SQLException { throw unsupported("closeOnCompletion"); }
	public boolean execute(String p1, int[] p2) throws SQLException { throw unsupported("execute"); }
	public boolean execute(String p1, String[] p2) throws SQLException { throw unsupported("execute"); }
	public boolean execute(String p1, int p2) throws SQLException { throw unsupported("execute"); }
	public boolean execute(String p1) throws SQLException { throw unsupported("execute"); }
	/**
	 * executeBatch throws rather than returning an empty int array, even when nothing was added,
	 * since addBatch throws as well.
	 */
	public int[] executeBatch() throws SQLException { throw unsupported("executeBatch"); }
	public ResultSet executeQuery(String p1) throws SQLException { throw unsupported("executeQuery"); }
	public int executeUpdate(String p1, int[] p2) throws SQLException { throw unsupported("executeUpdate"); }
	public int executeUpdate(String p1, String[] p2) throws SQLException { throw unsupported("executeUpdate"); }
	public int executeUpdate(String p1, int p2) throws SQLException { throw unsupported("executeUpdate"); }
	public int executeUpdate(String p1) throws SQLException { throw unsupported("executeUpdate"); }
	/**
	 * getConnection throws, so code that moves from a statement to its connection, for example to
	 * commit or read metadata, cannot do so through this base.
	 */
	public Connection getConnection() throws SQLException { throw unsupported("getConnection"); }
	/**
	 * The fetch, size and row-limit getters and setters here and below throw for every argument,
	 * including zero. A framework that tunes these hints on each new statement fails at its first
	 * such call unless they are overridden.
	 */
	public int getFetchDirection() throws SQLException { throw unsupported("getFetchDirection"); }
	public int getFetchSize() throws SQLException { throw unsupported("getFetchSize"); }
	public ResultSet getGeneratedKeys() throws SQLException { throw unsupported("getGeneratedKeys"); }
	public int getMaxFieldSize() throws SQLException { throw unsupported("getMaxFieldSize"); }
	public int getMaxRows() throws SQLException { throw unsupported("getMaxRows"); }
	/**
	 * Both getMoreResults forms throw, so a caller that walks through several results or update
	 * counts cannot advance past the first one.
	 */
	public boolean getMoreResults() throws SQLException { throw unsupported("getMoreResults"); }
	public boolean getMoreResults(int p1) throws SQLException { throw unsupported("getMoreResults"); }
	public int getQueryTimeout() throws SQLException { throw unsupported("getQueryTimeout"); }
	public ResultSet getResultSet() throws SQLException { throw unsupported("getResultSet"); }
	public int getResultSetConcurrency() throws SQLException { throw unsupported("getResultSetConcurrency"); }
	public int getResultSetHoldability() throws SQLException { throw unsupported("getResultSetHoldability"); }
	public int getResultSetType() throws SQLException { throw unsupported("getResultSetType"); }
	/**
	 * getUpdateCount throws instead of returning -1, so callers that loop until the count is -1 do
	 * not see the usual end signal.
	 */
	public int getUpdateCount() throws SQLException { throw unsupported("getUpdateCount"); }
	/**
	 * getWarnings throws instead of returning null when there are no warnings. Code that reads
	 * warnings after each execution must handle this exception or rely on a subclass override.
	 */
	public SQLWarning getWarnings() throws SQLException { throw unsupported("getWarnings"); }
	public boolean isCloseOnCompletion() throws SQLException { throw unsupported("isCloseOnCompletion"); }
	/**
	 * isClosed throws even after close(), because close() stores no state from which a closed flag
	 * could be read. Callers that test isClosed before reuse get the exception both before and
	 * after closing.
	 */
	public boolean isClosed() throws SQLException { throw unsupported("isClosed"); }
	public boolean isPoolable() throws SQLException { throw unsupported("isPoolable"); }
	/**
	 * setCursorName and setEscapeProcessing throw before looking at their argument, so true,
	 * false, null or an empty name all fail the same way.
	 */
	public void setCursorName(String p1) throws SQLException { throw unsupported("setCursorName"); }
	public void setEscapeProcessing(boolean p1) throws SQLException { throw unsupported("setEscapeProcessing"); }
	public void setFetchDirection(int p1) throws SQLException { throw unsupported("setFetchDirection"); }
	public void setFetchSize(int p1) throws SQLException { throw unsupported("setFetchSize"); }
	public void setMaxFieldSize(int p1) throws SQLException { throw unsupported("setMaxFieldSize"); }
	public void setMaxRows(int p1) throws SQLException { throw unsupported("setMaxRows"); }
	/**
	 * setPoolable throws, as isPoolable does, so a statement pool that marks statements as
	 * poolable fails on the first call.
	 */
	public void setPoolable(boolean p1) throws SQLException { throw unsupported("setPoolable"); }
	public void setQueryTimeout(int p1) throws SQLException { throw unsupported("setQueryTimeout"); }
	/**
	 * isWrapperFor throws instead of returning false, so a caller that probes for a
	 * driver-specific interface must catch SQLException before it can decide whether to call
	 * unwrap.
	 */
	public boolean isWrapperFor(Class<?> p1) throws SQLException { throw unsupported("isWrapperFor"); }
	/**
	 * unwrap throws for every class, including CallableStatement itself and this class, so no
	 * caller can reach a subclass through the standard unwrap path unless it is overridden.
	 */
	public <T> T unwrap(Class<T> p1) throws SQLException { throw unsupported("unwrap"); }
}
