// Stand-in for the host IDE's CSS plug-in: the .css file type.
package com.intellij.psi.css;

import com.intellij.lang.css.CSSLanguage;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CssFileType extends LanguageFileType {
  public static final CssFileType INSTANCE = new CssFileType();
  public static final String DEFAULT_EXTENSION = "css";

  private CssFileType() { super(CSSLanguage.INSTANCE); }

  @Override public String getName() { return "CSS"; }
  @Override public String getDescription() { return "Style sheet"; }
  @Override public String getDefaultExtension() { return DEFAULT_EXTENSION; }
  @Override public Icon getIcon() { return EmptyIcon.ICON_16; }

  /** The charset a style sheet names in its leading @charset "name"; rule, or null when it names none (or one not known). */
  public static Charset getCharsetFromCssContent(CharSequence content) {
    String prefix = "@charset \"";
    String text = content.toString();
    if (!text.startsWith(prefix)) return null;
    int end = text.indexOf('"', prefix.length());
    if (end < 0) return null;
    try {
      return Charset.forName(text.substring(prefix.length(), end));
    }
    catch (IllegalArgumentException e) {
      return null;
    }
  }

  public static Charset getCharsetFromCssContent(byte[] content) {
    return getCharsetFromCssContent(new String(content, 0, Math.min(content.length, 1024), StandardCharsets.ISO_8859_1));
  }
}
