// Stand-in for the IDE's Python plug-in: the token types of Python.
package com.jetbrains.python;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.HashMap;
import java.util.Map;

public final class PyTokenTypes {
  private PyTokenTypes() { }

  public static final IElementType IDENTIFIER = token("Py:IDENTIFIER");
  public static final IElementType INTEGER_LITERAL = token("Py:INTEGER_LITERAL");
  public static final IElementType FLOAT_LITERAL = token("Py:FLOAT_LITERAL");
  public static final IElementType IMAGINARY_LITERAL = token("Py:IMAGINARY_LITERAL");
  public static final IElementType SINGLE_QUOTED_STRING = token("Py:SINGLE_QUOTED_STRING");
  public static final IElementType TRIPLE_QUOTED_STRING = token("Py:TRIPLE_QUOTED_STRING");
  /** The end of a logical line (a line break outside brackets after code). */
  public static final IElementType STATEMENT_BREAK = token("Py:STATEMENT_BREAK");
  public static final IElementType LINE_BREAK = token("Py:LINE_BREAK");
  public static final IElementType SPACE = token("Py:SPACE");
  public static final IElementType BACKSLASH = token("Py:BACKSLASH");
  public static final IElementType END_OF_LINE_COMMENT = token("Py:END_OF_LINE_COMMENT");
  public static final IElementType BAD_CHARACTER = TokenType.BAD_CHARACTER;

  public static final IElementType LPAR = token("Py:LPAR");
  public static final IElementType RPAR = token("Py:RPAR");
  public static final IElementType LBRACKET = token("Py:LBRACKET");
  public static final IElementType RBRACKET = token("Py:RBRACKET");
  public static final IElementType LBRACE = token("Py:LBRACE");
  public static final IElementType RBRACE = token("Py:RBRACE");
  public static final IElementType COMMA = token("Py:COMMA");
  public static final IElementType COLON = token("Py:COLON");
  public static final IElementType SEMICOLON = token("Py:SEMICOLON");
  public static final IElementType DOT = token("Py:DOT");
  public static final IElementType ELLIPSIS = token("Py:ELLIPSIS");
  public static final IElementType AT = token("Py:AT");
  public static final IElementType EQ = token("Py:EQ");
  public static final IElementType COLONEQ = token("Py:COLONEQ");
  public static final IElementType RARROW = token("Py:RARROW");
  public static final IElementType MULT = token("Py:MULT");
  public static final IElementType EXP = token("Py:EXP");
  /** +=, -=, ... */
  public static final IElementType AUG_ASSIGN = token("Py:AUG_ASSIGN");
  /** Every other operator; its text tells which. */
  public static final IElementType OPERATOR = token("Py:OPERATOR");

  public static final Map<String, IElementType> KEYWORDS = new HashMap<>();
  public static final IElementType DEF_KEYWORD = keyword("def");
  public static final IElementType CLASS_KEYWORD = keyword("class");
  public static final IElementType IMPORT_KEYWORD = keyword("import");
  public static final IElementType FROM_KEYWORD = keyword("from");
  public static final IElementType AS_KEYWORD = keyword("as");
  public static final IElementType RETURN_KEYWORD = keyword("return");
  public static final IElementType PASS_KEYWORD = keyword("pass");
  public static final IElementType IF_KEYWORD = keyword("if");
  public static final IElementType ELIF_KEYWORD = keyword("elif");
  public static final IElementType ELSE_KEYWORD = keyword("else");
  public static final IElementType FOR_KEYWORD = keyword("for");
  public static final IElementType WHILE_KEYWORD = keyword("while");
  public static final IElementType TRY_KEYWORD = keyword("try");
  public static final IElementType EXCEPT_KEYWORD = keyword("except");
  public static final IElementType FINALLY_KEYWORD = keyword("finally");
  public static final IElementType WITH_KEYWORD = keyword("with");
  public static final IElementType LAMBDA_KEYWORD = keyword("lambda");
  public static final IElementType AND_KEYWORD = keyword("and");
  public static final IElementType OR_KEYWORD = keyword("or");
  public static final IElementType NOT_KEYWORD = keyword("not");
  public static final IElementType IN_KEYWORD = keyword("in");
  public static final IElementType IS_KEYWORD = keyword("is");
  public static final IElementType NONE_KEYWORD = keyword("None");
  public static final IElementType TRUE_KEYWORD = keyword("True");
  public static final IElementType FALSE_KEYWORD = keyword("False");
  public static final IElementType ASYNC_KEYWORD = keyword("async");
  public static final IElementType AWAIT_KEYWORD = keyword("await");
  public static final IElementType YIELD_KEYWORD = keyword("yield");
  public static final IElementType GLOBAL_KEYWORD = keyword("global");
  public static final IElementType NONLOCAL_KEYWORD = keyword("nonlocal");
  public static final IElementType DEL_KEYWORD = keyword("del");
  public static final IElementType ASSERT_KEYWORD = keyword("assert");
  public static final IElementType RAISE_KEYWORD = keyword("raise");
  public static final IElementType BREAK_KEYWORD = keyword("break");
  public static final IElementType CONTINUE_KEYWORD = keyword("continue");

  public static final TokenSet WHITESPACE = TokenSet.create(TokenType.WHITE_SPACE, SPACE, LINE_BREAK, BACKSLASH);
  public static final TokenSet COMMENTS = TokenSet.create(END_OF_LINE_COMMENT);
  public static final TokenSet STRING_NODES = TokenSet.create(SINGLE_QUOTED_STRING, TRIPLE_QUOTED_STRING);
  public static final TokenSet NUMERIC_LITERALS = TokenSet.create(INTEGER_LITERAL, FLOAT_LITERAL, IMAGINARY_LITERAL);

  private static IElementType token(String name) { return new IElementType(name, PythonLanguage.INSTANCE); }

  private static IElementType keyword(String text) {
    IElementType type = token("Py:" + text.toUpperCase() + "_KEYWORD");
    KEYWORDS.put(text, type);
    return type;
  }
}
