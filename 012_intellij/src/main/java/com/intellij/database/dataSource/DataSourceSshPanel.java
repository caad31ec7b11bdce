package com.intellij.database.dataSource;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SSH tunnel of a data source: proxy host, port, user, password or key file with its passphrase; the info line tells
 * where the tunnel leads.
 */
public class DataSourceSshPanel {
  private final Project myProject;
  private final LocalDataSource myDataSource;
  private final DatabaseCredentials myCredentials;
  private final JPanel myPanel = new JPanel(new GridLayout(0, 2));
  private final JBCheckBox myUseSshBox = new JBCheckBox("Use SSH tunnel");
  private final JBTextField myHostField = new JBTextField();
  private final JBTextField myPortField = new JBTextField();
  private final JBTextField myUserField = new JBTextField();
  private final JPasswordField myPasswordField = new JPasswordField();
  private final JBTextField myKeyFileField = new JBTextField();
  private final JPasswordField myPassphraseField = new JPasswordField();
  private final JBCheckBox mySavePasswordBox = new JBCheckBox("Save password");
  private final JLabel myInfoLabel = new JLabel();
  /**
   * Baselines as of the last reset with credentials or the last apply; the Changed checks compare
   * against them.
   */
  private String myResetPassword = "";
  private String myResetPassphrase = "";

  public DataSourceSshPanel(@NotNull Project project, @NotNull LocalDataSource dataSource, @NotNull DatabaseCredentials credentials,
                            @NotNull DataSourceConfigurable configurable) {
    myProject = project;
    myDataSource = dataSource;
    myCredentials = credentials;
    myPanel.add(myUseSshBox);
    // Empty labels fill the left column of the two-column grid so the next component lands on the
    // right.
    myPanel.add(new JLabel());
    addRow("Proxy host:", myHostField);
    addRow("Port:", myPortField);
    addRow("Proxy user:", myUserField);
    addRow("Password:", myPasswordField);
    myPanel.add(new JLabel());
    myPanel.add(mySavePasswordBox);
    addRow("Private key file:", myKeyFileField);
    addRow("Passphrase:", myPassphraseField);
    myPanel.add(new JLabel());
    myPanel.add(myInfoLabel);
  }

  private void addRow(String text, JComponent field) {
    JBLabel label = new JBLabel(text);
    label.setLabelFor(field);
    myPanel.add(label);
    myPanel.add(field);
  }

  public JComponent $$$getRootComponent$$$() {
    return myPanel;
  }

  /** The data source whose connection the tunnel is for. */
  protected LocalDataSource getActualDataSource(LocalDataSource dataSource) {
    return dataSource;
  }

  /** The database's host and port the tunnel leads to (null: unknown). */
  @Nullable
  protected Pair<String, String> getActualHostPort() {
    return null;
  }

  /** Tells where the tunnel leads: "proxy -> database host:port". */
  public void updateInfoLabel() {
    Pair<String, String> hostPort = getActualHostPort();
    // Empty when the tunnel is off or its target is unknown; as written here getActualHostPort
    // always returns null, so only a subclass gets text.
    if (!myUseSshBox.isSelected() || hostPort == null) {
      myInfoLabel.setText("");
      return;
    }
    // Example: "bastion:22 -> db1:5432"; a null port leaves out ":port".
    myInfoLabel.setText(myHostField.getText() + ":" + myPortField.getText() + " -> " + hostPort.first +
                        (hostPort.second == null ? "" : ":" + hostPort.second));
  }

  public void reset(@NotNull LocalDataSource dataSource, boolean resetCredentials) {
    DataSourceSshTunnelConfiguration ssh = dataSource.getSshConfiguration();
    myUseSshBox.setSelected(ssh != null && ssh.isEnabled());
    myHostField.setText(ssh == null ? "" : StringUtil.notNullize(ssh.getHost()));
    // Without a configuration the port shows 22, the SSH default.
    myPortField.setText(ssh == null ? "22" : String.valueOf(ssh.getPort()));
    myUserField.setText(ssh == null ? "" : StringUtil.notNullize(ssh.getUser()));
    myKeyFileField.setText(ssh == null ? "" : StringUtil.notNullize(ssh.getKeyFile()));
    // Save password is checked only when the stored configuration's storage is persisted.
    mySavePasswordBox.setSelected(ssh != null && ssh.getPasswordStorage() != null && ssh.getPasswordStorage().isPersisted());
    if (resetCredentials) {
      myPasswordField.setText(toString(myCredentials.getSshPassword(dataSource)));
      myPassphraseField.setText(toString(myCredentials.getSshPassphrase(dataSource)));
      // Baselines are taken from the filled fields, so both Changed checks start false.
      myResetPassword = new String(myPasswordField.getPassword());
      myResetPassphrase = new String(myPassphraseField.getPassword());
    }
    updateInfoLabel();
  }

  private static String toString(@Nullable OneTimeString secret) {
    return secret == null ? "" : secret.toString();
  }

  /** Saves the tunnel to the data source (its secrets to the editor's credentials when asked); none when it is all empty. */
  public void saveData(@NotNull LocalDataSource dataSource, boolean copyCredentials) {
    DataSourceSshTunnelConfiguration ssh = new DataSourceSshTunnelConfiguration();
    ssh.setEnabled(myUseSshBox.isSelected());
    ssh.setHost(StringUtil.nullize(myHostField.getText().trim()));
    // A blank or non-numeric port is saved as 22.
    ssh.setPort(StringUtil.parseInt(myPortField.getText().trim(), 22));
    ssh.setUser(StringUtil.nullize(myUserField.getText().trim()));
    ssh.setKeyFile(StringUtil.nullize(myKeyFileField.getText().trim()));
    // The storage is set only when the box is checked.
    if (mySavePasswordBox.isSelected()) ssh.setPasswordStorage(LocalDataSource.Storage.PERSIST);
    // Written only when a configuration existed or the new one has content; an all-empty one then
    // replaces the old one with null.
    if (dataSource.getSshConfiguration() != null || !ssh.isEmpty()) dataSource.setSshConfiguration(ssh.isEmpty() ? null : ssh);
    if (copyCredentials) {
      // Secrets go to whatever getActualDataSource returns, which subclasses may change.
      LocalDataSource target = getActualDataSource(dataSource);
      // An emptied field stores null.
      myCredentials.setSshPassword(target, getVisiblePassword() == null ? null : new OneTimeString(getVisiblePassword()));
      myCredentials.setSshPassphrase(target, getVisiblePassphrase() == null ? null : new OneTimeString(getVisiblePassphrase()));
    }
  }

  public void onApply() {
    // The current secrets become the baselines, so both Changed checks are false until the fields
    // are edited again.
    myResetPassword = new String(myPasswordField.getPassword());
    myResetPassphrase = new String(myPassphraseField.getPassword());
  }

  /** The secrets are never shown in clear text here: nothing to hide. */
  public void hidePasswords() {
  }

  public boolean isPasswordChanged() {
    return !Comparing.equal(myResetPassword, new String(myPasswordField.getPassword()));
  }

  public boolean isPassphraseChanged() {
    return !Comparing.equal(myResetPassphrase, new String(myPassphraseField.getPassword()));
  }

  @Nullable
  public String getVisiblePassword() {
    return StringUtil.nullize(new String(myPasswordField.getPassword()));
  }

  public void setPassword(@Nullable String password) {
    myPasswordField.setText(password);
  }

  @Nullable
  public String getVisiblePassphrase() {
    return StringUtil.nullize(new String(myPassphraseField.getPassword()));
  }

  public void setPassphrase(@Nullable String passphrase) {
    myPassphraseField.setText(passphrase);
  }

  public void setPasswordStorage(@NotNull LocalDataSource.Storage storage) {
    // Only the check box follows the storage; the fields are left as they are.
    mySavePasswordBox.setSelected(storage.isPersisted());
  }
}
