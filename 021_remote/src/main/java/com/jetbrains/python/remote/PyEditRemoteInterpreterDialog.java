package com.jetbrains.python.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.remote.AuthType;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.util.ui.FormBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The dialog of a remote interpreter reached over SSH: host, port, user, how to sign in, the interpreter path and the SDK's name.
 * When editing, the fields show the SDK's data (an SDK of another connection kind keeps its connection).
 */
public class PyEditRemoteInterpreterDialog extends DialogWrapper {
  private final Collection<Sdk> myExistingSdks;
  private final JTextField myHostField = new JTextField();
  private final JTextField myPortField = new JTextField("22");
  private final JTextField myUserNameField = new JTextField();
  private final JComboBox<AuthType> myAuthTypeCombo = new JComboBox<>(AuthType.values());
  private final JPasswordField myPasswordField = new JPasswordField();
  private final JTextField myPrivateKeyField = new JTextField();
  private final JTextField myInterpreterPathField = new JTextField("/usr/bin/python3");
  private final JTextField myNameField = new JTextField();
  private PyRemoteSdkAdditionalData myEditedData;

  protected PyEditRemoteInterpreterDialog(@Nullable Project project, @NotNull Collection<Sdk> existingSdks) {
    super(project);
    myExistingSdks = existingSdks;
    setTitle("Configure Remote Python Interpreter");
    init();
  }

  protected PyEditRemoteInterpreterDialog(@Nullable Component parent, @NotNull Collection<Sdk> existingSdks) {
    super(parent, true);
    myExistingSdks = existingSdks;
    setTitle("Configure Remote Python Interpreter");
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return FormBuilder.createFormBuilder()
      .addLabeledComponent(new JLabel("Host:"), myHostField)
      .addLabeledComponent(new JLabel("Port:"), myPortField)
      .addLabeledComponent(new JLabel("User name:"), myUserNameField)
      .addLabeledComponent(new JLabel("Auth type:"), myAuthTypeCombo)
      .addLabeledComponent(new JLabel("Password:"), myPasswordField)
      .addLabeledComponent(new JLabel("Private key file:"), myPrivateKeyField)
      .addLabeledComponent(new JLabel("Python interpreter path:"), myInterpreterPathField)
      .addLabeledComponent(new JLabel("Name:"), myNameField)
      .getPanel();
  }

  /** Shows the SDK's data in the fields. */
  public void setEditing(@NotNull PyRemoteSdkAdditionalData data) {
    myEditedData = data;
    myInterpreterPathField.setText(data.getInterpreterPath());
    if (data.getRemoteSdkDataKey() instanceof RemoteCredentialsHolder) {
      RemoteCredentialsHolder credentials = (RemoteCredentialsHolder)data.getRemoteSdkDataKey();
      myHostField.setText(credentials.getHost());
      myPortField.setText(String.valueOf(credentials.getPort()));
      myUserNameField.setText(credentials.getUserName());
      myAuthTypeCombo.setSelectedItem(credentials.getAuthType());
      myPasswordField.setText(credentials.getPassword());
      myPrivateKeyField.setText(credentials.getPrivateKeyFile());
    }
  }

  public void setSdkName(@Nullable String name) { myNameField.setText(name); }

  @Nullable
  @Override
  protected ValidationInfo doValidate() {
    if (myEditedData == null || myEditedData.getRemoteConnectionType() == CredentialsType.SSH_HOST) {
      try {
        Integer.parseInt(myPortField.getText().trim());
      }
      catch (NumberFormatException e) {
        return new ValidationInfo("Port must be a number", myPortField);
      }
    }
    return null;
  }

  /** The SDK the fields describe (its version is asked once it is set up). */
  @NotNull
  public Sdk getSdk() {
    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData(myInterpreterPathField.getText().trim());
    if (myEditedData != null) {
      myEditedData.copyTo(data);
      data.setInterpreterPath(myInterpreterPathField.getText().trim());
    }
    if (myEditedData == null || myEditedData.getRemoteConnectionType() == CredentialsType.SSH_HOST) {
      RemoteCredentialsHolder credentials = new RemoteCredentialsHolder();
      credentials.setHost(myHostField.getText().trim());
      credentials.setPort(Integer.parseInt(myPortField.getText().trim()));
      credentials.setUserName(myUserNameField.getText().trim());
      credentials.setAuthType((AuthType)myAuthTypeCombo.getSelectedItem());
      credentials.setPassword(new String(myPasswordField.getPassword()));
      credentials.setPrivateKeyFile(myPrivateKeyField.getText().trim());
      data.setCredentials(CredentialsType.SSH_HOST.getCredentialsKey(), credentials);
    }
    Sdk sdk = new PyRemoteInterpreterFactory().createUnfinished(data, new ArrayList<>(myExistingSdks));
    String name = myNameField.getText().trim();
    if (!name.isEmpty()) {
      com.intellij.openapi.projectRoots.SdkModificator modificator = sdk.getSdkModificator();
      modificator.setName(name);
      modificator.commitChanges();
    }
    return sdk;
  }

}
