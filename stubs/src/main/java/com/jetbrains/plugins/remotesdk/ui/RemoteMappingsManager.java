// Stand-in for the host IDE's remote-SDK plug-in: the path mappings the user set per remote server (or SDK), kept by the
// project (read from .idea/remote-mappings.xml, component RemoteMappingsManager).
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@State(name = "RemoteMappingsManager", storages = @Storage("remote-mappings.xml"))
public class RemoteMappingsManager implements PersistentStateComponent<Element> {
  private final Map<String, Mappings> myMappings = new ConcurrentHashMap<>();

  public static RemoteMappingsManager getInstance(Project project) { return project.getService(RemoteMappingsManager.class); }

  /** The mappings kept for the server under the prefix (the language), or null when none were ever kept. */
  public Mappings getForServer(String prefix, String serverId) { return myMappings.get(prefix + serverId); }

  public void setForServer(Mappings mappings) { myMappings.put(mappings.myPrefix + mappings.myServerId, mappings); }

  @Override
  public Element getState() {
    Element state = new Element("state");
    for (Mappings mappings : myMappings.values()) {
      Element list = new Element("list").setAttribute("prefix", mappings.myPrefix).setAttribute("serverId", mappings.myServerId);
      for (PathMappingSettings.PathMapping mapping : mappings.getSettings()) {
        list.addContent(new Element("mapping").setAttribute("local-root", mapping.getLocalRoot()).setAttribute("remote-root", mapping.getRemoteRoot()));
      }
      state.addContent(list);
    }
    return state;
  }

  @Override
  public void loadState(Element state) {
    myMappings.clear();
    for (Object child : state.getChildren("list")) {
      Element list = (Element)child;
      Mappings mappings = new Mappings();
      mappings.setServerId(list.getAttributeValue("prefix"), list.getAttributeValue("serverId"));
      List<PathMappingSettings.PathMapping> settings = new ArrayList<>();
      for (Object mapping : list.getChildren("mapping")) {
        settings.add(new PathMappingSettings.PathMapping(((Element)mapping).getAttributeValue("local-root"), ((Element)mapping).getAttributeValue("remote-root")));
      }
      mappings.setSettings(settings);
      setForServer(mappings);
    }
  }

  /** The mappings of one server (or SDK) for one language. */
  public static class Mappings {
    private String myPrefix;
    private String myServerId;
    private List<PathMappingSettings.PathMapping> mySettings = new ArrayList<>();

    public void setServerId(String prefix, String serverId) {
      myPrefix = prefix;
      myServerId = serverId;
    }

    public String getServerId() { return myServerId; }

    public List<PathMappingSettings.PathMapping> getSettings() { return mySettings; }

    public void setSettings(List<PathMappingSettings.PathMapping> settings) { mySettings = new ArrayList<>(settings); }
  }
}
