// Stand-in for the host IDE's remote-server framework: a deployment on a connected server: name (and presentable name), status and text, runtime, logs
// (kept by its connection).
package com.intellij.remoteServer.impl.runtime.deployment;

import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.impl.runtime.ServerConnectionImpl;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;

public class DeploymentImpl implements Deployment {
  private final ServerConnectionImpl<?> myConnection;
  private final String myName;
  private volatile String myPresentableName;
  private volatile DeploymentStatus myStatus;
  private volatile String myStatusText;
  private volatile DeploymentRuntime myRuntime;

  public DeploymentImpl(ServerConnectionImpl<?> connection, String name, DeploymentStatus status, String statusText, DeploymentRuntime runtime) {
    myConnection = connection;
    myName = name;
    myStatus = status;
    myStatusText = statusText;
    myRuntime = runtime;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public String getPresentableName() {
    return myPresentableName == null ? myName : myPresentableName;
  }

  public void setPresentableName(String presentableName) {
    myPresentableName = presentableName;
  }

  @Override
  public DeploymentStatus getStatus() {
    return myStatus;
  }

  @Override
  public String getStatusText() {
    return myStatusText;
  }

  @Override
  public void setStatus(DeploymentStatus status, String statusText) {
    myStatus = status;
    myStatusText = statusText;
  }

  @Override
  public DeploymentRuntime getRuntime() {
    return myRuntime;
  }

  public void setRuntime(DeploymentRuntime runtime) {
    myRuntime = runtime;
  }

  @Override
  public ServerConnection<?> getConnection() {
    return myConnection;
  }

  @Override
  public DeploymentLogManager getOrCreateLogManager(Project project) {
    return myConnection.getOrCreateLogManager(project, this);
  }

  @Override
  public String toString() {
    return getPresentableName() + " [" + myStatus + "]";
  }
}
