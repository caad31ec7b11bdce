// Stand-in for the host IDE's remote-server framework: disconnects from the selected servers (enabled while one is connected).
package com.intellij.remoteServer.impl.runtime.ui.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.runtime.ServerConnectionManager;

public class DisconnectServerAction extends ServerNodeAction {
  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(getServers(e).stream().anyMatch(ServerNodeAction::isConnected));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    for (RemoteServer<?> server : getServers(e)) {
      if (isConnected(server)) ServerConnectionManager.getInstance().getConnection(server).disconnect();
    }
  }
}
