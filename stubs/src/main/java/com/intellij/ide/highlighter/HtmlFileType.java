// Stand-in for the host IDE's HTML support: HTML files.
package com.intellij.ide.highlighter;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

public class HtmlFileType extends LanguageFileType {
  public static final HtmlFileType INSTANCE = new HtmlFileType();

  private HtmlFileType() { super(HTMLLanguage.INSTANCE); }

  @Override public String getName() { return "HTML"; }
  @Override public String getDescription() { return "HTML"; }
  @Override public String getDefaultExtension() { return "html"; }
  /**
   * Null icon, unlike the host's.
   */
  @Override public Icon getIcon() { return null; }
}
