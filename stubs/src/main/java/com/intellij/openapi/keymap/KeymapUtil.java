// Stand-in for the host IDE's platform: the text of keyboard shortcuts.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.ShortcutSet;

import javax.swing.KeyStroke;

public final class KeymapUtil {
  private KeymapUtil() { }

  /** The text of the set's first key stroke ("" when it has none). */
  public static String getFirstKeyboardShortcutText(ShortcutSet set) {
    KeyStroke[] strokes = set == null ? new KeyStroke[0] : set.getKeyStrokes();
    return strokes.length == 0 ? "" : strokes[0].toString().replace("pressed ", "");
  }

  /** The text of the action's first key stroke ("" when it has none). */
  public static String getFirstKeyboardShortcutText(AnAction action) {
    return action == null ? "" : getFirstKeyboardShortcutText(action.getShortcutSet());
  }
}
