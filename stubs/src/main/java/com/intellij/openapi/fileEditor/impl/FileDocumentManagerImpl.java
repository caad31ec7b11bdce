// Stand-in for the host IDE's platform: the key under which a file holds its document by a hard reference.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Key;

public final class FileDocumentManagerImpl {
  public static final Key<Document> HARD_REF_TO_DOCUMENT_KEY = Key.create("HARD_REF_TO_DOCUMENT_KEY");

  private FileDocumentManagerImpl() { }
}
