package com.ibm.athene;

import com.ibm.athene.exception.AtheneConcurrentModificationException;
import com.ibm.athene.exception.TripleStoreException;
import com.ibm.athene.mapping.exception.UnMappableTypeException;
import com.ibm.athene.tlns.AthnMsgs;
import com.ibm.athene.types.LiteralType;
import com.ibm.athene.types.StatementUpdate;
import com.ibm.athene.types.URIAndVersion;
import com.ibm.athene.util.CRC64;
import com.ibm.athene.util.SQLFormatter;
import com.ibm.athene.util.SQLLogger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TripleStoreImpl implements TripleStore {
  private static final String CLASS_NAME = TripleStoreImpl.class.getName();

  private static final Logger logger = Logger.getLogger(CLASS_NAME);
  
  protected String _schemaQualifier = null;
  /**
   * -1 matches none of the type checks. getErrorSQLState then returns null, and executeBatch takes
   * the per-row path.
   */
  protected short _dbType = -1;
  /**
   * Static, so it is shared by every instance. It is read only when _dbType is 0.
   */
  public static boolean db295OrBelow = false;
  
  /**
   * Deletes the given subjects from the subject table.
   */
  private void retractSubjects(List<URIAndVersion> retractedSubjects, Connection conn) throws TripleStoreException, 
  AtheneConcurrentModificationException {
    
    final String METHOD_NAME = "retractSubjects";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {retractedSubjects}); 
    } 
    
    // With an empty list no statement is prepared or executed.
    if ( retractedSubjects.size() > 0 ) {
      SubjAction sa = new SubjAction() {
        public String getStatementText() {
          
          // For this database type and flag combination the hash parameter is given an explicit
          // BIGINT cast.
          if ((_dbType == 0) && (db295OrBelow)) {
            return new StringBuilder("DELETE FROM ").append(getSubjName()).append(" WHERE HASH = CAST (? AS BIGINT)").toString(); 
          }
          else {
            return new StringBuilder("DELETE FROM ").append(getSubjName()).append(" WHERE HASH = ?").toString();
          }
        }
        
        public void processSubject(PreparedStatement stmt, URIAndVersion subject) throws SQLException {
          final String METHOD_NAME = "processSubject";
          if (logger.isLoggable(Level.FINER)) {      
            logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { stmt, subject }); 
          }

          // Only the URI is hashed; the version plays no part in which rows are deleted.
          String subjectStr = subject.getURI().toString();
          long subjHash = CRC64.generate(subjectStr);
          stmt.setLong(1, subjHash);         

          if (logger.isLoggable(Level.FINER)) {                  
            logger.exiting(CLASS_NAME, METHOD_NAME);        
          }
        }
        public String getAction() {
          return "delete";
        }
        public String getFailureExceptionKey() {
          return "RDF_FAIL_INSTANCE_DELETE";
        }
        public String getSQLErrorExceptionKey() {
          return "RDF_FAIL_BATCH_RETRACT";
        }
        public boolean checkForFailedChange() {
          // Deletes do not check row counts, so retracting a subject that no longer exists is not
          // an error.
          return false;
        }
        public String getErrorSQLState() {
          // SQL state of a constraint violation for the current database type
          String searchState = null;
          if ((_dbType == 3) || (_dbType == 1)) {
            searchState = "23000";
          }
          else if ((_dbType == 0) || (_dbType == 2)) {
            searchState = "23504";
          }
          // Null for any other type, including the default -1. Then every SQL failure becomes a
          // TripleStoreException and never a concurrent modification.
          return searchState;
        }
      };
      
      sa.run(conn, retractedSubjects);
    }

    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);             
    }
  }
  
  /**
   * The generic engine for processing a list of subjects
   *
   */
  private abstract class SubjAction {
    public void run(Connection conn, List<URIAndVersion> subjects) throws TripleStoreException, AtheneConcurrentModificationException {
      final String METHOD_NAME = "run";
      if (logger.isLoggable(Level.FINER)) {
        logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {subjects}); 
      }
      int totalCounter = 0;
      int counter = 0;
      PreparedStatement stmt = null;
      try {
        stmt = conn.prepareStatement(getStatementText());
        stmt.setFetchSize(100);
        
        if (logger.isLoggable(Level.FINEST)) {
          logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Subject table alteration call - begining batch {0} of {1} subjects", 
                      new Object[] {getAction(), Integer.valueOf(subjects.size())} );
        }

        for(URIAndVersion subject : subjects) {
          counter++;
          totalCounter++;

          processSubject(stmt, subject);
          stmt.addBatch();

          // The batch runs only once it exceeds 25000 rows, so full batches hold 25001 statements.
          // For 60000 subjects that gives batches of 25001, 25001 and 9998.
          if (counter > 25000) {
            if (logger.isLoggable(Level.FINEST)) {
              logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Reached maximum batch size of {0} - executing batch immediately", 
                          Integer.valueOf(25000));
            }

            executeBatch(stmt, subjects, totalCounter, counter);
            counter = 0;
          }
        }

        // execute final batch
        if(counter > 0) {
          if (logger.isLoggable(Level.FINEST)) {
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "final batch size is {0} - executing batched call", Integer.valueOf(counter)); 
          }
          executeBatch(stmt, subjects, totalCounter, counter);
        }
        else if (logger.isLoggable(Level.FINEST)) {
          logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "final batch size is 0 - no execution required"); 
        }
      } catch (SQLException sqle) {
        String searchState = getErrorSQLState();
        Integer searchCode = getErrorSQLCode();
        
        if (searchState != null) {
          SQLException e = sqle;
          // Walks the chained exceptions, because a batch failure may carry the matching state or
          // code on a later link rather than the first.
          do {
            String state = e.getSQLState();
            int code = e.getErrorCode();
            if ((state != null && state.equals(searchState)) ||
                (searchCode != null && searchCode.equals(Integer.valueOf(code)))) {
              AtheneConcurrentModificationException tse = 
                new AtheneConcurrentModificationException(getFailureExceptionKey(), new Object[] {subjects}, sqle);
              logger.throwing(CLASS_NAME, METHOD_NAME, tse);  
              throw tse;
            }
            e = e.getNextException();
          } while (e != null);
        }

        AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 2068, sqle);
        logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, SQLFormatter.getLogMessage(sqle));
        TripleStoreException tse = 
          new TripleStoreException(getSQLErrorExceptionKey(), new Object[] {Integer.valueOf(counter)}, sqle);
        logger.throwing(CLASS_NAME, METHOD_NAME, tse);        
        throw tse;
      } finally {
        if (stmt != null) {
          try {
            // A close failure thrown from this finally block replaces any exception already
            // leaving the try block.
            stmt.close();
          } catch (SQLException sqle) {
            AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 2261, sqle);
            logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, SQLFormatter.getLogMessage(sqle));
            TripleStoreException tse = 
              new TripleStoreException(getSQLErrorExceptionKey(), new Object[] {Integer.valueOf(counter)}, sqle);
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);                    
            throw tse;
          }

        }
      }

      if (logger.isLoggable(Level.FINER)) {
        logger.exiting(CLASS_NAME, METHOD_NAME);
      }
    } 

    private void executeBatch(PreparedStatement stmt, List<URIAndVersion> subjects, int totalCounter, int batchCounter) throws SQLException, 
    AtheneConcurrentModificationException {
      final String METHOD_NAME = "executeBatch";
      if (logger.isLoggable(Level.FINER)) {
        logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {stmt}); 
      }       

      SQLLogger.executeBatch();
      int[] rowsChanged = stmt.executeBatch();
      if (checkForFailedChange()) {
        if (_dbType != 1) {
          for(int i=0; i < rowsChanged.length; i++) {
            if (logger.isLoggable(Level.FINEST)) {
              logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "rowsChanged data for {0} operation, row number {1}: {2}", 
                        new Object[] {getAction(), Integer.valueOf(i), Integer.valueOf(rowsChanged[i])} );
            }

            // Zero means no row matched. JDBC's SUCCESS_NO_INFO and EXECUTE_FAILED are negative,
            // so a driver reporting either also fails here.
            if (rowsChanged[i] <= 0) {
              AtheneConcurrentModificationException tse = new AtheneConcurrentModificationException(getFailureExceptionKey(), 
                                                                                                   new Object[] {subjects.get(totalCounter - batchCounter + i)});
              logger.throwing(CLASS_NAME, METHOD_NAME, tse);
              throw tse;
            }
          }
        }
        else {
          // For this database type the total from getUpdateCount is compared with the batch size,
          // not each row. A shortfall cannot name the row, so the whole list is reported.
          int changed = stmt.getUpdateCount();
          if (logger.isLoggable(Level.FINEST)) {
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Number of rows changed for {0} operation: {1}", 
                        new Object[] {getAction(), Integer.valueOf(changed)} );
          }

          if (changed < batchCounter) {
            AtheneConcurrentModificationException tse = new AtheneConcurrentModificationException(getFailureExceptionKey(), 
                                                                                                 new Object[] {subjects});
            logger.throwing(CLASS_NAME, METHOD_NAME, tse);
            throw tse;
          }          
        }
      }

      if (logger.isLoggable(Level.FINER)) {
        logger.exiting(CLASS_NAME, METHOD_NAME);
      }
    }
    
    /**
     * Null by default, so only the SQL state is matched unless a subclass supplies a vendor code.
     */
    public Integer getErrorSQLCode() {
      return null;
    }
    public abstract String getStatementText();
    public abstract void processSubject(PreparedStatement stmt, URIAndVersion subject) throws SQLException;
    public abstract String getAction();
    public abstract String getFailureExceptionKey();
    public abstract String getSQLErrorExceptionKey();
    public abstract boolean checkForFailedChange();
    public abstract String getErrorSQLState(); 
  }
  
  private void updateStatements(Connection conn, boolean isVersioned, 
                                Set<Long> largeStrings, StatementUpdate... statements) throws TripleStoreException, AtheneConcurrentModificationException {

    final String METHOD_NAME = "updateStatements";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {conn, Integer.valueOf(statements.length)});
    }
    
    if (statements.length > 0) {
      // Only versioned updates on database types other than 2 use the hash-based batch update.
      if ((isVersioned) && (_dbType != 2)) {
        updateSimpleStatements(conn, largeStrings, statements);
      }
      else {
        oldUpdateStatements(conn, statements);
      }
    }      
    
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    }        
  }

  private void updateSimpleStatements(Connection conn, Set<Long> largeStrings, StatementUpdate... statements) throws TripleStoreException, 
  AtheneConcurrentModificationException {
    final String METHOD_NAME = "updateSimpleStatements";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASS_NAME, METHOD_NAME, new Object[] {conn, Integer.valueOf(statements.length)} );       
    }

    PreparedStatement ps1 = null;
    try {
      // Rows are matched on the old object hash and type code and rewritten with the new ones.
      // Both must be encoded the same way the row was stored.
      String sql = new StringBuilder("UPDATE ").append(_schemaQualifier).append("STATEMENT SET OBJ_HASH = ?, OBJ_TYP_CD = ?, OBJ_HASH_REL = "
                                                                           + "? WHERE SUBJ_HASH = ? AND PRED_HASH = ? AND OBJ_HASH = ? AND OBJ_TYP_CD = ?").toString(); 
      SQLLogger.logSQL(sql);
      
      if (logger.isLoggable(Level.FINEST)) {
        logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Update statement call - begining batch load of {0} statements",
                    Integer.valueOf(statements.length));
      }

      ps1 = conn.prepareStatement(sql);

      int count=0;
      for(StatementUpdate stmt : statements) {
        count++;
        if( logger.isLoggable(Level.FINEST) ) {
          logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Starting simple update iteration {0}", Integer.valueOf(count));
        }

        long subjHash = CRC64.generate(stmt.getOriginalStatement().getSubject().toString());
        long predHash = CRC64.generate(stmt.getOriginalStatement().getPredicate().toString());
        long oldObjHash = 0L;
        long newObjHash = 0L;
        try {
          oldObjHash = stmt.getOriginalStatement().getObject().getEncoded();
          newObjHash = stmt.getNewValue().getEncoded();
        } catch (UnMappableTypeException umte) {
          // One unmappable value aborts the rest of the array. Batches already executed stay
          // applied, and this method neither commits nor rolls back.
          TripleStoreException tse = new TripleStoreException("RDF_INVALID_STMT_TYP", new Object[] {}, umte);
          logger.throwing(CLASS_NAME, METHOD_NAME, tse);
          throw tse;
        }
        LiteralType oldType = stmt.getOriginalStatement().getObject().getType();
        LiteralType newType = stmt.getNewValue().getType();

        // large strings of type xsd:string are stored with the string blob type code
        if (newType == LiteralType.XSD_STRING) {
          if ( largeStrings.contains(Long.valueOf(newObjHash)) ) {
            newType = LiteralType.STRING_BLOB;
          }
        }
        // The old type gets the same promotion as the new one; otherwise the WHERE clause would
        // miss rows stored as blobs.
        if (oldType == LiteralType.XSD_STRING) {
          if ( largeStrings.contains(Long.valueOf(oldObjHash)) ) {
            oldType = LiteralType.STRING_BLOB;
          }
        }

        ps1.setLong(1, newObjHash);
        ps1.setShort(2, newType.code);

        // OBJ_HASH_REL carries the new hash only when referential integrity is enforced; otherwise
        // it is set to NULL.
        if (stmt.getEnforceReferentialIntegrity()) {        
          ps1.setLong(3, newObjHash);
        }
        else {
          ps1.setNull(3, java.sql.Types.BIGINT);
        }

        ps1.setLong(4, subjHash);
        ps1.setLong(5, predHash);
        ps1.setLong(6, oldObjHash);
        ps1.setShort(7, oldType.code);        

        ps1.addBatch();

        // execute the batch once it exceeds the maximum size
        if ( count > 25000 ) {
          // count is reset before the batch runs, so the final check below sees only rows added
          // after the last flush.
          count=0;
          if (logger.isLoggable(Level.FINEST)) {
            logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "Reached maximum batch size of {0} - executing batch immediately", 
                        Integer.valueOf(25000));
          }
          
          SQLLogger.executeBatch();
          // Update counts are ignored here, so a statement whose old value no longer matches any
          // row is skipped without error.
          ps1.executeBatch();
        }
      }
      if( count > 0) {
        if (logger.isLoggable(Level.FINEST)) {
          logger.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, "final batch size is {0} - executing batched call", Integer.valueOf(count)); 
        }
        SQLLogger.executeBatch();
        ps1.executeBatch();
      }
    }  catch (SQLException sqle) {
      // report a concurrent modification if the error shows one
      detectConcurrentModificationError(sqle, "RDF_FAIL_CREATE_REL_TARGET_NOT_FOUND", statements);

      AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 867, sqle);  
      logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, SQLFormatter.getLogMessage(sqle));
      TripleStoreException tse = new TripleStoreException("RDF_FAIL_BATCH_INSERT", new Object[] {}, sqle);
      logger.throwing(CLASS_NAME, METHOD_NAME, tse);
      throw tse;
    } finally {
      if( ps1 != null) {
        try {
          ps1.close();
        } catch (SQLException sqle) {
          AthnMsgs.captureException(logger, CLASS_NAME, METHOD_NAME, 867, sqle);
          logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, SQLFormatter.getLogMessage(sqle));
          TripleStoreException tse = new TripleStoreException("RDF_FAIL_BATCH_UPDATE", new Object[] {}, sqle);
          logger.throwing(CLASS_NAME, METHOD_NAME, tse);                               
          throw tse;
        }
      }
    }
    if (logger.isLoggable(Level.FINER)) {
      logger.exiting(CLASS_NAME, METHOD_NAME);
    } 
  }
}
