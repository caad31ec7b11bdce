// Stand-in for the host IDE's platform: a context menu of an action group.
package com.intellij.openapi.actionSystem;

import javax.swing.JPopupMenu;

public interface ActionPopupMenu {
  JPopupMenu getComponent();
  ActionGroup getActionGroup();
}
