// Stand-in for the host IDE's remote-server framework: a node of a deployment in the servers' tree.
package com.intellij.remoteServer.impl.runtime.ui.tree;

import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.ServerConnection;

public interface DeploymentNode {
  Deployment getDeployment();

  ServerConnection<?> getConnection();
}
