// Stand-in for the host IDE's platform: told when an editor's caret moves.
package com.intellij.openapi.editor.event;

import java.util.EventListener;

public interface CaretListener extends EventListener {
  default void caretPositionChanged(CaretEvent event) { }
}
