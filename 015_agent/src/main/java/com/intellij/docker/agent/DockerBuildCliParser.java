package com.intellij.docker.agent;

import com.github.dockerjava.api.command.BuildImageCmd;
import com.intellij.docker.agent.cli.CliParserBase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.intellij.docker.agent.DockerRunCliParser.handler;

/**
 * Reads "docker build" options into a build command: -t/--tag, --build-arg, --no-cache, --pull, --rm, --force-rm, --target,
 * -q/--quiet, --network, --label. Other options are not known and fail.
 */
public class DockerBuildCliParser extends CliParserBase<BuildImageCmd> {
  @Override
  protected List<Handler<BuildImageCmd>> createAllHandlers() {
    return Arrays.asList(
      handler("t", "tag", true, (cmd, value) -> {
        Set<String> tags = cmd.getTags() == null ? new HashSet<>() : new HashSet<>(cmd.getTags());
        tags.add(value);
        cmd.withTags(tags);
      }),
      handler(null, "build-arg", true, (cmd, value) -> {
        String[] parts = value.split("=", 2);
        cmd.withBuildArg(parts[0], parts.length > 1 ? parts[1] : "");
      }),
      handler(null, "no-cache", false, (cmd, value) -> cmd.withNoCache(true)),
      handler(null, "pull", false, (cmd, value) -> cmd.withPull(true)),
      handler(null, "rm", false, (cmd, value) -> cmd.withRemove(true)),
      handler(null, "force-rm", false, (cmd, value) -> cmd.withForcerm(true)),
      handler(null, "target", true, (cmd, value) -> cmd.withTarget(value)),
      handler("q", "quiet", false, (cmd, value) -> cmd.withQuiet(true)),
      handler(null, "network", true, (cmd, value) -> cmd.withNetworkMode(value)),
      handler(null, "label", true, (cmd, value) -> {
        String[] parts = value.split("=", 2);
        Map<String, String> labels = cmd.getLabels() == null ? new HashMap<>() : new HashMap<>(cmd.getLabels());
        labels.put(parts[0], parts.length > 1 ? parts[1] : "");
        cmd.withLabels(labels);
      }));
  }
}
