package com.intellij.docker.compose.configuration.beans.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/** A service of a compose file: the keys the override files write and the service lists read. */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DockerComposeServiceBase {
  /**
   * Null fields are not written. Keys not listed here are passed over when read, whatever the
   * parser's ignoreUnknown.
   */
  @JsonProperty("image") public String image;
  @JsonProperty("command") public DockerComposeCommand command;
  @JsonProperty("entrypoint") public DockerComposeCommand entrypoint;
  @JsonProperty("working_dir") public String workingDir;
  @JsonProperty("environment") public Map<String, String> environment;
  @JsonProperty("volumes") public List<String> volumes;
  /**
   * The service builder writes these as "container:ID" or "container:ID:ro".
   */
  @JsonProperty("volumes_from") public List<String> volumesFrom;
  @JsonProperty("ports") public List<DockerComposePort> ports;
  @JsonProperty("user") public String user;
  @JsonProperty("restart") public RestartPolicy restart;
  @JsonProperty("network_mode") public String networkMode;
  /**
   * Boxed so that an unset value stays null and is left out.
   */
  @JsonProperty("stdin_open") public Boolean stdinOpen;

  public DockerComposeCommand getCommand() {
    return command;
  }
}
