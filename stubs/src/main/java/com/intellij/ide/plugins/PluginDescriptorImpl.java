// Stand-in for the host IDE's platform: a part's descriptor as read, with what it registers.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginDescriptor;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class PluginDescriptorImpl implements IdeaPluginDescriptor {
  private final PluginId myId;
  private final String myName;
  private final URL myUrl;
  final List<Registration> myRegistrations = new ArrayList<>();
  final List<String> myErrors = new ArrayList<>();

  PluginDescriptorImpl(String id, String name, URL url) {
    myId = PluginId.getId(id);
    myName = name;
    myUrl = url;
  }

  @Override public PluginId getPluginId() { return myId; }
  /**
   * One class loader for every part, unlike the host, which gives each plug-in its own.
   */
  @Override public ClassLoader getPluginClassLoader() { return PluginDescriptorImpl.class.getClassLoader(); }
  @Override public String getName() { return myName; }
  /** Every part read is enabled. */
  @Override public boolean isEnabled() { return true; }
  public URL getUrl() { return myUrl; }
  /** What the descriptor registers, in order. */
  public List<Registration> getRegistrations() { return myRegistrations; }
  /** Problems found reading the descriptor. */
  public List<String> getErrors() { return myErrors; }
  @Override public String toString() { return myId.getIdString(); }

  /** One thing a descriptor registers; create() makes it through the host's registries and keeps the result or the reason it failed. */
  public static final class Registration {
    public final String kind;
    public final String label;
    private final Function<Project, Object> myCreator;
    private Object myInstance;
    private String myFailure;
    private Project myProject;
    /** An application service the host creates as it starts, before the rest (preload="true"). */
    boolean preload;

    Registration(String kind, String label, Function<Project, Object> creator) {
      this.kind = kind;
      this.label = label;
      myCreator = creator;
    }

    /** Creates it (once; a project's component, service or tool window once for each project; a startup activity runs for each). */
    public boolean create(Project project) {
      boolean ofProject = kind.equals("project-component") || kind.equals("projectService") || kind.equals("toolWindow") ||
                          kind.equals("postStartupActivity");
      if (myInstance != null && (!ofProject || project == myProject)) return true;
      if (myFailure != null) return false;
      try {
        myProject = project;
        myInstance = myCreator.apply(project);
        if (myInstance == null) myFailure = "nothing was created";
      }
      catch (RuntimeException | LinkageError e) {
        Throwable t = e;
        while (t.getCause() != null && t.getMessage() == null) t = t.getCause();
        myFailure = t.getMessage() != null ? t.getMessage() : t.toString();
      }
      return myFailure == null;
    }

    public boolean isPreload() { return preload; }
    public Object getInstance() { return myInstance; }
    public String getFailure() { return myFailure; }
  }
}
