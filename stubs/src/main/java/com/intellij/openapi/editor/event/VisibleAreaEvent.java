// Stand-in for the host IDE's platform: a change of an editor's visible area.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;

import java.awt.Rectangle;

public class VisibleAreaEvent {
  private final Editor myEditor;
  private final Rectangle myOldRectangle;
  private final Rectangle myNewRectangle;

  public VisibleAreaEvent(Editor editor, Rectangle oldRectangle, Rectangle newRectangle) {
    myEditor = editor;
    myOldRectangle = oldRectangle;
    myNewRectangle = newRectangle;
  }

  public Editor getEditor() { return myEditor; }
  public Rectangle getOldRectangle() { return myOldRectangle; }
  public Rectangle getNewRectangle() { return myNewRectangle; }
}
