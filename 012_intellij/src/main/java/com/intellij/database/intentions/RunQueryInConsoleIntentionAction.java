package com.intellij.database.intentions;

import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a SQL editor's statements in a console: where they run is asked when there is more than one place.
 */
public class RunQueryInConsoleIntentionAction {
  /**
   * Runs the only runner, else the one the user picks from a popup; with none, tells the user there is no data source.
   */
  public static void chooseAndRunRunners(@NotNull List<JdbcConsoleProvider.Runner> runners, @Nullable Editor editor, @NotNull AnActionEvent e) {
    if (runners.isEmpty()) {
      // Nothing runs. The user is only warned in the event's project.
      Notifications.Bus.notify(new Notification("Database", "No data source to run on", "", NotificationType.WARNING), e.getProject());
    }
    else if (runners.size() == 1) {
      // A single runner runs at once, with no popup.
      runners.get(0).run();
    }
    else {
      JBPopupFactory.getInstance().createListPopup(new BaseListPopupStep<>("Run on", runners) {
        @Override
        public PopupStep onChosen(JdbcConsoleProvider.Runner selectedValue, boolean finalChoice) {
          // doFinalStep runs the chosen runner after the popup closes, not while it is still open.
          return doFinalStep(selectedValue);
        }
      }).showInBestPositionFor(e.getDataContext());
    }
  }
}
