// Stand-in for the host IDE's platform: a group holding a list of actions.
package com.intellij.openapi.actionSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myChildren = new CopyOnWriteArrayList<>();

  public DefaultActionGroup() { }
  public DefaultActionGroup(AnAction... actions) { for (AnAction a : actions) add(a); }
  public DefaultActionGroup(String shortName, boolean popup) { super(shortName, popup); }

  public void add(AnAction action) { myChildren.add(action); }
  public void addAction(AnAction action) { add(action); }
  public void addAll(AnAction... actions) { for (AnAction a : actions) add(a); }
  public void addSeparator() { add(Separator.getInstance()); }
  public void remove(AnAction action) { myChildren.remove(action); }
  public void removeAll() { myChildren.clear(); }
  public int getChildrenCount() { return myChildren.size(); }
  public AnAction[] getChildActionsOrStubs() { return myChildren.toArray(EMPTY_ARRAY); }

  @Override
  public AnAction[] getChildren(AnActionEvent e) { return myChildren.toArray(EMPTY_ARRAY); }
}
