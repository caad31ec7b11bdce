// Stand-in for the host IDE's platform: makes the undo manager's references of documents.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.editor.Document;

public class DocumentReferenceManager {
  private static final DocumentReferenceManager ourInstance = new DocumentReferenceManager();

  public static DocumentReferenceManager getInstance() { return ourInstance; }

  /**
   * Each call makes a new reference, unequal to earlier ones for the same document; the platform
   * reuses one per document.
   */
  public DocumentReference create(Document document) { return () -> document; }
}
