package com.intellij.lang.javascript;

import com.intellij.lang.Language;

/**
 * The JavaScript language: the language of plain script files; each dialect (ECMAScript 6, JSX,
 * TypeScript, Flow, ...) is a kind of it.
 */
public final class JavascriptLanguage extends Language {
  public static final JavascriptLanguage INSTANCE = new JavascriptLanguage();

  private JavascriptLanguage() {
    // The ID "JavaScript" must stay unique among registered languages; both MIME types map to it.
    super("JavaScript", "text/javascript", "application/javascript");
  }
}
