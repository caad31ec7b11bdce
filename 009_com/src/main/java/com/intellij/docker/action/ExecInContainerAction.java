/*
 * Runs a command inside a deployed container, chosen from a popup that lists commands saved for
 * the container's image plus a "Create..." entry. actionPerformed obtains a LoggingActionHelper
 * and stops if there is none; Case builds the popup, and choosing an entry runs
 * createAndRunExecSession as the popup's final step. A newly typed command is saved under the
 * image id before it runs, and the output goes to a log named after the command.
 */
package com.intellij.docker.action;

import com.intellij.docker.exec.ExecCommand;
import com.intellij.docker.exec.ExecCommandManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.remoteServer.impl.runtime.ui.tree.DeploymentNode;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import com.intellij.remoteServer.util.ApplicationActionUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExecInContainerAction extends ContainerActionBase {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    DockerActionUtils.LoggingActionHelper helper = DockerActionUtils.getLoggingActionHelper(e);
    if (helper == null) return;

    ListPopup popup = new Case(helper).createPopup();
    popup.showInBestPositionFor(e.getDataContext());
  }

  @Override
  protected boolean isEnabled(DeploymentNode node) {
    Deployment deployment = ApplicationActionUtils.getDeployment(node);
    return deployment != null && deployment.getStatus() == DeploymentStatus.DEPLOYED;
  }

  private static class Case {
    private final DockerActionUtils.LoggingActionHelper myHelper;

    Case(DockerActionUtils.LoggingActionHelper helper) {
      myHelper = helper;
    }

    public ListPopup createPopup() {
      // The saved commands are copied into a new ArrayList so that appending the null entry leaves
      // the manager's own list unchanged.
      List<ExecCommand> list = new ArrayList<>(ExecCommandManager.getInstance(myHelper.project).getImageCommands(myHelper.applicationRuntime.getImageId()));
      // null entry stands for creating a new command
      list.add(null);
      return JBPopupFactory.getInstance().createListPopup(new BaseListPopupStep<ExecCommand>("Run command in container", list) {
        @Override
        public Icon getIconFor(ExecCommand aValue) {
          return null;
        }

        @Override
        @NotNull
        public String getTextFor(ExecCommand value) {
          // The trailing null entry is shown as "Create...".
          return value != null ? value.getCommand() : "Create...";
        }

        @Override
        public PopupStep onChosen(ExecCommand selectedValue, boolean finalChoice) {
          // finalChoice is ignored, so every choice ends the popup and starts the session.
          return doFinalStep(() -> Case.this.createAndRunExecSession(selectedValue));
        }
      });
    }

    private void createAndRunExecSession(@Nullable ExecCommand storedExecCommand) {
      String command;
      if (storedExecCommand == null) {
        command = Messages.showInputDialog(myHelper.project, "Command:", "Exec", null);
        // Cancelling the input dialog returns null, so nothing is saved or run.
        if (command == null) return;

        // The command is saved before exec is called, so it is offered in the popup next time
        // whatever the exec outcome.
        ExecCommandManager.getInstance(myHelper.project).addCommand(myHelper.applicationRuntime.getImageId(), command);
      }
      else {
        command = storedExecCommand.getCommand();
      }

      // For example, the command "ls -la" yields the log name "Exec: ls -la", which is used both
      // for the exec output and for the log selector.
      String logName = "Exec: " + command;
      Runnable doWhenCompleted = myHelper.createLogSelector(logName);
      myHelper.applicationRuntime.exec(myHelper.project, command, logName, doWhenCompleted);
    }
  }
}
