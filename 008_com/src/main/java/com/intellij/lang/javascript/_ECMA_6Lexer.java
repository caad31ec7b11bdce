package com.intellij.lang.javascript;

import java.io.Reader;

/**
 * The lexer of the ECMA_6 dialect (DialectOptionHolder.ECMA_6 creates it by this name).
 */
public class _ECMA_6Lexer extends _JavaScriptLexer {
  public _ECMA_6Lexer(Reader in, boolean highlightingFragment) {
    // Fixes the dialect; the reader and highlighting flag pass through unchanged.
    super(in, highlightingFragment, DialectOptionHolder.ECMA_6);
  }
}
