package com.intellij.database.view.ui;

import com.intellij.database.run.ui.DescriptionPopup.TxPopup.TxSelector;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

/**
 * The general settings of a database driver.
 */
public class DatabaseDriverGeneralPanel {
  /** Shows the driver's transaction mode; performing it switches auto-commit. */
  public static class DriverTxModeAction extends AnAction {
    private final TxSelector mySelector;

    public DriverTxModeAction(@NotNull TxSelector selector) {
      super(text(selector));
      mySelector = selector;
    }

    private static String text(TxSelector selector) {
      return "Transaction control: " + (selector.isAuto() ? "Auto" : "Manual");
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // Re-read on each update, so the text follows changes made elsewhere.
      e.getPresentation().setText(text(mySelector));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // Asks for the opposite of the current mode: Auto gives false, Manual gives true.
      mySelector.toggle(this, !mySelector.isAuto());
    }
  }
}
