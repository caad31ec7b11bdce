package com.intellij.docker.remote;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.ext.CredentialsEditor;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.plugins.remotesdk.ui.StatusPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The form of Docker Compose credentials: the Docker server, the compose files (";" between them; a relative path is the project's
 * file) and the service.
 */
public class DockerComposeCredentialsEditor implements CredentialsEditor<DockerComposeCredentialsHolder> {
  @Nullable private final Project myProject;
  private final JComboBox<String> myServerComboBox = new JComboBox<>();
  private final JTextField myFilesField = new JTextField();
  private final JTextField myServiceField = new JTextField();
  private final JPanel myMainPanel;

  public DockerComposeCredentialsEditor(@Nullable Project project,
                                        @NotNull CredentialsLanguageContribution<?> languageContribution,
                                        @NotNull StatusPanel statusPanel) {
    myProject = project;
    for (RemoteServer<DockerCloudConfiguration> server : RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance())) {
      myServerComboBox.addItem(server.getName());
    }
    // The field is prefilled only when docker-compose.yml exists as a file in the project folder;
    // otherwise it starts empty.
    if (project != null && project.getBasePath() != null && new File(project.getBasePath(), "docker-compose.yml").isFile()) {
      myFilesField.setText("docker-compose.yml");
    }
    myMainPanel = FormBuilder.createFormBuilder()
      .addLabeledComponent("Server:", myServerComboBox)
      .addLabeledComponent("Configuration files:", myFilesField)
      .addLabeledComponent("Service:", myServiceField)
      .getPanel();
  }

  @Override
  public JPanel getMainPanel() {
    return myMainPanel;
  }

  @Override
  public void onSelected() {
  }

  @Override
  public ValidationInfo validate() {
    if (myServerComboBox.getSelectedItem() == null) return new ValidationInfo("Select a Docker server", myServerComboBox);
    // getFiles drops blank entries, so text of only ";" or spaces counts as no files.
    if (getFiles().isEmpty()) return new ValidationInfo("Enter the compose files", myFilesField);
    for (String file : getFiles()) {
      // Paths are already resolved against the project folder, so a relative entry is checked
      // there and not against the working directory.
      if (!new File(file).isFile()) return new ValidationInfo("No compose file " + file, myFilesField);
    }
    if (StringUtil.isEmptyOrSpaces(myServiceField.getText())) return new ValidationInfo("Enter the service", myServiceField);
    return null;
  }

  private List<String> getFiles() {
    List<String> files = new ArrayList<>();
    for (String file : myFilesField.getText().split(";")) {
      if (file.trim().isEmpty()) continue;
      File path = new File(file.trim());
      // A relative entry stays as typed when there is no project or base path. E.g. "a.yml;
      // /x/b.yml" with base /p gives [/p/a.yml, /x/b.yml].
      files.add(path.isAbsolute() || myProject == null || myProject.getBasePath() == null ? path.getPath()
                                                                                            : new File(myProject.getBasePath(), file.trim()).getPath());
    }
    return files;
  }

  @Override
  public void saveCredentials(DockerComposeCredentialsHolder credentials) {
    Object server = myServerComboBox.getSelectedItem();
    credentials.setAccountName(server == null ? null : server.toString());
    // The resolved paths are saved, so init later shows them joined by ";" rather than as first
    // typed.
    credentials.setComposeFilePaths(getFiles());
    credentials.setComposeServiceName(myServiceField.getText().trim());
  }

  @Override
  public void init(DockerComposeCredentialsHolder credentials) {
    // The server box is not editable, so a saved name no longer among the servers leaves the
    // selection unchanged.
    myServerComboBox.setSelectedItem(credentials.getAccountName());
    myFilesField.setText(String.join(";", credentials.getComposeFilePaths()));
    myServiceField.setText(credentials.getComposeServiceName());
  }
}
