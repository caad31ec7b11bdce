package com.intellij.docker.compose.configuration.beans.common;

import org.jetbrains.annotations.NotNull;

/** A compose file's contents: version 1 (services at the top) or version 2 and later ("version", "services", "volumes"). */
public abstract class DockerComposeConfiguration {
  /**
   * Calls the visitor method for the version 1 or the version 2 bean.
   */
  public abstract <T> T accept(@NotNull Visitor<T> visitor);

  public interface Visitor<T> {
    T visit(@NotNull com.intellij.docker.compose.configuration.beans.v1.DockerComposeConfigurationV1 configuration);

    T visit(@NotNull com.intellij.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2 configuration);
  }
}
