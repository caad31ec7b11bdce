package com.intellij.docker.agent;

import com.github.dockerjava.api.DockerClient;
import com.intellij.remoteServer.agent.util.CloudAgentErrorHandler;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;
import com.intellij.remoteServer.agent.util.log.LogAgentManager;

/** What the agent's applications share: the engine's client, the error handler and logger of the connection, the logs followed. */
public class DockerAgentContext {
  private final DockerAgent myAgent;
  private final DockerClient myClient;
  private final CloudAgentErrorHandler myErrorHandler;
  private final CloudAgentLogger myLogger;
  /**
   * One log manager per context, so the logs followed belong to a single connection; disconnect
   * stops them all.
   */
  private final LogAgentManager myLogManager = new LogAgentManager();

  public DockerAgentContext(DockerAgent agent, DockerClient client, CloudAgentErrorHandler errorHandler, CloudAgentLogger logger) {
    myAgent = agent;
    myClient = client;
    myErrorHandler = errorHandler;
    myLogger = logger;
  }

  public DockerAgent getAgent() {
    return myAgent;
  }

  public DockerClient getClient() {
    return myClient;
  }

  public CloudAgentErrorHandler getErrorHandler() {
    return myErrorHandler;
  }

  public CloudAgentLogger getLogger() {
    return myLogger;
  }

  public LogAgentManager getLogManager() {
    return myLogManager;
  }
}
