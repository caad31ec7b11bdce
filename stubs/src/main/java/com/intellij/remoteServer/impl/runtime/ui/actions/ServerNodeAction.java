// Stand-in for the host IDE's remote-server framework: an action on the servers of the selected server nodes (the Services view's selection).
package com.intellij.remoteServer.impl.runtime.ui.actions;

import com.intellij.execution.services.ServiceViewActionUtils;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.impl.runtime.ui.tree.ServersTreeStructure;
import com.intellij.remoteServer.runtime.ConnectionStatus;
import com.intellij.remoteServer.runtime.ServerConnection;
import com.intellij.remoteServer.runtime.ServerConnectionManager;

import java.util.List;

abstract class ServerNodeAction extends AnAction {
  protected static List<RemoteServer<?>> getServers(AnActionEvent e) {
    return ServiceViewActionUtils.getTargets(e, ServersTreeStructure.RemoteServerNode.class).map(ServersTreeStructure.RemoteServerNode::getServer).toList();
  }

  protected static boolean isConnected(RemoteServer<?> server) {
    ServerConnection<?> connection = ServerConnectionManager.getInstance().getConnection(server);
    return connection != null && connection.getStatus() == ConnectionStatus.CONNECTED;
  }
}
