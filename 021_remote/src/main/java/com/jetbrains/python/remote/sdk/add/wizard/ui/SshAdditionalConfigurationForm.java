package com.jetbrains.python.remote.sdk.add.wizard.ui;

import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteCredentials;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The last page of the SSH wizard, for user@host:port: the interpreter path, sudo, the folder synchronized to the remote machine
 * (the project's folder to a remote one) and whether changes are uploaded. Valid once an interpreter path is given.
 */
public class SshAdditionalConfigurationForm extends ValidationAwareForm {
  private final JPanel myMainPanel;
  private final JBTextField myInterpreterPathField = new JBTextField("/usr/bin/python3");
  private final JCheckBox myRunAsRootViaSudoCheckBox = new JCheckBox("Execute code using this interpreter with root privileges via sudo");
  private final JBTextField myLocalPathField = new JBTextField();
  private final JBTextField myRemotePathField = new JBTextField();
  private final JCheckBox myUploadChangesCheckBox = new JCheckBox("Automatically upload project files to the server");

  public SshAdditionalConfigurationForm(@Nullable Project project, @NotNull RemoteCredentials credentials, @NotNull String username,
                                        @NotNull String host, int port) {
    JBLabel interpreterLabel = new JBLabel("Interpreter:");
    interpreterLabel.setLabelFor(myInterpreterPathField);
    JBLabel localLabel = new JBLabel("Sync folders, local path:");
    localLabel.setLabelFor(myLocalPathField);
    JBLabel remoteLabel = new JBLabel("Sync folders, remote path:");
    remoteLabel.setLabelFor(myRemotePathField);
    // Without a project base path, both sync fields stay empty and getDeploymentPathMappings
    // returns no mapping.
    if (project != null && project.getBasePath() != null) {
      myLocalPathField.setText(project.getBasePath());
      // The remote default is built from the project's name. For example, a project "demo" gets
      // /tmp/pycharm_project_demo.
      myRemotePathField.setText("/tmp/pycharm_project_" + project.getName());
    }
    myMainPanel = FormBuilder.createFormBuilder()
      .addComponent(new JBLabel("SSH server " + username + "@" + host + ":" + port))
      .addLabeledComponent(interpreterLabel, myInterpreterPathField)
      .addComponent(myRunAsRootViaSudoCheckBox)
      .addLabeledComponent(localLabel, myLocalPathField)
      .addLabeledComponent(remoteLabel, myRemotePathField)
      .addComponent(myUploadChangesCheckBox)
      .getPanel();
    // Only the interpreter field affects validity. The listener rechecks on every edit, and the
    // call below sets the state for the default path before any edit happens.
    myInterpreterPathField.getDocument().addDocumentListener(createUpdateIsValidDocumentListener());
    updateIsValid();
  }

  @NotNull
  public JPanel getMainPanel() { return myMainPanel; }

  @NotNull
  public String getInterpreterPath() { return myInterpreterPathField.getText().trim(); }

  public boolean isRunAsRootViaSudo() { return myRunAsRootViaSudoCheckBox.isSelected(); }

  /** The folder synchronized (none when either path is empty). */
  @NotNull
  public List<DeploymentPathMapping> getDeploymentPathMappings() {
    List<DeploymentPathMapping> result = new ArrayList<>();
    String local = myLocalPathField.getText().trim();
    String remote = myRemotePathField.getText().trim();
    // At most one mapping is returned, and only when both trimmed paths are non-empty. A
    // half-filled pair gives an empty list, not a partial mapping.
    if (!local.isEmpty() && !remote.isEmpty()) result.add(new DeploymentPathMapping(local, remote, null));
    return result;
  }

  public boolean isUploadChanges() { return myUploadChangesCheckBox.isSelected(); }

  /**
   * Whitespace alone counts as empty here, because getInterpreterPath trims.
   */
  @Override
  protected boolean computeIsValid() { return !getInterpreterPath().isEmpty(); }
}
