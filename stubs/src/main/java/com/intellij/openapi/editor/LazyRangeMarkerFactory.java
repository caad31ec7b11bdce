// Stand-in for the host IDE's platform: range markers of places in files (line and column), made before the file's document is read.
package com.intellij.openapi.editor;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class LazyRangeMarkerFactory {
  private static final LazyRangeMarkerFactory ourInstance = new LazyRangeMarkerFactory();

  public static LazyRangeMarkerFactory getInstance(Project project) { return ourInstance; }

  /** A marker of the place (its offset from the file's document when asked; -1 when the file has no such line). */
  public RangeMarker createRangeMarker(VirtualFile file, int line, int column, boolean persistent) {
    return new RangeMarker() {
      @Override
      public Document getDocument() { return FileDocumentManager.getInstance().getDocument(file); }

      @Override
      public int getStartOffset() {
        Document document = getDocument();
        if (document == null || line < 0 || line >= document.getLineCount()) return -1;
        return Math.min(document.getLineStartOffset(line) + Math.max(column, 0), document.getLineEndOffset(line));
      }

      @Override
      public int getEndOffset() { return getStartOffset(); }

      @Override
      public boolean isValid() { return getStartOffset() >= 0; }
    };
  }
}
