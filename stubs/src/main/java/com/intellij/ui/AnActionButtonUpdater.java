// Stand-in for the host IDE's platform: whether a toolbar decorator's button is enabled.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;

@FunctionalInterface
public interface AnActionButtonUpdater {
  boolean isEnabled(AnActionEvent e);
}
