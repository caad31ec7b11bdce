// Stand-in for the host IDE's remote-server framework: selects a deployment's node (and one of its logs) in the servers' tree.
package com.intellij.remoteServer.impl.runtime.ui.tree;

import com.intellij.remoteServer.runtime.ServerConnection;

public interface ServersTreeNodeSelector {
  void select(ServerConnection<?> connection, String deploymentName, String logName);
}
