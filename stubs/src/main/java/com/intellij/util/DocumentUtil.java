// Stand-in for the host IDE's platform: helpers on documents.
package com.intellij.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;

public final class DocumentUtil {
  private DocumentUtil() { }

  /** The start offset of the line holding the offset. */
  public static int getLineStartOffset(int offset, Document document) {
    return document.getLineStartOffset(document.getLineNumber(offset));
  }

  public static int getLineEndOffset(int offset, Document document) {
    return document.getLineEndOffset(document.getLineNumber(offset));
  }

  /** Runs the change under write access, not recorded for undo. */
  public static void writeInRunUndoTransparentAction(Runnable runnable) {
    ApplicationManager.getApplication().runWriteAction(runnable);
  }

  /** Runs the change of the document as one (there are no listeners to hold back here). */
  public static void executeInBulk(Document document, boolean inBulkUpdate, Runnable task) {
    task.run();
  }
}
