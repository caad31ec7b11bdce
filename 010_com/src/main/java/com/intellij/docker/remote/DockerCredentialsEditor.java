package com.intellij.docker.remote;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.ext.CredentialsEditor;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.remoteServer.util.ServerRuntimeException;
import com.intellij.util.ui.FormBuilder;
import com.jetbrains.plugins.remotesdk.ui.StatusPanel;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * The form of Docker credentials: the Docker server and the image; the images offered are those of the chosen server (as the
 * language's editor contribution lists them), and the status line tells when they cannot be listed.
 */
public class DockerCredentialsEditor implements CredentialsEditor<DockerCredentialsHolder> {
  private final CredentialsLanguageContribution<?> myLanguageContribution;
  private final StatusPanel myStatusPanel;
  private final JComboBox<String> myServerComboBox = new JComboBox<>();
  private final JComboBox<String> myImageComboBox = new JComboBox<>();
  private final JPanel myMainPanel;

  public DockerCredentialsEditor(@NotNull CredentialsLanguageContribution<?> languageContribution, @NotNull StatusPanel statusPanel) {
    myLanguageContribution = languageContribution;
    myStatusPanel = statusPanel;
    for (RemoteServer<DockerCloudConfiguration> server : RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance())) {
      myServerComboBox.addItem(server.getName());
    }
    myImageComboBox.setEditable(true);
    myServerComboBox.addActionListener(e -> updateImages());
    myMainPanel = FormBuilder.createFormBuilder()
      .addLabeledComponent("Server:", myServerComboBox)
      .addLabeledComponent("Image name:", myImageComboBox)
      .getPanel();
    updateImages();
  }

  private void updateImages() {
    Object image = myImageComboBox.getEditor().getItem();
    myImageComboBox.removeAllItems();
    if (image != null && !image.toString().isEmpty()) myImageComboBox.setSelectedItem(image);
    RemoteServer<DockerCloudConfiguration> server = getServer();
    DockerCredentialsEditorLanguageContribution<?> contribution = DockerCredentialsEditorLanguageContribution.find(myLanguageContribution);
    if (server == null || contribution == null) return;
    try {
      for (String[] names : contribution.getImages(server.getConfiguration())) {
        for (String name : names) myImageComboBox.addItem(name);
      }
      myStatusPanel.setStatus("");
    }
    catch (ServerRuntimeException e) {
      myStatusPanel.setStatus("Cannot list the images of " + server.getName() + ": " + e.getMessage());
    }
  }

  private RemoteServer<DockerCloudConfiguration> getServer() {
    Object name = myServerComboBox.getSelectedItem();
    return name == null ? null : RemoteServersManager.getInstance().findByName(String.valueOf(name), DockerCloudType.getInstance());
  }

  @Override
  public JPanel getMainPanel() {
    return myMainPanel;
  }

  @Override
  public void onSelected() {
    updateImages();
  }

  @Override
  public ValidationInfo validate() {
    if (getServer() == null) return new ValidationInfo("Select a Docker server", myServerComboBox);
    if (StringUtil.isEmptyOrSpaces(getImageName())) return new ValidationInfo("Enter the image name", myImageComboBox);
    return null;
  }

  private String getImageName() {
    Object item = myImageComboBox.getEditor().getItem();
    return item == null ? null : item.toString().trim();
  }

  @Override
  public void saveCredentials(DockerCredentialsHolder credentials) {
    Object server = myServerComboBox.getSelectedItem();
    credentials.setAccountName(server == null ? null : server.toString());
    credentials.setImageName(getImageName());
  }

  @Override
  public void init(DockerCredentialsHolder credentials) {
    myServerComboBox.setSelectedItem(credentials.getAccountName());
    myImageComboBox.setSelectedItem(credentials.getImageName());
  }
}
