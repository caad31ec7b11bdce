package com.intellij.lang.javascript;

import java.io.Reader;

/**
 * The lexer of the JS_1_5 dialect (DialectOptionHolder.JS_1_5 creates it by this name).
 */
public class _JS_1_5Lexer extends _JavaScriptLexer {
  public _JS_1_5Lexer(Reader in, boolean highlightingFragment) {
    // Fixes the dialect; the reader and highlighting flag pass through unchanged.
    super(in, highlightingFragment, DialectOptionHolder.JS_1_5);
  }
}
