// Stand-in for the host IDE's platform: a shortcut of one key stroke.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public final class KeyboardShortcut extends Shortcut {
  private final KeyStroke myFirstKeyStroke;

  public KeyboardShortcut(KeyStroke firstKeyStroke, KeyStroke secondKeyStroke) {
    // The second key stroke is dropped in this stub; the platform keeps it.
    myFirstKeyStroke = firstKeyStroke;
  }

  public KeyStroke getFirstKeyStroke() { return myFirstKeyStroke; }
}
