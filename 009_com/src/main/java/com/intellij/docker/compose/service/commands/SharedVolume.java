package com.intellij.docker.compose.service.commands;

import org.jetbrains.annotations.NotNull;

/**
 * A folder of an image shared with a service's containers: through the container that holds it (volumes_from), or a named
 * volume filled by a helper service of the image.
 */
public class SharedVolume {
  private final String myImage;
  private final String myContainer;
  private final String myVolumePath;
  private final String myVolumeName;
  private final String myServiceName;

  /**
   * All five are required; the folder at volumePath of image is shared through container or
   * through volumeName, filled by serviceName.
   */
  public SharedVolume(@NotNull String image, @NotNull String container, @NotNull String volumePath, @NotNull String volumeName,
                      @NotNull String serviceName) {
    myImage = image;
    myContainer = container;
    myVolumePath = volumePath;
    myVolumeName = volumeName;
    myServiceName = serviceName;
  }

  @NotNull
  public String getImage() {
    return myImage;
  }

  @NotNull
  public String getContainer() {
    return myContainer;
  }

  @NotNull
  public String getVolumePath() {
    return myVolumePath;
  }

  @NotNull
  public String getVolumeName() {
    return myVolumeName;
  }

  @NotNull
  public String getServiceName() {
    return myServiceName;
  }

  @Override
  public String toString() {
    // For display: image app, path /data, volume vol gives "app:/data (vol)".
    return myImage + ":" + myVolumePath + " (" + myVolumeName + ")";
  }
}
