package org.jetbrains.plugins.less;

import com.intellij.lang.css.CSSLanguage;

/**
 * The LESS language, a dialect of CSS: extensions registered for CSS apply to it where LESS registers none of its own.
 */
public class LESSLanguage extends CSSLanguage {
  public static final LESSLanguage INSTANCE = new LESSLanguage();

  private LESSLanguage() {
    // CSS is the base language, so CSS extensions apply to LESS; "text/x-less" is its MIME type.
    super(CSSLanguage.INSTANCE, "LESS", "text/x-less");
  }

  @Override
  public String getDisplayName() {
    return "Less";
  }
}
