// Stand-in for the host IDE's platform: the data manager's check that an editor is still usable.
package com.intellij.ide.impl;

import com.intellij.openapi.editor.Editor;

public final class DataManagerImpl {
  private DataManagerImpl() { }

  /** The editor, or null when it is disposed. */
  public static Editor validateEditor(Editor editor) {
    return editor == null || editor.isDisposed() ? null : editor;
  }
}
