/*
 * The scanner of Cassandra's CQL: white space, "--", "//" and block comments, names (plain and in double quotes, the
 * quote doubled inside), string literals in single quotes (the quote doubled inside), blobs (0x...), numbers, and the
 * punctuation and operators, longest first. Keywords are names here; the dialect's lexer turns a name into its keyword
 * and reads $$ ... $$ text (function bodies).
 */
package com.intellij.sql.psi.impl.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.util.text.CharSequenceReader;

%%

%public
%class _CassLexer
%implements FlexLexer
%function advance
%type IElementType
%unicode
%char

%{
  private int myStart;

  public _CassLexer() {
    this((java.io.Reader)null);
  }

  @Override
  public int getTokenEnd() {
    return myStart + (int)yychar + yylength();
  }

  @Override
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myStart = start;
    yyreset(new CharSequenceReader(buf.subSequence(start, end)));
    yybegin(initialState);
  }
%}

WHITE_SPACE = [ \t\f\r\n]+
LINE_COMMENT = ("--" | "//") [^\r\n]*
BLOCK_COMMENT = "/*" ([^*] | "*"+ [^*/])* "*"+ "/"
UNCLOSED_BLOCK_COMMENT = "/*" ([^*] | "*"+ [^*/])* "*"*
IDENT_START = [A-Za-z_\u0080-\uffff]
IDENT_PART = [A-Za-z0-9_\u0080-\uffff]
IDENT = {IDENT_START} {IDENT_PART}*
DELIMITED_IDENT = \" ([^\"] | \"\")* \"?
STRING = "'" ([^'] | "''")* "'"?
BLOB = 0 [xX] [0-9A-Fa-f]*
DIGITS = [0-9]+
INTEGER = {DIGITS}
FLOAT = ({DIGITS} "." {DIGITS}? | "." {DIGITS}) ([Ee] [+-]? {DIGITS})? | {DIGITS} [Ee] [+-]? {DIGITS}

%%

{WHITE_SPACE}            { return TokenType.WHITE_SPACE; }
{LINE_COMMENT}           { return SqlTokens.SQL_LINE_COMMENT; }
{BLOCK_COMMENT}          { return SqlTokens.SQL_BLOCK_COMMENT; }
{UNCLOSED_BLOCK_COMMENT} { return SqlTokens.SQL_BLOCK_COMMENT; }

{STRING}                 { return SqlTokens.SQL_STRING_TOKEN; }
{DELIMITED_IDENT}        { return SqlTokens.SQL_IDENT_DELIMITED; }
{BLOB}                   { return SqlTokens.SQL_BYTES_TOKEN; }
{IDENT}                  { return SqlTokens.SQL_IDENT; }
{FLOAT}                  { return SqlTokens.SQL_FLOAT_TOKEN; }
{INTEGER}                { return SqlTokens.SQL_INTEGER_TOKEN; }

"<="                     { return SqlTokens.SQL_OP_LE; }
">="                     { return SqlTokens.SQL_OP_GE; }
"!="                     { return SqlTokens.SQL_OP_NEQ2; }
","                      { return SqlTokens.SQL_COMMA; }
";"                      { return SqlTokens.SQL_SEMICOLON; }
"."                      { return SqlTokens.SQL_PERIOD; }
"("                      { return SqlTokens.SQL_LEFT_PAREN; }
")"                      { return SqlTokens.SQL_RIGHT_PAREN; }
"["                      { return SqlTokens.SQL_LEFT_BRACKET; }
"]"                      { return SqlTokens.SQL_RIGHT_BRACKET; }
"{"                      { return SqlTokens.SQL_LEFT_BRACE; }
"}"                      { return SqlTokens.SQL_RIGHT_BRACE; }
":"                      { return SqlTokens.SQL_COLON; }
"$"                      { return SqlTokens.SQL_DOLLAR; }
"?"                      { return SqlTokens.SQL_QUESTION_MARK; }
"*"                      { return SqlTokens.SQL_ASTERISK; }
"+"                      { return SqlTokens.SQL_OP_PLUS; }
"-"                      { return SqlTokens.SQL_OP_MINUS; }
"/"                      { return SqlTokens.SQL_OP_DIV; }
"%"                      { return SqlTokens.SQL_OP_MODULO; }
"="                      { return SqlTokens.SQL_OP_EQ; }
"<"                      { return SqlTokens.SQL_OP_LT; }
">"                      { return SqlTokens.SQL_OP_GT; }

[^]                      { return TokenType.BAD_CHARACTER; }
