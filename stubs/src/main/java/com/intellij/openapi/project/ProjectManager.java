// Stand-in for the host IDE's platform: opens folders as projects and knows the open ones.
package com.intellij.openapi.project;

import com.intellij.openapi.project.impl.ProjectImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
  private static final ProjectManager ourInstance = new ProjectManager();
  private final List<Project> myOpenProjects = new CopyOnWriteArrayList<>();

  public static ProjectManager getInstance() { return ourInstance; }

  private boolean myCloseAtExit;

  /** Opens the folder as a project (the start does this); the open projects are closed when the program ends. */
  public Project openProject(String name, String basePath) {
    Project project = new ProjectImpl(name, basePath);
    myOpenProjects.add(project);
    synchronized (this) {
      if (!myCloseAtExit) {
        myCloseAtExit = true;
        // closing may take a while (a server asked to stop), not forever
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
          Thread closing = new Thread(() -> {
            for (Project open : getOpenProjects()) {
              try {
                open.dispose();
              }
              catch (RuntimeException e) {
                com.intellij.openapi.diagnostic.Logger.getInstance(ProjectManager.class).warn("Cannot close " + open, e);
              }
            }
          }, "closing projects");
          closing.setDaemon(true);
          closing.start();
          try {
            closing.join(15_000);
          }
          catch (InterruptedException ignored) {
          }
        }, "close projects"));
      }
    }
    // the registered file property pushers put their values on the project's folders as it opens
    for (Object pusher : com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.filePropertyPusher").getExtensionList()) {
      com.intellij.openapi.roots.impl.PushedFilePropertiesUpdater.getInstance(project).pushAll((com.intellij.openapi.roots.impl.FilePropertyPusher<?>)pusher);
    }
    return project;
  }

  public Project[] getOpenProjects() { return myOpenProjects.toArray(new Project[0]); }

  /** Called by a project as it closes. */
  public void projectClosed(Project project) {
    myOpenProjects.remove(project);
    fireProjectClosed(project);
  }

  private volatile Project myDefaultProject;
  private final java.util.Map<Project, List<ProjectManagerListener>> myListeners = new java.util.concurrent.ConcurrentHashMap<>();

  /** The default project: the template of new projects' settings (no folder of its own). */
  public Project getDefaultProject() {
    if (myDefaultProject == null) {
      synchronized (this) {
        if (myDefaultProject == null) myDefaultProject = new ProjectImpl("Default", null);
      }
    }
    return myDefaultProject;
  }

  public void addProjectManagerListener(Project project, ProjectManagerListener listener) {
    myListeners.computeIfAbsent(project, p -> new CopyOnWriteArrayList<>()).add(listener);
  }

  public void removeProjectManagerListener(Project project, ProjectManagerListener listener) {
    List<ProjectManagerListener> listeners = myListeners.get(project);
    if (listeners != null) listeners.remove(listener);
  }

  /** The listeners added for the project, told it closed. */
  void fireProjectClosed(Project project) {
    List<ProjectManagerListener> listeners = myListeners.remove(project);
    if (listeners != null) for (ProjectManagerListener listener : listeners) listener.projectClosed(project);
  }
}
