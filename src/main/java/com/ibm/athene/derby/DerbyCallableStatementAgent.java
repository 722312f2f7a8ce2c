/*
 * Acts as a JDBC callable statement for Derby that calls no stored procedure and instead carries
 * out the named triple operation in Java on the wrapped connection. The constructor picks the
 * operation from the call text, the setters store 1-based parameters into a fixed array, and
 * addBatch unpacks that array and runs the operation at once, so every setter call must come
 * before addBatch. Create makes sure the subject, predicate and, when given, graph and object rows
 * exist in their hash-keyed tables; update does this only for the new object. Both then look for a
 * duplicate statement before inserting or rewriting a row. Rows with a graph hash are kept in
 * GSTATEMENT and rows without one in STATEMENT, and every SQL text is passed to SQLLogger before
 * it runs.
 */
package com.ibm.athene.derby;

import com.ibm.athene.util.SQLLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is in charge of defining the functionality for the different
 * prepareCall(<sql-stmt>) statements (CRTST, DELST, UPDST).
 * -> the set methods fill an array of input parameters
 * -> DerbyCallableStatementAgent->addBatch runs the operation named in the call statement
 * <sql-stmt> has the form:
 * {call UPDST(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )}
 */


@SuppressWarnings("unused")
public class DerbyCallableStatementAgent extends DummyCallableStatementImpl {
	
	
	public final static String copyrightStatement = 
		    "Licensed Materials - Property of Acme\n\n" + 
		    "5724-N72 5655-WBS\n\n" + 
		    "Copyright Acme Inc. 2009, 2011 All Rights Reserved.\n\n" + 
		    "US Government Users Restricted Rights - Use, duplication or\n" + 
		    "disclosure restricted by GSA ADP Schedule Contract with\n" + 
		    "Acme Inc.";
	
	/**
	 * Every query of this class runs on this connection; the statements made here are closed, but
	 * the connection itself is not.
	 */
	private final Connection 		_conn;
	/**
	 * Read again only to build the error message for an unknown operation in addBatch.
	 */
	private final String		  			  _callstatement; 

	/** objects to be set **/
	final Object[]   _inputParameters;
	/** Type of operation to perform, stored in this handler */
	final OperationType _operationType;
	/** enumeration for operation type */
	enum OperationType {CREATE, DELETE, UPDATE, ENCODE, UKNOWN};
	
	/**
	 * Constructor
	 * Takes a Connection and determines the operation to run
	 * from the call statement
	 * @param callstatement : the call statement naming the operation
	 * @param conn
	 * @param numParameters : number of input parameters
	 */
	public DerbyCallableStatementAgent(String callstatement, Connection conn, int numParameters) {
		_conn 				= conn;
		_callstatement      = callstatement;
		// The size must cover the highest parameter index the caller sets. CRTST and UPDST read 13
		// slots, DELST reads 6.
		_inputParameters    = new Object[numParameters];
		
		// indexOf must be greater than zero, so the name has to follow at least one character, as
		// in "{call DELST(?, ...)}" where it starts at index 6. The names are tried in the order
		// DELST, CRTST, UPDST, ENCOBJ, and the first one found wins.
		if (callstatement.indexOf("DELST")>0) {
			_operationType = OperationType.DELETE;
		}
		else if (callstatement.indexOf("CRTST")>0) {
			_operationType = OperationType.CREATE; 
		}
		else if (callstatement.indexOf("UPDST")>0) {
			_operationType = OperationType.UPDATE; 
		}
		else if (callstatement.indexOf("ENCOBJ")>0) {
			_operationType = OperationType.ENCODE; 
		}
		else {
		    // An unrecognised call does not fail here; the SQLException is thrown only when
		    // addBatch runs.
		    _operationType = OperationType.UKNOWN; 
		}
	}
	
	/**
	 * parameterIndex is 1-based as in JDBC, so index 1 fills slot 0. An index of 0 or above
	 * numParameters throws ArrayIndexOutOfBoundsException rather than SQLException.
	 */
	public void setString(int parameterIndex, String theString) throws SQLException {
		_inputParameters[parameterIndex-1] = theString; 
	}
	
	public void setShort(int parameterIndex, short theShort) throws SQLException {
		// Boxed so the operation methods can cast the slot back to Short. Each slot must be filled
		// by the setter whose type the operation casts to, or a ClassCastException follows.
		_inputParameters[parameterIndex-1] = new Short(theShort);
	}

	public void setLong(int parameterIndex, long theLong) throws SQLException {
		_inputParameters[parameterIndex-1] = new Long(theLong);
	}
	
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// sqlType is ignored; the null slot reaches the operation as a null argument, which each
		// operation treats in its own way.
		_inputParameters[parameterIndex-1] = null;
	}


	/**
	 * The operation runs now, not later. Each call reads the array as it currently stands, so
	 * values left from an earlier call are used again unless they are overwritten.
	 */
	public void addBatch() throws SQLException {
		if (_operationType == OperationType.CREATE)
			CRTST();
		else 
			if (_operationType == OperationType.DELETE)
				DELST();
			else
				if (_operationType == OperationType.UPDATE)
					UPDST();
				else if (_operationType == OperationType.ENCODE)
					ENCOBJ((String)_inputParameters[0], (Long)_inputParameters[1], (String)_inputParameters[2],
							(String)_inputParameters[3], (String)_inputParameters[4]);
				else
				    throw new SQLException ("Unknow call operation " + _callstatement);
	}
    

	/**
	 * Nothing is queued, so no update counts exist and null is returned.
	 */
	public int[] executeBatch() throws SQLException {
		// the operations already ran in addBatch
		return null;
	}

	private void DELST() throws SQLException {
          // DELST slots hold subject, predicate, graph, object hash, object type and language,
          // with the graph in slot 2, ahead of the object hash; this matches the parameter order
          // of the public DELST.
          Long subj_hash_in = (Long)_inputParameters[0];
          Long    pred_hash_in = (Long)_inputParameters[1];
          Long    graph_hash_in = (Long)_inputParameters[2];
          Long    obj_hash_in =  (Long)_inputParameters[3];
          Short  obj_typ_in =(Short) _inputParameters[4];
          String lang_in = (String)_inputParameters[5];
         
          DELST(subj_hash_in, pred_hash_in, graph_hash_in, obj_hash_in, obj_typ_in, lang_in);
        }
   
 

	/**
	 * Thirteen slots: subject URI and hash, predicate URI and hash, object string and hash, the
	 * OBJ_HASH_REL flag, language, district, variant, type, graph URI and hash.
	 */
	private void CRTST() throws SQLException {
	        String subj_uri_in = (String)_inputParameters[0];
		Long  subj_hash_in = (Long)_inputParameters[1];
		String pred_uri_in = (String)_inputParameters[2];
		Long  pred_hash_in =  (Long)_inputParameters[3];
		String obj_in = (String)_inputParameters[4];
		Long  obj_hash_in =(Long) _inputParameters[5];
		Short obj_hash_rel_in = (Short)_inputParameters[6];
		String obj_lang_in = (String)_inputParameters[7];
		String obj_district_in = (String)_inputParameters[8];
		String obj_variant_in = (String)_inputParameters[9];
		Short  obj_typ_in=  (Short)_inputParameters[10];
		String graph_uri_in=  (String)_inputParameters[11];
		Long  graph_hash_in = (Long) _inputParameters[12];

		// The OBJ_HASH_REL flag from slot 6 is not passed here. It is applied afterwards by
		// setObjectHashRel, which needs the statement row to exist already.
		CRTST(subj_uri_in, subj_hash_in, pred_uri_in, pred_hash_in, obj_in, obj_hash_in, obj_lang_in, 
	     obj_district_in, obj_variant_in,  obj_typ_in, graph_uri_in,  graph_hash_in);	
		setObjectHashRel(obj_hash_rel_in, subj_hash_in, pred_hash_in, obj_hash_in, graph_hash_in);
	}


     /**
      * Slots 0 to 5 identify the existing row. Slots 6 to 12 describe the new object, slot 8 being
      * the OBJ_HASH_REL flag. District and variant are stored only in OBJECT.
      */
     private void UPDST() throws SQLException {
      
          
             Long subj_hash_in = (Long)_inputParameters[0];
             Long  pred_hash_in= (Long)_inputParameters[1];
             Long obj_hash_in = (Long)_inputParameters[2] ;
             String  obj_lang_in= (String)_inputParameters[3];
             Short  obj_typ_in= (Short)_inputParameters[4];
             Long graph_hash_in= (Long)_inputParameters[5];

             String new_obj_in= (String)_inputParameters[6];
             Long new_obj_hash_in= (Long)_inputParameters[7];
             Short obj_hash_rel_in = (Short)_inputParameters[8];
             String new_obj_lang_in=(String) _inputParameters[9];
             String new_obj_district_in=(String)_inputParameters[10];
             String new_obj_variant_in= (String)_inputParameters[11] ;
             Short new_obj_typ_in=(Short) _inputParameters[12] ;
        
             UPDST(subj_hash_in, pred_hash_in,  obj_hash_in,obj_lang_in,obj_typ_in, graph_hash_in, new_obj_in,new_obj_hash_in,
                 new_obj_lang_in, new_obj_district_in,  new_obj_variant_in, new_obj_typ_in);	
             // The new object hash is used because, after the update, the row carries that hash.
             setObjectHashRel(obj_hash_rel_in, subj_hash_in, pred_hash_in, new_obj_hash_in, graph_hash_in);
        
    }

       
 
     /**
      * Ensures a SUBJECT row exists for the hash. A hash already present keeps its first URI, so a
      * later call with the same hash and a different URI changes nothing.
      */
     private void ENCSUBJ(String str_in, Long hash_in) throws SQLException {
         PreparedStatement pstmt = null;
         
         String sql =  "SELECT HASH FROM SUBJECT WHERE HASH = ?";
         pstmt = _conn.prepareStatement(sql);
         // hash_in must not be null; unboxing it for setLong throws NullPointerException.
         pstmt.setLong(1, hash_in);
         SQLLogger.logSQL(sql, hash_in);
         ResultSet rs = pstmt.executeQuery();

         if ( !rs.next() ) {  
             
             // The select statement is closed before the variable is reused for the insert, which
             // also closes its result set.
             pstmt.close();
             
             String insSql = "INSERT INTO SUBJECT (HASH, URI) VALUES (?, ?) ";
             pstmt = _conn.prepareStatement(insSql);
             pstmt.setLong(1, hash_in); 
             pstmt.setString(2, str_in);
             SQLLogger.logSQL(insSql, hash_in, str_in);
             pstmt.execute();
          }
         // Closes whichever statement is current: the select when the row existed, otherwise the
         // insert.
         pstmt.close();
     }


     /**
      * Same lookup-then-insert pattern as ENCSUBJ, applied to the PREDICATE table.
      */
     private void ENCPRED(String str_in, Long hash_in) throws SQLException {
         PreparedStatement pstmt = null;

         String sql =  "SELECT HASH FROM PREDICATE WHERE HASH = ?";
         pstmt = _conn.prepareStatement(sql);
         pstmt.setLong(1, hash_in);
         SQLLogger.logSQL(sql, hash_in);
         ResultSet rs = pstmt.executeQuery();

         if ( !rs.next() ) {  
             
             pstmt.close();
             
             String insSql = "INSERT INTO PREDICATE (HASH, URI) VALUES (?, ?) ";
             pstmt = _conn.prepareStatement(insSql);
             pstmt.setLong(1, hash_in); 
             pstmt.setString(2, str_in);
             SQLLogger.logSQL(insSql, hash_in, str_in);
             pstmt.execute();
          }
         pstmt.close();
     }
     /**
      * Same lookup-then-insert pattern as ENCSUBJ, applied to the GRAPH table.
      */
     private void ENCGRAPH(String str_in, Long hash_in) throws SQLException {
         PreparedStatement pstmt = null;
         
         String sql =  "SELECT HASH FROM GRAPH WHERE HASH = ?";
         pstmt = _conn.prepareStatement(sql);
         pstmt.setLong(1, hash_in);
         SQLLogger.logSQL(sql, hash_in);
         ResultSet rs = pstmt.executeQuery();

         if ( !rs.next() ) {  
             
             pstmt.close();
 
             String insSql = "INSERT INTO GRAPH (HASH, URI) VALUES (?, ?) ";
             pstmt = _conn.prepareStatement(insSql);
             pstmt.setLong(1, hash_in); 
             pstmt.setString(2, str_in);
             SQLLogger.logSQL(insSql, hash_in, str_in);
             pstmt.execute();
          }
         pstmt.close();
     } 

    
     
     /**
      * The lookup uses only the hash. Language, district and variant are not part of the key, so a
      * second object with the same hash keeps the first row's values.
      */
     private void ENCOBJ(String str_in, Long hash_in, String lang_in, String district_in, String variant_in) throws SQLException {
     
         PreparedStatement pstmt = null;
         String sql =  "SELECT HASH FROM OBJECT WHERE HASH = ?";
         pstmt = _conn.prepareStatement(sql);
         pstmt.setLong(1, hash_in);
         SQLLogger.logSQL(sql, hash_in);
         ResultSet rs = pstmt.executeQuery();
         
      
         if ( !rs.next() ) {  
             pstmt.close();
         
             String insSQL = "INSERT INTO OBJECT (HASH, STRING, LANG, DISTRICT, LVARIANT) VALUES (?, ?, ?, ?, ?)";
             pstmt = _conn.prepareStatement(insSQL);
             pstmt.setLong(1, hash_in);
             pstmt.setString(2, str_in);
             // Each optional column gets a typed SQL NULL when its argument is null. Language and
             // district are bound as CHAR and variant as VARCHAR.
             if (lang_in == null) {
                 pstmt.setNull(3, java.sql.Types.CHAR);
             }
             else {
                 pstmt.setString(3, lang_in);
             }
             if (district_in == null) {
                 pstmt.setNull(4, java.sql.Types.CHAR);
             } else {
                 pstmt.setString(4, district_in);
             }
             if (variant_in == null) {
                 pstmt.setNull(5, java.sql.Types.VARCHAR);
             }
             else {
                 pstmt.setString(5, variant_in);
             }	
             SQLLogger.logSQL(insSQL, hash_in, str_in, lang_in, district_in, variant_in);
             pstmt.execute();
         }
         pstmt.close();
     }  
        
 	
   /**
    * Returns 1 when the statement table already holds a matching row and 0 otherwise. A null hash
    * or type is matched with IS NULL rather than skipped.
    */
   private int CHECKSTDUP( Long subj_hash_in, Long pred_hash_in, 
            Long obj_hash_in, Short obj_typ_in, String lang_in, Long graph_hash_in) throws SQLException {
   
        int found_dup = 0;
   
        ///// Check for duplicated values on STATEMENT table
        Statement stmt = null;
   
        // A plain Statement with literal values is used because each condition switches between "=
        // value" and "IS NULL" depending on the argument.
        stmt = _conn.createStatement();
            
         StringBuffer sqlstr = new StringBuffer();
       
         // There are four branches, by graph present or absent and language present or absent.
         // Only the first branch tests both GRAPH_HASH and LANG.
         if (graph_hash_in != null ) {
             if (lang_in != null) {
                 // For example, subject 5, predicate 7, object null, type 2, language "en" and
                 // graph 9 give SELECT * FROM GSTATEMENT WHERE (SUBJ_HASH  = 5 AND PRED_HASH = 7
                 // AND OBJ_HASH IS NULL AND OBJ_TYP_CD = 2 AND LANG = 'en' AND GRAPH_HASH = 9 ).
                 sqlstr.append("SELECT * FROM " + statementTable(graph_hash_in) + " WHERE (");
                 if (subj_hash_in == null) {
                     sqlstr.append("SUBJ_HASH IS NULL");
                 }
                 else {
                     sqlstr.append("SUBJ_HASH  = " + subj_hash_in );
                 }    
                 if (pred_hash_in == null) {
                     sqlstr.append(" AND PRED_HASH IS NULL");
                 } else {
                     sqlstr.append(" AND PRED_HASH = " + pred_hash_in);
                 }     
                 if (obj_hash_in == null) {
                     sqlstr.append(" AND OBJ_HASH IS NULL");
                 } else {
                     sqlstr.append(" AND OBJ_HASH = " + obj_hash_in);
                 }    
                 if (obj_typ_in == null) {
                     sqlstr.append(" AND OBJ_TYP_CD IS NULL");
                 } else {
                     sqlstr.append (" AND OBJ_TYP_CD = " + obj_typ_in);
                 }    
                 // Single quotes are doubled so the language stays inside the SQL literal; o'k
                 // becomes 'o''k'.
                 sqlstr.append(" AND LANG = '" + lang_in.replace("'", "''") + "' AND GRAPH_HASH = " + graph_hash_in + " )" );
                 String sql = sqlstr.toString();
                 SQLLogger.logSQL(sql);
                 ResultSet rs = stmt.executeQuery(sql); 
		   	             
                 if (rs.next()) 
                     found_dup = 1;
             
    
             } else {	//// lang is NULL
                 
                 // No LANG condition is added in this branch, so a row with any language, null or
                 // not, counts as a duplicate.
                 sqlstr.append("SELECT * FROM " + statementTable(graph_hash_in) + " WHERE (");
                 if (subj_hash_in == null) {
                     sqlstr.append("SUBJ_HASH IS NULL");
                 } else {
                     sqlstr.append( "SUBJ_HASH  = " + subj_hash_in ); 
                 }    
                 if (pred_hash_in == null) {
                     sqlstr.append(" AND PRED_HASH IS NULL");
                 } else {
                     sqlstr.append(" AND PRED_HASH = " + pred_hash_in);
                 }  
                 if (obj_hash_in == null) {
                     sqlstr.append(" AND OBJ_HASH IS NULL" );
                 } else {
                     sqlstr.append(" AND OBJ_HASH = " + obj_hash_in);
                 } 
                 if (obj_typ_in == null) {
                     sqlstr.append(" AND OBJ_TYP_CD IS NULL");
                 } else {
                     sqlstr.append(" AND OBJ_TYP_CD = " + obj_typ_in);
                 }
            //// there is no LANG in this sql
                 sqlstr.append(" AND GRAPH_HASH = " + graph_hash_in + " )");
                      
                 String sql = sqlstr.toString();
                 SQLLogger.logSQL(sql);
                 ResultSet rs = stmt.executeQuery(sql);   
                 if (rs.next())
                     found_dup = 1;
                 
             }  
         } else if (lang_in != null) {
   
             // With no graph the table is STATEMENT and no GRAPH_HASH condition is added. LANG
             // comes before OBJ_TYP_CD here, which does not change the match.
             sqlstr.append("SELECT * FROM " + statementTable(graph_hash_in) + " WHERE (");
             if (subj_hash_in == null) {
                 sqlstr.append("SUBJ_HASH IS NULL");
             }
             else {
                 sqlstr.append("SUBJ_HASH  = " + subj_hash_in); 
             }
             if (pred_hash_in == null) {
                 sqlstr.append(" AND PRED_HASH IS NULL");
             } else {
                 sqlstr.append(" AND PRED_HASH = " + pred_hash_in);
             }  
             if (obj_hash_in == null) {
                 sqlstr.append(" AND OBJ_HASH IS NULL");
             } else {
                 sqlstr.append(" AND OBJ_HASH = " + obj_hash_in);		  
             }	
             sqlstr.append( " AND LANG = '" + lang_in.replace("'", "''") + "'");
             if (obj_typ_in == null) {
                 sqlstr.append (" AND OBJ_TYP_CD IS NULL )");
             }
             else {
                 sqlstr.append ( " AND OBJ_TYP_CD = " + obj_typ_in + " )");
             }    
   //// There is no GRAPH_HASH is this sql
             SQLLogger.logSQL(sqlstr.toString());
             ResultSet rs = stmt.executeQuery(sqlstr.toString());     	    
             
             if (rs.next())  
                 found_dup = 1;
             
         } else { ///// lang_in is NULL
   
             // With neither graph nor language, only subject, predicate, object and type are
             // compared.
             sqlstr.append("SELECT * FROM " + statementTable(graph_hash_in) + " WHERE (");
             if (subj_hash_in == null) {
                 sqlstr.append("SUBJ_HASH IS NULL");
             } else {
                 sqlstr.append("SUBJ_HASH  = " + subj_hash_in); 
             }  
             if (pred_hash_in == null) {
                 sqlstr.append(" AND PRED_HASH IS NULL" );
             } else {
                 sqlstr.append(" AND PRED_HASH = " + pred_hash_in);
             } 
             if (obj_hash_in == null) {
                 sqlstr.append(" AND OBJ_HASH IS NULL");
             } else {
                 sqlstr.append(" AND OBJ_HASH = " + obj_hash_in);		  
             } 
             
             if (obj_typ_in == null) {
                 sqlstr.append (" AND OBJ_TYP_CD IS NULL )" );
             } else {
                 sqlstr.append( " AND OBJ_TYP_CD = " + obj_typ_in + " )");
             } 
   //// There is no GRAPH_HASH is this sql
             SQLLogger.logSQL(sqlstr.toString());
             ResultSet rs = stmt.executeQuery(sqlstr.toString()); 
             
             if (rs.next()) 
                 found_dup = 1;
             
         }
         
         // Closing the statement also closes the result set that was read.
         stmt.close();
         
         return found_dup;
        }  
 	
   
   /**
    * Encodes the parts of the statement, then inserts the statement row unless CHECKSTDUP finds
    * one already there. The subject and predicate hashes must be non-null, because ENCSUBJ and
    * ENCPRED unbox them.
    */
   public void CRTST(String subj_uri_in, Long subj_hash_in, String pred_uri_in, Long pred_hash_in, String obj_in,
	Long obj_hash_in, String obj_lang_in, String obj_district_in, String obj_variant_in, Short obj_typ_in,
    String graph_uri_in, Long graph_hash_in )  throws SQLException{
   
        ENCSUBJ(subj_uri_in, subj_hash_in);  

        ENCPRED(pred_uri_in, pred_hash_in);

        // The graph row is written only for a graph statement; a null graph hash also sends the
        // statement to STATEMENT.
        if  (graph_hash_in != null) {	 
            ENCGRAPH(graph_uri_in, graph_hash_in); 
        }
        // A null object string leaves OBJECT untouched, but obj_hash_in is still written to the
        // statement row.
        if  (obj_in != null) {	 
            ENCOBJ(obj_in, obj_hash_in, obj_lang_in, obj_district_in,  obj_variant_in);
        }
   
        //// This is the main CRTST: CheckDup and then insert

        int found_dup = CHECKSTDUP(subj_hash_in, pred_hash_in, obj_hash_in, obj_typ_in, obj_lang_in, graph_hash_in);
        // Nothing is inserted on a duplicate, so calling CRTST twice with the same values leaves a
        // single row.
        if (found_dup == 0) {
        	PreparedStatement pstmt = null;
        	String sql = "INSERT INTO " + statementTable(graph_hash_in) + " (SUBJ_HASH, PRED_HASH, OBJ_HASH, OBJ_TYP_CD, LANG, GRAPH_HASH) VALUES (?,?,?,?,?,?)";
        	pstmt = _conn.prepareStatement(sql);

        	// Each column is given a typed SQL NULL when its argument is null, so the insert
        	// matches the IS NULL tests used by CHECKSTDUP.
        	if (subj_hash_in == null)
        		pstmt.setNull(1, java.sql.Types.BIGINT);
                else
                   	pstmt.setLong(1,  subj_hash_in);
        	
              	if (pred_hash_in == null)
              		pstmt.setNull(2, java.sql.Types.BIGINT);
              	else
              		pstmt.setLong(2,  pred_hash_in);
        	
        	if (obj_hash_in == null)
        		pstmt.setNull(3, java.sql.Types.BIGINT);
                else
                	pstmt.setLong(3, obj_hash_in);
            
        		if (obj_typ_in == null)
              		pstmt.setNull(4, java.sql.Types.SMALLINT);
            	else
            		pstmt.setShort(4, obj_typ_in);
        	
        		if (obj_lang_in == null)
        			pstmt.setNull(5, java.sql.Types.CHAR);
        		else
        			pstmt.setString(5, obj_lang_in);
        	
        		if (graph_hash_in == null)
        			pstmt.setNull(6, java.sql.Types.BIGINT);
        		else 
        			pstmt.setLong(6,  graph_hash_in);
        	    SQLLogger.logSQL(sql, subj_hash_in, pred_hash_in, obj_hash_in, obj_typ_in, obj_lang_in, graph_hash_in);
        	    pstmt.execute();
        	    pstmt.close();
        } 
   }

   /**
    * Rewrites the row identified by the old object, type and language to the new object, type and
    * language. If a row with the new values already exists, the old row is deleted instead,
    * leaving the existing one.
    */
   public void UPDST(Long subj_hash_in, Long  pred_hash_in, 
		Long obj_hash_in,String  obj_lang_in, Short  obj_typ_in, Long graph_hash_in, String new_obj_in, Long new_obj_hash_in, 
		String new_obj_lang_in, String new_obj_district_in, String new_obj_variant_in, Short new_obj_typ_in) throws SQLException {
        
        if (new_obj_in != null) {
            ENCOBJ(new_obj_in, new_obj_hash_in,new_obj_lang_in,new_obj_district_in,new_obj_variant_in);
        } 
        // The duplicate test combines the old subject, predicate and graph with the new object,
        // type and language, which is the row the update would produce.
        int found_dup = CHECKSTDUP(subj_hash_in, pred_hash_in, new_obj_hash_in, new_obj_typ_in, new_obj_lang_in, graph_hash_in);
        if ( found_dup == 0) {
            PreparedStatement pstmt = null;
            String sql;
            // There are four SQL variants, by graph present or absent and old language present or
            // absent. Only the graph hash or the language literal adds placeholders beyond the
            // seventh.
            if (graph_hash_in != null)  {
               	if (obj_lang_in != null) {
               	    sql = "UPDATE GSTATEMENT SET OBJ_HASH=?, OBJ_TYP_CD=?, LANG=? WHERE (SUBJ_HASH = ?) and (PRED_HASH = ?) and ( OBJ_HASH = ?) and (OBJ_TYP_CD=?) and (GRAPH_HASH=?) and (LANG=?)";
                    pstmt = _conn.prepareStatement(sql);
                    // With a graph, placeholder 8 is GRAPH_HASH and placeholder 9, when present,
                    // is LANG; without a graph, LANG takes placeholder 8.
                    setLong(pstmt, 8, graph_hash_in);
                    setString(pstmt, 9, obj_lang_in);
                 } else {
                    sql = "UPDATE GSTATEMENT SET OBJ_HASH=?, OBJ_TYP_CD=?, LANG=? WHERE (SUBJ_HASH = ?) and (PRED_HASH = ?) and ( OBJ_HASH = ?) and (OBJ_TYP_CD=?) and (GRAPH_HASH=?) and (LANG IS NULL)";
                    pstmt = _conn.prepareStatement(sql);
                    setLong(pstmt, 8, graph_hash_in);
                 }    	
               } else {   //// graph == null
            	if (obj_lang_in != null) {
                    sql = "UPDATE STATEMENT SET OBJ_HASH=?, OBJ_TYP_CD=?, LANG=? WHERE (SUBJ_HASH = ?) and (PRED_HASH = ?) and ( OBJ_HASH = ?) and (OBJ_TYP_CD=?) and (GRAPH_HASH IS NULL) and (LANG=?)";
                    pstmt = _conn.prepareStatement(sql);
                    setString(pstmt, 8, obj_lang_in);
                } else {
                    sql = "UPDATE STATEMENT SET OBJ_HASH=?, OBJ_TYP_CD=?, LANG=? WHERE (SUBJ_HASH = ?) and (PRED_HASH = ?) and ( OBJ_HASH = ?) and (OBJ_TYP_CD=?) and (GRAPH_HASH IS NULL) and (LANG IS NULL)";
                    pstmt = _conn.prepareStatement(sql);
                }    	
            }
            // Placeholders 1 to 3 are the new SET values and 4 to 7 identify the old row, common
            // to all four variants.
            setLong(pstmt, 1, new_obj_hash_in);
            setShort(pstmt, 2, new_obj_typ_in);
            setString(pstmt, 3, new_obj_lang_in);
            setLong(pstmt, 4, subj_hash_in);
            setLong(pstmt, 5, pred_hash_in);
            setLong(pstmt, 6, obj_hash_in);
            setShort(pstmt, 7, obj_typ_in);
            SQLLogger.logSQL(sql, new_obj_hash_in, new_obj_typ_in, new_obj_lang_in, subj_hash_in, pred_hash_in, obj_hash_in, obj_typ_in, graph_hash_in, obj_lang_in);
            pstmt.execute();
            pstmt.close();
        } else {
            // The old row is matched as in the update above, so a null old language matches only
            // NULL.
            String sql = "DELETE FROM " + statementTable(graph_hash_in) + " WHERE (SUBJ_HASH = ?) and (PRED_HASH = ?) and (OBJ_HASH = ?) and (OBJ_TYP_CD = ?)"
                    + (graph_hash_in == null ? " and (GRAPH_HASH IS NULL)" : " and (GRAPH_HASH = ?)")
                    + (obj_lang_in == null ? " and (LANG IS NULL)" : " and (LANG = ?)");
            PreparedStatement pstmt = _conn.prepareStatement(sql);
            // idx starts at 4, so the optional placeholders are numbered in the order they were
            // appended. With graph 9 and language "en" they are 5 and 6; with no graph and
            // language "en", the language gets 5.
            int idx = 4;
            setLong(pstmt, 1, subj_hash_in);
            setLong(pstmt, 2, pred_hash_in);
            setLong(pstmt, 3, obj_hash_in);
            setShort(pstmt, 4, obj_typ_in);
            if (graph_hash_in != null) setLong(pstmt, ++idx, graph_hash_in);
            if (obj_lang_in != null) setString(pstmt, ++idx, obj_lang_in);
            SQLLogger.logSQL(sql, subj_hash_in, pred_hash_in, obj_hash_in, obj_typ_in, obj_lang_in, graph_hash_in);
            pstmt.execute();
            pstmt.close();
        }
    }
        
   /**
    * Unlike CHECKSTDUP, a null argument here drops its condition entirely and acts as a wildcard
    * rather than IS NULL.
    */
   public void DELST(Long subj_hash_in, Long pred_hash_in, 
           Long graph_hash_in, Long obj_hash_in, Short obj_typ_in, String lang_in) throws SQLException {
   		
        StringBuffer sqlstrbuf = new StringBuffer();
        List<String> buffer = new ArrayList<String>();

        if (subj_hash_in != null)
            buffer.add("SUBJ_HASH  = " + subj_hash_in);
      
        if (pred_hash_in != null) 
            buffer.add("PRED_HASH = " + pred_hash_in);
        if (obj_hash_in != null) 
            buffer.add("OBJ_HASH = " + obj_hash_in); 
        if (obj_typ_in != null) 
            buffer.add("OBJ_TYP_CD = " + obj_typ_in);
        if (lang_in != null) 
            buffer.add("LANG = '" + lang_in.replace("'", "''") + "'");
        if (graph_hash_in != null) 
           buffer.add("GRAPH_HASH = " + graph_hash_in);

	    // i serves as a flag that is 0 until the first condition has been written, so " AND " goes
	    // only between conditions.
	    int i=0;
	    for (String str: buffer) {
	        if (i==0) 
	            sqlstrbuf.append(str);
		  else 
		      sqlstrbuf.append(" AND " +str);
		  i=1;	
		}  
        String sqlstr = null;
        // With every argument null there are no conditions, and the graph hash is null, so every
        // row of STATEMENT is deleted.
        if (i==0) {
            sqlstr = "DELETE FROM " + statementTable(graph_hash_in);
        } else{
        // For example, subject 5 and language "en" with all else null give DELETE FROM STATEMENT
        // WHERE ( SUBJ_HASH  = 5 AND LANG = 'en').
        sqlstr = "DELETE FROM " + statementTable(graph_hash_in) + " WHERE ( " + sqlstrbuf.toString() + ")";
		}
		Statement stmt = _conn.createStatement();
		SQLLogger.logSQL(sqlstr.toString());
        stmt.execute(sqlstr.toString());
        stmt.close();
   	}
   
   /**
    * Graph (ontology) statements are kept in GSTATEMENT, instance statements in STATEMENT.
    */
   private static String statementTable(Long graph_hash_in) {
       return graph_hash_in == null ? "STATEMENT" : "GSTATEMENT";
   }

   /**
    * With the flag set, the statement's OBJ_HASH_REL takes its object hash, which must then name
    * an existing subject.
    */
   private void setObjectHashRel(Short obj_hash_rel_in, Long subj_hash_in, Long pred_hash_in, Long obj_hash_in,
           Long graph_hash_in) throws SQLException {
       // Only a flag of exactly 1 acts; a null flag or any other value leaves the table unchanged.
       if (obj_hash_rel_in == null || obj_hash_rel_in.shortValue() != 1) {
           return;
       }
       // The WHERE clause tests neither graph nor language, so every row in the table with this
       // subject, predicate and object hash receives the copy.
       String sql = "UPDATE " + statementTable(graph_hash_in)
               + " SET OBJ_HASH_REL = OBJ_HASH WHERE SUBJ_HASH = ? AND PRED_HASH = ? AND OBJ_HASH = ?";
       PreparedStatement pstmt = _conn.prepareStatement(sql);
       // A null hash binds SQL NULL, which an equality test never matches, so in that case no row
       // changes.
       setLong(pstmt, 1, subj_hash_in);
       setLong(pstmt, 2, pred_hash_in);
       setLong(pstmt, 3, obj_hash_in);
       SQLLogger.logSQL(sql, subj_hash_in, pred_hash_in, obj_hash_in);
       pstmt.execute();
       pstmt.close();
   }

   /**
    * Takes the PreparedStatement as its first argument, which keeps it apart from the
    * parameter-array setters above. A null value binds a BIGINT NULL.
    */
   void setLong(PreparedStatement pstmt, int index, Long value) throws SQLException {
        if (value == null) pstmt.setNull(index, java.sql.Types.BIGINT);
        else pstmt.setLong(index, value);
   }
   
   /**
    * A null value binds a SMALLINT NULL.
    */
   void setShort(PreparedStatement pstmt, int index, Short value) throws SQLException {
       if (value == null ) pstmt.setNull(index, java.sql.Types.SMALLINT);
       else pstmt.setShort(index, value);
   }
   
   /**
    * A null value binds a VARCHAR NULL, including for the LANG column, which CRTST binds as CHAR.
    */
   void setString(PreparedStatement pstmt, int index, String value) throws SQLException {
      if (value == null) pstmt.setNull(index, java.sql.Types.VARCHAR);
      else pstmt.setString(index, value);
   }
}
