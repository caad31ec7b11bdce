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
    // Gives KeyStroke's own text without "pressed " (for example "ctrl C"), unlike the platform,
    // which formats it as "Ctrl+C".
    return strokes.length == 0 ? "" : strokes[0].toString().replace("pressed ", "");
  }

  /** The text of the first key stroke of the registered action of the id ("" when it has none). */
  public static String getFirstKeyboardShortcutText(String actionId) {
    return getFirstKeyboardShortcutText(getActiveKeymapShortcuts(actionId));
  }

  /** The text of the action's first key stroke ("" when it has none). */
  public static String getFirstKeyboardShortcutText(AnAction action) {
    return action == null ? "" : getFirstKeyboardShortcutText(action.getShortcutSet());
  }

  /** The shortcuts of the registered action of the id (none when there is no such action). */
  public static ShortcutSet getActiveKeymapShortcuts(String actionId) {
    AnAction action = actionId == null ? null : com.intellij.openapi.actionSystem.ActionManager.getInstance().getAction(actionId);
    return action == null || action.getShortcutSet() == null ? com.intellij.openapi.actionSystem.CustomShortcutSet.EMPTY : action.getShortcutSet();
  }

  /** The text of a shortcut's key stroke. */
  public static String getShortcutText(com.intellij.openapi.actionSystem.Shortcut shortcut) {
    return shortcut instanceof com.intellij.openapi.actionSystem.KeyboardShortcut
           ? ((com.intellij.openapi.actionSystem.KeyboardShortcut)shortcut).getFirstKeyStroke().toString().replace("pressed ", "") : "";
  }
}
