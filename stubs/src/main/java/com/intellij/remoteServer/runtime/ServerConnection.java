// Stand-in for the host IDE's remote-server framework: the connection to a server: connects (once), deploys, lists the deployments
// (the ones this connection made and the ones the server reports), keeps their logs, disconnects.
package com.intellij.remoteServer.runtime;

import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentTask;
import com.intellij.util.ParameterizedRunnable;

import java.util.Collection;

public interface ServerConnection<D extends DeploymentConfiguration> {
  RemoteServer<?> getServer();

  ConnectionStatus getStatus();

  String getStatusText();

  /** Connects (when not connected), then runs the callback. */
  void connect(Runnable onFinished);

  void disconnect();

  /** Deploys the task; the callback gets the deployment's name once it started. */
  void deploy(DeploymentTask<D> task, ParameterizedRunnable<String> onDeploymentStarted);

  /** Asks the server for its deployments, then runs the callback. */
  void computeDeployments(Runnable onFinished);

  Collection<Deployment> getDeployments();

  /** The logs of the deployment, or null when it has none (any more). */
  DeploymentLogManager getLogManager(Project project, Deployment deployment);

  void undeploy(Deployment deployment, Runnable onFinished);
}
