package com.intellij.docker.runtimes;

import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A fixed group of the connection's tree: the containers or the images that belong to no compose service.
 */
public abstract class DockerGroupRuntime extends DockerApplicationRuntime implements DockerParentRuntime {
  /**
   * Synchronized and insertion-ordered, so children keep the order they were added in. Iterating
   * it must hold the set's own lock.
   */
  private final Set<DockerApplicationRuntime> myChildren = Collections.synchronizedSet(new LinkedHashSet<>());

  protected DockerGroupRuntime(@NotNull DockerRuntimeContext context, @NotNull String name) {
    super(context, name, null);
  }

  @Override
  public void childAdded(@NotNull DockerApplicationRuntime child) {
    myChildren.add(child);
  }

  @Override
  public void childRemoved(@NotNull DockerApplicationRuntime child) {
    myChildren.remove(child);
  }

  @NotNull
  public List<DockerApplicationRuntime> getChildren() {
    // Copies under the set's lock so a concurrent add or remove cannot break the iteration.
    // Callers get a snapshot they may keep.
    synchronized (myChildren) {
      return new ArrayList<>(myChildren);
    }
  }

  @NotNull
  @Override
  public DockerApplicationRuntime asDockerRuntime() {
    return this;
  }

  @Nullable
  @Override
  public DeploymentStatus getStatus() {
    // A group is always shown as deployed, whatever its children's states.
    return DeploymentStatus.DEPLOYED;
  }

  public static class ContainersGroup extends DockerGroupRuntime {
    ContainersGroup(@NotNull DockerRuntimeContext context) {
      super(context, "Containers");
    }
  }

  public static class ImagesGroup extends DockerGroupRuntime {
    ImagesGroup(@NotNull DockerRuntimeContext context) {
      super(context, "Images");
    }
  }
}
