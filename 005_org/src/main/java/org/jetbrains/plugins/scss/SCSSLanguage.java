package org.jetbrains.plugins.scss;

import com.intellij.lang.css.CSSLanguage;

/**
 * The braced SCSS syntax of Sass, a dialect of CSS: extensions registered for CSS apply to it where SCSS registers none of its own.
 */
public class SCSSLanguage extends CSSLanguage {
  /**
   * The only instance, since the constructor is private; code may compare languages by identity.
   */
  public static final SCSSLanguage INSTANCE = new SCSSLanguage();

  private SCSSLanguage() {
    super(CSSLanguage.INSTANCE, "SCSS", "text/x-scss");
  }

  @Override
  public String getDisplayName() {
    return "SCSS";
  }
}
