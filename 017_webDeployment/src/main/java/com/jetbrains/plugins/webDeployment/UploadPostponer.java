package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Something that changes files after a save (a compiler, a formatter): an upload on explicit save waits until it has applied
 * its changes.
 */
public interface UploadPostponer {
  /**
   * Implementations register under this extension point name.
   */
  ExtensionPointName<UploadPostponer> EP_NAME = ExtensionPointName.create("com.jetbrains.plugins.webDeployment.uploadPostponer");

  @NotNull
  String getPresentableName();

  /**
   * Blocks the calling upload until this postponer's changes are written; it is given the upload's
   * progress indicator.
   */
  void waitForRelatedChanges(@NotNull ProgressIndicator indicator, @NotNull Project project);
}
