/*
 * Pairs a platform DeploymentStatus with the text shown for a Docker image or container. It offers
 * fixed constants for lifecycle steps and a factory that classifies the raw Docker status string.
 * A Deployment model is compared with matches and updated with apply, and both use the status and
 * the text together.
 */
package com.intellij.docker;

import com.intellij.docker.agent.DockerUtil;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;

import icons.DockerIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerDeploymentStatus {

  /**
   * canBeStarted compares these exact instances by identity, so every stopped or created status
   * must share one of them.
   */
  private static final DeploymentStatus STOPPED_EXITED =
    new DeploymentStatus(DockerIcons.SingleStoppedContainer, "Stopped", false);

  private static final DeploymentStatus STOPPED_CREATED =
    new DeploymentStatus(DockerIcons.SingleStoppedContainer, "Created", false);

  public static final DockerDeploymentStatus IMAGE =
    wrapStatus(new DeploymentStatus(DockerIcons.SingleImage, "Image", false));

  public static final DockerDeploymentStatus STARTING = new DockerDeploymentStatus(DeploymentStatus.DEPLOYING, "Starting");

  public static final DockerDeploymentStatus STARTED = new DockerDeploymentStatus(DeploymentStatus.DEPLOYED, "Started");

  public static final DockerDeploymentStatus STOPPING = new DockerDeploymentStatus(DeploymentStatus.UNDEPLOYING, "Stopping");

  public static final DockerDeploymentStatus STOPPED = wrapStatus(STOPPED_EXITED);

  public static final DockerDeploymentStatus CREATED = wrapStatus(STOPPED_CREATED);

  public static final DockerDeploymentStatus DELETING = new DockerDeploymentStatus(DeploymentStatus.UNDEPLOYING, "Deleting");

  public static final DockerDeploymentStatus DELETED = new DockerDeploymentStatus(DeploymentStatus.NOT_DEPLOYED, "Deleted");

  private final DeploymentStatus myMainStatus;

  private final String myCustomText;

  public static DockerDeploymentStatus newContainerStatus(@Nullable String statusText) {
    // Checks run in this order and the first match wins: null or a started string gives DEPLOYED,
    // then exited, then created; any unrecognised text is shown as DEPLOYING with the raw text
    // kept.
    if (statusText == null || DockerUtil.isStartedStatus(statusText)) {
      return statusText == null ?
             wrapStatus(DeploymentStatus.DEPLOYED) : new DockerDeploymentStatus(DeploymentStatus.DEPLOYED, statusText);
    } else if (DockerUtil.isExitedStatus(statusText)) {
      // Keeps Docker's own text while sharing the STOPPED_EXITED instance, so canBeStarted accepts
      // the result.
      return new DockerDeploymentStatus(STOPPED_EXITED, statusText);
    } else if (DockerUtil.isCreatedStatus(statusText)) {
      return new DockerDeploymentStatus(STOPPED_CREATED, statusText);
    } else {
      return new DockerDeploymentStatus(DeploymentStatus.DEPLOYING, statusText);
    }
  }

  private static DockerDeploymentStatus wrapStatus(@NotNull DeploymentStatus mainStatus) {
    return new DockerDeploymentStatus(mainStatus, mainStatus.getPresentableText());
  }

  public static DockerDeploymentStatus newImageStatus() {
    return IMAGE;
  }

  public DockerDeploymentStatus(@NotNull DeploymentStatus mainStatus, @NotNull String customText) {
    myMainStatus = mainStatus;
    myCustomText = customText;
  }

  public DeploymentStatus getStatus() {
    return myMainStatus;
  }

  public String getCustomText() {
    return myCustomText;
  }

  public boolean matches(@NotNull Deployment deploymentModel) {
    // Both parts must be equal, so a deployment already in the same main status but with different
    // text does not match.
    return myMainStatus.equals(deploymentModel.getStatus()) && myCustomText.equals(deploymentModel.getStatusText());
  }

  public void apply(Deployment deploymentModel) {
    deploymentModel.setStatus(myMainStatus, myCustomText);
  }

  public static boolean canBeStarted(@NotNull DeploymentStatus status) {
    // Only the two custom stopped instances qualify, so DEPLOYED, DEPLOYING, UNDEPLOYING or
    // NOT_DEPLOYED statuses never can.
    return status == STOPPED.getStatus() || status == CREATED.getStatus();
  }
}
