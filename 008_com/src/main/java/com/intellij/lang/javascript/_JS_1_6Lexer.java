package com.intellij.lang.javascript;

import java.io.Reader;

/**
 * The lexer of the JS_1_6 dialect (DialectOptionHolder.JS_1_6 creates it by this name).
 */
public class _JS_1_6Lexer extends _JavaScriptLexer {
  public _JS_1_6Lexer(Reader in, boolean highlightingFragment) {
    // Fixes the dialect; the reader and highlighting flag pass through unchanged.
    super(in, highlightingFragment, DialectOptionHolder.JS_1_6);
  }
}
