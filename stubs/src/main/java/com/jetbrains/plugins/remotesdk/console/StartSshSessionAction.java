// Stand-in for the host IDE's remote-SDK plug-in: "Start SSH Session" to the project's interpreter: the registered SSH connection
// providers give its connector (the default SDK's), whose credentials open the session; the terminal tab is a notification here,
// with what the remote machine answered (its user and host).
package com.jetbrains.plugins.remotesdk.console;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteConnectionType;
import com.intellij.remote.RemoteConnector;
import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.jetbrains.plugins.remotesdk.SshConnectionProvider;

public class StartSshSessionAction extends AnAction {
  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    Module[] modules = ModuleManager.getInstance(project).getModules();
    for (SshConnectionProvider provider : SshConnectionProvider.EP_NAME.getExtensionList()) {
      RemoteConnector connector = provider.getRemoteConnector(RemoteConnectionType.DEFAULT_SDK, null, project, modules.length == 0 ? null : modules[0]);
      if (connector == null) continue;
      RemoteCredentials[] credentials = new RemoteCredentials[1];
      try {
        connector.produceRemoteCredentials(c -> credentials[0] = c);
        String answer = new CapturingProcessHandler(
          RemoteCredentialsUtil.processBuilder(RemoteCredentialsUtil.connectionBuilder(credentials[0], project),
                                               new GeneralCommandLine("sh", "-c", "echo $(id -un)@$(hostname)")).start(), null, "sh").runProcess().getStdout().trim();
        new Notification("SSH", "SSH session", connector.getName() + ": connected as " + answer, NotificationType.INFORMATION).notify(project);
      }
      catch (Exception ex) {
        new Notification("SSH", "SSH session failed", connector.getName() + ": " + ex.getMessage(), NotificationType.ERROR).notify(project);
      }
      return;
    }
    new Notification("SSH", "SSH session", "No remote interpreter to connect to", NotificationType.WARNING).notify(project);
  }
}
