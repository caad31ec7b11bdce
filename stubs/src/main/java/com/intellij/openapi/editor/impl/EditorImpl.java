// Stand-in for the host IDE's platform: a text editor over a document, with its caret (no window: nothing is painted).
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public class EditorImpl implements Editor {
  private final Document myDocument;
  private final Project myProject;
  private int myCaretOffset;

  public EditorImpl(Document document, Project project) {
    myDocument = document;
    myProject = project;
  }

  @Override public Document getDocument() { return myDocument; }
  @Override public Project getProject() { return myProject; }

  @Override
  public CaretModel getCaretModel() {
    return new CaretModel() {
      @Override public int getOffset() { return myCaretOffset; }
      @Override public void moveToOffset(int offset) { myCaretOffset = Math.max(0, Math.min(offset, myDocument.getTextLength())); }
    };
  }
}
