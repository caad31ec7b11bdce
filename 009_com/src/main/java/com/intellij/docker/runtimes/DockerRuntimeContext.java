package com.intellij.docker.runtimes;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerServerRuntimeInstance;
import com.intellij.docker.agent.DockerAgent;
import com.intellij.remoteServer.runtime.ServerTaskExecutor;
import com.intellij.remoteServer.util.AgentTaskExecutor;

import org.jetbrains.annotations.NotNull;

/**
 * What the runtimes of one Docker connection share: the connected agent, the server's settings and the connection's executors.
 */
public final class DockerRuntimeContext {
  private final DockerAgent myAgent;
  private final DockerCloudConfiguration myServerConfiguration;
  private final ServerTaskExecutor myServerExecutor;
  private final AgentTaskExecutor myAgentExecutor;

  /**
   * Private: contexts are made only by createFor, so all four parts come from the same server
   * runtime.
   */
  private DockerRuntimeContext(@NotNull DockerAgent agent,
                               @NotNull DockerCloudConfiguration serverConfiguration,
                               @NotNull ServerTaskExecutor serverExecutor,
                               @NotNull AgentTaskExecutor agentExecutor) {
    myAgent = agent;
    myServerConfiguration = serverConfiguration;
    myServerExecutor = serverExecutor;
    myAgentExecutor = agentExecutor;
  }

  @NotNull
  static DockerRuntimeContext createFor(@NotNull DockerServerRuntimeInstance serverRuntime) {
    // All four values are read once, here. The context keeps these references for its whole life.
    return new DockerRuntimeContext(serverRuntime.getAgent(), serverRuntime.getConfiguration(), serverRuntime.getTaskExecutor(),
                                    serverRuntime.getDockerAgentTaskExecutor());
  }

  @NotNull
  public DockerAgent getAgent() {
    return myAgent;
  }

  @NotNull
  public DockerCloudConfiguration getServerConfiguration() {
    return myServerConfiguration;
  }

  @NotNull
  public ServerTaskExecutor getServerExecutor() {
    return myServerExecutor;
  }

  @NotNull
  public AgentTaskExecutor getAgentExecutor() {
    return myAgentExecutor;
  }
}
