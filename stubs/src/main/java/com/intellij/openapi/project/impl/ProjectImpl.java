// Stand-in for the host IDE's platform: a project of the start: a base folder, its services and components.
package com.intellij.openapi.project.impl;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public final class ProjectImpl extends ComponentManagerImpl implements Project {
  private final String myName;
  private final String myBasePath;

  public ProjectImpl(String name, String basePath) {
    super("com.intellij.projectService");
    myName = name;
    myBasePath = basePath;
    for (ComponentConfig config : PluginManagerCore.getProjectComponents()) registerComponent(config);
  }

  @Override
  protected Object[] constructorArguments() { return new Object[]{this}; }

  @Override public String getName() { return myName; }
  @Override public String getBasePath() { return myBasePath; }

  @Override
  public VirtualFile getBaseDir() { return myBasePath == null ? null : LocalFileSystem.getInstance().findFileByPath(myBasePath); }

  @Override
  public String toString() { return "Project '" + myName + "' " + myBasePath; }
}
