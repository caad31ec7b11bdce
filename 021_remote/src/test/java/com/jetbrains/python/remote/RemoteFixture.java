package com.jetbrains.python.remote;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.remote.AuthType;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.jetbrains.plugins.webDeployment.DeploymentFixture;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.servers.SshServer;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import javax.swing.AbstractButton;
import javax.swing.JLabel;

/**
 * Test setup: projects whose deployment servers are the stores past the licence check (for the project and the IDE), the SDK table
 * in a temp config folder, SSH interpreters (this machine's python3) on the test's SSH server.
 */
final class RemoteFixture {
  private RemoteFixture() {
  }

  static Project openProject(Path folder, Path config) {
    // This is set before the project opens, so the project and the SDK table use the temp config
    // folder.
    System.setProperty("host.config.path", config.toString());
    // The project's deployment server store is also registered as the IDE-wide service, so lookups
    // at both levels see the same servers.
    Project project = DeploymentFixture.openProject(folder);
    ((ComponentManagerImpl)ApplicationManager.getApplication())
      .registerServiceInstance(GroupedServersConfigManager.class, GroupedServersConfigManager.getInstance(project));
    return project;
  }

  /** Signs in to the test's server as its user with its key. */
  static RemoteCredentialsHolder credentials(SshServer server) {
    RemoteCredentialsHolder credentials = new RemoteCredentialsHolder();
    // Loopback matches the address of the test's server.
    credentials.setHost("127.0.0.1");
    credentials.setPort(server.port);
    credentials.setUserName(server.user);
    credentials.setAuthType(AuthType.KEY_PAIR);
    credentials.setPrivateKeyFile(server.clientKey.toString());
    return credentials;
  }

  /** This machine's python3 over SSH, its helpers uploaded to the folder. */
  static PyRemoteSdkAdditionalData sshData(SshServer server, Path helpers) {
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("/usr/bin/python3", false);
    data.setCredentials(CredentialsType.SSH_HOST.getCredentialsKey(), credentials(server));
    data.setHelpersPath(helpers.toString());
    return data;
  }

  /**
   * The cast fails if a manager of another class is registered.
   */
  static PyRemoteInterpreterManagerImpl manager() { return (PyRemoteInterpreterManagerImpl)PythonRemoteInterpreterManager.getInstance(); }

  /** Starts the process and gives what it printed once it ended. */
  static String output(ProcessHandler handler) {
    // StringBuffer is used because listener callbacks may arrive on a thread other than the
    // waiting one.
    StringBuffer output = new StringBuffer();
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) { output.append(event.getText()); }
    });
    // The listener is added before startNotify so no early output is missed.
    handler.startNotify();
    // The limit is 60 seconds. The output so far goes into the error to show where the process
    // stopped.
    if (!handler.waitFor(60_000)) throw new AssertionError("process did not end: " + output);
    // Line ends are unified to \n so comparisons hold on every platform.
    return output.toString().replace("\r\n", "\n");
  }

  /** The field the label of that text is for, in the component's tree. */
  static Component field(Component root, String label) {
    // Only labels with a labelFor target match. The search is depth-first and the first match
    // wins; it returns null if none matches.
    if (root instanceof JLabel && label.equals(((JLabel)root).getText()) && ((JLabel)root).getLabelFor() != null) return ((JLabel)root).getLabelFor();
    if (root instanceof Container) {
      for (Component child : ((Container)root).getComponents()) {
        Component found = field(child, label);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The button (radio button, check box) of that text, in the component's tree. */
  static AbstractButton button(Component root, String text) {
    // The text must match exactly, unlike in findText.
    if (root instanceof AbstractButton && text.equals(((AbstractButton)root).getText())) return (AbstractButton)root;
    if (root instanceof Container) {
      for (Component child : ((Container)root).getComponents()) {
        AbstractButton found = button(child, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The label whose text holds the text, in the component's tree. */
  static JLabel findText(Component root, String text) {
    // This matches on containment, e.g. "Connecting to" finds the connecting page's label. Labels
    // with null text are skipped.
    if (root instanceof JLabel && ((JLabel)root).getText() != null && ((JLabel)root).getText().contains(text)) return (JLabel)root;
    if (root instanceof Container) {
      for (Component child : ((Container)root).getComponents()) {
        JLabel found = findText(child, text);
        if (found != null) return found;
      }
    }
    return null;
  }
}
