package com.intellij.docker.agent;

import com.github.dockerjava.api.model.Container;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A container of the engine, as listed. */
public class DockerAgentContainerImpl extends DockerAgentApplicationBase {
  private final Container myContainer;

  public DockerAgentContainerImpl(DockerAgentContext context, Container container) {
    super(context);
    myContainer = container;
    // The id and labels are handed to the base class at construction, from the listing as it was
    // then.
    setContainerId(container.getId());
    setContainerLabels(container.getLabels());
  }

  @Override
  public String getContainerName() {
    String[] names = getContainerNames();
    // Takes the first name with one leading "/" removed, for example "/web" becomes "web". Gives
    // null when there are no names.
    return names == null || names.length == 0 ? null : names[0].startsWith("/") ? names[0].substring(1) : names[0];
  }

  @Override
  public String[] getContainerNames() {
    return myContainer.getNames();
  }

  @Override
  public String getContainerStatus() {
    return myContainer.getStatus();
  }

  @Override
  public String getImageId() {
    return myContainer.getImageId();
  }

  @Override
  public String[] getImageRepoTags() {
    // Always one element: the image as the listing names it.
    return new String[]{myContainer.getImage()};
  }

  @Override
  public String getImageParentId() {
    return null;
  }

  @Nullable
  @Override
  public String getPresentableName() {
    return getContainerName();
  }

  @NotNull
  @Override
  public String getUniqueName() {
    return myContainer.getId();
  }

  @NotNull
  @Override
  public String getName() {
    return myContainer.getId();
  }
}
