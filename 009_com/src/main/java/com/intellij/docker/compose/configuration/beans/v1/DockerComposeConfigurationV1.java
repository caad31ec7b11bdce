package com.intellij.docker.compose.configuration.beans.v1;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeServiceBase;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** A version 1 compose file: the services are the top-level keys. */
public class DockerComposeConfigurationV1 extends DockerComposeConfiguration {
  /**
   * Keeps insertion order, so services are written in the order read or added.
   */
  private final Map<String, DockerComposeServiceBase> myServices = new LinkedHashMap<>();

  /**
   * Written as top-level keys, with no "services" key around them.
   */
  @JsonAnyGetter
  public Map<String, DockerComposeServiceBase> getServices() {
    return myServices;
  }

  /**
   * Every top-level key read is taken as a service.
   */
  @JsonAnySetter
  public void putService(String name, DockerComposeServiceBase service) {
    myServices.put(name, service);
  }

  @Override
  public <T> T accept(@NotNull Visitor<T> visitor) {
    return visitor.visit(this);
  }
}
