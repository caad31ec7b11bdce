// Stand-in for the host IDE's platform: a project of the start: a base folder, its services and components (a project component
// is told when the project opens and closes), and its message bus below the application's.
package com.intellij.openapi.project.impl;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.BaseComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProjectImpl extends ComponentManagerImpl implements Project {
  private final String myName;
  private final String myBasePath;
  private final List<Object> myCreatedComponents = new CopyOnWriteArrayList<>();
  private volatile boolean myDisposed;

  public ProjectImpl(String name, String basePath) {
    super("com.intellij.projectService", ApplicationManager.getApplication().getMessageBus());
    myName = name;
    myBasePath = basePath;
    for (ComponentConfig config : PluginManagerCore.getProjectComponents()) registerComponent(config);
  }

  @Override
  protected Object[] constructorArguments() { return new Object[]{this}; }

  /**
   * A persistent service gets its state from the project's .idea folder: the storage its @State names; the project file (also where
   * it names none) is misc.xml, the workspace file workspace.xml; the cache file is not kept in the project's folder.
   */
  @Override
  protected void serviceCreated(Object service) {
    com.intellij.openapi.components.State state = service.getClass().getAnnotation(com.intellij.openapi.components.State.class);
    String spec = state == null || state.storages().length == 0 ? "$PROJECT_FILE$" : state.storages()[0].value();
    String file = spec.equals("$PROJECT_FILE$") ? "misc.xml" : spec.equals("$WORKSPACE_FILE$") ? "workspace.xml" : spec;
    if (myBasePath != null && state != null && !file.startsWith("$")) {
      com.intellij.configurationStore.ComponentStoreImpl.loadElementState(service, java.nio.file.Paths.get(myBasePath, ".idea", file), "project");
    }
  }

  @Override
  protected void componentCreated(Object component) {
    super.componentCreated(component);
    myCreatedComponents.add(component);
    // Here projectOpened runs as each component is created, not once the project has fully opened
    // as in IntelliJ.
    if (component instanceof ProjectComponent) ((ProjectComponent)component).projectOpened();
  }

  @Override public String getName() { return myName; }
  @Override public String getBasePath() { return myBasePath; }

  @Override
  public VirtualFile getBaseDir() { return myBasePath == null ? null : LocalFileSystem.getInstance().findFileByPath(myBasePath); }

  @Override
  public boolean isDisposed() { return myDisposed; }

  /** Closes the project: its components are told, then what was registered under it is disposed. */
  @Override
  public void dispose() {
    if (myDisposed) return;
    myDisposed = true;
    for (Object component : myCreatedComponents) if (component instanceof ProjectComponent) ((ProjectComponent)component).projectClosed();
    for (Object component : myCreatedComponents) if (component instanceof BaseComponent) ((BaseComponent)component).disposeComponent();
    ProjectManager.getInstance().projectClosed(this);
    Disposer.dispose(this);
  }

  @Override
  public String toString() { return "Project '" + myName + "' " + myBasePath; }

  /** The default project is the one without a folder. */
  @Override
  public boolean isDefault() { return myBasePath == null; }
}
