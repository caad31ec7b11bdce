// Stand-in for the host IDE's remote-server framework: a deployment on a connected server as the user sees it: name, status (with text), runtime (and the one it
// sits under), its connection and logs.
package com.intellij.remoteServer.runtime;

import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;

public interface Deployment {
  String getName();

  String getPresentableName();

  DeploymentStatus getStatus();

  String getStatusText();

  void setStatus(DeploymentStatus status, String statusText);

  DeploymentRuntime getRuntime();

  /** The runtime the deployment's runtime sits under, or null. */
  default DeploymentRuntime getParentRuntime() {
    DeploymentRuntime runtime = getRuntime();
    return runtime == null ? null : runtime.getParent();
  }

  ServerConnection<?> getConnection();

  DeploymentLogManager getOrCreateLogManager(Project project);
}
