package com.intellij.docker.compose.configuration.beans;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration;

import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

/** Writes a compose configuration as a compose file (YAML). */
public final class DockerComposeConfigurationSerializer {
  /**
   * The "---" document start marker is left out, so the output begins with the first key.
   */
  private final ObjectMapper myMapper = new ObjectMapper(new YAMLFactory().disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER));

  private DockerComposeConfigurationSerializer() {
  }

  @NotNull
  public static DockerComposeConfigurationSerializer newInstance() {
    return new DockerComposeConfigurationSerializer();
  }

  /**
   * One mapper serves every call; it is never reconfigured after construction.
   */
  public void serialize(@NotNull Writer output, @NotNull DockerComposeConfiguration configuration) throws IOException {
    myMapper.writeValue(output, configuration);
  }
}
