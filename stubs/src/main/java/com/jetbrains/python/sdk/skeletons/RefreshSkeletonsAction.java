// Stand-in for the IDE's Python plug-in: the action that refreshes the skeletons of the project's interpreter (for a remote one:
// generated there and copied back, with its library sources); it tells in a notification what it wrote and where.
package com.jetbrains.python.sdk.skeletons;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.List;

public class RefreshSkeletonsAction extends AnAction {
  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    Module[] modules = ModuleManager.getInstance(project).getModules();
    Sdk sdk = PythonSdkType.findPythonSdk(modules.length == 0 ? null : modules[0]);
    String skeletonsPath = PythonSdkType.getSkeletonsPath(PathManager.getTempPath(), sdk.getHomePath());
    try {
      List<String> written = PySkeletonRefresher.refreshSkeletonsOfSdk(project, null, skeletonsPath, sdk);
      new Notification("Python", "Skeletons updated", "Skeletons of " + sdk.getName() + ": " + written.size() + " modules (" +
                                                      String.join(", ", written) + ") in " + skeletonsPath, NotificationType.INFORMATION).notify(project);
    }
    catch (Exception ex) {
      new Notification("Python", "Skeletons not updated", sdk.getName() + ": " + ex.getMessage(), NotificationType.ERROR).notify(project);
    }
  }
}
