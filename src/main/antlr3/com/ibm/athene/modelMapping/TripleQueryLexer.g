/*
 * Lexer for the triple query language read by TripleQueryParser.
 *
 * The token types come from TripleQuery.tokens (in the imports folder), which holds the
 * numbers compiled into TripleQueryParser: INSERT=4 up to ECHAR=27, and the literals
 * '{', '}', '.' and '^^' as T__28 to T__31. Every rule below carries one of those names, so
 * the generated constants equal the parser's. The parser tests some types by range
 * (INSERT to SELECT, IRI to VAR, STRING_LITERAL1 to STRING_LITERAL_LONG2), so the numbers
 * must not change.
 *
 * Token texts as the parser reads them through getText():
 *   IRI      the IRI without the angle brackets, <http://ex.org/a> gives http://ex.org/a
 *   VAR      the variable with a '?' prefix, both ?x and $x give ?x
 *   LANGTAG  the tag without the '@', @en-US gives en-US
 *   STRING_LITERAL1, STRING_LITERAL2, STRING_LITERAL_LONG1, STRING_LITERAL_LONG2
 *            the string without its quotes and with its escapes decoded, "a\tb" gives a,
 *            a tab and b
 * WS and COMMENT ('#' to the end of the line) go to the hidden channel.
 */
lexer grammar TripleQueryLexer;

options {
	tokenVocab = TripleQuery;
}

@header {
package com.ibm.athene.modelMapping;

import java.util.ArrayList;
import java.util.List;
}

@members {
	/**
	 * Errors are collected while getErrors scans the input. Once that scan is done, the errors
	 * met again when the tokens are pulled for the parser are not added a second time.
	 */
	private List<String> errors = new ArrayList<String>();
	private boolean scanned = false;

	/**
	 * The ANTLR runtime calls this when a character sequence matches no token. The lexer then
	 * drops one character and goes on, so a single scan finds every error in the input.
	 */
	public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
		if (!scanned) {
			String hdr = getErrorHeader(e);
			String msg = getErrorMessage(e, tokenNames);
			errors.add(hdr + " " + msg);
		}
	}

	/**
	 * The first call lexes the rest of the input once to collect its errors, then puts the input
	 * and the lexer state back where they were, so that a token stream built afterwards still
	 * starts from the first token. This returns the live list, not a copy.
	 */
	public List<String> getErrors() {
		if (!scanned) {
			int start = input.mark();
			while (nextToken().getType() != Token.EOF) {
				// Only the errors are wanted here, so the tokens are thrown away.
			}
			reset();
			input.rewind(start);
			scanned = true;
		}
		return errors;
	}

	/**
	 * Strips quoteLength quote characters from each end of a matched string and decodes its
	 * escapes. The string rules only accept the escapes of ECHAR, so the character after a
	 * backslash is always one of t b n r f \ " '.
	 */
	private static String unquote(String text, int quoteLength) {
		StringBuilder sb = new StringBuilder();
		int end = text.length() - quoteLength;
		for (int i = quoteLength; i < end; i++) {
			char c = text.charAt(i);
			if (c == '\\') {
				i++;
				c = text.charAt(i);
				switch (c) {
				case 't': c = '\t'; break;
				case 'b': c = '\b'; break;
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 'f': c = '\f'; break;
				default: break; // \\, \" and \' stand for the character itself
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}
}

T__28 : '{' ;
T__29 : '}' ;
T__30 : '.' ;
T__31 : '^^' ;

// The keywords are matched in upper case only.
INSERT : 'INSERT' ;
DELETE : 'DELETE' ;
SELECT : 'SELECT' ;
WHERE : 'WHERE' ;

IRI
	: '<' IRI_CHARS* '>'
		{ setText(getText().substring(1, getText().length() - 1)); }
	;

// A variable name as in SPARQL: letters, digits and '_', plus the combining marks allowed
// after the first character.
VAR
	: ('?' | '$')
		( 'a'..'z' | 'A'..'Z' | '0'..'9' | '_'
		| '\u00C0'..'\u00D6' | '\u00D8'..'\u00F6' | '\u00F8'..'\u02FF' | '\u0370'..'\u037D'
		| '\u037F'..'\u1FFF' | '\u200C'..'\u200D' | '\u2070'..'\u218F' | '\u2C00'..'\u2FEF'
		| '\u3001'..'\uD7FF' | '\uF900'..'\uFDCF' | '\uFDF0'..'\uFFFD'
		)
		( 'a'..'z' | 'A'..'Z' | '0'..'9' | '_' | '\u00B7'
		| '\u00C0'..'\u00D6' | '\u00D8'..'\u00F6' | '\u00F8'..'\u037D' | '\u037F'..'\u1FFF'
		| '\u200C'..'\u200D' | '\u203F'..'\u2040' | '\u2070'..'\u218F' | '\u2C00'..'\u2FEF'
		| '\u3001'..'\uD7FF' | '\uF900'..'\uFDCF' | '\uFDF0'..'\uFFFD'
		)*
		{ setText("?" + getText().substring(1)); }
	;

LANGTAG
	: '@' ('a'..'z' | 'A'..'Z')+ (MINUS ('a'..'z' | 'A'..'Z' | '0'..'9')+)*
		{ setText(getText().substring(1)); }
	;

// The long forms come first: ''' and """ start a long string, not an empty short one.
STRING_LITERAL_LONG1
	: SINGLE_QUOTES_3
		((SINGLE_QUOTE SINGLE_QUOTE?)? (LEGAL_LONG_LITERAL1_CHARACTERS | ECHAR))*
		SINGLE_QUOTES_3
		{ setText(unquote(getText(), 3)); }
	;

STRING_LITERAL_LONG2
	: DOUBLE_QUOTES_3
		((DOUBLE_QUOTE DOUBLE_QUOTE?)? (LEGAL_LONG_LITERAL2_CHARACTERS | ECHAR))*
		DOUBLE_QUOTES_3
		{ setText(unquote(getText(), 3)); }
	;

STRING_LITERAL1
	: SINGLE_QUOTE (LEGAL_LITERAL1_CHARACTERS | ECHAR)* SINGLE_QUOTE
		{ setText(unquote(getText(), 1)); }
	;

STRING_LITERAL2
	: DOUBLE_QUOTE (LEGAL_LITERAL2_CHARACTERS | ECHAR)* DOUBLE_QUOTE
		{ setText(unquote(getText(), 1)); }
	;

WS
	: (' ' | '\t' | '\n' | '\r' | '\f')+
		{ $channel = HIDDEN; }
	;

COMMENT
	: '#' ~('\n' | '\r')*
		{ $channel = HIDDEN; }
	;

// Any character an IRI may hold: no spaces or control characters, and none of <>"{}|^`\
fragment IRI_CHARS
	: ~('\u0000'..'\u0020' | '<' | '>' | '"' | '{' | '}' | '|' | '^' | '`' | '\\')
	;

fragment MINUS : '-' ;

fragment SINGLE_QUOTE : '\'' ;

fragment LEGAL_LITERAL1_CHARACTERS : ~('\'' | '\\' | '\n' | '\r') ;

fragment DOUBLE_QUOTE : '"' ;

fragment LEGAL_LITERAL2_CHARACTERS : ~('"' | '\\' | '\n' | '\r') ;

fragment SINGLE_QUOTES_3 : '\'\'\'' ;

fragment LEGAL_LONG_LITERAL1_CHARACTERS : ~('\'' | '\\') ;

fragment DOUBLE_QUOTES_3 : '"""' ;

fragment LEGAL_LONG_LITERAL2_CHARACTERS : ~('"' | '\\') ;

fragment ECHAR : '\\' ('t' | 'b' | 'n' | 'r' | 'f' | '\\' | '"' | '\'') ;
