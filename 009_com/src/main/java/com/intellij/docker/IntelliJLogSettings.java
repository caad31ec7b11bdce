package com.intellij.docker;

import com.intellij.docker.agent.DockerAgentLogSettings;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The IDE's debug log settings as the agent takes them: the agent's category logs at debug level when the IDE's log does.
 */
final class IntelliJLogSettings implements DockerAgentLogSettings {
  private static final String AGENT_CATEGORY = "com.intellij.docker.agent";

  private final List<String> myDebugCategories;

  private IntelliJLogSettings(@NotNull List<String> debugCategories) {
    myDebugCategories = debugCategories;
  }

  /**
   * A snapshot taken when called: a later change of the log level is not seen.
   */
  @NotNull
  static IntelliJLogSettings collect() {
    // Either just the agent's category or nothing; no other category is ever listed.
    return new IntelliJLogSettings(Logger.getInstance(AGENT_CATEGORY).isDebugEnabled()
                                   ? Collections.singletonList(AGENT_CATEGORY) : Collections.emptyList());
  }

  @Override
  public List<String> getDebugCategories() {
    return myDebugCategories;
  }
}
