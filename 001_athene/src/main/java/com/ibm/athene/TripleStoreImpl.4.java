package com.ibm.athene;
import com.ibm.athene.exception.AtheneConcurrentModificationException;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.query.QueryRunner;
import com.ibm.athene.tlns.AtheneException;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.types.BlobEntry;
import com.ibm.athene.types.LinkedNode;
import com.ibm.athene.types.LiteralType;
import com.ibm.athene.types.ResultMatrix;
import com.ibm.athene.types.Statement;
import com.ibm.athene.types.TypedLexicalValue;
import com.ibm.athene.types.query.QueryNode;
import com.ibm.athene.types.query.TripleQuery;
import com.ibm.athene.util.CRC64;
import com.ibm.athene.util.LocaleUtils;
import com.ibm.athene.util.SQLFormatter;
import com.ibm.athene.util.SQLLogger;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores and removes RDF statements over JDBC. Rows are located by CRC64 hashes of the subject,
 * predicate and graph strings and by the object's encoded value, never by the text itself.
 */
public class TripleStoreImpl implements TripleStore
{
  //Define the logger
  private static final String CLASS_NAME = TripleStoreImpl.class.getName();
  private static final Logger logger = Logger.getLogger(CLASS_NAME);

  /**
   * Passed to toArray so the copies come back typed as Statement[], which the varargs retract and
   * assert methods need.
   */
  private static final Statement[] TEMPLATE_STMT_ARRAY = new Statement[0];

  protected String _schemaQualifier = null;

  private final QueryRunner _queryRunner;

  /**
   * Only 1 and 2 change behaviour below: 1 caps each IN list at 1000 values, and 2 replaces blob
   * content by DELETE and INSERT. Any other value, including the default -1, takes the general
   * path.
   */
  protected short _dbType = -1;

  /*
   * Retracts statements from the triple store which match the patterns
   * provided in the Statements argument list.
   */
  private void retractStatements(Connection conn, boolean isVersioned,
      boolean forceGraphRetraction, Statement... statements)
      throws TripleStoreException,
      AtheneConcurrentModificationException
  {
    // An empty argument list does nothing, and no JDBC statement is created.
    String METHOD_NAME = "retractStatements";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {conn,
          Integer.valueOf(statements.length)});

    if (statements.length > 0)
    {
      // Subject-only patterns are held back and run after every other pattern, as IN lists on the
      // same batch statement.
      List<LinkedNode> fullDeletes = new ArrayList<LinkedNode>();
      java.sql.Statement deleteStmt = null;
      int counter = 0;

      try
      {
        deleteStmt = conn.createStatement();

        List<String> whereClauses = new ArrayList<String>();
        StringBuilder sql = null;

        logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
            "Begining batch retraction of " + statements.length + " statements");

        for (Statement statement : statements)
        {

          LinkedNode subject = statement.getSubject();
          URI predicate = statement.getPredicate();
          TypedLexicalValue object = statement.getObject();
          URI graph = statement.getGraph();

          // The caller wants to retract all triples associated with the subject. These are
          // collected and deleted together after the other retraction requests.

          if (subject != null && predicate == null && object == null
              && graph == null)
          {
            if (logger.isLoggable(Level.FINEST))
              logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                  "Full object delete: " + subject.asString());

            fullDeletes.add(subject);
          } else
          {
            // Counts only the pattern deletes that are batched, not the subject-only ones, so it
            // decides when a pattern batch is flushed.
            counter++;
            if(logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                        "Starting DELETE set iteration " + counter);

            // The list is reused across statements, so clauses from the previous pattern must not
            // carry over.
            whereClauses.clear();

            if (subject != null)
            {
              // The hash is a long written as a bare number, so it needs no quoting in the SQL
              // text.
              long subjHash = CRC64.generate(subject.asString());
              whereClauses.add("SUBJ_HASH=" + subjHash);
              if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                    "Setting SUBJ_HASH = " + subjHash);
            }

            if (predicate != null)
            {
              long predHash = CRC64.generate(predicate.toString());
              whereClauses.add("PRED_HASH=" + predHash);
              if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                    "Setting PRED_HASH = " + predHash);
            }

            if (graph != null)
            {
              long graphHash = CRC64.generate(graph.toString());
              whereClauses.add("GRAPH_HASH=" + graphHash);
              if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                    "Setting GRAPH_HASH = " + graphHash);
            }

            if (object != null)
            {
              // The code may be swapped for STRING_BLOB below. A 1021-byte XSD_STRING lexical
              // value is matched as STRING_BLOB, while a 1020-byte one stays XSD_STRING.
              Short code = object.getType().code;
              long objectHash = 0;
              try
              {
                objectHash = object.getEncoded();
              }
              catch (UnMappableTypeException umte)
              {
                TripleStoreException tse = new TripleStoreException(
                    "RDF_INVALID_STMT_TYP", new Object[] {
                        " ", statement
                    }, umte);
                logger.throwing(CLASS_NAME, "retractStatements", tse);
                throw tse;
              }

              try
              {
                // only large length XSD_STRING literals are stored as BLOBS
                if (code.shortValue() == LiteralType.XSD_STRING.code
                    && object.getLexicalBytes().length > 1020)
                  code = LiteralType.STRING_BLOB.code;
              }
              catch (UnMappableTypeException umte)
              {
                TripleStoreException tse = new TripleStoreException(
                    "RDF_INVALID_STMT_TYP", new Object[] {
                        " ", statement
                    }, umte);
                logger.throwing(CLASS_NAME, "retractStatements", tse);
                throw tse;
              }

              // The hash and the type code are both required, so an equal hash stored under a
              // different type does not match.
              whereClauses.add("OBJ_HASH=" + objectHash);
              whereClauses.add("OBJ_TYP_CD=" + code);
              if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                    "Setting OBJ_HASH = " + objectHash + ", OBJ_TYP_CD = "
                        + code);

              if (object.getLanguage() != null)
              {
                // Language is matched only when the object carries one. Otherwise rows with any
                // LANG value match.
                String language = LocaleUtils.getLanguageForDatabase(object);
                // quotes are doubled so the value stays inside the SQL literal
                whereClauses.add("LANG='" + String.valueOf(language).replace("'", "''") + "'");
                if (logger.isLoggable(Level.FINEST))
                  logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                      "Setting LANG = " + language);
              }
            }

            // This part is used to delete graphs or statements

            if (graph == null && !forceGraphRetraction)
              sql = new StringBuilder("DELETE FROM " + getStmtName());
            else
              sql = new StringBuilder("DELETE FROM " + getGStmtName());

            // add the identified clauses to the statement.
            for (int whereIndex = 0; whereIndex < whereClauses.size(); whereIndex++)
              sql.append(whereIndex == 0 ? " WHERE " : " AND ").append(
                  whereClauses.get(whereIndex));

            // A pattern with every part null still gets here and becomes a DELETE with no WHERE
            // clause.
            deleteStmt.addBatch(sql.toString());

            // The flush happens when the 25001st entry has been added, and the counter then
            // restarts from zero.
            if (counter > 25000)
            {
              if (logger.isLoggable(Level.FINEST))
                logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                    "Reached maximum batch size - executing batch immediately");

              SQLLogger.executeBatch();

              deleteStmt.executeBatch();

              // reset the counters for the next batch.

              counter = 0;
            }
          }

        }

        // When every statement was a subject-only delete, the counter is zero and nothing runs
        // here.
        if (counter > 0)
        {
          if (logger.isLoggable(Level.FINEST))
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                "final batch size is " + counter + " - executing batched call");

          SQLLogger.executeBatch();

          deleteStmt.executeBatch();
        } else
        {
          if (logger.isLoggable(Level.FINEST))
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                "final batch size is 0 - no execution required");
        }

        // maximum number of values per IN clause; 0 means no limit
        int setMax = _dbType == 1 ? 1000 : 0;

        // With setMax 1000, 2500 subjects give three batched DELETEs holding 1000, 1000 and 500
        // hashes. With setMax 0 they all go into one IN list.
        if (fullDeletes.size() > 0)
        {
          // The counter is reused to count values in the current IN list, so a failure from here
          // on reports that count.
          counter = 0;
          for (LinkedNode subj : fullDeletes)
          {
            if (counter == 0)
            {
              // The graph is always null for these entries, so only forceGraphRetraction picks the
              // table.
              if (!forceGraphRetraction)
                sql = new StringBuilder("DELETE FROM " + getStmtName()
                    + " WHERE SUBJ_HASH IN (");
              else
                sql = new StringBuilder("DELETE FROM " + getGStmtName()
                    + " WHERE SUBJ_HASH IN (");
            } else
              sql.append(", ");

            counter++;
            sql.append(CRC64.generate(subj.asString()));

            if (setMax != 0 && counter == setMax)
            {
              sql.append(")");

              deleteStmt.addBatch(sql.toString());

              // reset the counters for the next set of values.
              counter = 0;
            }

          }

          if (counter > 0)
          {
            sql.append(")");

            deleteStmt.addBatch(sql.toString());
          }

          if (logger.isLoggable(Level.FINEST))
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                "executing batch for full object deletes");
          SQLLogger.executeBatch();

          deleteStmt.executeBatch();
        }

      }
      catch (SQLException sqle)
      {
        // The concurrent-modification check runs first, and only when subject deletes were
        // requested, before the generic batch failure is raised.
        if (fullDeletes.size() > 0)
          detectConcurrentModificationError(sqle, "RDF_FAIL_INSTANCE_DELETE",
              fullDeletes.toArray());

        AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1126, sqle);
        logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
            SQLFormatter.getLogMessage(sqle));
        TripleStoreException tse = new TripleStoreException(
            "RDF_FAIL_BATCH_RETRACT", new Object[] {
              counter
            }, sqle);
        logger.throwing(CLASS_NAME, METHOD_NAME, tse);
        throw tse;
      }
      finally
      {
        // A close failure is only logged, so it never replaces an exception already leaving the
        // try block.
        if (deleteStmt != null)
          try
          {
            deleteStmt.close();

            if (logger.isLoggable(Level.FINEST))
              logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                  "closed batch statement");
          }
          catch (SQLException sqle)
          {
            AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1126,
                sqle);
            logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                SQLFormatter.getLogMessage(sqle));
            TripleStoreException tse = new TripleStoreException(
                "RDF_FAIL_BATCH_RETRACT", new Object[] {
                  counter
                }, sqle);
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
          }
      }
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, METHOD_NAME);
  }

  @Override
  public void applyModification(Collection<Statement> retractions,
      Collection<Statement> assertions, boolean forceGraphRetraction)
      throws TripleStoreException,
      AtheneConcurrentModificationException
  {
    String METHOD_NAME = "applyModification";
    if (logger.isLoggable(Level.FINER))
      logger
          .entering(CLASS_NAME, METHOD_NAME, new Object[] {retractions, assertions});

    // Statements that are in both the retract and assert groups are only retracted
    Collection<Statement> checkedAssertions = new HashSet<Statement>(assertions);
    // Relies on Statement equality. Retractions themselves are passed on as given, duplicates
    // included.
    checkedAssertions.removeAll(retractions);

    if (AtheneDataLogger.isLoggable())
      AtheneDataLogger.dataLog(retractions, assertions, null);

    Connection conn = null;
    // The connection is taken before the try, so a failure to get it leaves nothing to release.
    conn=getConnection();

    try
    {
      // Retraction must come first on the same connection. Asserting first would let a matching
      // pattern delete the triples just added.
      retractStatements(conn, false, forceGraphRetraction, retractions.toArray(TEMPLATE_STMT_ARRAY));
      // Assertions come from a HashSet, so duplicates are dropped and their order is not kept.
      assertStatements(conn, false, null, checkedAssertions.toArray(TEMPLATE_STMT_ARRAY));
    }
    finally
    {
      releaseConnection(conn);
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, METHOD_NAME);
  }

  @Override
  public void applyModification(Collection<Statement> retractions,
      Collection<Statement> assertions) throws TripleStoreException,
      AtheneConcurrentModificationException
  {
    // This overload never forces retraction from the graph table.
    applyModification(retractions, assertions, false);
  }

  @Override
  public ResultMatrix query(TripleQuery query) throws TripleStoreException
  {
    String METHOD_NAME = "query";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, METHOD_NAME, query);

    // Validation runs before a connection is taken, so an invalid query never opens one.
    validateQuery(query);

    Connection conn = null;
    ResultMatrix results = null;
    try
    {
      conn=getConnection();

      results = _queryRunner.executeQuery(query, conn);
    }
    finally
    {
      releaseConnection(conn);
    }

    if (logger.isLoggable(Level.FINEST))
      logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
          "Query returned [{0}x{1}] results", new Object[] {
            results.getRows(), results.getColumns()
          });
    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, METHOD_NAME, results);

    return results;
  }

  /**
   * Validates a triple query
   *
   * @param tq a {@link TripleQuery} to validate
   * @throws TripleStoreException if the query is not valid
   */
  private void validateQuery(TripleQuery tq) throws TripleStoreException
  {
    String METHOD_NAME = "validateQuery";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, METHOD_NAME, tq);
    if (tq == null)
    {
      TripleStoreException tse = new TripleStoreException("RDF_TQ_NULL",
          new Object[] {});
      logger.throwing(CLASS_NAME, METHOD_NAME, tse);
      throw tse;
    }
    // A count result and a limit cannot be combined.
    boolean count = false;
    for (QueryNode resultNode: tq.results())
    {
      if (resultNode.isCount())
      {
        count = true;
        if (logger.isLoggable(Level.FINEST))
          logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
              "Query does contain at least one count node");
        break;
      }
    }
    if (count && tq.getLimit() != null)
    {
      TripleStoreException tse = new TripleStoreException(
          "RDF_TQ_COUNT_AND_LIMIT", new Object[] {});
      logger.throwing(CLASS_NAME, METHOD_NAME, tse);
      throw tse;
    }
    // Every ordering node must also be a result node, compared with QueryNode equality.
    for (QueryNode orderNode : tq.getOrderBy())
    {
      if (!tq.results().contains(orderNode))
      {
        TripleStoreException tse = new TripleStoreException(
            "RDF_TQ_ORDER_NOT_RESULT", new Object[] {
              orderNode
            });
        logger.throwing(CLASS_NAME, METHOD_NAME, tse);
        throw tse;
      }
    }
    // A null offset means none. When present it must be at least 1, so 0 and negative values are
    // rejected.
    if (tq.getOffset() != null && 1 > tq.getOffset())
    {
      TripleStoreException tse = new TripleStoreException(
          "RDF_TQ_OFFSET_INV", new Object[] {
            tq.getOffset()
          });
      logger.throwing(CLASS_NAME, METHOD_NAME, tse);
      throw tse;
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, METHOD_NAME);
    return;
  }

  /**
   * Insert or update a blob in the store.
   */
  private void storeBlob(BlobEntry blobEntry, boolean update)
      throws TripleStoreException
  {
    String METHOD_NAME = "storeBlob";
    if (logger.isLoggable(Level.FINER))
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {
          blobEntry, update
      });

    if (AtheneDataLogger.isLoggable())
      AtheneDataLogger.dataLogBlob(blobEntry);

    Connection conn = null;
    ResultSet queryResult = null;
    PreparedStatement queryStatement=null;
    PreparedStatement preparedStatement = null;
    boolean caughtException = false;
    try
    {
      conn=getConnection();
      // The qualifier is appended directly, so it must carry its own separator: "S." gives
      // "S.OBJECT".
      String query = new StringBuilder("SELECT 1 FROM ").append(_schemaQualifier)
          .append("OBJECT WHERE HASH=?").toString();
      queryStatement = conn.prepareStatement(query);
      queryStatement.setLong(1, blobEntry.getID());
      queryResult = queryStatement.executeQuery();
      // Another writer can insert the same hash between this check and the insert. The resulting
      // integrity violation is swallowed below as "already stored".
      if (queryResult != null && queryResult.next())
      {
        // Without update, an existing row is left untouched and only logged.
        if (update)
        {
          if (_dbType == 2)
          { // replace the content by DELETE & INSERT
            String deleteSQL = new StringBuilder("DELETE FROM ").append(_schemaQualifier)
                .append("OBJECT WHERE HASH = ?").toString();
            preparedStatement = conn.prepareStatement(deleteSQL);
            preparedStatement.setLong(1, blobEntry.getID());
            // log the delete statement
            SQLLogger.logSQL(deleteSQL, blobEntry);
            preparedStatement.executeUpdate();
            insertBlob(conn, blobEntry);
          } else
          {
            String sql = new StringBuilder("UPDATE ").append(_schemaQualifier)
                .append("OBJECT SET CONTENT=? WHERE HASH=?").toString();
            preparedStatement = conn.prepareStatement(sql);
            preparedStatement.setBytes(1, blobEntry.getContent());
            preparedStatement.setLong(2, blobEntry.getID());

            // log the update statement
            SQLLogger.logSQL(sql, blobEntry);

            preparedStatement.executeUpdate();
          }
        } else
        {
          if (logger.isLoggable(Level.FINEST))
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME,
                new StringBuilder("BLOB content exists with ID ").append(
                    blobEntry).toString());
        }
      } else
      {
        insertBlob(
            conn,
            blobEntry);
      }

    }
    catch (SQLIntegrityConstraintViolationException e)
    {
      // ignore - as it simply means that the record exists in the table
    }
    catch (SQLException sqle)
    {
      // Integrity violations may also be reported through a driver specific exception class
      // or through an SQL state of class 23.

      if (sqle.getClass().getName().endsWith("SqlIntegrityConstraintViolationException")
          || (sqle.getSQLState() != null && sqle.getSQLState().startsWith("23")))
      {
        // ignore - as it simply means that the record exists in the table
      } else
      {
        AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1301, sqle);
        // Marks that an exception is already leaving, so a failure while closing resources does
        // not replace it.
        caughtException = true;
        // throw (sql statement failed)
        logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
            SQLFormatter.getLogMessage(sqle));
        TripleStoreException sqlFailure = new TripleStoreException(
            "SQL_FAIL", new Object[] {}, sqle);
        logger.throwing(CLASS_NAME, METHOD_NAME, sqlFailure);
        throw sqlFailure;
      }
    }
    catch (AtheneException ae)
    {
      // Same marker as the SQL path, keeping this exception ahead of any close failure.
      caughtException = true;
      TripleStoreException blobFailure = new TripleStoreException(
          "RDF_UNABLE_RETRIEVE_BLOB", new Object[] {}, ae);
      logger.throwing(CLASS_NAME, METHOD_NAME, blobFailure);
      throw blobFailure;
    }
    finally
    {
      try
      {
        if(preparedStatement!=null) preparedStatement.close();
        if(queryStatement!=null)queryStatement.close();
        if (queryResult != null)
          queryResult.close();
        if (conn != null)
          releaseConnection(conn);
      }
      catch (SQLException sqle1)
      {
        AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 1336, sqle1);
        if (!caughtException)
        {
          TripleStoreException releaseFailure = new TripleStoreException(
              "DB_FAIL_RELEASE", new Object[] {}, sqle1);
          logger.throwing(CLASS_NAME, METHOD_NAME, releaseFailure);
          throw releaseFailure;
        }
      }
    }

    if (logger.isLoggable(Level.FINER))
      logger.exiting(CLASS_NAME, METHOD_NAME);
  }
}
