package com.intellij.docker.registry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository of a registry (none: Docker Hub) and a tag in it, as the user names them for a pull or a push.
 */
public class DockerRepositoryModel {
  /**
   * Null for Docker Hub.
   */
  private final DockerRegistry myRegistry;
  private final String myRepository;
  private final String myTag;

  public DockerRepositoryModel(@Nullable DockerRegistry registry, @NotNull String repository, @Nullable String tag) {
    myRegistry = registry;
    myRepository = repository;
    // May be null, as the constructor allows.
    myTag = tag;
  }

  @Nullable
  public DockerRegistry getRegistry() {
    return myRegistry;
  }

  @NotNull
  public String getRepository() {
    return myRepository;
  }

  @Nullable
  public String getTag() {
    return myTag;
  }
}
