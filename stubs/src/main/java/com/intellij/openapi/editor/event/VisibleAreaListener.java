// Stand-in for the host IDE's platform: told when an editor's visible area changes.
package com.intellij.openapi.editor.event;

public interface VisibleAreaListener {
  void visibleAreaChanged(VisibleAreaEvent e);
}
