// Stand-in for the host IDE's remote-server framework: what a deployment is on the server: it may be undeployed, and may sit under a parent.
package com.intellij.remoteServer.runtime.deployment;

public abstract class DeploymentRuntime {
  public boolean isUndeploySupported() {
    return true;
  }

  public abstract void undeploy(UndeploymentTaskCallback callback);

  public DeploymentRuntime getParent() {
    return null;
  }

  public interface UndeploymentTaskCallback extends RemoteOperationCallback {
    void succeeded();
  }
}
