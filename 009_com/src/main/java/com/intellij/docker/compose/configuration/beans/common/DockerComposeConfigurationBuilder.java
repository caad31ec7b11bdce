package com.intellij.docker.compose.configuration.beans.common;

import org.jetbrains.annotations.NotNull;

/** Builds a compose configuration (an override file) service by service. */
public abstract class DockerComposeConfigurationBuilder<C extends DockerComposeConfiguration,
  SB extends DockerComposeServiceBuilder<?, SB>, B extends DockerComposeConfigurationBuilder<C, SB, B>> {

  /** The named service's builder; a name already added gets the same one. */
  @NotNull
  public abstract SB addService(@NotNull String name);

  /**
   * Both builders return their live configuration, not a copy.
   */
  @NotNull
  public abstract C build();
}
