/*
 * Shows a Python run configuration's Docker container settings as a read-only command-line string
 * and lets the user edit them in a dialog. `resetEditorFrom` loads a clone of the settings stored
 * on the configuration, or defaults when none are stored. It also looks up the remote server named
 * by the configuration's Docker credentials. The browse button opens the container dialog on the
 * held settings and server, then redraws the string. `applyEditorTo` stores the held settings
 * object back on the configuration under the same key.
 */
package com.jetbrains.python.docker.run;

import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerInterpreterContainerSettingsEditorDialog;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerContainerCliSettingsEditor extends SettingsEditor<AbstractPythonRunConfiguration> {
  private JPanel myMainPanel;
  private TextFieldWithBrowseButton myCliField;

  @NotNull private final Project myProject;

  /**
   * Settings being edited: defaults until the first reset, then a clone of the configuration's
   * data.
   */
  private DockerContainerSettings myCurrentSettings;
  /**
   * Null until `resetEditorFrom` runs, and also null when no Docker credentials or no matching
   * server are found; the dialog receives it as is.
   */
  private RemoteServer<?> myCurrentServer;

  public DockerContainerCliSettingsEditor(@NotNull Project project) {
    myProject = project;
    // Must run before the listener is added, because `setupUI` is what creates `myCliField`.
    setupUI();
    // Gives the browse button something to edit even if the editor is never reset from a
    // configuration.
    myCurrentSettings = DockerContainerSettings.defaultSettings(project);
    myCliField.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        showContainerSettingsEditor();
      }
    });
  }

  private void showContainerSettingsEditor() {
    DockerInterpreterContainerSettingsEditorDialog myDialog =
      new DockerInterpreterContainerSettingsEditorDialog(myProject, (RemoteServer)myCurrentServer, myCurrentSettings);
    if (myDialog.showAndGet()) {
      // The text is rebuilt from `myCurrentSettings` itself, so it shows only changes the dialog
      // made to that object in place. Cancelling leaves the text untouched.
      myCliField.setText(DockerContainerSettings.settingsToCli(myCurrentSettings));
    }
  }

  @Override
  protected void resetEditorFrom(@NotNull AbstractPythonRunConfiguration s) {

    final DockerContainerSettings data = s.getCopyableUserData(DockerContainerSettings.KEY);
    // A clone is taken so dialog edits do not reach the configuration until `applyEditorTo` stores
    // them.
    myCurrentSettings = (data == null) ? DockerContainerSettings.defaultSettings(myProject) : data.clone();
    myCurrentServer = tryGetServer(s);
    myCliField.setText(DockerContainerSettings.settingsToCli(myCurrentSettings));
  }
  @Nullable
  private static RemoteServer<?> tryGetServer(AbstractPythonRunConfiguration s) {
    DockerCredentialsHolder credentials = PyRunConfigurationDockerSettingsEditorExtension.tryGetDockerCredentials(s);
    if (credentials != null) {
      String accountName = credentials.getAccountName();
      // A null or empty account name skips the lookup, and the method returns null.
      if (StringUtil.isNotEmpty(accountName)) {
        return RemoteServersManager.getInstance().findByName(accountName, DockerCloudType.getInstance());
      }
    }
    return null;
  }

  @Override
  protected void applyEditorTo(@NotNull AbstractPythonRunConfiguration s) throws ConfigurationException {
    // The editor's own instance is stored rather than a copy. The configuration and the editor
    // share it until the next reset replaces `myCurrentSettings` with a fresh clone.
    s.putCopyableUserData(DockerContainerSettings.KEY, myCurrentSettings);
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return myMainPanel;
  }

  // Builds the label and the read-only CLI field with a spacer below them
  private void setupUI() {
    myMainPanel = new JPanel();
    myMainPanel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    // Row 1 holds a spacer across both columns, which keeps the label and field pinned to the top
    // row.
    myMainPanel.add(new Spacer(), new GridConstraints(1, 0, 1, 2, 0, 2, 1, 6, null, null, null));
    final JLabel label = new JLabel();
    label.setText("Docker container settings:");
    myMainPanel.add(label, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    myCliField = new TextFieldWithBrowseButton();
    // Not editable, so the string can change only through the dialog started by the browse button.
    myCliField.setEditable(false);
    myMainPanel.add(myCliField, new GridConstraints(0, 1, 1, 1, 0, 1, 6, 0, null, null, null));
  }
}
