package com.intellij.docker.compose.configuration.beans.v2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeServiceBase;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** A version 2 (or later) compose file: "version", "services" and the named "volumes". */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DockerComposeConfigurationV2 extends DockerComposeConfiguration {
  @JsonProperty("version") String myVersion;
  /**
   * A null version and empty maps are not written, so a file without named volumes has no
   * "volumes" key.
   */
  @JsonProperty("services") final Map<String, DockerComposeServiceBase> myServices = new LinkedHashMap<>();
  /**
   * Each named volume maps to its options; the builder adds an empty map.
   */
  @JsonProperty("volumes") final Map<String, Map<String, Object>> myVolumes = new LinkedHashMap<>();

  public String getVersion() {
    return myVersion;
  }

  public Map<String, DockerComposeServiceBase> getServices() {
    return myServices;
  }

  @Override
  public <T> T accept(@NotNull Visitor<T> visitor) {
    return visitor.visit(this);
  }
}
