package com.intellij.docker.debug;

import org.jetbrains.annotations.NotNull;

/**
 * Rewrites a deployment's settings for a debug run (the command started under a debugger, the debug port published).
 */
public interface DebugDeploymentTransformer<T> {
  /**
   * Callers should use the returned settings; whether config itself changes is up to the
   * implementation.
   */
  @NotNull
  T transformConfig(@NotNull T config);
}
