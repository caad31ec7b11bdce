// Stand-in for the host IDE's platform: a project's settings of the hierarchy views (sorting, scope).
package com.intellij.ide.hierarchy;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.project.Project;

public class HierarchyBrowserManager implements PersistentStateComponent<HierarchyBrowserManager.State> {
  public static class State {
    public boolean SORT_ALPHABETICALLY;
    public String SCOPE = HierarchyBrowserBaseEx.SCOPE_PROJECT;
  }

  private State myState = new State();

  public static HierarchyBrowserManager getInstance(Project project) {
    return project.getService(HierarchyBrowserManager.class);
  }

  @Override
  public State getState() { return myState; }

  @Override
  public void loadState(State state) { myState = state; }
}
