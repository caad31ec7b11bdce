/*
 * The lexer of a JavaScript doc comment ("/** ... * /"): its start and end, the asterisks that begin its lines, tag names
 * ("@param"), a tag's type in braces ("{Array<string>}", braces nested) and the words of the text.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.JSDocTokenTypes;
import com.intellij.lexer.FlexLexer;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.text.CharSequenceReader;

%%

%public
%class _JSDocLexer
%implements FlexLexer
%function advance
%type IElementType
%unicode
%char

%{
  private int myStart;
  /** The braces of the type being read that are not closed yet. */
  private int myTypeDepth;

  public _JSDocLexer() {
    this((java.io.Reader)null);
  }

  @Override
  public int getTokenEnd() {
    return myStart + (int)yychar + yylength();
  }

  @Override
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myStart = start;
    myTypeDepth = 0;
    yyreset(new CharSequenceReader(buf.subSequence(start, end)));
    yybegin(initialState);
  }
%}

%state LINE_START
%state TYPE

WHITE_SPACE = [ \t\f]+
LINE_BREAK = \r\n | \r | \n

%%

<YYINITIAL> "/**"                       { return JSDocTokenTypes.DOC_COMMENT_START; }
<YYINITIAL, LINE_START> "*/"            { yybegin(YYINITIAL); return JSDocTokenTypes.DOC_COMMENT_END; }
<YYINITIAL, LINE_START, TYPE> ({WHITE_SPACE} | {LINE_BREAK})+ {
    CharSequence text = yytext();
    if (yystate() != TYPE && (text.toString().indexOf('\n') >= 0 || text.toString().indexOf('\r') >= 0)) yybegin(LINE_START);
    return TokenType.WHITE_SPACE;
  }
<LINE_START> "*"+                       { yybegin(YYINITIAL); return JSDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK; }
<LINE_START> [^]                        { yypushback(1); yybegin(YYINITIAL); }
<YYINITIAL> "@" [A-Za-z_][A-Za-z0-9_-]* { return JSDocTokenTypes.DOC_TAG_NAME; }
<YYINITIAL> "{"                         { myTypeDepth = 1; yybegin(TYPE); return JSDocTokenTypes.DOC_LBRACE; }
<TYPE> "{"                              { myTypeDepth++; return JSDocTokenTypes.DOC_COMMENT_DATA; }
<TYPE> "}"                              { if (--myTypeDepth > 0) return JSDocTokenTypes.DOC_COMMENT_DATA; yybegin(YYINITIAL); return JSDocTokenTypes.DOC_RBRACE; }
<TYPE> "*/"                             { yybegin(YYINITIAL); return JSDocTokenTypes.DOC_COMMENT_END; }
<TYPE> [^{}*\r\n \t\f]+ | "*"           { return JSDocTokenTypes.DOC_COMMENT_DATA; }
<YYINITIAL> [^*{}\r\n \t\f]+ | [*}]     { return JSDocTokenTypes.DOC_COMMENT_DATA; }
