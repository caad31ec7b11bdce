package com.intellij.docker.agent;

import com.intellij.remoteServer.agent.util.CloudAgentLogger;

/** An ongoing process of the agent, with the logger of its connection. */
public abstract class OngoingProcessBase implements OngoingProcess {
  private final CloudAgentLogger myLogger;

  /**
   * Keeps the logger of the connection the process runs for.
   */
  protected OngoingProcessBase(CloudAgentLogger logger) {
    myLogger = logger;
  }

  protected CloudAgentLogger getLogger() {
    return myLogger;
  }
}
