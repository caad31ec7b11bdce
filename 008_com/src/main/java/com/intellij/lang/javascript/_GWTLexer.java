package com.intellij.lang.javascript;

import java.io.Reader;

/**
 * The lexer of the GWT dialect (DialectOptionHolder.GWT creates it by this name).
 */
public class _GWTLexer extends _JavaScriptLexer {
  public _GWTLexer(Reader in, boolean highlightingFragment) {
    // Fixes the dialect; the reader and highlighting flag pass through unchanged.
    super(in, highlightingFragment, DialectOptionHolder.GWT);
  }
}
