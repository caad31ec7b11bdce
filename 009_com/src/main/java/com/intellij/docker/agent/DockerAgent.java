package com.intellij.docker.agent;

import com.intellij.remoteServer.agent.util.CloudAgentErrorHandler;
import com.intellij.remoteServer.agent.util.CloudAgentLogger;
import com.intellij.remoteServer.agent.util.CloudAgentLoggingHandler;

/**
 * The Docker agent: runs in its own class loader (part 015, {@code DockerAgentImpl}) and talks to one Docker engine.
 */
public interface DockerAgent {
  void setLogSettings(DockerAgentLogSettings settings);

  void connect(DockerAgentConfig config, CloudAgentLogger logger, CloudAgentErrorHandler errorHandler);

  void disconnect();

  /** The engine's containers and images, each as one application. */
  DockerAgentApplication[] getApplications();

  /**
   * Only creates the deployment; DockerAgentDeployment.deploy runs it.
   */
  DockerAgentDeployment createDeployment(DockerAgentDeploymentConfig config, CloudAgentLoggingHandler loggingHandler,
                                         DockerAgentPathMapper pathMapper);

  /**
   * Returns while the pull goes on. Progress and the outcome arrive through the callback.
   */
  OngoingProcess pullImage(DockerAgentRepositoryConfig repositoryConfig, DockerAgentProgressCallback progressCallback);

  void imageRegistryAuth(DockerAuthConfig authConfig);

  void removeVolume(String volumeName);
}
