package com.intellij.lang.javascript;

import java.io.Reader;

/**
 * The lexer of the TS dialect (DialectOptionHolder.TS creates it by this name).
 */
public class _TSLexer extends _JavaScriptLexer {
  /**
   * The TS dialect is fixed here, so callers pass only the reader and the highlighting flag.
   */
  public _TSLexer(Reader in, boolean highlightingFragment) {
    super(in, highlightingFragment, DialectOptionHolder.TS);
  }
}
