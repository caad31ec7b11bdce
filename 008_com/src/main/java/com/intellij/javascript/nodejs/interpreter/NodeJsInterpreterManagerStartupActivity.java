/*
 * Checks a project's Node.js interpreter when the project opens, starting on the UI thread. Only
 * constant references are checked, meaning ones that are neither the project alias nor node from
 * PATH. These are resolved in a read action on a pooled thread, and remote references are skipped.
 * If the reference resolves to an invalid local interpreter, it is replaced with node from PATH
 * back on the UI thread. A notification follows unless the setting was copied from the default
 * project. The default project's npm path is then reset once.
 */
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.javascript.nodejs.NodeJSSettingsManager;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType;
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreterType;
import com.intellij.javascript.nodejs.npm.NpmManager;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.ui.GuiUtils;

import org.jetbrains.annotations.NotNull;

public class NodeJsInterpreterManagerStartupActivity implements StartupActivity, DumbAware {

  private static final Logger LOG = Logger.getInstance(NodeJsInterpreterManagerStartupActivity.class);

  private static final NotificationGroup NOTIFICATION_GROUP = new NotificationGroup(
    "Node.js interpreter", NotificationDisplayType.BALLOON, true, null);

  @Override
  public void runActivity(@NotNull Project project) {
    GuiUtils.invokeLaterIfNeeded(() -> {
      if (project.isDefault()) {
        return;
      }
      NodeJsInterpreterManager interpreterManager = NodeJsInterpreterManager.getInstance(project);
      final NodeJsInterpreterRef interpreterRef = interpreterManager.getInterpreterRef();
      // Computed now, before updateProjectInterpreterRef overwrites the stored path, because the
      // comparison against the default project's moved path would fail afterwards.
      final boolean clonedFromDefaultProject = interpreterManager.isClonedFromDefaultProject();
      if (interpreterRef.isConstantRef()) {
        ApplicationManager.getApplication().executeOnPooledThread(() -> ReadAction.run(() -> {
          // The project may have closed before the pooled task runs.
          if (project.isDisposed() || NodeJsRemoteInterpreterType.getInstance().isRemoteReference(interpreterRef)) {
            return;
          }
          NodeJsInterpreter interpreter = interpreterRef.resolveWithoutAliases();
          // Only a local interpreter can be judged invalid here; a reference that resolves to
          // nothing is left as it is.
          if (interpreter instanceof NodeJsLocalInterpreter && !((NodeJsLocalInterpreter)interpreter).isValid()) {
            // The reference is rewritten on the UI thread, and the update is dropped if the
            // project is disposed first.
            ApplicationManager.getApplication().invokeLater(() -> {
              LOG.info("Invalid project interpreter " + interpreterRef.getReferenceName() + ", updated to 'node', " +
                       "clonedFromDefaultProject: " + clonedFromDefaultProject);
              // The balloon is suppressed when the invalid path came from the default project's
              // settings rather than from the user's own project.
              updateProjectInterpreterRef(project, !clonedFromDefaultProject);
            }, project.getDisposed());
          }
        }));
      }
      NpmManager.resetOnceDefaultProjectNpmPath();
    }, ModalityState.defaultModalityState(), project.getDisposed());
  }

  /**
   * Replaces the project's interpreter with node from PATH and optionally tells the user. The
   * notification offers either closing it or opening the Node.js settings.
   */
  private static void updateProjectInterpreterRef(@NotNull Project project, boolean showNotification) {
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsLocalInterpreterType.createNodeFromPathRef());
    if (showNotification) {
      Notification notification = NOTIFICATION_GROUP.createNotification(
        null,
        null,
        "The project used an invalid path to Node.js.<br>" +
        "It was updated to use Node.js from " + (SystemInfo.isWindows ? "%PATH%" : "$PATH") + ".",
        NotificationType.INFORMATION,
        null);
      // Each action expires the notification so it does not stay in the balloon history as
      // pending.
      notification.addAction(DumbAwareAction.create("OK", e -> notification.expire()));
      notification.addAction(DumbAwareAction.create("Configure Node.js", e -> {
        notification.expire();
        NodeJSSettingsManager.editSettingsAppropriately(project);
      }));
      notification.notify(project);
    }
  }
}
