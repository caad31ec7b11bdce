// Stand-in for the host IDE's remote-SDK plug-in (beside stubs/: it uses web deployment's types): offers to copy or move a
// project's deployment server to the IDE's servers (a remote interpreter can use only those).
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.WebDeploymentCredentialHelper;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The buttons do nothing until setWebServerConfigId names an existing project server.
 */
public class DeploymentProjectLevelSetupForm {
  private final Project myProject;
  private final JPanel myMainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private final Listener myListener;
  private String myWebServerConfigId;

  /** Hears which IDE server the project's server became. */
  public interface Listener {
    void onConfigCopied(WebServerConfig global);

    void onConfigMoved(WebServerConfig movedServer);
  }

  public DeploymentProjectLevelSetupForm(Project project, CreateRemoteSdkForm.BundleAccessor bundle, Listener listener) {
    myProject = project;
    myListener = listener;
    JButton copy = new JButton(bundle.message("remote.interpreter.copy.project.server"));
    JButton move = new JButton(bundle.message("remote.interpreter.move.project.server"));
    copy.addActionListener(e -> copyToIde());
    move.addActionListener(e -> moveToIde());
    myMainPanel.add(new JLabel(bundle.message("remote.interpreter.project.server")));
    myMainPanel.add(copy);
    myMainPanel.add(move);
  }

  public JPanel getMainPanel() { return myMainPanel; }

  /** The project's server the form is about (null: none). */
  public void setWebServerConfigId(String webServerConfigId) { myWebServerConfigId = webServerConfigId; }

  /** Adds a copy of the project's server (a new id, its secrets too) to the IDE's servers. */
  public void copyToIde() {
    WebServerConfig server = findServer();
    // With no id set, or no server with that id, the listener is not called.
    if (server == null) return;
    WebServerConfig copy = server.clone();
    // The clone carries the original's id and project level. The copy gets its own id and becomes
    // an IDE-level server, while the project's server stays as it is.
    copy.setId(WebServerConfig.getNextId());
    copy.setIsProjectLevel(false);
    // The secrets are copied once the copy has its new id.
    WebDeploymentCredentialHelper.copyServerCredentials(server, copy);
    GroupedServersConfigManager.getInstance(myProject).addServer(copy);
    myListener.onConfigCopied(copy);
  }

  /** Makes the project's server one of the IDE's. */
  public void moveToIde() {
    WebServerConfig server = findServer();
    if (server == null) return;
    // The listener gets the server that moveServer returns, not the project's one.
    myListener.onConfigMoved(GroupedServersConfigManager.getInstance(myProject).moveServer(server));
  }

  private WebServerConfig findServer() {
    return myWebServerConfigId == null ? null : GroupedServersConfigManager.getInstance(myProject).findServer(myWebServerConfigId);
  }
}
