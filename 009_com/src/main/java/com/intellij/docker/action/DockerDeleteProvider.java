/*
 * Handles the IDE delete command for Docker tree nodes and provides the confirmation dialog that
 * the delete actions share. getSelectedRuntimes turns the selected items into Docker runtimes,
 * dropping other node types, NOT_DEPLOYED deployments and non-Docker runtimes. canDeleteElement
 * and deleteElement each recompute that list and split it into images and containers with the
 * DockerActionUtils predicates. deleteElement asks once for both counts, then deletes all
 * containers before any image.
 */
package com.intellij.docker.action;

import com.intellij.docker.i18n.DockerBundle;
import com.intellij.docker.runtimes.DockerApplicationRuntime;
import com.intellij.docker.view.DockerTreeStructure;
import com.intellij.ide.DeleteProvider;
import com.intellij.ide.TitledHandler;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeStructure;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class DockerDeleteProvider implements DeleteProvider, TitledHandler {
  @Override
  public String getActionTitle() {
    return DockerBundle.getText("DockerDeleteProvider.title");
  }

  @NotNull
  @Nls
  private static String getUserConfirmationText(int images, int containers) {
    // Negative counts and an all-zero request are rejected, so every caller must check for an
    // empty selection before asking.
    if (images < 0 || containers < 0 || images + containers == 0) {
      // Nothing to do with no images nor containers
      throw new IllegalArgumentException("Request for deletion: Images: " + images + ", containers: " + containers);
    }
    String imagesPiece = null;
    if (images > 0) {
      // For example, images=1 picks the singular text, while images=3 picks the plural text
      // formatted with 3.
      imagesPiece = images == 1 ?
                    DockerBundle.getText("DockerDeleteProvider.confirmation.image.one") :
                    DockerBundle.getText("DockerDeleteProvider.confirmation.image.many", images);
    }
    String containersPiece = null;
    if (containers > 0) {
      containersPiece = containers == 1 ?
                        DockerBundle.getText("DockerDeleteProvider.confirmation.container.one") :
                        DockerBundle.getText("DockerDeleteProvider.confirmation.container.many", containers);
    }
    // With both pieces present the combined message lists containers before images; otherwise the
    // single-type message takes whichever piece is non-null, and the precondition above guarantees
    // one exists.
    String s =
      (containersPiece != null && imagesPiece != null) ? DockerBundle.getText("DockerDeleteProvider.confirmation.text.both.types",
                                                                              containersPiece, imagesPiece) :
      DockerBundle.getText("DockerDeleteProvider.confirmation.text.single.type", containersPiece != null ? containersPiece : imagesPiece);

    return s;
  }

  /**
   * Request confirmation from the user to delete indicated images and containers.
   *
   * @param images     number of images to delete
   * @param containers number of containers to delete
   * @return {@code true} if the user confirmed the operation, {@code false} if the user denied.
   */
  public static boolean getUserConfirmation(int images, int containers) {
    // No project is passed, so the dialog is not tied to a project window; any answer other than
    // YES yields false.
    int yesNo = Messages.showYesNoDialog((Project)null, getUserConfirmationText(images, containers),
                                         DockerBundle.getText("DockerDeleteProvider.confirmation.title"),
                                         Messages.getWarningIcon());
    return yesNo == Messages.YES;
  }

  private @NotNull List<DockerApplicationRuntime> getSelectedRuntimes(@NotNull DataContext dataContext) {
    // A missing selection gives an empty list, which makes canDeleteElement return false and
    // deleteElement do nothing.
    final var nodes = dataContext.getData(PlatformDataKeys.SELECTED_ITEMS);
    if (nodes == null) {
      return Collections.emptyList();
    }
    else {
      return Arrays.stream(nodes)
        .map(n -> ObjectUtils.tryCast(n, DockerTreeStructure.DockerDeploymentNode.class))
        .filter(Objects::nonNull)
        .map(ServersTreeStructure.DeploymentNodeImpl::getDeployment)
        .filter(deployment -> deployment.getStatus() != DeploymentStatus.NOT_DEPLOYED)
        .map(Deployment::getRuntime)
        .map(rt -> ObjectUtils.tryCast(rt, DockerApplicationRuntime.class))
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
    }
  }

  @Override
  public boolean canDeleteElement(@NotNull DataContext dataContext) {
    final var selectedRuntimes = getSelectedRuntimes(dataContext);
    final var images = ContainerUtil.filter(selectedRuntimes, DockerActionUtils::isImageRuntime);
    final var containers = ContainerUtil.filter(selectedRuntimes, DockerActionUtils::isContainerRuntime);
    // Runtimes with neither a container id nor an image id fall in neither list, so a selection
    // made only of them cannot be deleted.
    return !containers.isEmpty() || !images.isEmpty();
  }

  @Override
  public void deleteElement(@NotNull DataContext dataContext) {
    final var selectedRuntimes = getSelectedRuntimes(dataContext);
    final var images = ContainerUtil.filter(selectedRuntimes, DockerActionUtils::isImageRuntime);
    final var containers = ContainerUtil.filter(selectedRuntimes, DockerActionUtils::isContainerRuntime);

    // This guard is needed because getUserConfirmation throws when both counts are zero.
    if (containers.isEmpty() && images.isEmpty()) {
      return;
    }
    if (!getUserConfirmation(images.size(), containers.size())) {
      return;
    }

    for (final var nextContainer : containers) {
      nextContainer.deleteContainer();
    }
    for (final var nextImage : images) {
      nextImage.deleteImage();
    }
  }
}
