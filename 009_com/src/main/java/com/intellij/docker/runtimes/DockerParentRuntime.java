package com.intellij.docker.runtimes;

import org.jetbrains.annotations.NotNull;

/**
 * A runtime other runtimes hang under in the tree: a group of containers or images, a compose application or service.
 */
public interface DockerParentRuntime {
  /**
   * Called when a runtime is put under this parent. childRemoved is called when it leaves.
   */
  void childAdded(@NotNull DockerApplicationRuntime child);

  void childRemoved(@NotNull DockerApplicationRuntime child);

  @NotNull
  DockerApplicationRuntime asDockerRuntime();
}
