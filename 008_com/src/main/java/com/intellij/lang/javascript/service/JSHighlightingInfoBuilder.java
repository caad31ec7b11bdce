package com.intellij.lang.javascript.service;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * What language services are told about the files they highlight: a file is known to a service by its path; the files open in
 * editors and those with unsaved changes that a service takes, with their documents.
 */
public final class JSHighlightingInfoBuilder {
  private JSHighlightingInfoBuilder() {
  }

  /** The path a service knows the file by (as the system writes it). */
  @NotNull
  public static String toPath(@NotNull VirtualFile file) {
    // Falls back to the file's own path where normalizing gives null.
    String path = JSLanguageServiceUtil.normalizeNameAndPath(file);
    return path != null ? path : file.getPath();
  }

  /** The files open in the project's editors that the filter takes, with their documents. */
  @NotNull
  public static Map<VirtualFile, Document> getFilteredOpenedFiles(@NotNull Project project, @NotNull Condition<VirtualFile> filter) {
    // LinkedHashMap keeps the editors' order.
    Map<VirtualFile, Document> result = new LinkedHashMap<>();
    // A disposed project gives an empty map rather than failing.
    if (project.isDisposed()) return result;
    FileDocumentManager documents = FileDocumentManager.getInstance();
    for (VirtualFile file : FileEditorManager.getInstance(project).getOpenFiles()) {
      // Invalid files, files the filter rejects, and files without a document are left out.
      if (!file.isValid() || !filter.value(file)) continue;
      Document document = documents.getDocument(file);
      if (document != null) result.put(file, document);
    }
    return result;
  }

  /**
   * The files a service is told about: the open ones and those with unsaved changes that the filter takes, each with its document's
   * modification stamp.
   */
  @NotNull
  public static JSLanguageServiceUpdateContext createUpdateContext(@NotNull Project project, @NotNull Condition<VirtualFile> filter) {
    Map<VirtualFile, Document> open = getFilteredOpenedFiles(project, filter);
    Map<VirtualFile, Document> unsaved = new LinkedHashMap<>();
    FileDocumentManager documents = FileDocumentManager.getInstance();
    // Unsaved documents are taken whether or not the file is open. A document with no file is
    // skipped.
    for (Document document : documents.getUnsavedDocuments()) {
      VirtualFile file = documents.getFile(document);
      if (file != null && file.isValid() && filter.value(file)) unsaved.put(file, document);
    }
    Map<VirtualFile, Long> timestamps = new LinkedHashMap<>();
    // Open files come first. An unsaved file that is also open keeps its first position and gets
    // the stamp written again, from the unsaved map.
    open.forEach((file, document) -> timestamps.put(file, document.getModificationStamp()));
    unsaved.forEach((file, document) -> timestamps.put(file, document.getModificationStamp()));
    return new JSLanguageServiceUpdateContext(timestamps, open, unsaved);
  }

  /** The content root and the source root of the file (each the file's folder where it lies under none). */
  @NotNull
  public static Pair<String, String> getModuleInfo(@NotNull Project project, @NotNull VirtualFile file) {
    ProjectFileIndex index = ProjectFileIndex.getInstance(project);
    VirtualFile contentRoot = index.getContentRootForFile(file);
    VirtualFile sourceRoot = index.getSourceRootForFile(file);
    VirtualFile folder = file.getParent();
    // Example: /p/src/a.js under no root gives ("/p/src", "/p/src"). A file with no parent falls
    // back to its own path.
    String fallback = folder == null ? file.getPath() : folder.getPath();
    return Pair.create(contentRoot == null ? fallback : contentRoot.getPath(), sourceRoot == null ? fallback : sourceRoot.getPath());
  }
}
