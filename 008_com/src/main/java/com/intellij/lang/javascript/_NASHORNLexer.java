package com.intellij.lang.javascript;

import java.io.Reader;

/**
 * The lexer of the NASHORN dialect (DialectOptionHolder.NASHORN creates it by this name).
 */
public class _NASHORNLexer extends _JavaScriptLexer {
  /**
   * The NASHORN dialect is fixed here, so callers pass only the reader and the highlighting flag.
   */
  public _NASHORNLexer(Reader in, boolean highlightingFragment) {
    super(in, highlightingFragment, DialectOptionHolder.NASHORN);
  }
}
