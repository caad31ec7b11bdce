// Stand-in for the host IDE's platform: the keyboard shortcuts of an action.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public interface ShortcutSet {
  KeyStroke[] getKeyStrokes();
}
