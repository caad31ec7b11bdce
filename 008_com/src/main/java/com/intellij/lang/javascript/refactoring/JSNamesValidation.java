package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSFlexAdapter;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lexer.Lexer;

/** Checks names given to JavaScript declarations. */
public final class JSNamesValidation {
  private JSNamesValidation() { }

  /** The text is one identifier (a keyword is none). */
  public static boolean isIdentifierName(String name) {
    if (name == null || name.isEmpty()) return false;
    Lexer lexer = new JSFlexAdapter(DialectOptionHolder.ECMA_6);
    lexer.start(name);
    if (lexer.getTokenType() != JSTokenTypes.IDENTIFIER || lexer.getTokenEnd() != name.length()) return false;
    lexer.advance();
    return lexer.getTokenType() == null;
  }
}
