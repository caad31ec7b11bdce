// Stand-in for the host IDE's remote-server framework: the connections to the servers, one per server.
package com.intellij.remoteServer.runtime;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfiguration;
import com.intellij.remoteServer.impl.runtime.ServerConnectionImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServerConnectionManager {
  private final Map<RemoteServer<?>, ServerConnection<?>> myConnections = new LinkedHashMap<>();

  public static ServerConnectionManager getInstance() {
    return ServiceManager.getService(ServerConnectionManager.class);
  }

  @SuppressWarnings("unchecked")
  public synchronized <D extends DeploymentConfiguration> ServerConnection<D> getOrCreateConnection(RemoteServer<?> server) {
    return (ServerConnection<D>)myConnections.computeIfAbsent(server, ServerConnectionImpl::new);
  }

  public synchronized ServerConnection<?> getConnection(RemoteServer<?> server) {
    return myConnections.get(server);
  }

  public synchronized Collection<ServerConnection<?>> getConnections() {
    return new ArrayList<>(myConnections.values());
  }
}
