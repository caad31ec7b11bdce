// Stand-in for the host IDE's platform: a toolbar of actions: its component and the component its actions work on.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;

public interface ActionToolbar {
  JComponent getComponent();

  void setTargetComponent(JComponent component);

  /** Takes the group's actions again (as the host's toolbars do while shown). */
  default void updateActionsImmediately() { }
}
