package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSFlexAdapter;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lexer.Lexer;

/** Checks names given to JavaScript declarations (JavaScript's names validator). */
public final class JSNamesValidation implements com.intellij.lang.refactoring.NamesValidator {
  public JSNamesValidation() { }

  /** A word the lexer reads as a keyword. */
  @Override
  public boolean isKeyword(String name, com.intellij.openapi.project.Project project) {
    if (name == null || name.isEmpty()) return false;
    // A fresh lexer is made for each call, and it always lexes ECMAScript 6 whatever the project's
    // dialect.
    Lexer lexer = new JSFlexAdapter(DialectOptionHolder.ECMA_6);
    lexer.start(name);
    // The first token has to cover the whole text: "if" passes, while "if x" ends the first token
    // early and fails.
    return lexer.getTokenEnd() == name.length() && JSTokenTypes.KEYWORDS.contains(lexer.getTokenType());
  }

  @Override
  public boolean isIdentifier(String name, com.intellij.openapi.project.Project project) {
    return isIdentifierName(name);
  }

  /** The name is a plain type name: no qualifier (no dot) and not empty. */
  public static boolean isUnqualifiedType(String name) {
    // "a.b.C" is qualified and fails; null and "" fail too.
    return name != null && !name.isEmpty() && name.indexOf('.') < 0;
  }

  /** The text is one identifier (a keyword is none). */
  public static boolean isIdentifierName(String name) {
    if (name == null || name.isEmpty()) return false;
    Lexer lexer = new JSFlexAdapter(DialectOptionHolder.ECMA_6);
    lexer.start(name);
    // The first token must be an identifier that spans the whole text, so keywords and "a b" fail.
    if (lexer.getTokenType() != JSTokenTypes.IDENTIFIER || lexer.getTokenEnd() != name.length()) return false;
    lexer.advance();
    // After that single token the lexer must be at the end of input.
    return lexer.getTokenType() == null;
  }
}
