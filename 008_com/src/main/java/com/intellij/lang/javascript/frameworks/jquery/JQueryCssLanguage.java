package com.intellij.lang.javascript.frameworks.jquery;

import com.intellij.lang.Language;
import com.intellij.lang.css.CSSLanguage;

/**
 * The CSS selectors of jQuery and the DOM's selector calls ("$('ul > li')", "document.querySelector('a.b')"), injected
 * into JavaScript strings: a dialect of CSS, parsed as CSS.
 */
public final class JQueryCssLanguage extends Language {
  /**
   * The one instance of the dialect.
   */
  public static final JQueryCssLanguage INSTANCE = new JQueryCssLanguage();

  private JQueryCssLanguage() {
    // The base is CSS, so CSS's parsing and support apply. The ID names this dialect.
    super(CSSLanguage.INSTANCE, "JQuery-CSS");
  }
}
