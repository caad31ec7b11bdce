// Stand-in for the host IDE's remote-server framework: connects to the selected servers (enabled while one is not connected).
package com.intellij.remoteServer.impl.runtime.ui.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.runtime.ServerConnectionManager;

public class ConnectServerAction extends ServerNodeAction {
  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(getServers(e).stream().anyMatch(server -> !isConnected(server)));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    for (RemoteServer<?> server : getServers(e)) ServerConnectionManager.getInstance().getOrCreateConnection(server).connect(() -> { });
  }
}
