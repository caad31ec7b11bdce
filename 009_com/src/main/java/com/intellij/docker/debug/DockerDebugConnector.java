package com.intellij.docker.debug;

import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.agent.DockerAgentDeploymentConfig;
import com.intellij.docker.runtimes.DockerDeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.remoteServer.runtime.deployment.debug.JavaDebugConnectionData;
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Connects a debugger to a Docker deployment; a language's connector may rewrite the deployment for the debug run.
 */
public abstract class DockerDebugConnector extends DebugConnector<JavaDebugConnectionData, DockerDeploymentRuntime> {
  /**
   * Null leaves the deployment as configured; otherwise the language's connector rewrites the
   * agent's deployment config for the debug run of this task.
   */
  @Nullable
  public abstract DebugDeploymentTransformer<DockerAgentDeploymentConfig> getDeploymentTransformer(
    @NotNull DeploymentTask<DockerDeploymentConfiguration> task);
}
