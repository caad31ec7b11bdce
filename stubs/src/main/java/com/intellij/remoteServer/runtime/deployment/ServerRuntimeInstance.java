// Stand-in for the host IDE's remote-server framework: a connected server: deploys, lists its deployments, disconnects.
package com.intellij.remoteServer.runtime.deployment;

import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.runtime.Deployment;

public abstract class ServerRuntimeInstance<D extends DeploymentConfiguration> {
  public abstract void deploy(DeploymentTask<D> task, DeploymentLogManager logManager, DeploymentOperationCallback callback);

  public abstract void computeDeployments(ComputeDeploymentsCallback callback);

  public abstract String getDeploymentName(DeploymentSource source, D configuration);

  public String getRuntimeDeploymentName(DeploymentRuntime deploymentRuntime, DeploymentSource source, D configuration) {
    return getDeploymentName(source, configuration);
  }

  public abstract void disconnect();

  public interface DeploymentOperationCallback extends RemoteOperationCallback {
    Deployment succeeded(DeploymentRuntime deploymentRuntime);
  }

  public interface ComputeDeploymentsCallback extends RemoteOperationCallback {
    Deployment addDeployment(String deploymentName, DeploymentRuntime deploymentRuntime, DeploymentStatus deploymentStatus, String deploymentStatusText);

    void succeeded();
  }
}
