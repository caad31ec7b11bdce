// Stand-in for the host IDE's platform: a caret's move.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;

public class CaretEvent {
  private final Caret myCaret;
  private final LogicalPosition myOldPosition;
  private final LogicalPosition myNewPosition;

  public CaretEvent(Caret caret, LogicalPosition oldPosition, LogicalPosition newPosition) {
    myCaret = caret;
    myOldPosition = oldPosition;
    myNewPosition = newPosition;
  }

  public Editor getEditor() { return myCaret.getEditor(); }
  public Caret getCaret() { return myCaret; }
  public LogicalPosition getOldPosition() { return myOldPosition; }
  public LogicalPosition getNewPosition() { return myNewPosition; }
}
