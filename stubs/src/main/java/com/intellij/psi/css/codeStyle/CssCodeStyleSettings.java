// Stand-in for the host IDE's CSS plug-in: the CSS code style options, with only the ones the parts read.
package com.intellij.psi.css.codeStyle;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

public class CssCodeStyleSettings extends CustomCodeStyleSettings {
  public static final int DO_NOT_ALIGN = 0;
  public static final int ALIGN_ON_COLON = 1;
  public static final int ALIGN_ON_VALUE = 2;

  /** How the values of the declarations of a block are aligned (DO_NOT_ALIGN, ALIGN_ON_COLON, ALIGN_ON_VALUE). */
  public int VALUE_ALIGNMENT = DO_NOT_ALIGN;
  public boolean SPACE_AFTER_COLON = true;
  public boolean SPACE_BEFORE_OPENING_BRACE = true;

  public CssCodeStyleSettings(CodeStyleSettings container) { this("CssCodeStyleSettings", container); }

  protected CssCodeStyleSettings(String tagName, CodeStyleSettings container) { super(tagName, container); }
}
