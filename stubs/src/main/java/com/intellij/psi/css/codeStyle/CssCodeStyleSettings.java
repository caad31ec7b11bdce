// Stand-in for the host IDE's CSS plug-in: the CSS code style options, with only the ones the parts read.
package com.intellij.psi.css.codeStyle;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

public class CssCodeStyleSettings extends CustomCodeStyleSettings {
  public static final int DO_NOT_ALIGN = 0;

  /** How the values of the declarations of a block are aligned (DO_NOT_ALIGN, 1 on the colon, 2 on the value). */
  public int VALUE_ALIGNMENT = DO_NOT_ALIGN;

  /**
   * The container is ignored in this stub, unlike the host IDE's class, which passes it on to
   * CustomCodeStyleSettings.
   */
  public CssCodeStyleSettings(CodeStyleSettings container) { }
}
