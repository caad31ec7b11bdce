package com.intellij.docker.view;

import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.util.ObjectUtils;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which nodes the Docker tree shows: as `docker images` does, untagged intermediate images (parents of other images) are left
 * out; everything else is shown.
 */
public final class DockerTreeFilter {
  /**
   * Stateless, so one shared instance serves every tree.
   */
  private static final DockerTreeFilter INSTANCE = new DockerTreeFilter();

  private DockerTreeFilter() {
  }

  @NotNull
  public static DockerTreeFilter getInstance() {
    return INSTANCE;
  }

  public boolean acceptNode(@Nullable AbstractTreeNode<?> node) {
    DockerTreeStructure.DockerDeploymentNode deploymentNode = ObjectUtils.tryCast(node, DockerTreeStructure.DockerDeploymentNode.class);
    if (deploymentNode == null) return true;
    DockerApplicationRuntime runtime = ObjectUtils.tryCast(deploymentNode.getDeployment().getRuntime(), DockerApplicationRuntime.class);
    // Shown as is: non-Docker runtimes, containers, nodes with no image ID, and tagged images.
    if (runtime == null || runtime.getContainerId() != null || runtime.getImageId() == null || !isUntagged(runtime.getImageRepoTags())) {
      return true;
    }
    // An untagged image is hidden only if another image (one without a container ID) names it as
    // parent. Every deployment is scanned, so the cost grows with their number for each node.
    for (Deployment other : deploymentNode.getConnection().getDeployments()) {
      DockerApplicationRuntime otherRuntime = ObjectUtils.tryCast(other.getRuntime(), DockerApplicationRuntime.class);
      if (otherRuntime != null && otherRuntime.getContainerId() == null && runtime.getImageId().equals(otherRuntime.getImageParentId())) {
        return false;
      }
    }
    return true;
  }

  private static boolean isUntagged(@Nullable Set<String> repoTags) {
    return repoTags == null || repoTags.isEmpty() || repoTags.stream().allMatch("<none>:<none>"::equals);
  }
}
