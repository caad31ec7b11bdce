package com.intellij.lang.javascript;

import java.io.Reader;

/**
 * The lexer of the JS_IN_JADE dialect (DialectOptionHolder.JS_IN_JADE creates it by this name).
 */
public class _JS_IN_JADELexer extends _JavaScriptLexer {
  public _JS_IN_JADELexer(Reader in, boolean highlightingFragment) {
    // Fixes the dialect; the reader and highlighting flag pass through unchanged.
    super(in, highlightingFragment, DialectOptionHolder.JS_IN_JADE);
  }
}
