// Stand-in for the host IDE's platform: the registry of actions by id (filled from the descriptors' actions).
package com.intellij.openapi.actionSystem;

public abstract class ActionManager {
  public static ActionManager getInstance() { return com.intellij.openapi.actionSystem.impl.ActionManagerImpl.INSTANCE; }

  /** A context menu holding the group's actions (shown by whoever asked for it): each item is enabled as its action's update says
   *  when the menu is shown, and performs the action when chosen. Shown where no screen is (headless), the menu keeps its invoker
   *  and place and is the invoker's client property JPopupMenu.class. */
  public ActionPopupMenu createActionPopupMenu(String place, ActionGroup group) {
    java.util.Map<javax.swing.JMenuItem, AnAction> items = new java.util.LinkedHashMap<>();
    javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu(place) {
      @Override
      public void show(java.awt.Component invoker, int x, int y) {
        for (java.util.Map.Entry<javax.swing.JMenuItem, AnAction> item : items.entrySet()) {
          // Each item's update gets an empty data context here; the platform's menu passes the
          // context of where it was opened.
          AnActionEvent event = AnActionEvent.createFromDataContext(place, null, DataContext.EMPTY_CONTEXT);
          item.getKey().setEnabled(com.intellij.openapi.actionSystem.ex.ActionUtil.lastUpdateAndCheckDumb(item.getValue(), event, false));
        }
        if (!java.awt.GraphicsEnvironment.isHeadless() && invoker != null && invoker.isShowing()) {
          super.show(invoker, x, y);
          return;
        }
        setInvoker(invoker);
        setLocation(x, y);
        if (invoker instanceof javax.swing.JComponent) ((javax.swing.JComponent)invoker).putClientProperty(javax.swing.JPopupMenu.class, this);
      }
    };
    // Children are read once, when the menu is made; the platform's menu takes them from the group
    // each time it opens.
    for (AnAction action : group.getChildren(null)) {
      if (action instanceof Separator) menu.addSeparator();
      else {
        javax.swing.JMenuItem item = new javax.swing.JMenuItem(action.getTemplatePresentation().getText(), action.getTemplatePresentation().getIcon());
        item.addActionListener(e -> com.intellij.openapi.actionSystem.ex.ActionUtil.performActionDumbAware(
          action, AnActionEvent.createFromDataContext(place, null, DataContext.EMPTY_CONTEXT)));
        items.put(item, action);
        menu.add(item);
      }
    }
    return new ActionPopupMenu() {
      @Override public javax.swing.JPopupMenu getComponent() { return menu; }
      @Override public ActionGroup getActionGroup() { return group; }
    };
  }

  /**
   * A toolbar holding the group's actions (a row of buttons named after them, or a column when not horizontal; the actions of a group
   * that is no popup stand in its place); a button, clicked, performs its action (when its update leaves it enabled) with the data of
   * the target component (else the toolbar) and its parents. The toolbar (its component's client property ActionToolbar) takes the
   * group's actions again when updated.
   */
  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    javax.swing.JToolBar bar = new javax.swing.JToolBar(place, horizontal ? javax.swing.SwingConstants.HORIZONTAL : javax.swing.SwingConstants.VERTICAL);
    javax.swing.JComponent[] target = new javax.swing.JComponent[1];
    ActionToolbar toolbar = new ActionToolbar() {
      @Override public javax.swing.JComponent getComponent() { return bar; }
      @Override public void setTargetComponent(javax.swing.JComponent component) { target[0] = component; }
      @Override public void updateActionsImmediately() {
        bar.removeAll();
        addButtons(bar, place, group, target);
      }
    };
    bar.putClientProperty(ActionToolbar.class, toolbar);
    addButtons(bar, place, group, target);
    return toolbar;
  }

  private static void addButtons(javax.swing.JToolBar bar, String place, ActionGroup group, javax.swing.JComponent[] target) {
    DataContext context = dataId -> {
      for (java.awt.Component c = target[0] != null ? target[0] : bar; c != null; c = c.getParent()) {
        Object data = c instanceof DataProvider ? ((DataProvider)c).getData(dataId) : null;
        if (data != null) return data;
      }
      return null;
    };
    for (AnAction action : group.getChildren(null)) {
      if (action instanceof Separator) {
        bar.addSeparator();
        continue;
      }
      if (action instanceof ActionGroup && !((ActionGroup)action).isPopup()) {
        addButtons(bar, place, (ActionGroup)action, target);
        continue;
      }
      javax.swing.JButton button = new javax.swing.JButton(action.getTemplatePresentation().getText(), action.getTemplatePresentation().getIcon());
      // Buttons stay enabled while shown, since update runs only on a click; the platform's
      // toolbar updates its buttons while they are shown.
      button.addActionListener(e -> {
        AnActionEvent event = AnActionEvent.createFromDataContext(place, null, context);
        action.update(event);
        if (event.getPresentation().isEnabled()) action.actionPerformed(event);
      });
      bar.add(button);
    }
  }

  /** The action of the id, created on first use, or null. */
  public abstract AnAction getAction(String actionId);

  /** The id the action was registered under (among those created so far), or null. */
  public abstract String getId(AnAction action);
}
