/*
 * The lexer of CoffeeScript. Whitespace (with the line ends: the parser reads the indentation from it), comments ("#" to the end
 * of the line, "###" blocks), names and the words of the language, numbers, strings ('...' as one token; "..." in pieces of text
 * around interpolations "#{" ... "}"), here-documents (''' and """: start, body, end), regular expressions ("/" body "/flags") and
 * here-regexes ("///" ... "///flags"), embedded JavaScript (`...`) and the operators.
 *
 * Whether a "/" starts a regular expression depends on the token before: after an operand (a name, a literal, ")" "]" "}") it
 * divides (state OPERAND_END), elsewhere it starts one. After ".", "@" and "::" and before ":" a word is a property's name. Code
 * in an interpolation ends at the "}" that matches its "#{": the lexer keeps a stack of the states to go back to.
 */
package org.bralarex.lang.lexer;

import com.intellij.lexer.FlexLexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.text.CharSequenceReader;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

%%

%public
%class _CoffeeScriptLexer
%implements FlexLexer, CoffeeScriptTokenTypes
%function advanceImpl
%type IElementType
%unicode
%char

%{
  private static final Map<String, IElementType> KEYWORDS = new HashMap<>();
  static {
    Object[] words = {
      "if", IF, "unless", UNLESS, "else", ELSE, "then", THEN, "for", FOR, "own", OWN, "in", IN, "of", OF, "by", BY, "when", WHEN,
      "while", WHILE, "until", UNTIL, "loop", LOOP, "switch", SWITCH, "try", TRY, "catch", CATCH, "finally", FINALLY, "throw", THROW,
      "return", RETURN, "break", BREAK, "continue", CONTINUE, "class", CLASS, "extends", EXTENDS, "super", SUPER, "new", NEW,
      "delete", DELETE, "typeof", TYPEOF, "instanceof", INSTANCEOF, "do", DO, "debugger", DEBUGGER, "import", IMPORT, "export", EXPORT,
      "default", DEFAULT, "as", AS, "true", BOOL, "false", BOOL, "yes", BOOL, "no", BOOL, "on", BOOL, "off", BOOL, "null", NULL,
      "undefined", UNDEFINED, "this", THIS, "and", ANDAND, "or", OROR, "not", EXCL, "is", EQ_EQ_EQ, "isnt", NOT_EQ_EQ};
    for (int i = 0; i < words.length; i += 2) KEYWORDS.put((String)words[i], (IElementType)words[i + 1]);
  }

  private int myStart;
  /** The token before (whitespace and comments skipped), and whether it was an "@". */
  private IElementType myPrevious;
  private boolean myPreviousAt;
  private boolean myAt;
  /** The "{" open in the code of the interpolation being read, not yet closed. */
  private int myBraceDepth;
  /** The states to go back to when the code of an interpolation ends, with the depth saved then. */
  private final Deque<int[]> myStack = new ArrayDeque<>();

  @Override
  public int getTokenEnd() {
    return myStart + (int)yychar + yylength();
  }

  @Override
  public void reset(CharSequence buf, int start, int end, int initialState) {
    myStart = start;
    myStack.clear();
    myBraceDepth = 0;
    myPrevious = null;
    yyreset(new CharSequenceReader(buf.subSequence(start, end)));
    yybegin(initialState);
  }

  @Override
  public IElementType advance() throws IOException {
    int before = yystate();
    IElementType type = advanceImpl();
    int after = yystate();
    if (type != null && type != WHITE_SPACE && type != LINE_COMMENT && type != BLOCK_COMMENT) {
      if ((before == YYINITIAL || before == OPERAND_END) && (after == YYINITIAL || after == OPERAND_END)) yybegin(endsOperand(type) ? OPERAND_END : YYINITIAL);
      myPrevious = type;
      myPreviousAt = myAt;
      myAt = false;
    }
    return type;
  }

  private static boolean endsOperand(IElementType type) {
    return type == IDENTIFIER || type == NUMBER || type == STRING_LITERAL || type == HEREDOC_END || type == REGEX_END ||
           type == HEREGEX_END || type == JAVASCRIPT_LITERAL || type == PARENTHESIS_END || type == BRACKET_END || type == BRACE_END ||
           type == INTERPOLATION_END || type == THIS || type == BOOL || type == NULL || type == UNDEFINED || type == SUPER ||
           type == PLUS_PLUS || type == MINUS_MINUS || type == EXIST;
  }

  /** A word: the language's word, or a name (always after ".", "@" and "::"). */
  private IElementType word() {
    if (myPrevious == DOT || myPrevious == PROTOTYPE || myPreviousAt) return IDENTIFIER;
    IElementType keyword = KEYWORDS.get(yytext().toString());
    return keyword != null ? keyword : IDENTIFIER;
  }

  private IElementType openInterpolation(int returnState) {
    myStack.push(new int[]{returnState, myBraceDepth});
    myBraceDepth = 0;
    yybegin(YYINITIAL);
    return INTERPOLATION_START;
  }

  /** A "}": the end of an interpolation's code when no inner brace is open. */
  private IElementType closeBrace() {
    if (myBraceDepth == 0 && !myStack.isEmpty()) {
      int[] saved = myStack.pop();
      myBraceDepth = saved[1];
      yybegin(saved[0]);
      return INTERPOLATION_END;
    }
    if (myBraceDepth > 0) myBraceDepth--;
    return BRACE_END;
  }
%}

%state OPERAND_END
%xstate DQ_STRING, SQ_HEREDOC, DQ_HEREDOC, REGEXP, HEREGEXP

WHITE_SPACE=[ \t\f\r\n]+
WORD=[a-zA-Z_$][a-zA-Z0-9_$]*
DIGITS=[0-9][0-9_]*
EXPONENT=[eE][+-]?[0-9]+
NUMBER=0[xX][0-9a-fA-F]+ | 0[bB][01]+ | 0[oO][0-7]+ | ({DIGITS} ("." [0-9]+)? | "." [0-9]+) {EXPONENT}?
SQ_STRING=\'([^\\\']|\\[^])*\'?
DQ_CHAR=[^\"\\#]|\\[^]|"#"[^{\"]
REGEX_BODY=([^/\\\[\n\r \t*]|\\[^\n\r]|\[([^\]\\\n\r]|\\[^\n\r])*\])([^/\\\[\n\r]|\\[^\n\r]|\[([^\]\\\n\r]|\\[^\n\r])*\])*
REGEX_FLAGS=[gimuy]*

%%

<YYINITIAL, OPERAND_END> {
  {WHITE_SPACE}                  { return WHITE_SPACE; }
  "###" [^#] ~"###"              { return BLOCK_COMMENT; }
  "#" [^\r\n]*                   { return LINE_COMMENT; }
  "`" [^`]* "`"                  { return JAVASCRIPT_LITERAL; }
  {NUMBER}                       { return NUMBER; }
  {WORD} / [ \t]* ":" [^:]       { return IDENTIFIER; }
  {WORD}                         { return word(); }
  "'''"                          { yybegin(SQ_HEREDOC); return HEREDOC_START; }
  "\"\"\""                       { yybegin(DQ_HEREDOC); return HEREDOC_START; }
  {SQ_STRING}                    { return STRING_LITERAL; }
  \" {DQ_CHAR}* "#"? \"          { return STRING_LITERAL; }
  \" {DQ_CHAR}* / "#{"           { yybegin(DQ_STRING); return STRING_LITERAL; }
  \" {DQ_CHAR}* "#"?             { return STRING_LITERAL; }
  "///"                          { yybegin(HEREGEXP); return HEREGEX_START; }

  "@"                            { myAt = true; return THIS; }
  "->"                           { return FUNCTION; }
  "=>"                           { return FUNCTION_BIND; }
  "..."                          { return SPLAT; }
  ".."                           { return RANGE; }
  "::"                           { return PROTOTYPE; }
  "."                            { return DOT; }
  "?="                           { return EXIST_EQ; }
  "?"                            { return EXIST; }
  "==" "="?                      { return EQ_EQ_EQ; }
  "!=" "="?                      { return NOT_EQ_EQ; }
  "&&="                          { return AND_AND_EQ; }
  "||="                          { return OR_OR_EQ; }
  "&&"                           { return ANDAND; }
  "||"                           { return OROR; }
  "!"                            { return EXCL; }
  "~"                            { return TILDE; }
  "++"                           { return PLUS_PLUS; }
  "--"                           { return MINUS_MINUS; }
  "+="                           { return PLUS_EQ; }
  "-="                           { return MINUS_EQ; }
  "*" "*"? "="                   { return MULT_EQ; }
  "%" "%"? "="                   { return PERC_EQ; }
  "<<="                          { return LT_LT_EQ; }
  ">>>="                         { return GT_GT_GT_EQ; }
  ">>="                          { return GT_GT_EQ; }
  "&="                           { return AND_EQ; }
  "|="                           { return OR_EQ; }
  "^="                           { return XOR_EQ; }
  "<<"                           { return LT_LT; }
  ">>>"                          { return GT_GT_GT; }
  ">>"                           { return GT_GT; }
  "<="                           { return LE; }
  ">="                           { return GE; }
  "<"                            { return LT; }
  ">"                            { return GT; }
  "+"                            { return PLUS; }
  "-"                            { return MINUS; }
  "*" "*"?                       { return MULT; }
  "%" "%"?                       { return PERC; }
  "&"                            { return AND; }
  "|"                            { return OR; }
  "^"                            { return XOR; }
  "="                            { return EQ; }
  ","                            { return COMMA; }
  ";"                            { return SEMICOLON; }
  ":"                            { return COLON; }
  "("                            { return PARENTHESIS_START; }
  ")"                            { return PARENTHESIS_END; }
  "["                            { return BRACKET_START; }
  "]"                            { return BRACKET_END; }
  "{"                            { if (!myStack.isEmpty()) myBraceDepth++; return BRACE_START; }
  "}"                            { return closeBrace(); }
}

<YYINITIAL> {
  "/" {REGEX_BODY} "/"           { yypushback(yylength() - 1); yybegin(REGEXP); return REGEX_START; }
}

<YYINITIAL, OPERAND_END> {
  "/" "/"? "="                   { return DIV_EQ; }
  "/" "/"?                       { return DIV; }
  [^]                            { return BAD_CHARACTER; }
}

<REGEXP> {
  {REGEX_BODY}                   { return REGEX; }
  "/" {REGEX_FLAGS}              { yybegin(OPERAND_END); return REGEX_END; }
}

<HEREGEXP> {
  "///" {REGEX_FLAGS}            { yybegin(OPERAND_END); return HEREGEX_END; }
  "#{"                           { return openInterpolation(HEREGEXP); }
  ([^/#\\]|\\[^]|"/"[^/]|"//"[^/]|"#"[^{])+ { return HEREGEX; }
  [^]                            { return HEREGEX; }
}

<DQ_STRING> {
  "#{"                           { return openInterpolation(DQ_STRING); }
  {DQ_CHAR}* "#"? \"             { yybegin(OPERAND_END); return STRING_LITERAL; }
  {DQ_CHAR}+ / "#{"              { return STRING_LITERAL; }
  {DQ_CHAR}+ "#"?                { return STRING_LITERAL; }
  [^]                            { return STRING_LITERAL; }
}

<SQ_HEREDOC> {
  "'''"                          { yybegin(OPERAND_END); return HEREDOC_END; }
  ([^']|"'"[^']|"''"[^'])+       { return HEREDOC; }
  [^]                            { return HEREDOC; }
}

<DQ_HEREDOC> {
  "\"\"\""                       { yybegin(OPERAND_END); return HEREDOC_END; }
  "#{"                           { return openInterpolation(DQ_HEREDOC); }
  ([^\"\\#]|\\[^]|"#"[^{]|\"[^\"]|\"\"[^\"])+ { return HEREDOC; }
  [^]                            { return HEREDOC; }
}
