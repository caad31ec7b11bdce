// Stand-in for the host IDE's remote-server framework: a deployment on a connected server: name (and presentable name), status and text, runtime, logs.
package com.intellij.remoteServer.impl.runtime.deployment;

import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.impl.runtime.log.DeploymentLogManagerImpl;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.deployment.DeploymentLogManager;
import com.intellij.remoteServer.runtime.deployment.DeploymentRuntime;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;

public class DeploymentImpl implements Deployment {
  private final String myName;
  private volatile String myPresentableName;
  private volatile DeploymentStatus myStatus;
  private volatile String myStatusText;
  private final DeploymentRuntime myRuntime;
  private DeploymentLogManagerImpl myLogManager;

  public DeploymentImpl(String name, DeploymentStatus status, String statusText, DeploymentRuntime runtime) {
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

  @Override
  public synchronized DeploymentLogManager getOrCreateLogManager(Project project) {
    if (myLogManager == null) myLogManager = new DeploymentLogManagerImpl(getPresentableName(), System.out);
    return myLogManager;
  }
}
