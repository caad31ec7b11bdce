package com.intellij.lang.javascript;

import java.io.Reader;

/**
 * The lexer of the OTHER dialect (DialectOptionHolder.OTHER creates it by this name).
 */
public class _OTHERLexer extends _JavaScriptLexer {
  /**
   * The OTHER dialect is fixed here, so callers pass only the reader and the highlighting flag.
   */
  public _OTHERLexer(Reader in, boolean highlightingFragment) {
    super(in, highlightingFragment, DialectOptionHolder.OTHER);
  }
}
