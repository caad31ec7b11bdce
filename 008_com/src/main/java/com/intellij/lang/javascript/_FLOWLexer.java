package com.intellij.lang.javascript;

import java.io.Reader;

/**
 * The lexer of the FLOW dialect (DialectOptionHolder.FLOW creates it by this name).
 */
public class _FLOWLexer extends _JavaScriptLexer {
  public _FLOWLexer(Reader in, boolean highlightingFragment) {
    // Fixes the dialect; the reader and highlighting flag pass through unchanged.
    super(in, highlightingFragment, DialectOptionHolder.FLOW);
  }
}
