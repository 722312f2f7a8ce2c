/*
 * Parses a small query language of INSERT, DELETE and SELECT statements, each followed by a WHERE
 * block of triples, into a list of ParsedQueryData objects. Parsing starts at queries(), which
 * calls query() once per statement; the rule methods descend to iri(), var() and rdfLiteral(), and
 * each of these appends a Node to the shared unsortednodes buffer. triple() and nodeseries() copy
 * that buffer into currentquery and then clear it. The startedselect flag is switched off by the
 * keyword rules and on by where(), and it decides whether a triple's nodes go to the operation
 * part or the WHERE part of the query. query() appends currentquery to queries once its WHERE
 * block closes, and recognition errors reported by the runtime are kept as formatted messages in
 * errors.
 */
package com.ibm.athene.modelMapping;

import com.ibm.athene.modelMapping.messages.MessageConstants;
import com.ibm.athene.modelMapping.messages.Messages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.BitSet;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

/**
 * Recursive-descent parser over the ANTLR runtime. Its fields accumulate results and are never
 * reset, so parsing a second input with the same instance would append to the earlier queries and
 * errors.
 */
public class TripleQueryParser extends Parser {
	public static final String copyrightStatement = 
			"Licensed Materials - Property of Northwind\n" + 
			"\n" + 
			"5724-N72 5655-WBS\n" + 
			"\n" + 
			"Copyright Northwind 2013 All Rights Reserved.\n" + 
			"\n" + 
			"US Government Users Restricted Rights - Use, duplication or\n" + 
			"disclosure restricted by GSA ADP Schedule Contract with\n" + 
			"Northwind.";
	
	/**
	 * Kind of a parsed term; it picks the toString form, and validate() checks only VAR nodes.
	 */
	public static enum NodeType { IRI, VAR, LITERAL };

	
	/**
	 * Recorded on each ParsedQueryData through the qtype field when its keyword is matched.
	 */
	public static enum QueryType { INSERT, DELETE, SELECT };


	private static Logger logger = Logger.getLogger("com.ibm.athene.modelMapping");
	private static final String CLASS_NAME = TripleQueryParser.class.getName();

	/**
	 * Indexed by token type, so index 28 is '{', which matches the literal 28 passed to match();
	 * the runtime reads this array through getTokenNames when it builds error messages.
	 */
	public static final String[] tokenNames = new String[] { "<invalid>", "<EOR>", "<DOWN>", "<UP>", "INSERT", "DELETE",
			"SELECT", "WHERE", "IRI", "VAR", "LANGTAG", "STRING_LITERAL1", "STRING_LITERAL2", "STRING_LITERAL_LONG1",
			"STRING_LITERAL_LONG2", "IRI_CHARS", "MINUS", "WS", "COMMENT", "SINGLE_QUOTE", "LEGAL_LITERAL1_CHARACTERS",
			"DOUBLE_QUOTE", "LEGAL_LITERAL2_CHARACTERS", "SINGLE_QUOTES_3", "LEGAL_LONG_LITERAL1_CHARACTERS",
			"DOUBLE_QUOTES_3", "LEGAL_LONG_LITERAL2_CHARACTERS", "ECHAR", "'{'", "'}'", "'.'", "'^^'" };
	public static final int LEGAL_LITERAL2_CHARACTERS = 22;
	public static final int IRI = 8;
	public static final int SINGLE_QUOTES_3 = 23;
	public static final int WHERE = 7;
	public static final int VAR = 9;
	public static final int LEGAL_LONG_LITERAL2_CHARACTERS = 26;
	public static final int LANGTAG = 10;
	public static final int MINUS = 16;
	/**
	 * Per tokenNames, the unnamed punctuation tokens are 28 '{', 29 '}', 30 '.' and 31 '^^'; the
	 * rule methods use these numbers directly.
	 */
	public static final int T__30 = 30;
	public static final int T__31 = 31;
	public static final int STRING_LITERAL_LONG1 = 13;
	public static final int STRING_LITERAL_LONG2 = 14;
	public static final int DOUBLE_QUOTES_3 = 25;
	public static final int ECHAR = 27;
	public static final int WS = 17;
	/**
	 * Same value as the runtime's end-of-input token type, so match(input, EOF, ...) succeeds only
	 * when every token has been consumed.
	 */
	public static final int EOF = -1;
	public static final int LEGAL_LITERAL1_CHARACTERS = 20;
	public static final int SINGLE_QUOTE = 19;
	public static final int LEGAL_LONG_LITERAL1_CHARACTERS = 24;
	public static final int DELETE = 5;
	public static final int DOUBLE_QUOTE = 21;
	public static final int STRING_LITERAL1 = 11;
	public static final int STRING_LITERAL2 = 12;
	public static final int INSERT = 4;
	public static final int T__28 = 28;
	public static final int T__29 = 29;
	public static final int SELECT = 6;
	public static final int IRI_CHARS = 15;
	public static final int COMMENT = 18;

	/**
	 * Starts with fresh shared recognizer state, which holds the follow-set stack and the
	 * error-recovery flag used below.
	 */
	public TripleQueryParser(TokenStream input) {
		this(input, new RecognizerSharedState());
	}

	public TripleQueryParser(TokenStream input, RecognizerSharedState state) {
		super(input, state);

	}

	@Override
	public String[] getTokenNames() {
		return TripleQueryParser.tokenNames;
	}

	@Override
	public String getGrammarFileName() {
		return "TripleQuery.g";
	}

	/**
	 * Buffer of nodes matched since the last triple or node series; iri(), var() and rdfLiteral()
	 * append to it, and triple() and nodeseries() copy it and then empty it.
	 */
	ArrayList<Node> unsortednodes = new ArrayList<Node>();
	/**
	 * Completed queries in input order; a query is added only after its WHERE block has been
	 * matched.
	 */
	ArrayList<ParsedQueryData> queries = new ArrayList<ParsedQueryData>();
	/**
	 * Query currently being filled; it is replaced by a new instance at each INSERT, DELETE or
	 * SELECT keyword.
	 */
	ParsedQueryData currentquery = new ParsedQueryData();
	/**
	 * False while parsing the operation part and true from the WHERE keyword onward; triple() uses
	 * it to choose the target list, and displayRecognitionError uses it to choose the message.
	 */
	boolean startedselect = false;
	/**
	 * Datatype IRI or language tag of the literal being parsed; set by datatypeDecl() or
	 * langtag(), read by rdfLiteral(), and cleared after every node.
	 */
	String curdatatypeiri, curlangtag;
	/**
	 * Formatted messages for recognition errors the runtime reports while recovering; parsing may
	 * still finish when this list is not empty.
	 */
	private List<String> errors = new ArrayList<String>();
	/**
	 * Keyword type of the statement being parsed, stored onto the new ParsedQueryData.
	 */
	QueryType qtype;

	/**
	 * Expects the query text as args[0]; it lexes and parses that text, then logs each query's
	 * operation nodes followed by each WHERE triple as three space-separated nodes, and prints any
	 * exception.
	 */
	public static void main(String[] args) {

		TripleQueryLexer lex = new TripleQueryLexer(new ANTLRStringStream(args[0]));
		CommonTokenStream tokens = new CommonTokenStream(lex);

		TripleQueryParser parser = new TripleQueryParser(tokens);
		try {

			// queries() must run before getQueries(); until then the list is empty.
			parser.queries();
			for (ParsedQueryData query : parser.getQueries()) {

				List<Node> nodes = query.getOperationNodes();
				for (int i = 0; i < nodes.size(); i++) {
					logger.info(nodes.get(i).toString() + " ");
				}
				logger.info("\n");
				// Each stored triple has exactly three nodes, because triple() matches exactly two
				// iriorvar terms and one node before copying the buffer.
				for (int i = 0; i < query.getWhereTripleCount(); i++) {
					List<Node> triple = query.getWhereTriples().get(i);

					logger.info(triple.get(0).toString() + " " + triple.get(1).toString() + " "
							+ triple.get(2).toString());
				}
			}

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * Overrides the runtime's error output: the message is logged and added to errors instead of
	 * being printed. Inside a WHERE block the position is given as the completed query count plus
	 * the WHERE triple count. For example, an error in the third triple of the second query's
	 * WHERE block yields "1 2". Outside a WHERE block only the query count is given.
	 */
	public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
		String hdr = getErrorHeader(e);
		String msg = getErrorMessage(e, tokenNames);
		logger.info(msg);

		if (startedselect) {
			errors.add(Messages.formatMessage(MessageConstants.REC_ERROR_1, //$NON-NLS-1$
					new Object[] { hdr + " " + msg, queries.size() + " " + currentquery.getWhereTripleCount() })); //$NON-NLS-1$
		} else {
			Messages.formatMessage(MessageConstants.REC_ERROR_2, new Object[] { hdr + " " + msg, queries.size() }); //$NON-NLS-1$
			errors.add(Messages.formatMessage(MessageConstants.REC_ERROR_2, new Object[] { hdr + " " + msg, queries.size() })); //$NON-NLS-1$

		}

	}

	/**
	 * Returns the live list, so later parsing with this instance keeps adding to it.
	 */
	public List<String> getErrors() {
		return errors;
	}

	protected boolean isSelectStarted() {
		return startedselect;
	}

	/**
	 * Returns the live list of completed queries; a query whose parse failed before its closing
	 * '}' is absent.
	 */
	public List<ParsedQueryData> getQueries() {
		return queries;
	}

	/**
	 * Thrown by ParsedQueryData.validate() when a variable check fails.
	 */
	public static class ParserException extends Exception {
		private static final long serialVersionUID = 1L;

		public ParserException(String err) {
			super(err);
		}

	}

	public static class LexerException extends Exception {

		private static final long serialVersionUID = 1L;

		public LexerException(String err) {
			super(err);
		}
	}

	/**
	 * Holds one parsed statement. Operation nodes are kept twice: as a list that keeps order and
	 * duplicates, for output, and as a set of distinct nodes, for validation.
	 */
	public static class ParsedQueryData {

		List<Node> operationnodelist = new ArrayList<Node>();
		List<List<Node>> wheretriples = new ArrayList<List<Node>>();
		/**
		 * Every distinct node found in any WHERE triple; validate() looks up operation variables
		 * here, so lookups depend on Node.equals and hashCode.
		 */
		Set<Node> wherenodes = new HashSet<Node>();

		Set<Node> operationnodeset = new HashSet<Node>();
		QueryType type;

		public QueryType getType() {
			return type;
		}

		public void setType(QueryType type) {
			this.type = type;
		}

		public int getWhereTripleCount() {
			return wheretriples.size();
		}

		public List<List<Node>> getWhereTriples() {
			return wheretriples;
		}

		public List<Node> getOperationNodes() {
			return operationnodelist;
		}

		/**
		 * Needs a list of at least three nodes; the first three are added to wherenodes, and the
		 * list itself is stored without copying.
		 */
		public void addWhereTriple(List<Node> triple) {
			wheretriples.add(triple);

			wherenodes.add(triple.get(0));
			wherenodes.add(triple.get(1));
			wherenodes.add(triple.get(2));
		}

		/**
		 * Appends the nodes in order to the list; the set drops repeats that are equal by
		 * Node.equals.
		 */
		public void addOperationNodes(List<Node> nodes) {
			for (int i = 0; i < nodes.size(); i++) {
				operationnodelist.add(nodes.get(i));
				operationnodeset.add(nodes.get(i));
			}
		}

		public void validate() throws ParserException {
			for (Node opNode : operationnodeset) {
				if (opNode.isVar() && (!wherenodes.contains(opNode))) {
					throw new ParserException(Messages.formatMessage(MessageConstants.VARIABLE_NOT_USED, new Object[]{opNode.getValue()}));
					
				}
			}
		}

	}

	/**
	 * Inner, non-static class, so each Node is created through an enclosing parser instance.
	 */
	class Node {
		NodeType type;
		String str;
		String datatype;
		String lang;

		public Node(String str, NodeType type) {

			this.type = type;
			this.str = str;
		}

		/**
		 * Always builds a LITERAL; rdfLiteral() passes one of datatype or lang and leaves the
		 * other null.
		 */
		public Node(String str, String datatype, String lang) {

			type = NodeType.LITERAL;
			this.str = str;
			this.datatype = datatype;
			this.lang = lang;
		}

		public boolean isIri() {
			if (type == NodeType.IRI) {
				return true;
			}

			return false;
		}

		public boolean isVar() {

			if (type == NodeType.VAR) {
				return true;
			}

			return false;
		}

		public boolean isLiteral() {

			if (type == NodeType.LITERAL) {
				return true;
			}

			return false;

		}

		protected NodeType getType() {
			return type;
		}

		public String getValue() {
			return str;
		}

		public String getLang() {
			return lang;
		}

		public String getDataType() {
			return datatype;
		}

		@Override
		public String toString() {
			if (isIri()) {
				return ("<" + getValue() + ">");
			}

			if (isLiteral()) {
				String retstr = "\"" + getValue() + "\"";
				if (getDataType() != null) {
					retstr += ("^^" + getDataType());
				}
				if (getLang() != null) {
					retstr += ("@" + getLang());
				}

				return retstr;
			}

			return getValue();
		}

		/**
		 * Equal only when value, type, language and datatype all match; Objects.equals lets a null
		 * language or datatype equal another null.
		 */
		@Override
		public boolean equals(Object otherobj) {

			if (otherobj instanceof Node) {
				Node other = (Node) otherobj;

				if (other.getValue().equals(getValue()) && other.getType() == getType()
						&& Objects.equals(other.getLang(), getLang())
						&& Objects.equals(other.getDataType(), getDataType())) {

					return true;
				}
			}
			return false;
		}

		/**
		 * Agrees with equals: equal nodes share their type and every field that toString reads.
		 * For a variable with value v, it hashes the text "VAR" followed by v.
		 */
		@Override
		public int hashCode() {

			String hashstr = getType().toString() + toString();

			return hashstr.hashCode();

		}
	}

	// $ANTLR start "queries"
	// queries : ( query )+ EOF ;
	public final void queries() throws RecognitionException {
		try {
			{
				int cnt1 = 0;
				// Repeats while the lookahead is INSERT, DELETE or SELECT (types 4 to 6). cnt1
				// makes at least one statement mandatory, so input with no statements raises
				// EarlyExitException.
				loop1: do {
					int alt1 = 2;
					int LA1_0 = input.LA(1);

					if (((LA1_0 >= INSERT && LA1_0 <= SELECT))) {
						alt1 = 1;
					}

					switch (alt1) {
					case 1:
					{
						// Each pushFollow pushes this call site's follow set for the runtime's
						// error recovery; the matching state._fsp-- after the call pops it again,
						// and the stack goes out of balance if either one is removed.
						pushFollow(FOLLOW_query_in_queries53);
						query();
						state._fsp--;

					}
						break;

					default:
						if (cnt1 >= 1)
							break loop1;
						EarlyExitException eee = new EarlyExitException(1, input);
						throw eee;
					}
					cnt1++;
				} while (true);

				// Requiring EOF means trailing tokens after the last statement fail instead of
				// being ignored.
				match(input, EOF, FOLLOW_EOF_in_queries56);

			}

		}

		catch (RecognitionException rex) {
			// No local recovery: the first exception that escapes a rule ends the whole parse, and
			// only the queries completed before it remain in queries.
			throw rex;
		}
	}

	// $ANTLR end "queries"

	// $ANTLR start "query"
	// query : ( updateoperation | selectoperation ) whereclause ;
	public final void query() throws RecognitionException {
		try {
			{
				int alt2 = 2;
				int LA2_0 = input.LA(1);

				// INSERT and DELETE (types 4 and 5) both lead to an update operation; any token
				// other than these and SELECT fails with NoViableAltException.
				if (((LA2_0 >= INSERT && LA2_0 <= DELETE))) {
					alt2 = 1;
				} else if ((LA2_0 == SELECT)) {
					alt2 = 2;
				} else {
					NoViableAltException nvae =

							new NoViableAltException("", 2, 0, input);

					throw nvae;

				}
				switch (alt2) {
				case 1:
				{
					pushFollow(FOLLOW_updateoperation_in_query68);
					updateoperation();
					state._fsp--;

				}
					break;
				case 2:
				{
					pushFollow(FOLLOW_selectoperation_in_query70);
					selectoperation();
					state._fsp--;

				}
					break;

				}

				pushFollow(FOLLOW_whereclause_in_query73);
				whereclause();
				state._fsp--;

				// Added only after the closing '}' of the WHERE block has been matched, so a query
				// that fails part-way is never stored.
				queries.add(currentquery);

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "query"

	// $ANTLR start "updateoperation"
	// updateoperation : deleteorinsert '{' triple '}' ;
	public final void updateoperation() throws RecognitionException {
		// An update holds exactly one triple between '{' (28) and '}' (29); a second triple there
		// would fail to match '}'.
		try {
			{
				pushFollow(FOLLOW_deleteorinsert_in_updateoperation81);
				deleteorinsert();
				state._fsp--;

				match(input, 28, FOLLOW_28_in_updateoperation83);

				pushFollow(FOLLOW_triple_in_updateoperation85);
				// startedselect is false here because deleteorinsert() cleared it, so the three
				// nodes of this triple become operation nodes.
				triple();
				state._fsp--;

				match(input, 29, FOLLOW_29_in_updateoperation87);

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "updateoperation"

	// $ANTLR start "selectoperation"
	// selectoperation : select nodeseries ;
	public final void selectoperation() throws RecognitionException {
		try {
			{
				pushFollow(FOLLOW_select_in_selectoperation93);
				select();
				state._fsp--;

				pushFollow(FOLLOW_nodeseries_in_selectoperation95);
				// nodeseries() collects the projected terms as operation nodes; startedselect is
				// still false from select().
				nodeseries();
				state._fsp--;

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "selectoperation"

	// $ANTLR start "whereclause"
	// whereclause : where '{' ( triple )* '}' ;
	public final void whereclause() throws RecognitionException {
		try {
			{
				pushFollow(FOLLOW_where_in_whereclause101);
				where();
				state._fsp--;

				match(input, 28, FOLLOW_28_in_whereclause103);
				loop3: do {
					int alt3 = 2;
					int LA3_0 = input.LA(1);

					// A triple can start only with an IRI or VAR (types 8 and 9), because its
					// subject is an iriorvar; any other token ends the loop, and '}' is then
					// expected. An empty block is allowed.
					if (((LA3_0 >= IRI && LA3_0 <= VAR))) {
						alt3 = 1;
					}

					switch (alt3) {
					case 1:
					{
						pushFollow(FOLLOW_triple_in_whereclause105);
						triple();
						state._fsp--;

					}
						break;

					default:
						break loop3;
					}
				} while (true);

				match(input, 29, FOLLOW_29_in_whereclause108);

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "whereclause"

	// $ANTLR start "triple"
	// triple : iriorvar iriorvar node '.' ;
	public final void triple() throws RecognitionException {
		try {
			{
				pushFollow(FOLLOW_iriorvar_in_triple117);
				iriorvar();
				state._fsp--;

				pushFollow(FOLLOW_iriorvar_in_triple119);
				iriorvar();
				state._fsp--;

				pushFollow(FOLLOW_node_in_triple121);
				node();
				state._fsp--;

				// Token 30 is '.', so every triple, including the last one in a block, must end
				// with a period.
				match(input, 30, FOLLOW_30_in_triple123);

				// Copied because the buffer is cleared below; storing the buffer itself would
				// leave every stored triple empty.
				List<Node> trip = new ArrayList<Node>(unsortednodes);

				// True only inside a WHERE block, where the triple is stored whole; before WHERE
				// its three nodes are flattened into the operation node list.
				if (startedselect == true) {
					currentquery.addWhereTriple(trip);
				} else {
					currentquery.addOperationNodes(trip);
				}
				unsortednodes.clear();

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "triple"

	// $ANTLR start "nodeseries"
	// nodeseries : ( node )+ ;
	public final void nodeseries() throws RecognitionException {
		try {
			{
				int cnt4 = 0;
				loop4: do {
					int alt4 = 2;
					int LA4_0 = input.LA(1);

					// Any term can start a node: IRI, VAR, or one of the four string literal types
					// 11 to 14. At least one is required, as enforced by cnt4.
					if (((LA4_0 >= IRI && LA4_0 <= VAR) || (LA4_0 >= STRING_LITERAL1 && LA4_0 <= STRING_LITERAL_LONG2))) {
						alt4 = 1;
					}

					switch (alt4) {
					case 1:
					{
						pushFollow(FOLLOW_node_in_nodeseries132);
						node();
						state._fsp--;

					}
						break;

					default:
						if (cnt4 >= 1)
							break loop4;
						EarlyExitException eee = new EarlyExitException(4, input);
						throw eee;
					}
					cnt4++;
				} while (true);

				// Every projected term is added in one call, after the whole series has been
				// matched.
				List<Node> nodes = new ArrayList<Node>(unsortednodes);
				currentquery.addOperationNodes(nodes);

				unsortednodes.clear();

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "nodeseries"

	// $ANTLR start "iriorvar"
	// iriorvar : ( iri | var ) ;
	public final void iriorvar() throws RecognitionException {
		// Subject and predicate positions accept only an IRI or a variable; a literal there raises
		// NoViableAltException.
		try {
			{
				int alt5 = 2;
				int LA5_0 = input.LA(1);

				if ((LA5_0 == IRI)) {
					alt5 = 1;
				} else if ((LA5_0 == VAR)) {
					alt5 = 2;
				} else {
					NoViableAltException nvae =

							new NoViableAltException("", 5, 0, input);

					throw nvae;

				}
				switch (alt5) {
				case 1:
				{
					pushFollow(FOLLOW_iri_in_iriorvar143);
					iri();
					state._fsp--;

				}
					break;
				case 2:
				{
					pushFollow(FOLLOW_var_in_iriorvar147);
					var();
					state._fsp--;

				}
					break;

				}

				// Cleared so that no datatype or language tag can carry over into a later literal.
				curlangtag = null;

				curdatatypeiri = null;

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "iriorvar"

	// $ANTLR start "node"
	// node : ( iri | var | rdfLiteral ) ;
	public final void node() throws RecognitionException {
		try {
			{
				int alt6 = 3;
				switch (input.LA(1)) {
				case IRI: {
					alt6 = 1;
				}
					break;
				case VAR: {
					alt6 = 2;
				}
					break;
				case STRING_LITERAL1:
				case STRING_LITERAL2:
				case STRING_LITERAL_LONG1:
				case STRING_LITERAL_LONG2: {
					alt6 = 3;
				}
					break;
				default:
					NoViableAltException nvae =

							new NoViableAltException("", 6, 0, input);

					throw nvae;

				}
				switch (alt6) {
				case 1:
				{
					pushFollow(FOLLOW_iri_in_node157);
					iri();
					state._fsp--;

				}
					break;
				case 2:
				{
					pushFollow(FOLLOW_var_in_node161);
					var();
					state._fsp--;

				}
					break;
				case 3:
				{
					pushFollow(FOLLOW_rdfLiteral_in_node165);
					rdfLiteral();
					state._fsp--;

				}
					break;

				}

				// Reset after each node. Without this, a literal tagged @L followed by one typed
				// ^^D would give the second literal both the datatype D and the language tag L.
				curlangtag = null;

				curdatatypeiri = null;

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "node"

	// $ANTLR start "deleteorinsert"
	// deleteorinsert : ( delete | insert ) ;
	public final void deleteorinsert() throws RecognitionException {
		try {
			{
				int alt7 = 2;
				int LA7_0 = input.LA(1);

				if ((LA7_0 == DELETE)) {
					alt7 = 1;
				} else if ((LA7_0 == INSERT)) {
					alt7 = 2;
				} else {
					NoViableAltException nvae =

							new NoViableAltException("", 7, 0, input);

					throw nvae;

				}
				switch (alt7) {
				case 1:
				{
					pushFollow(FOLLOW_delete_in_deleteorinsert177);
					delete();
					state._fsp--;

				}
					break;
				case 2:
				{
					pushFollow(FOLLOW_insert_in_deleteorinsert181);
					insert();
					state._fsp--;

				}
					break;

				}

				// Created after the keyword has been matched, so qtype already holds DELETE or
				// INSERT when it is stored.
				currentquery = new ParsedQueryData();
				currentquery.setType(qtype);
				// Cleared so that the one triple in the following braces is stored as operation
				// nodes.
				startedselect = false;

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "deleteorinsert"

	// $ANTLR start "insert"
	// insert : INSERT ;
	public final void insert() throws RecognitionException {
		try {
			{
				match(input, INSERT, FOLLOW_INSERT_in_insert191);
				qtype = QueryType.INSERT;

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "insert"

	// $ANTLR start "delete"
	// delete : DELETE ;
	public final void delete() throws RecognitionException {
		try {
			{
				match(input, DELETE, FOLLOW_DELETE_in_delete199);
				qtype = QueryType.DELETE;

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "delete"

	// $ANTLR start "select"
	// select : SELECT ;
	public final void select() throws RecognitionException {
		try {
			{
				match(input, SELECT, FOLLOW_SELECT_in_select207);

				qtype = QueryType.SELECT;
				// A SELECT statement creates its query here, while INSERT and DELETE create theirs
				// in deleteorinsert(); both paths record qtype in the same way.
				currentquery = new ParsedQueryData();
				currentquery.setType(qtype);
				startedselect = false;

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "select"

	// $ANTLR start "where"
	// where : WHERE ;
	public final void where() throws RecognitionException {
		try {
			{
				match(input, WHERE, FOLLOW_WHERE_in_where217);

				// From here until the next keyword rule, every triple() call stores its nodes as a
				// WHERE triple.
				startedselect = true;

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "where"

	// $ANTLR start "iri"
	// iri : IRI ;
	public final void iri() throws RecognitionException {
		Token IRI1 = null;

		try {
			{
				IRI1 = (Token) match(input, IRI, FOLLOW_IRI_in_iri228);

				// The token text is stored unchanged as the node's value.
				unsortednodes.add(new Node(IRI1.getText(), NodeType.IRI));

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "iri"

	// $ANTLR start "var"
	// var : VAR ;
	public final void var() throws RecognitionException {
		Token VAR2 = null;

		try {
			{
				VAR2 = (Token) match(input, VAR, FOLLOW_VAR_in_var236);

				// The variable's token text becomes its value, and validate() compares variables
				// by this value.
				unsortednodes.add(new Node(VAR2.getText(), NodeType.VAR));

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "var"

	// $ANTLR start "rdfLiteral"
	// rdfLiteral : string ( langtag | datatypeDecl ) ;
	public final void rdfLiteral() throws RecognitionException {
		// A literal needs a string followed by either a language tag or a ^^ datatype; a bare
		// string raises NoViableAltException.
		string_return string3 = null;

		try {
			{
				pushFollow(FOLLOW_string_in_rdfLiteral245);
				string3 = string();
				state._fsp--;

				int alt8 = 2;
				int LA8_0 = input.LA(1);

				// The next token decides between the two: LANGTAG, or '^^' (token 31), which
				// starts a datatype declaration.
				if ((LA8_0 == LANGTAG)) {
					alt8 = 1;
				} else if ((LA8_0 == T__31)) {
					alt8 = 2;
				} else {
					NoViableAltException nvae =

							new NoViableAltException("", 8, 0, input);

					throw nvae;

				}
				switch (alt8) {
				case 1:
				{
					pushFollow(FOLLOW_langtag_in_rdfLiteral248);
					langtag();
					state._fsp--;

				}
					break;
				case 2:
				{
					pushFollow(FOLLOW_datatypeDecl_in_rdfLiteral252);
					datatypeDecl();
					state._fsp--;

				}
					break;

				}

				// The value is the input text of the tokens from string3.start to string3.stop,
				// which is the single string token string() consumed; curdatatypeiri or curlangtag
				// has just been set by the branch above.
				unsortednodes.add(new Node((string3 != null ? input.toString(string3.start, string3.stop) : null),
						curdatatypeiri, curlangtag));

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "rdfLiteral"

	// $ANTLR start "datatypeDecl"
	// datatypeDecl : ( '^^' ) IRI ;
	public final void datatypeDecl() throws RecognitionException {
		Token IRI4 = null;

		try {
			{
				{
					// '^^' must be followed directly by an IRI token, whose text becomes the
					// datatype.
					match(input, T__31, FOLLOW_31_in_datatypeDecl262);

				}

				IRI4 = (Token) match(input, IRI, FOLLOW_IRI_in_datatypeDecl264);
				curdatatypeiri = IRI4.getText();

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "datatypeDecl"

	// $ANTLR start "langtag"
	// langtag : LANGTAG ;
	public final void langtag() throws RecognitionException {
		Token LANGTAG5 = null;

		try {
			{
				LANGTAG5 = (Token) match(input, LANGTAG, FOLLOW_LANGTAG_in_langtag272);
				// The LANGTAG token text is stored as is, and Node.toString adds an "@" in front
				// of it.
				curlangtag = LANGTAG5.getText();

			}

		}

		catch (RecognitionException rex) {
			throw rex;
		}
	}

	// $ANTLR end "langtag"

	public static class string_return extends ParserRuleReturnScope {
	}

	// $ANTLR start "string"
	// string : ( STRING_LITERAL1 | STRING_LITERAL2 | STRING_LITERAL_LONG1 | STRING_LITERAL_LONG2 ) ;
	public final TripleQueryParser.string_return string() throws RecognitionException {
		TripleQueryParser.string_return retval = new TripleQueryParser.string_return();
		// The start token is recorded before consuming, so that rdfLiteral() can read the matched
		// span.
		retval.start = input.LT(1);

		try {
			{
				// Set match over the four string literal types, 11 to 14.
				if ((input.LA(1) >= STRING_LITERAL1 && input.LA(1) <= STRING_LITERAL_LONG2)) {
					input.consume();
					// Clearing the runtime's error-recovery flag after a successful match allows
					// later errors to be reported again.
					state.errorRecovery = false;
				} else {
					MismatchedSetException mse = new MismatchedSetException(null, input);
					throw mse;
				}

			}

			// LT(-1) is the token just consumed, so start and stop are the same token here.
			retval.stop = input.LT(-1);

		}

		catch (RecognitionException rex) {
			throw rex;
		}
		return retval;
	}

	// $ANTLR end "string"

	public static final BitSet FOLLOW_query_in_queries53 = new BitSet(new long[] { 0x0000000000000070L });
	public static final BitSet FOLLOW_EOF_in_queries56 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_updateoperation_in_query68 = new BitSet(new long[] { 0x0000000000000080L });
	public static final BitSet FOLLOW_selectoperation_in_query70 = new BitSet(new long[] { 0x0000000000000080L });
	public static final BitSet FOLLOW_whereclause_in_query73 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_deleteorinsert_in_updateoperation81 = new BitSet(
			new long[] { 0x0000000010000000L });
	public static final BitSet FOLLOW_28_in_updateoperation83 = new BitSet(new long[] { 0x0000000000000300L });
	public static final BitSet FOLLOW_triple_in_updateoperation85 = new BitSet(new long[] { 0x0000000020000000L });
	public static final BitSet FOLLOW_29_in_updateoperation87 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_select_in_selectoperation93 = new BitSet(new long[] { 0x0000000000007B00L });
	public static final BitSet FOLLOW_nodeseries_in_selectoperation95 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_where_in_whereclause101 = new BitSet(new long[] { 0x0000000010000000L });
	public static final BitSet FOLLOW_28_in_whereclause103 = new BitSet(new long[] { 0x0000000020000300L });
	public static final BitSet FOLLOW_triple_in_whereclause105 = new BitSet(new long[] { 0x0000000020000300L });
	public static final BitSet FOLLOW_29_in_whereclause108 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_iriorvar_in_triple117 = new BitSet(new long[] { 0x0000000000000300L });
	public static final BitSet FOLLOW_iriorvar_in_triple119 = new BitSet(new long[] { 0x0000000000007B00L });
	public static final BitSet FOLLOW_node_in_triple121 = new BitSet(new long[] { 0x0000000040000000L });
	public static final BitSet FOLLOW_30_in_triple123 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_node_in_nodeseries132 = new BitSet(new long[] { 0x0000000000007B02L });
	public static final BitSet FOLLOW_iri_in_iriorvar143 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_var_in_iriorvar147 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_iri_in_node157 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_var_in_node161 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_rdfLiteral_in_node165 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_delete_in_deleteorinsert177 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_insert_in_deleteorinsert181 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_INSERT_in_insert191 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_DELETE_in_delete199 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_SELECT_in_select207 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_WHERE_in_where217 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_IRI_in_iri228 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_VAR_in_var236 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_string_in_rdfLiteral245 = new BitSet(new long[] { 0x0000000080000400L });
	public static final BitSet FOLLOW_langtag_in_rdfLiteral248 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_datatypeDecl_in_rdfLiteral252 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_31_in_datatypeDecl262 = new BitSet(new long[] { 0x0000000000000100L });
	public static final BitSet FOLLOW_IRI_in_datatypeDecl264 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_LANGTAG_in_langtag272 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_set_in_string0 = new BitSet(new long[] { 0x0000000000000002L });

}
