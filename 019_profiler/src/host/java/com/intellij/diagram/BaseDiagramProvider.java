// Stand-in for the host IDE's diagram framework: a kind of diagram known by id and name, with its element manager, the resolver of
// its elements by name, its data models, the content categories of its nodes and its extras.
package com.intellij.diagram;

import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class BaseDiagramProvider<T> extends DiagramProvider<T> {
  public abstract String getID();

  public abstract DiagramVfsResolver<T> getVfsResolver();

  public abstract String getPresentableName();

  /** The data model of a diagram of the element (or file); null when the provider makes its models itself. */
  public abstract DiagramDataModel<T> createDataModel(Project project, T element, VirtualFile file, DiagramPresentationModel presentationModel);

  /**
   * By default nodes have no content categories, so there is nothing to turn on or off.
   */
  public DiagramNodeContentManager getNodeContentManager() { return DiagramNodeContentManager.NO_CATEGORIES; }

  /**
   * Each call makes a new, empty extras object that adds nothing to the defaults.
   */
  public DiagramExtras<T> getExtras() { return new DiagramExtras<>(); }
}
