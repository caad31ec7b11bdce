package org.jetbrains.plugins.sass;

import com.intellij.lang.css.CSSLanguage;

/**
 * The indented Sass syntax, a dialect of CSS: extensions registered for CSS apply to it where Sass registers none of its own.
 */
public class SASSLanguage extends CSSLanguage {
  public static final SASSLanguage INSTANCE = new SASSLanguage();

  /**
   * The constructor is private, so INSTANCE is the only SASSLanguage.
   */
  private SASSLanguage() {
    // Having CSS as its base language makes Sass a dialect of it. "SASS" is the language's ID.
    super(CSSLanguage.INSTANCE, "SASS", "text/x-sass");
  }

  @Override
  public String getDisplayName() {
    return "Sass";
  }
}
