// Stand-in for the host IDE's platform: a text editor of a document, with its caret.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

public interface Editor {
  Document getDocument();
  Project getProject();
  CaretModel getCaretModel();
}
