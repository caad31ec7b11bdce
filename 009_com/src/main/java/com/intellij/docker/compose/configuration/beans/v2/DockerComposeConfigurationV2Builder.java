package com.intellij.docker.compose.configuration.beans.v2;

import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfigurationBuilder;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeServiceBase;

import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;

/** Builds a version 2 (or later) override file. */
public class DockerComposeConfigurationV2Builder
  extends DockerComposeConfigurationBuilder<DockerComposeConfigurationV2, DockerComposeServiceV2Builder, DockerComposeConfigurationV2Builder> {
  private final DockerComposeConfigurationV2 myConfiguration = new DockerComposeConfigurationV2();

  /**
   * With no version set, no "version" key is written, and the parser reads such a file as version
   * 1.
   */
  public DockerComposeConfigurationV2Builder withVersion(String version) {
    myConfiguration.myVersion = version;
    return this;
  }

  public String getVersion() {
    return myConfiguration.myVersion;
  }

  /** A named volume the services may bind. */
  public DockerComposeConfigurationV2Builder addVolume(@NotNull String name) {
    // A name added again keeps its existing entry.
    myConfiguration.myVolumes.putIfAbsent(name, new LinkedHashMap<>());
    return this;
  }

  @NotNull
  @Override
  public DockerComposeServiceV2Builder addService(@NotNull String name) {
    // The same name gives the same service object; each call wraps it in a new builder.
    return new DockerComposeServiceV2Builder(myConfiguration.myServices.computeIfAbsent(name, n -> new DockerComposeServiceBase()));
  }

  @NotNull
  @Override
  public DockerComposeConfigurationV2 build() {
    return myConfiguration;
  }
}
