package com.intellij.lang.javascript.service;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The files a service is told about: those open in editors and those with unsaved changes (the service's own files only), with their
 * time stamps (their documents' modification stamps) and documents.
 */
public class JSLanguageServiceUpdateContext {
  @NotNull private final Map<VirtualFile, Long> myTimestamps;
  @NotNull private final Map<VirtualFile, Document> myOpenContents;
  @NotNull private final Map<VirtualFile, Document> myUnsavedContents;

  public JSLanguageServiceUpdateContext(@NotNull Map<VirtualFile, Long> timestamps,
                                        @NotNull Map<VirtualFile, Document> openContents,
                                        @NotNull Map<VirtualFile, Document> unsavedContents) {
    // The maps are stored and returned as given, without copies. A change made through a getter or
    // by the caller is seen by every other holder of the context.
    myTimestamps = timestamps;
    myOpenContents = openContents;
    myUnsavedContents = unsavedContents;
  }

  @NotNull
  public Map<VirtualFile, Long> getTimestamps() {
    return myTimestamps;
  }

  @NotNull
  public Map<VirtualFile, Document> getOpenContents() {
    return myOpenContents;
  }

  @NotNull
  public Map<VirtualFile, Document> getUnsavedContents() {
    return myUnsavedContents;
  }
}
