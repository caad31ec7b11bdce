// Stand-in for the host IDE's platform: the registry of actions by id (filled from the descriptors' actions).
package com.intellij.openapi.actionSystem;

public abstract class ActionManager {
  public static ActionManager getInstance() { return com.intellij.openapi.actionSystem.impl.ActionManagerImpl.INSTANCE; }

  /** A context menu holding the group's actions (shown by whoever asked for it). */
  public ActionPopupMenu createActionPopupMenu(String place, ActionGroup group) {
    javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu(place);
    for (AnAction action : group.getChildren(null)) {
      if (action instanceof Separator) menu.addSeparator();
      else menu.add(new javax.swing.JMenuItem(action.getTemplatePresentation().getText(), action.getTemplatePresentation().getIcon()));
    }
    return new ActionPopupMenu() {
      @Override public javax.swing.JPopupMenu getComponent() { return menu; }
      @Override public ActionGroup getActionGroup() { return group; }
    };
  }

  /** The action of the id, created on first use, or null. */
  public abstract AnAction getAction(String actionId);
}
