// Stand-in for the host IDE's platform: runs work when a component is first shown (headless: when it is first made displayable,
// else at once).
package com.intellij.util.ui.update;

import java.awt.event.HierarchyEvent;

import javax.swing.JComponent;

public class UiNotifyConnector {
  /** Tells the target each time the component is shown or hidden. */
  public UiNotifyConnector(JComponent component, Activatable target) {
    component.addHierarchyListener(e -> {
      if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0) return;
      if (component.isShowing()) target.showNotify();
      else target.hideNotify();
    });
  }

  public static void doWhenFirstShown(JComponent component, Runnable runnable) {
    if (component == null || component.isShowing() || java.awt.GraphicsEnvironment.isHeadless()) {
      runnable.run();
      return;
    }
    component.addHierarchyListener(new java.awt.event.HierarchyListener() {
      @Override
      public void hierarchyChanged(HierarchyEvent e) {
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && component.isShowing()) {
          component.removeHierarchyListener(this);
          runnable.run();
        }
      }
    });
  }
}
