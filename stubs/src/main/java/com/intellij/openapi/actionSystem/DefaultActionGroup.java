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

  /** Adds the action where the constraints say (after or before an action of the group by id, first or last). */
  public void addAction(AnAction action, Constraints constraints) {
    int index = myChildren.size();
    if (constraints.myAnchor == Anchor.FIRST) index = 0;
    else if (constraints.myAnchor == Anchor.BEFORE || constraints.myAnchor == Anchor.AFTER) {
      for (int i = 0; i < myChildren.size(); i++) {
        if (constraints.myRelativeToActionId != null && ActionManager.getInstance().getAction(constraints.myRelativeToActionId) == myChildren.get(i)) {
          index = constraints.myAnchor == Anchor.BEFORE ? i : i + 1;
          break;
        }
      }
    }
    myChildren.add(index, action);
  }
  public void addAll(java.util.Collection<? extends AnAction> actions) { myChildren.addAll(actions); }

  public void addAll(AnAction... actions) { addAll(java.util.Arrays.asList(actions)); }
  public void removeAll() { myChildren.clear(); }

  public void addSeparator() { add(Separator.getInstance()); }

  public AnAction[] getChildActionsOrStubs() { return myChildren.toArray(new AnAction[0]); }

  @Override
  public AnAction[] getChildren(AnActionEvent e) { return myChildren.toArray(new AnAction[0]); }
}
