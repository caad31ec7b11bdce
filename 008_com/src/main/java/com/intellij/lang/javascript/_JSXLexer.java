package com.intellij.lang.javascript;

import java.io.Reader;

/**
 * The lexer of the JSX dialect (DialectOptionHolder.JSX creates it by this name).
 */
public class _JSXLexer extends _JavaScriptLexer {
  public _JSXLexer(Reader in, boolean highlightingFragment) {
    // Fixes the dialect; the reader and highlighting flag pass through unchanged.
    super(in, highlightingFragment, DialectOptionHolder.JSX);
  }
}
