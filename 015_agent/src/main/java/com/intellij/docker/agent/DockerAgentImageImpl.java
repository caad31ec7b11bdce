package com.intellij.docker.agent;

import com.github.dockerjava.api.model.Image;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An image of the engine, as listed. */
public class DockerAgentImageImpl extends DockerAgentApplicationBase {
  private static final String[] NO_TAGS = new String[0];

  private final Image myImage;

  public DockerAgentImageImpl(DockerAgentContext context, Image image) {
    super(context);
    myImage = image;
  }

  @Override
  public String getContainerName() {
    return null;
  }

  @Override
  public String[] getContainerNames() {
    return null;
  }

  @Override
  public String getContainerStatus() {
    return null;
  }

  @Override
  public String getImageId() {
    return myImage.getId();
  }

  @Override
  public String[] getImageRepoTags() {
    // Never null, so getPresentableName can index into it.
    return myImage.getRepoTags() == null ? NO_TAGS : myImage.getRepoTags();
  }

  @Override
  public String getImageParentId() {
    return myImage.getParentId();
  }

  @Nullable
  @Override
  public String getPresentableName() {
    String[] tags = getImageRepoTags();
    // An untagged image is shown by its id passed through DockerUtil.shortedId; otherwise by its
    // first tag.
    return tags.length == 0 ? DockerUtil.shortedId(myImage.getId()) : tags[0];
  }

  @NotNull
  @Override
  public String getUniqueName() {
    return myImage.getId();
  }

  @NotNull
  @Override
  public String getName() {
    return myImage.getId();
  }
}
