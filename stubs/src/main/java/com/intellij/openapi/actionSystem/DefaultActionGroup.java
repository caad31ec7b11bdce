// Stand-in for the host IDE's platform: a group holding a list of actions.
package com.intellij.openapi.actionSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myChildren = new CopyOnWriteArrayList<>();

  public DefaultActionGroup() { }

  public DefaultActionGroup(AnAction... actions) { for (AnAction action : actions) add(action); }

  public DefaultActionGroup(java.util.List<? extends AnAction> actions) { for (AnAction action : actions) add(action); }

  public DefaultActionGroup(String shortName, boolean popup) { super(shortName, popup); }

  public void add(AnAction action) { myChildren.add(action); }
  public void addAll(java.util.Collection<? extends AnAction> actions) { myChildren.addAll(actions); }
  public void removeAll() { myChildren.clear(); }

  @Override
  public AnAction[] getChildren(AnActionEvent e) { return myChildren.toArray(new AnAction[0]); }
}
