// Stand-in for the host IDE's platform: borders of the IDE's look.
package com.intellij.ui;

import java.awt.Insets;
import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class IdeBorderFactory {
  private IdeBorderFactory() { }

  public static Border createEmptyBorder(Insets insets) {
    return BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
  }

  /** Titled borders with a small plain title, indented. */
  public static final class PlainSmallWithIndent {
    private PlainSmallWithIndent() { }

    public static javax.swing.border.TitledBorder createTitledBorder(Border border, String title, int justification, int position,
                                                                    java.awt.Font font, java.awt.Color color) {
      return BorderFactory.createTitledBorder(border, title, justification, position, font, color);
    }
  }
}
