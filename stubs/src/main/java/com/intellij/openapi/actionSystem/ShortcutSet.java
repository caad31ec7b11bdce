// Stand-in for the host IDE's platform: the keyboard shortcuts of an action.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public interface ShortcutSet {
  KeyStroke[] getKeyStrokes();

  /** The shortcuts: one keyboard shortcut per key stroke. */
  default Shortcut[] getShortcuts() {
    return java.util.Arrays.stream(getKeyStrokes()).map(stroke -> new KeyboardShortcut(stroke, null)).toArray(Shortcut[]::new);
  }
}
