package com.intellij.docker.agent;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.HostConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads container settings from a JSON file in the form of the engine's create request ("Cmd", "Entrypoint", "Env", "WorkingDir",
 * "User", "Labels", "ExposedPorts", "Tty", "OpenStdin", "AttachStdin", "HostConfig").
 */
public class CreateContainerCmdConfigJsonReader {
  /**
   * Unknown fields are skipped when HostConfig is mapped, so keys the model lacks don't fail the
   * read.
   */
  private final ObjectMapper myMapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  public CreateContainerCmdConfig readFromFile(File file) throws IOException, ApiTaskException {
    JsonNode root = myMapper.readTree(file);
    // Rejects an empty file as well as a top-level array or plain value.
    if (root == null || !root.isObject()) throw new ApiTaskException("Container settings must be a JSON object: " + file);
    CreateContainerCmdConfig config = new CreateContainerCmdConfig();
    // An absent key leaves the setting null. A present key overwrites it.
    if (root.has("Cmd")) config.withCmd(strings(root.get("Cmd")));
    if (root.has("Entrypoint")) config.withEntrypoint(strings(root.get("Entrypoint")));
    if (root.has("Env")) config.withEnv(strings(root.get("Env")));
    if (root.has("WorkingDir")) config.withWorkingDir(root.get("WorkingDir").asText());
    if (root.has("User")) config.withUser(root.get("User").asText());
    // Read with Jackson's lenient asBoolean, so the text "true" also gives true.
    if (root.has("Tty")) config.withTty(root.get("Tty").asBoolean());
    if (root.has("OpenStdin")) config.withStdinOpen(root.get("OpenStdin").asBoolean());
    if (root.has("AttachStdin")) config.withAttachStdin(root.get("AttachStdin").asBoolean());
    if (root.has("Labels")) {
      Map<String, String> labels = new LinkedHashMap<>();
      // Label values are read as text, in file order.
      root.get("Labels").fields().forEachRemaining(e -> labels.put(e.getKey(), e.getValue().asText()));
      config.withLabels(labels);
    }
    if (root.has("ExposedPorts")) {
      List<ExposedPort> ports = new ArrayList<>();
      // Only the keys count, as in the engine's form {"80/tcp": {}}. Each key is parsed as a port,
      // for example "80/tcp".
      for (Iterator<String> names = root.get("ExposedPorts").fieldNames(); names.hasNext(); ) ports.add(ExposedPort.parse(names.next()));
      config.withExposedPorts(ports);
    }
    // The whole object is mapped by Jackson onto the engine's HostConfig.
    if (root.has("HostConfig")) config.withHostConfig(myMapper.treeToValue(root.get("HostConfig"), HostConfig.class));
    return config;
  }

  private static List<String> strings(JsonNode node) {
    List<String> result = new ArrayList<>();
    if (node.isArray()) node.forEach(n -> result.add(n.asText()));
    else result.add(node.asText());
    return result;
  }
}
