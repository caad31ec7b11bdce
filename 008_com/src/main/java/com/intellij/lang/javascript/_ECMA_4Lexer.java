package com.intellij.lang.javascript;

import java.io.Reader;

/**
 * The lexer of the ECMA_4 dialect (DialectOptionHolder.ECMA_4 creates it by this name).
 */
public class _ECMA_4Lexer extends _JavaScriptLexer {
  public _ECMA_4Lexer(Reader in, boolean highlightingFragment) {
    // Fixes the dialect; the reader and highlighting flag pass through unchanged.
    super(in, highlightingFragment, DialectOptionHolder.ECMA_4);
  }
}
