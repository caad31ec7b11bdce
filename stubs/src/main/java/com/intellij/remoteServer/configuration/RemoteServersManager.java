// Stand-in for the host IDE's remote-server framework: the servers the user set up (application settings, remote-servers.xml:
// <component name="RemoteServers"><remote-server name="..." type="TYPE-ID"><configuration><option name="..." value="..."/>...),
// each with its type's settings read from the options.
package com.intellij.remoteServer.configuration;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.impl.configuration.RemoteServerImpl;
import com.intellij.util.xmlb.XmlSerializer;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@State(name = "RemoteServers", storages = @Storage("remote-servers.xml"))
public class RemoteServersManager implements PersistentStateComponent<Element> {
  private final List<RemoteServer<?>> myServers = new CopyOnWriteArrayList<>();

  public static RemoteServersManager getInstance() {
    return ServiceManager.getService(RemoteServersManager.class);
  }

  public List<RemoteServer<?>> getServers() {
    return new ArrayList<>(myServers);
  }

  @SuppressWarnings("unchecked")
  public <C extends ServerConfiguration> List<RemoteServer<C>> getServers(ServerType<C> type) {
    List<RemoteServer<C>> result = new ArrayList<>();
    for (RemoteServer<?> server : myServers) if (server.getType() == type) result.add((RemoteServer<C>)server);
    return result;
  }

  public <C extends ServerConfiguration> RemoteServer<C> findByName(String name, ServerType<C> type) {
    for (RemoteServer<C> server : getServers(type)) if (server.getName().equals(name)) return server;
    return null;
  }

  public void addServer(RemoteServer<?> server) {
    myServers.add(server);
  }

  @Override
  public Element getState() {
    Element state = new Element("state");
    for (RemoteServer<?> server : myServers) {
      Element configuration = XmlSerializer.serialize(server.getConfiguration()).setName("configuration");
      state.addContent(new Element("remote-server").setAttribute("name", server.getName()).setAttribute("type", server.getType().getId())
                         .addContent(configuration));
    }
    return state;
  }

  @Override
  public void loadState(Element state) {
    myServers.clear();
    for (Object child : state.getChildren("remote-server")) {
      Element server = (Element)child;
      ServerType<?> type = findType(server.getAttributeValue("type"));
      if (type != null) myServers.add(read(type, server));
    }
  }

  private static <C extends ServerConfiguration> RemoteServer<C> read(ServerType<C> type, Element server) {
    C configuration = type.createDefaultConfiguration();
    Element options = server.getChild("configuration");
    if (options != null) XmlSerializer.deserializeInto(configuration, options);
    return new RemoteServerImpl<>(server.getAttributeValue("name"), type, configuration);
  }

  private static ServerType<?> findType(String id) {
    for (ServerType<?> type : ServerType.EP_NAME.getExtensionList()) if (type.getId().equals(id)) return type;
    return null;
  }
}
