// Stand-in for the host IDE's platform: the documents of files, one per file while it is in use; saving writes a changed document
// to its file (as a save: the listeners see the change as from saving).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.vfs.SavingRequestor;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDocumentManager {
  private static final FileDocumentManager ourInstance = new FileDocumentManager();
  private final Map<VirtualFile, Document> myDocuments = new ConcurrentHashMap<>();
  private final Map<Document, VirtualFile> myFiles = new ConcurrentHashMap<>();
  private final Map<Document, Long> mySavedStamps = new ConcurrentHashMap<>();

  public static FileDocumentManager getInstance() { return ourInstance; }

  /** The line separator the file's text on disk uses ("\n" where it has no line break). */
  public String getLineSeparator(VirtualFile file, com.intellij.openapi.project.Project project) {
    String text;
    try {
      text = file == null ? "" : new String(file.contentsToByteArray(), file.getCharset());
    }
    catch (IOException e) {
      text = "";
    }
    if (text.contains("\r\n")) return "\r\n";
    return text.indexOf('\r') >= 0 && text.indexOf('\n') < 0 ? "\r" : "\n";
  }

  /** The file's document (its text as loaded), or null for a folder or a file that cannot be read. */
  public Document getDocument(VirtualFile file) {
    if (file == null || file.isDirectory()) return null;
    Document document = myDocuments.get(file);
    if (document != null) return document;
    try {
      // Only \r\n becomes \n here; the platform also turns a lone \r into \n.
      document = new DocumentImpl(new String(file.contentsToByteArray(), file.getCharset()).replace("\r\n", "\n"));
    }
    catch (IOException e) {
      return null;
    }
    // Kept for good; the platform lets an unchanged document be collected.
    myDocuments.put(file, document);
    myFiles.put(document, file);
    mySavedStamps.put(document, document.getModificationStamp());
    return document;
  }

  public Document getCachedDocument(VirtualFile file) { return myDocuments.get(file); }

  /** The file's document holds changes not saved yet. */
  public boolean isFileModified(VirtualFile file) {
    Document document = myDocuments.get(file);
    return document != null && isDocumentUnsaved(document);
  }

  public VirtualFile getFile(Document document) { return myFiles.get(document); }

  public boolean isDocumentUnsaved(Document document) {
    Long saved = mySavedStamps.get(document);
    return saved != null && saved != document.getModificationStamp();
  }

  public Document[] getUnsavedDocuments() {
    List<Document> result = new ArrayList<>();
    for (Document document : myFiles.keySet()) if (isDocumentUnsaved(document)) result.add(document);
    return result.toArray(new Document[0]);
  }

  public void saveDocument(Document document) {
    VirtualFile file = myFiles.get(document);
    if (file == null || !isDocumentUnsaved(document)) return;
    try {
      Charset charset = file.getCharset();
      // Written with \n breaks, unlike the platform, which restores the file's own line separator.
      file.setBinaryContent(document.getText().getBytes(charset), -1, -1, new SavingRequestor() { });
      mySavedStamps.put(document, document.getModificationStamp());
    }
    catch (IOException e) {
      com.intellij.openapi.diagnostic.Logger.getInstance(FileDocumentManager.class).error("Cannot save " + file.getPath(), e);
    }
  }

  public void saveAllDocuments() {
    for (Document document : getUnsavedDocuments()) saveDocument(document);
  }

  /** Loads the document's text again from its file. */
  public void reloadFromDisk(Document document) {
    VirtualFile file = myFiles.get(document);
    if (file == null) return;
    try {
      document.setText(new String(file.contentsToByteArray(), file.getCharset()).replace("\r\n", "\n"));
      mySavedStamps.put(document, document.getModificationStamp());
    }
    catch (IOException e) {
      com.intellij.openapi.diagnostic.Logger.getInstance(FileDocumentManager.class).error("Cannot load " + file.getPath(), e);
    }
  }
}
