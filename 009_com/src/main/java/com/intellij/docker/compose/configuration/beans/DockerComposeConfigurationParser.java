package com.intellij.docker.compose.configuration.beans;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.intellij.docker.compose.configuration.beans.common.DockerComposeConfiguration;
import com.intellij.docker.compose.configuration.beans.v1.DockerComposeConfigurationV1;
import com.intellij.docker.compose.configuration.beans.v2.DockerComposeConfigurationV2;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/** Reads a compose file (YAML): with a "version" key it is version 2 or later, else version 1. */
public final class DockerComposeConfigurationParser {
  private DockerComposeConfigurationParser() {
  }

  @NotNull
  public static DockerComposeConfigurationParser newInstance() {
    return new DockerComposeConfigurationParser();
  }

  /** @param ignoreUnknown whether keys the beans don't know are passed over (else they fail the reading) */
  @NotNull
  public DockerComposeConfiguration parseBean(@NotNull String path, boolean ignoreUnknown) throws IOException {
    // A new mapper each call, so one call's ignoreUnknown setting never affects another.
    ObjectMapper mapper = new ObjectMapper(new YAMLFactory()).configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, !ignoreUnknown);
    JsonNode root = mapper.readTree(new File(path));
    // An empty document, or a scalar or list at the top, is refused as not a compose file.
    if (root == null || !root.isObject()) throw new IOException("Not a compose file: " + path);
    // Only whether "version" is present decides the format; its value is not looked at here.
    Class<? extends DockerComposeConfiguration> beanClass =
      root.has("version") ? DockerComposeConfigurationV2.class : DockerComposeConfigurationV1.class;
    return mapper.treeToValue(root, beanClass);
  }

  /** "3.7" gives "3", "2" gives "2". */
  @NotNull
  public static String getMajorVersion(@NotNull String version) {
    // Only the part before the first dot counts: "3.10.1" gives "3".
    int dot = version.indexOf('.');
    return dot < 0 ? version : version.substring(0, dot);
  }
}
