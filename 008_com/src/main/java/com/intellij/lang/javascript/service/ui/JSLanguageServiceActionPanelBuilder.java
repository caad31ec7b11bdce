package com.intellij.lang.javascript.service.ui;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

import java.awt.BorderLayout;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The vertical action bar at the side of a language service's tool window tab.
 */
public final class JSLanguageServiceActionPanelBuilder {
  private JSLanguageServiceActionPanelBuilder() {
  }

  /** A panel holding a vertical toolbar: the restart and settings actions when given, then the tab's own actions, then close. */
  @NotNull
  public static JPanel createToolPanel(@Nullable String helpId,
                                       @Nullable AnAction restartAction,
                                       @Nullable AnAction settingsAction,
                                       @Nullable AnAction[] actions,
                                       @Nullable AnAction closeAction) {
    // Actions appear in the order they are added: restart, settings, the tab's own actions, then
    // close.
    DefaultActionGroup group = new DefaultActionGroup();
    if (restartAction != null) group.add(restartAction);
    if (settingsAction != null) group.add(settingsAction);
    if (actions != null) {
      for (AnAction action : actions) group.add(action);
    }
    if (closeAction != null) group.add(closeAction);
    JPanel panel = new JPanel(new BorderLayout());
    // The false makes the toolbar vertical.
    panel.add(ActionManager.getInstance().createActionToolbar("JSLanguageServiceToolbar", group, false).getComponent(), BorderLayout.CENTER);
    return panel;
  }
}
