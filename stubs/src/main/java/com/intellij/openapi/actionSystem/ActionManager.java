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

  /** A toolbar holding the group's actions (a row of buttons named after them, or a column when not horizontal). */
  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    javax.swing.JToolBar bar = new javax.swing.JToolBar(place, horizontal ? javax.swing.SwingConstants.HORIZONTAL : javax.swing.SwingConstants.VERTICAL);
    for (AnAction action : group.getChildren(null)) {
      if (action instanceof Separator) bar.addSeparator();
      else bar.add(new javax.swing.JButton(action.getTemplatePresentation().getText(), action.getTemplatePresentation().getIcon()));
    }
    return new ActionToolbar() {
      @Override public javax.swing.JComponent getComponent() { return bar; }
      @Override public void setTargetComponent(javax.swing.JComponent component) { }
    };
  }

  /** The action of the id, created on first use, or null. */
  public abstract AnAction getAction(String actionId);
}
