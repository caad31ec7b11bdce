// Stand-in for the host IDE's platform: makes the sides of a comparison from files and bytes (read in the file's charset).
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;

public class DiffContentFactory {
  private static final DiffContentFactory ourInstance = new DiffContentFactory();

  public static DiffContentFactory getInstance() { return ourInstance; }

  /** The file's current content: its document where it has one. */
  public DiffContent create(Project project, VirtualFile file) {
    Document document = FileDocumentManager.getInstance().getDocument(file);
    return () -> document != null ? document.getText() : "";
  }

  public DiffContent createFromBytes(Project project, byte[] content, VirtualFile highlightFile) throws IOException {
    String text = new String(content, highlightFile.getCharset());
    return () -> text;
  }
}
