// Stand-in for the host IDE's platform: a document as the undo manager knows it.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.editor.Document;

public interface DocumentReference {
  Document getDocument();
}
