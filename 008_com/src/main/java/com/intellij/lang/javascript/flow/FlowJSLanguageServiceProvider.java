package com.intellij.lang.javascript.flow;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.javascript.service.JSLanguageServiceProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Offers the Flow server of a JavaScript file's Flow project (see FlowJSServerManager) as the file's language service.
 */
public class FlowJSLanguageServiceProvider implements JSLanguageServiceProvider {
  @NotNull private final Project myProject;

  public FlowJSLanguageServiceProvider(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  @Override
  public List<JSLanguageService> getAllServices() {
    // A fresh list the caller may change; the manager copies under its lock.
    return new ArrayList<>(FlowJSServerManager.getInstance(myProject).getAllServers());
  }

  @Nullable
  @Override
  public JSLanguageService getService(@NotNull VirtualFile file) {
    // Can start a server: the manager makes one on first request for the file's Flow project.
    return FlowJSServerManager.getInstance(myProject).getServer(file);
  }

  @Override
  public boolean isCandidate(@NotNull VirtualFile file) {
    // Checks the file type only; getService decides by settings and .flowconfig.
    return DialectDetector.JAVASCRIPT_FILE_TYPES.contains(file.getFileType());
  }
}
