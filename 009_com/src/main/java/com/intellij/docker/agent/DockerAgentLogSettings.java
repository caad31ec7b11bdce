package com.intellij.docker.agent;

import java.util.List;

/** The log categories the IDE has debug logging on for; the agent turns them on in its own logging. */
public interface DockerAgentLogSettings {
  List<String> getDebugCategories();
}
