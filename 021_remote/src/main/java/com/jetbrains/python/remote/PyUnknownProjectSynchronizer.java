package com.jetbrains.python.remote;

import com.intellij.openapi.module.Module;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.Result;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.function.Consumer;

/**
 * The synchronizer of a remote SDK whose connection kind has none: nothing can be synchronized.
 */
public final class PyUnknownProjectSynchronizer implements PyProjectSynchronizer {
  /**
   * One shared instance, since it holds no state.
   */
  public static final PyUnknownProjectSynchronizer INSTANCE = new PyUnknownProjectSynchronizer();

  private PyUnknownProjectSynchronizer() {
  }

  @Nullable
  @Override
  public String checkSynchronizationAvailable(@NotNull PySyncCheckStrategy syncCheckStrategy) {
    // Always returns this message, whatever the strategy.
    return "This interpreter's connection cannot synchronize project files";
  }

  @Nullable
  @Override
  public String getDefaultRemotePath() { return null; }

  @Nullable
  @Override
  public Result<List<PathMappingSettings.PathMapping>, String> getAutoMappings() { return null; }

  @Override
  public void syncProject(@NotNull Module module, @NotNull PySyncDirection syncDirection, @Nullable Consumer<Boolean> callback,
                          @NotNull String... fileNames) {
    // Nothing is copied. The callback, if any, is told false at once.
    if (callback != null) callback.accept(false);
  }
}
