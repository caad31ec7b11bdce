// Stand-in for the host IDE's platform: a group holding a list of actions.
package com.intellij.openapi.actionSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myChildren = new CopyOnWriteArrayList<>();

  public DefaultActionGroup() { }

  public void add(AnAction action) { myChildren.add(action); }
}
