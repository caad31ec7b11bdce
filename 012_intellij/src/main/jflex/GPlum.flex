/*
 * The scanner of Greenplum (PostgreSQL's tokens): the standard tokens plus nested block comments, E'...' strings with backslash escapes,
 * U&'...' strings and U&"..." names, positional parameters ($1), "::" casts, the JSON, array and pattern operators
 * (->, ->>, #>, @>, <@, ~*, ...; the unusual ones as one custom operator token) and psql's backslash. Dollar quotes
 * ($$...$$, $tag$...$tag$) start with a "$" token that the dialect's lexer reads ahead from.
 */
package com.intellij.sql.psi.impl.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.util.text.CharSequenceReader;

%%

%public
%class _GPlumLexer
%implements FlexLexer
%function advance
%type IElementType
%unicode
%char

%{
  private int myStart;
  private int myCommentDepth;

  public _GPlumLexer() {
    this((java.io.Reader)null);
  }

  @Override
  public int getTokenEnd() {
    return myStart + (int)yychar + yylength();
  }

  @Override
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myStart = start;
    myCommentDepth = 0;
    yyreset(new CharSequenceReader(buf.subSequence(start, end)));
    yybegin(initialState);
  }
%}

%state IN_COMMENT

WHITE_SPACE = [ \t\f\r\n]+
LINE_COMMENT = "--" [^\r\n]*
IDENT_START = [A-Za-z_\u0080-\uffff]
IDENT_PART = [A-Za-z0-9_$\u0080-\uffff]
IDENT = {IDENT_START} {IDENT_PART}*
DELIMITED_IDENT = ([Uu] "&")? \" ([^\"] | \"\")* \"?
STRING = ([Nn] | [Uu] "&")? "'" ([^'] | "''")* "'"?
ESCAPE_STRING = [Ee] "'" ([^\\'] | \\ [^] | "''")* "'"?
BYTES = [Xx] "'" [0-9A-Fa-f \t\r\n]* "'"
BITS = [Bb] "'" [01 \t\r\n]* "'"
DIGITS = [0-9]+
INTEGER = {DIGITS}
FLOAT = ({DIGITS} "." {DIGITS}? | "." {DIGITS}) ([Ee] [+-]? {DIGITS})? | {DIGITS} [Ee] [+-]? {DIGITS}
PARAMETER = "$" {DIGITS}

%%

<IN_COMMENT> {
  "/*"                   { myCommentDepth++; }
  "*/"                   { if (--myCommentDepth == 0) { yybegin(YYINITIAL); return SqlTokens.SQL_BLOCK_COMMENT; } }
  [^]                    { }
  <<EOF>>                { yybegin(YYINITIAL); return SqlTokens.SQL_BLOCK_COMMENT; }
}

<YYINITIAL> {
  {WHITE_SPACE}          { return TokenType.WHITE_SPACE; }
  {LINE_COMMENT}         { return SqlTokens.SQL_LINE_COMMENT; }
  "/*"                   { myCommentDepth = 1; yybegin(IN_COMMENT); }

  {BYTES}                { return SqlTokens.SQL_BYTES_TOKEN; }
  {BITS}                 { return SqlTokens.SQL_BIT_STRING_TOKEN; }
  {ESCAPE_STRING}        { return SqlTokens.SQL_STRING_TOKEN; }
  {STRING}               { return SqlTokens.SQL_STRING_TOKEN; }
  {DELIMITED_IDENT}      { return SqlTokens.SQL_IDENT_DELIMITED; }
  {IDENT}                { return SqlTokens.SQL_IDENT; }
  {FLOAT}                { return SqlTokens.SQL_FLOAT_TOKEN; }
  {INTEGER}              { return SqlTokens.SQL_INTEGER_TOKEN; }
  {PARAMETER}            { return SqlTokens.SQL_PARAMETER_TOKEN; }

  "->>" | "->" | "#>>" | "#>" | "#-" | "@>" | "<@" | "?|" | "?&" | "~*" | "!~*" | "!~" | "~~*" | "~~" | "!~~*" | "!~~"
  | "&&" | "@@" | "@@@" | "<->" | "|/" | "||/" | "&<" | "&>" | "<<|" | "|>>" | "-|-" | "@-@" | "<^" | ">^" | "?#" | "?-" | "?-|" | "?||"
                         { return SqlTokens.PG_OP_CUSTOM; }
  "!!"                   { return SqlTokens.PG_OP_PRIME; }
  "::"                   { return SqlTokens.SQL_DOUBLE_COLON; }
  ":="                   { return SqlTokens.SQL_OP_ASSIGN; }
  "=>"                   { return SqlTokens.ORA_OP_NAMED_PARAM_BINDING; }
  "<>"                   { return SqlTokens.SQL_OP_NEQ; }
  "!="                   { return SqlTokens.SQL_OP_NEQ2; }
  "<="                   { return SqlTokens.SQL_OP_LE; }
  ">="                   { return SqlTokens.SQL_OP_GE; }
  "||"                   { return SqlTokens.SQL_OP_LOGICAL_OR; }
  "<<"                   { return SqlTokens.SQL_OP_LEFT_SHIFT; }
  ">>"                   { return SqlTokens.SQL_OP_RIGHT_SHIFT; }
  "\\."                  { return SqlTokens.PG_COPY_TERMINATOR; }
  "\\"                   { return SqlTokens.PG_PSQL_BACKSLASH; }
  ","                    { return SqlTokens.SQL_COMMA; }
  ";"                    { return SqlTokens.SQL_SEMICOLON; }
  "."                    { return SqlTokens.SQL_PERIOD; }
  "("                    { return SqlTokens.SQL_LEFT_PAREN; }
  ")"                    { return SqlTokens.SQL_RIGHT_PAREN; }
  "["                    { return SqlTokens.SQL_LEFT_BRACKET; }
  "]"                    { return SqlTokens.SQL_RIGHT_BRACKET; }
  "{"                    { return SqlTokens.SQL_LEFT_BRACE; }
  "}"                    { return SqlTokens.SQL_RIGHT_BRACE; }
  ":"                    { return SqlTokens.SQL_COLON; }
  "$"                    { return SqlTokens.SQL_DOLLAR; }
  "@"                    { return SqlTokens.PG_OP_CUSTOM; }
  "?"                    { return SqlTokens.SQL_QUESTION_MARK; }
  "*"                    { return SqlTokens.SQL_ASTERISK; }
  "+"                    { return SqlTokens.SQL_OP_PLUS; }
  "-"                    { return SqlTokens.SQL_OP_MINUS; }
  "/"                    { return SqlTokens.SQL_OP_DIV; }
  "%"                    { return SqlTokens.SQL_OP_MODULO; }
  "^"                    { return SqlTokens.SQL_OP_BITWISE_XOR; }
  "="                    { return SqlTokens.SQL_OP_EQ; }
  "<"                    { return SqlTokens.SQL_OP_LT; }
  ">"                    { return SqlTokens.SQL_OP_GT; }
  "!"                    { return SqlTokens.SQL_OP_NOT2; }
  "&"                    { return SqlTokens.SQL_OP_BITWISE_AND; }
  "|"                    { return SqlTokens.SQL_OP_BITWISE_OR; }
  "#"                    { return SqlTokens.PG_OP_BITWISE_XOR; }
  "~"                    { return SqlTokens.SQL_OP_INVERT; }

  [^]                    { return TokenType.BAD_CHARACTER; }
}
