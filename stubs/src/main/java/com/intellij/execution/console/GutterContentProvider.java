// Stand-in for the host IDE's platform: what a console shows in its gutter beside each line of its history (and what a click there does).
package com.intellij.execution.console;

import com.intellij.openapi.editor.Editor;

public abstract class GutterContentProvider {
  /** The gutter's text of the line, or null. */
  public String getLineText(int line, Editor editor) { return null; }

  /** A click on the line's gutter text; whether something was done. */
  public boolean doAction(int line, Editor editor) { return false; }

  public void beforeUiComponentUpdate(Editor editor) { }

  public void documentCleared(Editor editor) { }
}
