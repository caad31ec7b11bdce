// Stand-in for the host IDE's platform: a balloon: a message shown by a place for a while (headless: kept as shown).
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

import javax.swing.JComponent;

public interface Balloon {
  enum Position { below, above, atLeft, atRight }

  void show(RelativePoint target, Position preferredPosition);

  /** What the balloon shows. */
  JComponent getContent();
}
