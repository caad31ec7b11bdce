// Stand-in for the host IDE's platform: a set of keyboard shortcuts given by key strokes.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public final class CustomShortcutSet implements ShortcutSet {
  public static final CustomShortcutSet EMPTY = new CustomShortcutSet();
  private final KeyStroke[] myKeyStrokes;

  public CustomShortcutSet(KeyStroke... keyStrokes) { myKeyStrokes = keyStrokes; }

  /** The key strokes of the keyboard shortcuts among the shortcuts. */
  public CustomShortcutSet(Shortcut[] shortcuts) {
    // Unlike the platform, this keeps only the first strokes of keyboard shortcuts.
    this(java.util.Arrays.stream(shortcuts).filter(KeyboardShortcut.class::isInstance)
           .map(s -> ((KeyboardShortcut)s).getFirstKeyStroke()).toArray(KeyStroke[]::new));
  }

  @Override
  public KeyStroke[] getKeyStrokes() { return myKeyStrokes.clone(); }
}
