/*
 * Reports a language service's state to a tool window manager. Errors from the service itself go
 * straight to the manager, unless the project is not initialized yet. Progress text and per-file
 * annotation errors are posted to the event dispatch thread with invokeLater. File errors are
 * shown only if their file is open in the selected text editor at the moment the posted task runs.
 */
package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.integration.JSAnnotationError;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLanguageServiceToolWindowInfoReporter implements JSLanguageServiceQueue.ServiceInfoReporter {
  private final Project myProject;
  private final String myName;
  @NotNull
  private final JSLanguageServiceToolWindowManager myManager;
  /**
   * Passed to the manager only for service-level errors from logError; file annotation errors
   * always pass false instead.
   */
  private final boolean myActive;

  public JSLanguageServiceToolWindowInfoReporter(Project project, @NotNull String name, @NotNull JSLanguageServiceToolWindowManager manager, boolean setActive) {
    myProject = project;
    myName = name;
    myManager = manager;
    myActive = setActive;
  }

  @Override
  @NotNull
  public String getServiceName() {
    return myName;
  }

  @Override
  public void logError(@NotNull String error) {
    // Errors reported before the project finishes initializing are dropped rather than queued.
    if (!myProject.isInitialized()) return;
    myManager.logCurrentErrors(JSLanguageServiceAnnotationResult.buildError(error), myActive);
  }

  @Override
  public void setProcess(@Nullable String text) {
    // The project's disposed condition makes the platform skip the posted update once the project
    // is gone.
    ApplicationManager.getApplication().invokeLater(() -> myManager.setProgressText(text), myProject.getDisposed());
  }

  @Override
  public void logCurrentErrors(@NotNull VirtualFile virtualFile, @NotNull List<JSAnnotationError> results) {
    ApplicationManager.getApplication().invokeLater(
      () -> {
        // The task runs later, so the project may have been closed or disposed since the call.
        if (!myProject.isOpen() || myProject.isDisposed()) return;
        final Editor editor = FileEditorManager.getInstance(myProject).getSelectedTextEditor();
        if (editor instanceof EditorEx) {
          final VirtualFile editorFile = ((EditorEx)editor).getVirtualFile();
          // Results for any file other than the one in the selected editor are discarded, not
          // stored.
          if (virtualFile.equals(editorFile)) {
            myManager.logCurrentErrors(results, false);
          }
        }
      }
    );
  }
}
