// Stand-in for the host IDE's platform: a group of actions (a menu or toolbar part); performing a group does nothing.
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
  private boolean myPopup;

  public ActionGroup() { }

  public ActionGroup(String shortName, boolean popup) {
    super(shortName);
    myPopup = popup;
  }

  public boolean isPopup() { return myPopup; }

  public void setPopup(boolean popup) { myPopup = popup; }

  /** Whether choosing the group runs it (its actionPerformed) rather than only opening its children. */
  public boolean canBePerformed(DataContext context) { return false; }

  /** The group's actions. */
  public abstract AnAction[] getChildren(AnActionEvent e);

  @Override
  public void actionPerformed(AnActionEvent e) { }
}
