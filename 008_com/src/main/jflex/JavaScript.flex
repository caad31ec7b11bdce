/*
 * The lexer of JavaScript and all its dialects (DialectOptionHolder names each dialect's lexer class,
 * _<DIALECT>Lexer, a subclass of this one). The dialect decides which words are keywords and whether
 * element literals (JSX, E4X), here-documents (Nashorn) and Flow's exact object braces are read.
 *
 * Where a "/" starts a regular expression and a "<" an element literal depends on the token before:
 * after an operand (a name, a literal, ")" "]" "}") "/" divides and "<" compares (state DIV),
 * elsewhere (state YYINITIAL) they start a regular expression or an element. A template string's
 * "${" and an element's "{" open code that the matching "}" closes: the lexer keeps a stack of the
 * states to go back to.
 */
package com.intellij.lang.javascript;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

%%

%public
%class _JavaScriptLexer
%implements FlexLexer
%function advanceImpl
%type IElementType
%unicode
%char

%{
  private DialectOptionHolder myDialect = DialectOptionHolder.ECMA_6;
  private Map<String, IElementType> myKeywords = JSKeywordSets.keywords(DialectOptionHolder.ECMA_6);
  private boolean myHighlightingFragment;
  private int myStart;
  /** The open "{" of code in a template or an element, not yet closed, counted since the code began. */
  private int myBraceDepth;
  /** The elements open in the element literal being read. */
  private int myXmlDepth;
  /** Whether the tag being read is an end tag. */
  private boolean myEndTag;
  private String myHeredocBound;
  /** Whether lines of a here-document's body were read and not yet given as its token. */
  private boolean myHeredocBodyRead;
  private char myQuote;
  /** The states to go back to when code in a template or an element ends, with the counts saved then. */
  private final Deque<int[]> myStack = new ArrayDeque<>();

  public _JavaScriptLexer(Reader in, boolean highlightingFragment, DialectOptionHolder dialect) {
    this(in);
    myHighlightingFragment = highlightingFragment;
    myDialect = dialect;
    myKeywords = JSKeywordSets.keywords(dialect);
  }

  public DialectOptionHolder getDialect() {
    return myDialect;
  }

  @Override
  public int getTokenEnd() {
    return myStart + (int)yychar + yylength();
  }

  public int getTokenStart() {
    return myStart + (int)yychar;
  }

  @Override
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myStart = start;
    myStack.clear();
    myBraceDepth = 0;
    myXmlDepth = 0;
    yyreset(new CharSequenceReader(buf, start, end));
    yybegin(initialState);
  }

  @Override
  public IElementType advance() throws IOException {
    int before = yystate();
    IElementType type = advanceImpl();
    int after = yystate();
    // Only between tokens of code: a state that an action chose (a template, an element) stays.
    if (type != null && (before == YYINITIAL || before == DIV) && (after == YYINITIAL || after == DIV) &&
        !JSTokenTypes.COMMENTS_AND_WHITESPACES.contains(type)) {
      yybegin(endsOperand(type) ? DIV : YYINITIAL);
    }
    return type;
  }

  /** Whether "/" after the token divides (the token ends an operand) rather than starting a regular expression. */
  private static boolean endsOperand(IElementType type) {
    if (type == JSTokenTypes.IDENTIFIER || type == JSTokenTypes.NUMERIC_LITERAL || JSTokenTypes.STRING_LITERALS.contains(type) ||
        type == JSTokenTypes.REGEXP_LITERAL || type == JSTokenTypes.RPAR || type == JSTokenTypes.RBRACKET ||
        type == JSTokenTypes.RBRACE || type == JSTokenTypes.OR_RBRACE || type == JSTokenTypes.THIS_KEYWORD ||
        type == JSTokenTypes.SUPER_KEYWORD || type == JSTokenTypes.NULL_KEYWORD || type == JSTokenTypes.TRUE_KEYWORD ||
        type == JSTokenTypes.FALSE_KEYWORD || type == JSTokenTypes.PLUSPLUS || type == JSTokenTypes.MINUSMINUS) {
      return true;
    }
    // A contextual keyword is mostly a name there; those that start an operand are not.
    return JSKeywordSets.IDENTIFIER_NAMES.contains(type) && !JSKeywordSets.OPERAND_PREFIX_KEYWORDS.contains(type);
  }

  private boolean hasXml() {
    return myDialect.hasFeature(com.intellij.lang.javascript.dialects.JSLanguageFeature.E4X) && !myDialect.isTypeScript || myDialect.isTSX;
  }

  private void push(int returnState) {
    myStack.push(new int[]{returnState, myBraceDepth, myXmlDepth});
    myBraceDepth = 0;
    myXmlDepth = 0;
  }

  /** Closes a "}": the end of code in a template or an element when no inner brace is open. */
  private IElementType closeBrace() {
    if (myBraceDepth == 0 && !myStack.isEmpty()) {
      int[] saved = myStack.pop();
      myBraceDepth = saved[1];
      myXmlDepth = saved[2];
      yybegin(saved[0]);
    }
    else if (myBraceDepth > 0) {
      myBraceDepth--;
    }
    return JSTokenTypes.RBRACE;
  }

  /** After a tag's ">" or "/>": into the element's content, or out of the literal when its last element closed. */
  private void afterTag(boolean opensContent) {
    if (opensContent) myXmlDepth++;
    yybegin(myXmlDepth == 0 ? DIV : TAG_CONTENT);
  }

  /** A tag's ">": an end tag closes its element, a start tag opens the element's content. */
  private void closeTag() {
    if (myEndTag) {
      myXmlDepth--;
      afterTag(false);
    }
    else {
      afterTag(true);
    }
  }

  private IElementType word(CharSequence text) {
    IElementType keyword = myKeywords.get(text.toString());
    return keyword != null ? keyword : JSTokenTypes.IDENTIFIER;
  }

  private static final class CharSequenceReader extends Reader {
    private final CharSequence myText;
    private int myPosition;
    private final int myEnd;

    CharSequenceReader(CharSequence text, int start, int end) {
      myText = text;
      myPosition = start;
      myEnd = end;
    }

    @Override
    public int read(char[] buffer, int offset, int length) {
      if (myPosition >= myEnd) return -1;
      int n = Math.min(length, myEnd - myPosition);
      for (int i = 0; i < n; i++) buffer[offset + i] = myText.charAt(myPosition++);
      return n;
    }

    @Override
    public void close() { }
  }
%}

%state DIV
%xstate TEMPLATE, TEMPLATE_EXPRESSION_START, TAG_NAME, TAG_ATTRIBUTES, TAG_ATTRIBUTE_VALUE, TAG_CONTENT, HEREDOC

LINE_TERMINATOR = \r\n | [\r\n\u2028\u2029]
WHITE_SPACE_CHAR = [ \t\f\u00a0\ufeff] | {LINE_TERMINATOR}
IDENTIFIER_START = [:jletter:] | "\\u" [0-9a-fA-F]{4} | "\\u{" [0-9a-fA-F]+ "}"
IDENTIFIER_PART = [:jletterdigit:] | "\\u" [0-9a-fA-F]{4} | "\\u{" [0-9a-fA-F]+ "}" | \u200c | \u200d
IDENTIFIER = {IDENTIFIER_START} {IDENTIFIER_PART}*

DIGITS = [0-9] ([0-9_]* [0-9])?
EXPONENT = [eE] [+-]? {DIGITS}
DECIMAL = ({DIGITS} "." {DIGITS}? | "." {DIGITS} | {DIGITS}) {EXPONENT}?
HEX = 0 [xX] [0-9a-fA-F] ([0-9a-fA-F_]* [0-9a-fA-F])?
OCTAL = 0 [oO] [0-7] ([0-7_]* [0-7])?
BINARY = 0 [bB] [01] ([01_]* [01])?
NUMBER = ({DECIMAL} | {HEX} | {OCTAL} | {BINARY}) n?

ESCAPE = \\ ([^\r\n] | {LINE_TERMINATOR})
DOUBLE_QUOTED = \" ([^\"\\\r\n] | {ESCAPE})* \"?
SINGLE_QUOTED = \' ([^\'\\\r\n] | {ESCAPE})* \'?

REGEXP_CLASS = "[" ([^\]\\\r\n] | \\[^\r\n])* "]"
REGEXP_FIRST = [^/\\\[\r\n*] | \\[^\r\n] | {REGEXP_CLASS}
REGEXP_CHAR = [^/\\\[\r\n] | \\[^\r\n] | {REGEXP_CLASS}
REGEXP = "/" {REGEXP_FIRST} {REGEXP_CHAR}* "/" [a-zA-Z]*

XML_NAME = [:jletter:] ([:jletterdigit:] | [\-.:])*

%%

<YYINITIAL, DIV> {
  {WHITE_SPACE_CHAR}+          { return JSTokenTypes.WHITE_SPACE; }
  "/**" "*"* "/"               { return JSTokenTypes.C_STYLE_COMMENT; }
  "/**" ([^*] | "*"+ [^*/])* ("*"+ "/")?  { return JSTokenTypes.DOC_COMMENT; }
  "/*" ([^*] | "*"+ [^*/])* ("*"+ "/")?   { return JSTokenTypes.C_STYLE_COMMENT; }
  "//" [^\r\n\u2028\u2029]*    { return JSTokenTypes.END_OF_LINE_COMMENT; }

  {NUMBER}                     { return JSTokenTypes.NUMERIC_LITERAL; }
  {DOUBLE_QUOTED}              { return JSTokenTypes.STRING_LITERAL; }
  {SINGLE_QUOTED}              { return JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL; }
  "`"                          { yybegin(TEMPLATE); return JSTokenTypes.BACKQUOTE; }
  {IDENTIFIER}                 { return word(yytext()); }

  "{|"                         { if (myDialect.isFlow) { myBraceDepth++; return JSTokenTypes.LBRACE_OR; }
                                 yypushback(1); myBraceDepth++; return JSTokenTypes.LBRACE; }
  "|}"                         { if (myDialect.isFlow) { closeBrace(); return JSTokenTypes.OR_RBRACE; }
                                 yypushback(1); return JSTokenTypes.OR; }
  "{"                          { myBraceDepth++; return JSTokenTypes.LBRACE; }
  "}"                          { return closeBrace(); }
  "("                          { return JSTokenTypes.LPAR; }
  ")"                          { return JSTokenTypes.RPAR; }
  "["                          { return JSTokenTypes.LBRACKET; }
  "]"                          { return JSTokenTypes.RBRACKET; }
  ";"                          { return JSTokenTypes.SEMICOLON; }
  ","                          { return JSTokenTypes.COMMA; }
  "..."                        { return JSTokenTypes.DOT_DOT_DOT; }
  ".."                         { if (myDialect.hasFeature(com.intellij.lang.javascript.dialects.JSLanguageFeature.E4X)) return JSTokenTypes.DOT_DOT;
                                 yypushback(1); return JSTokenTypes.DOT; }
  "."                          { return JSTokenTypes.DOT; }
  "?." / [^0-9]                { return JSTokenTypes.ELVIS; }
  "??="                        { return JSTokenTypes.QUEST_QUEST_EQ; }
  "??"                         { return JSTokenTypes.QUEST_QUEST; }
  "?"                          { return JSTokenTypes.QUEST; }
  "::"                         { return JSTokenTypes.COLON_COLON; }
  ":"                          { return JSTokenTypes.COLON; }
  "<="                         { return JSTokenTypes.LE; }
  ">="                         { return JSTokenTypes.GE; }
  ">"                          { return JSTokenTypes.GT; }
  "==="                        { return JSTokenTypes.EQEQEQ; }
  "!=="                        { return JSTokenTypes.NEQEQ; }
  "=="                         { return JSTokenTypes.EQEQ; }
  "!="                         { return JSTokenTypes.NE; }
  "=>"                         { return JSTokenTypes.EQGT; }
  "="                          { return JSTokenTypes.EQ; }
  "+="                         { return JSTokenTypes.PLUSEQ; }
  "-="                         { return JSTokenTypes.MINUSEQ; }
  "**="                        { return JSTokenTypes.MULTMULTEQ; }
  "*="                         { return JSTokenTypes.MULTEQ; }
  "%="                         { return JSTokenTypes.PERCEQ; }
  "<<="                        { return JSTokenTypes.LTLTEQ; }
  "&&="                        { return JSTokenTypes.AND_AND_EQ; }
  "||="                        { return JSTokenTypes.OR_OR_EQ; }
  "&="                         { return JSTokenTypes.ANDEQ; }
  "|="                         { return JSTokenTypes.OREQ; }
  "^="                         { return JSTokenTypes.XOREQ; }
  "++"                         { return JSTokenTypes.PLUSPLUS; }
  "--"                         { return JSTokenTypes.MINUSMINUS; }
  "+"                          { return JSTokenTypes.PLUS; }
  "-"                          { return JSTokenTypes.MINUS; }
  "**"                         { return JSTokenTypes.MULTMULT; }
  "*"                          { return JSTokenTypes.MULT; }
  "%"                          { return JSTokenTypes.PERC; }
  "<<"                         { return JSTokenTypes.LTLT; }
  "&&"                         { return JSTokenTypes.ANDAND; }
  "||"                         { return JSTokenTypes.OROR; }
  "&"                          { return JSTokenTypes.AND; }
  "|"                          { return JSTokenTypes.OR; }
  "^"                          { return JSTokenTypes.XOR; }
  "!"                          { return JSTokenTypes.EXCL; }
  "~"                          { return JSTokenTypes.TILDE; }
  "@"                          { return JSTokenTypes.AT; }
  "#"                          { return JSTokenTypes.SHARP; }
  "\\"                         { return JSTokenTypes.BAD_CHARACTER; }
}

<DIV> {
  "/="                         { return JSTokenTypes.DIVEQ; }
  "/"                          { return JSTokenTypes.DIV; }
  "<"                          { return JSTokenTypes.LT; }
}

<YYINITIAL> {
  {REGEXP}                     { return JSTokenTypes.REGEXP_LITERAL; }
  "/="                         { return JSTokenTypes.DIVEQ; }
  "/"                          { return JSTokenTypes.DIV; }
  // "<T,>" and "<T extends U>" open type parameters (of a generic arrow function), not an element
  "<" / {IDENTIFIER} ({WHITE_SPACE_CHAR}* "," | {WHITE_SPACE_CHAR}+ "extends" {WHITE_SPACE_CHAR}) { return JSTokenTypes.LT; }
  "<" / ({XML_NAME} | ">")     { if (!hasXml()) return JSTokenTypes.LT;
                                 myEndTag = false; yybegin(TAG_NAME); return JSTokenTypes.XML_START_TAG_START; }
  "<<" {IDENTIFIER}            { if (!myDialect.isNashorn) { yypushback(yylength() - 2); return JSTokenTypes.LTLT; }
                                 myHeredocBound = yytext().toString().substring(2); myHeredocBodyRead = false;
                                 yybegin(HEREDOC); return JSTokenTypes.HEREDOC_BOUND; }
  "<"                          { return JSTokenTypes.LT; }
}

<TEMPLATE> {
  "`"                          { yybegin(DIV); return JSTokenTypes.BACKQUOTE; }
  "${"                         { yypushback(1); yybegin(TEMPLATE_EXPRESSION_START); return JSTokenTypes.DOLLAR; }
  ([^`$\\] | \\[^] | "$" [^{`\\])+ | "$" { return JSTokenTypes.STRING_TEMPLATE_PART; }
  [^]                          { return JSTokenTypes.STRING_TEMPLATE_PART; }
}

<TEMPLATE_EXPRESSION_START> {
  "{"                          { push(TEMPLATE); yybegin(YYINITIAL); return JSTokenTypes.LBRACE; }
}

<TAG_NAME> {
  {XML_NAME}                   { yybegin(TAG_ATTRIBUTES); return JSTokenTypes.XML_NAME; }
  ">"                          { closeTag(); return JSTokenTypes.XML_TAG_END; }
  {WHITE_SPACE_CHAR}+          { return JSTokenTypes.WHITE_SPACE; }
  [^]                          { yybegin(TAG_ATTRIBUTES); return JSTokenTypes.BAD_CHARACTER; }
}

<TAG_ATTRIBUTES> {
  {WHITE_SPACE_CHAR}+          { return JSTokenTypes.WHITE_SPACE; }
  {XML_NAME}                   { return JSTokenTypes.XML_NAME; }
  "="                          { return JSTokenTypes.XML_ATTR_EQUAL; }
  \" | \'                      { yybegin(TAG_ATTRIBUTE_VALUE); myQuote = yycharat(0); return JSTokenTypes.XML_ATTR_VALUE_START; }
  "{"                          { push(TAG_ATTRIBUTES); yybegin(YYINITIAL); return JSTokenTypes.LBRACE; }
  "/>"                         { afterTag(false); return JSTokenTypes.XML_EMPTY_TAG_END; }
  ">"                          { closeTag(); return JSTokenTypes.XML_TAG_END; }
  [^]                          { return JSTokenTypes.BAD_CHARACTER; }
}

<TAG_ATTRIBUTE_VALUE> {
  \" | \'                      { if (yycharat(0) == myQuote) { yybegin(TAG_ATTRIBUTES); return JSTokenTypes.XML_ATTR_VALUE_END; }
                                 return JSTokenTypes.XML_ATTR_VALUE; }
  [^\"\']+                     { return JSTokenTypes.XML_ATTR_VALUE; }
}

<TAG_CONTENT> {
  "</"                         { myEndTag = true; yybegin(TAG_NAME); return JSTokenTypes.XML_END_TAG_START; }
  "<!--" ([^-] | "-"+ [^->])* ("-"+ "->")? { return JSTokenTypes.XML_STYLE_COMMENT; }
  "<"                          { myEndTag = false; yybegin(TAG_NAME); return JSTokenTypes.XML_START_TAG_START; }
  "{"                          { push(TAG_CONTENT); yybegin(YYINITIAL); return JSTokenTypes.LBRACE; }
  "&#" [0-9]+ ";" | "&#x" [0-9a-fA-F]+ ";" { return JSTokenTypes.XML_CHAR_ENTITY_REF; }
  "&" {XML_NAME} ";"           { return JSTokenTypes.XML_ENTITY_REF; }
  {WHITE_SPACE_CHAR}+          { return JSTokenTypes.XML_TAG_WHITE_SPACE; }
  ([^<{&\ \t\f\r\n] | "&")+ ({WHITE_SPACE_CHAR}+ ([^<{&\ \t\f\r\n] | "&")+)* { return JSTokenTypes.XML_TAG_CONTENT; }
}

<HEREDOC> {
  // The body runs to the line that holds the bound alone; the lines before it make one token.
  [^\r\n]* {LINE_TERMINATOR}?  { String line = yytext().toString();
                                 String trimmed = line.trim();
                                 // the line that starts with the bound alone ends the body ("EOF;" too)
                                 if (trimmed.startsWith(myHeredocBound) &&
                                     (trimmed.length() == myHeredocBound.length() ||
                                      !Character.isJavaIdentifierPart(trimmed.charAt(myHeredocBound.length())))) {
                                   if (myHeredocBodyRead) { myHeredocBodyRead = false; yypushback(yylength()); return JSTokenTypes.HEREDOC_BODY; }
                                   int indent = line.indexOf(myHeredocBound);
                                   if (indent > 0) { yypushback(yylength() - indent); return JSTokenTypes.WHITE_SPACE; }
                                   yypushback(yylength() - myHeredocBound.length());
                                   yybegin(DIV);
                                   return JSTokenTypes.HEREDOC_BOUND;
                                 }
                                 myHeredocBodyRead = true;
                               }
  <<EOF>>                      { if (myHeredocBodyRead) { myHeredocBodyRead = false; yybegin(DIV); return JSTokenTypes.HEREDOC_BODY; }
                                 return null; }
}

[^]                            { return JSTokenTypes.BAD_CHARACTER; }
