package com.intellij.docker.remote;

import com.intellij.openapi.util.Ref;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.ext.CredentialsCase;
import org.jdom.Element;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where a Docker interpreter runs: the Docker server (by its name) and the image whose containers run it. */
public class DockerCredentialsHolder {
  /**
   * These attribute names are the stored format; ACCOUNT_NAME is shared with the Docker Compose
   * holder.
   */
  private static final String ACCOUNT_NAME = "DOCKER_ACCOUNT_NAME";
  private static final String IMAGE_NAME = "DOCKER_IMAGE_NAME";
  private static final String CONTAINER_NAME = "DOCKER_CONTAINER_NAME";

  private String myAccountName;
  private String myImageName;
  private String myContainerName;

  public String getAccountName() {
    return myAccountName;
  }

  public void setAccountName(String accountName) {
    myAccountName = accountName;
  }

  public String getImageName() {
    return myImageName;
  }

  public void setImageName(String imageName) {
    myImageName = imageName;
  }

  @Nullable
  public String getContainerName() {
    return myContainerName;
  }

  public void setContainerName(@Nullable String containerName) {
    myContainerName = containerName;
  }

  public void save(@NotNull Element element) {
    if (myAccountName != null) element.setAttribute(ACCOUNT_NAME, myAccountName);
    if (myImageName != null) element.setAttribute(IMAGE_NAME, myImageName);
    // Null fields are not written, and load reads a missing attribute as null, so nulls survive a
    // save and load.
    if (myContainerName != null) element.setAttribute(CONTAINER_NAME, myContainerName);
  }

  public void load(@NotNull Element element) {
    myAccountName = element.getAttributeValue(ACCOUNT_NAME);
    myImageName = element.getAttributeValue(IMAGE_NAME);
    myContainerName = element.getAttributeValue(CONTAINER_NAME);
  }

  /** The Docker credentials of the SDK's data, or null for a missing SDK data or another connection kind. */
  @Nullable
  public static DockerCredentialsHolder tryGetDockerCredentials(@Nullable RemoteSdkAdditionalData<?> data) {
    if (data == null) return null;
    // The result is set only if the case for Docker credentials is processed; otherwise null is
    // returned.
    Ref<DockerCredentialsHolder> result = Ref.create();
    data.switchOnConnectionType(new CredentialsCase<DockerCredentialsHolder>() {
      @Override
      public CredentialsType<DockerCredentialsHolder> getType() {
        return DockerCredentialsType.getInstance();
      }

      @Override
      public void process(DockerCredentialsHolder credentials) {
        result.set(credentials);
      }
    });
    return result.get();
  }
}
