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
}
