// Stand-in for the IDE's Python plug-in: the Python highlighter: keywords, numbers, strings, comments and the punctuation.
package com.jetbrains.python.highlighting;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyTokenTypes;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

public class PyHighlighter extends SyntaxHighlighterBase {
  public static final TextAttributesKey PY_KEYWORD = createTextAttributesKey("PY.KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey PY_NUMBER = createTextAttributesKey("PY.NUMBER", DefaultLanguageHighlighterColors.NUMBER);
  public static final TextAttributesKey PY_UNICODE_STRING = createTextAttributesKey("PY.STRING", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey PY_BYTE_STRING = createTextAttributesKey("PY.BYTE_STRING", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey PY_LINE_COMMENT = createTextAttributesKey("PY.LINE_COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT);
  public static final TextAttributesKey PY_OPERATION_SIGN = createTextAttributesKey("PY.OPERATION_SIGN", DefaultLanguageHighlighterColors.OPERATION_SIGN);
  public static final TextAttributesKey PY_PARENTHS = createTextAttributesKey("PY.PARENTHS", DefaultLanguageHighlighterColors.PARENTHESES);
  public static final TextAttributesKey PY_FUNCTION_CALL = createTextAttributesKey("PY.FUNCTION_CALL", DefaultLanguageHighlighterColors.FUNCTION_CALL);

  private final boolean myConsole;

  public PyHighlighter() { this(false); }

  /** With console, the lexer of the console's input. */
  public PyHighlighter(boolean console) { myConsole = console; }

  @Override
  public Lexer getHighlightingLexer() {
    return myConsole ? new com.jetbrains.python.console.parsing.PythonConsoleLexer() : new com.jetbrains.python.lexer.PythonLexer();
  }

  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType type) {
    if (type == null) return EMPTY;
    if (type.toString().endsWith("_KEYWORD")) return pack(PY_KEYWORD);
    if (PyTokenTypes.NUMERIC_LITERALS.contains(type)) return pack(PY_NUMBER);
    // All strings, b-prefixed ones too, get PY_UNICODE_STRING, while the plug-in's highlighter
    // gives byte strings PY_BYTE_STRING.
    if (PyTokenTypes.STRING_NODES.contains(type)) return pack(PY_UNICODE_STRING);
    if (PyTokenTypes.COMMENTS.contains(type)) return pack(PY_LINE_COMMENT);
    // Brackets and braces get no key here, unlike in the plug-in.
    if (type == PyTokenTypes.LPAR || type == PyTokenTypes.RPAR) return pack(PY_PARENTHS);
    if (type == PyTokenTypes.OPERATOR) return pack(PY_OPERATION_SIGN);
    return EMPTY;
  }
}
