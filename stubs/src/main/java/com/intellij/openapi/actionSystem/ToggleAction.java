// Stand-in for the host IDE's platform: an action with an on/off state: performing it flips the state.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class ToggleAction extends AnAction {
  public ToggleAction() { }

  public ToggleAction(String text, String description, Icon icon) { super(text, description, icon); }

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  /**
   * Unlike the host, the presentation's selected mark is never updated here.
   */
  @Override
  public void actionPerformed(AnActionEvent e) { setSelected(e, !isSelected(e)); }
}
