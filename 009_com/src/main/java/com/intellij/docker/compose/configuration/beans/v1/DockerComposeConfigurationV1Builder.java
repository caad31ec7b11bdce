package com.intellij.docker.compose.configuration.beans.v1;

import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfigurationBuilder;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeServiceBase;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeServiceBuilder;

import org.jetbrains.annotations.NotNull;

/** Builds a version 1 override file. */
public class DockerComposeConfigurationV1Builder extends DockerComposeConfigurationBuilder<DockerComposeConfigurationV1,
  DockerComposeConfigurationV1Builder.ServiceBuilder, DockerComposeConfigurationV1Builder> {
  private final DockerComposeConfigurationV1 myConfiguration = new DockerComposeConfigurationV1();

  @NotNull
  @Override
  public ServiceBuilder addService(@NotNull String name) {
    DockerComposeServiceBase service = myConfiguration.getServices().computeIfAbsent(name, n -> new DockerComposeServiceBase());
    return new ServiceBuilder(service);
  }

  @NotNull
  @Override
  public DockerComposeConfigurationV1 build() {
    return myConfiguration;
  }

  public static class ServiceBuilder extends DockerComposeServiceBuilder<DockerComposeServiceBase, ServiceBuilder> {
    ServiceBuilder(DockerComposeServiceBase service) {
      super(service);
    }

    @Override
    protected ServiceBuilder getThis() {
      return this;
    }

    /** Version 1 takes a container's name as it is. */
    @Override
    protected String getContainerPrefix() {
      return "";
    }
  }
}
