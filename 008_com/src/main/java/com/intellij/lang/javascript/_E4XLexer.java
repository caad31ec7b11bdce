package com.intellij.lang.javascript;

import java.io.Reader;

/**
 * The lexer of the E4X dialect (DialectOptionHolder.E4X creates it by this name).
 */
public class _E4XLexer extends _JavaScriptLexer {
  public _E4XLexer(Reader in, boolean highlightingFragment) {
    // Fixes the dialect; the reader and highlighting flag pass through unchanged.
    super(in, highlightingFragment, DialectOptionHolder.E4X);
  }
}
