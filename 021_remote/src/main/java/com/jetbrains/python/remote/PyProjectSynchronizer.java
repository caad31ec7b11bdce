package com.jetbrains.python.remote;

import com.intellij.openapi.module.Module;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.Result;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.Consumer;

/**
 * Keeps a project's files and a remote interpreter's copy of them in step.
 */
public interface PyProjectSynchronizer {
  /** Null when the project can be synchronized (set up where the strategy asks), else why not. */
  @Nullable
  String checkSynchronizationAvailable(@NotNull PySyncCheckStrategy syncCheckStrategy);

  /** The remote folder offered for the project, or null when the synchronizer offers none. */
  @Nullable
  String getDefaultRemotePath();

  /** The mappings the synchronizer finds by itself, or null. */
  @Nullable
  Result<List<PathMappingSettings.PathMapping>, String> getAutoMappings();

  /** Sends the project's files (those named, else all) the way asked; the callback hears whether it was done. */
  void syncProject(@NotNull Module module, @NotNull PySyncDirection syncDirection, @Nullable Consumer<Boolean> callback,
                   @NotNull String... fileNames);
}
