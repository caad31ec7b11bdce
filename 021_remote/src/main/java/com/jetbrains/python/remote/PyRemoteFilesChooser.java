package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

/**
 * Lets the user choose files (or folders) on a remote interpreter's machine, for connection kinds that bring their own chooser.
 */
public interface PyRemoteFilesChooser {
  /**
   * Returns the chosen paths on the remote machine; with foldersOnly only folders can be chosen.
   */
  @NotNull
  String[] chooseRemoteFiles(@NotNull Project project, @NotNull PyRemoteSdkAdditionalDataBase data, boolean foldersOnly)
    throws ExecutionException, InterruptedException;
}
