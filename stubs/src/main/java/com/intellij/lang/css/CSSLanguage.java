// Stand-in for the host IDE's CSS plug-in: the CSS language; the style sheet dialects (LESS, SCSS, Sass) take it as their base.
package com.intellij.lang.css;

import com.intellij.lang.Language;

public class CSSLanguage extends Language {
  public static final CSSLanguage INSTANCE = new CSSLanguage();

  private CSSLanguage() { super("CSS", "text/css"); }

  /** A dialect of CSS. */
  protected CSSLanguage(Language baseLanguage, String id, String... mimeTypes) { super(baseLanguage, id, mimeTypes); }

  @Override
  public String getDisplayName() { return "CSS"; }
}
