package com.intellij.lang.javascript;

import java.io.Reader;

/**
 * The lexer of the TSX dialect (DialectOptionHolder.TSX creates it by this name).
 */
public class _TSXLexer extends _JavaScriptLexer {
  /**
   * The TSX dialect is fixed here, so callers pass only the reader and the highlighting flag.
   */
  public _TSXLexer(Reader in, boolean highlightingFragment) {
    super(in, highlightingFragment, DialectOptionHolder.TSX);
  }
}
