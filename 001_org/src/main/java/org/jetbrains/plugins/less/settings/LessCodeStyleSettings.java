package org.jetbrains.plugins.less.settings;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;

/**
 * The LESS code style options: those of CSS, kept apart for LESS.
 */
public class LessCodeStyleSettings extends CssCodeStyleSettings {
  /**
   * Adds no option of its own. It holds the CSS options under a class of LESS.
   */
  public LessCodeStyleSettings(CodeStyleSettings container) {
    super(container);
  }
}
