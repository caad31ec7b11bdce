package com.intellij.docker.action;

import com.intellij.docker.agent.DockerRepoTag;
import com.intellij.docker.registry.DockerRepositoryModel;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.execution.services.ServiceViewActionUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.impl.runtime.ui.tree.DeploymentNode;
import com.intellij.remoteServer.util.ApplicationActionUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Pushes the selected image to the repository the user names (repository:tag, with the registry's host before the repository).
 */
public class PushImageAction extends DumbAwareAction {
  @Override
  public void update(@NotNull AnActionEvent e) {
    DeploymentNode node = ServiceViewActionUtils.getTargets(e, DeploymentNode.class).single();
    // Visible only when the selected node's runtime is an image.
    boolean image = DockerActionUtils.isImageRuntime(ApplicationActionUtils.getApplicationRuntime(node, DockerApplicationRuntime.class));
    e.getPresentation().setVisible(image);
    // An image that is not deployed keeps the action visible but disabled.
    e.getPresentation().setEnabled(image && !DockerActionUtils.isNotDeployed(node));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // The runtime comes from the event's deployment target, not from the node that update looked
    // at.
    DockerApplicationRuntime runtime = ApplicationActionUtils.getApplicationRuntime(ApplicationActionUtils.getDeploymentTarget(e), DockerApplicationRuntime.class);
    if (project == null || runtime == null) return;
    String reference = Messages.showInputDialog(project, "Push to repository (registry/repository:tag):", "Push Image", null);
    // A cancelled dialog (null) or blank input pushes nothing.
    if (StringUtil.isEmptyOrSpaces(reference)) return;
    // Trimmed so that surrounding spaces end up in neither the repository nor the tag. For
    // example, "host:5000/team/app" gives registry "host:5000", namespace "team", repository "app"
    // and no tag.
    DockerRepoTag tag = DockerRepoTag.fromString(reference.trim());
    // A reference without a tag is pushed as "latest".
    runtime.pushImage(project, new DockerRepositoryModel(null, tag.getQualifiedRepository(), tag.getTagNotNull()));
  }
}
