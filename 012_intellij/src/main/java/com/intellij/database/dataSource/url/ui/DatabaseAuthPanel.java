package com.intellij.database.dataSource.url.ui;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.GridLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * The user and password fields of a data source (with "Save password" where asked), read from and saved to the data
 * source and the credentials store.
 */
public class DatabaseAuthPanel {
  private final DatabaseCredentials myCredentials;
  private final JPanel myPanel = new JPanel(new GridLayout(0, 2));
  private final JTextField myUserField = new JTextField(20);
  private final JPasswordField myPasswordField = new JPasswordField(20);
  private final JCheckBox mySavePasswordBox = new JCheckBox("Save password");

  public DatabaseAuthPanel(@NotNull LocalDataSource dataSource, @NotNull DatabaseCredentials credentials, boolean withSavePassword) {
    myCredentials = credentials;
    JLabel userLabel = new JLabel("User:");
    userLabel.setLabelFor(myUserField);
    myPanel.add(userLabel);
    myPanel.add(myUserField);
    JLabel passwordLabel = new JLabel("Password:");
    passwordLabel.setLabelFor(myPasswordField);
    myPanel.add(passwordLabel);
    myPanel.add(myPasswordField);
    if (withSavePassword) {
      myPanel.add(new JLabel());
      myPanel.add(mySavePasswordBox);
    }
    reset(dataSource, true);
  }

  /**
   * Fills the fields from the data source: its user and whether its password is kept; the password from the store unless
   * the password field is to stay empty.
   */
  public void reset(@NotNull LocalDataSource dataSource, boolean emptyPassword) {
    myUserField.setText(StringUtil.notNullize(dataSource.getUsername()));
    OneTimeString password = emptyPassword ? null : myCredentials.getPassword(dataSource);
    myPasswordField.setText(password == null ? "" : password.toString());
    mySavePasswordBox.setSelected(dataSource.getPasswordStorage().isPersisted());
  }

  /**
   * Saves the user (and the password, when asked) to the data source and the store; a checked "Save password" keeps the
   * password on disk.
   */
  public void save(@NotNull LocalDataSource dataSource, boolean withPassword) {
    dataSource.setUsername(getUserName());
    if (mySavePasswordBox.isSelected()) dataSource.setPasswordStorage(LocalDataSource.Storage.PERSIST);
    else if (dataSource.getPasswordStorage().isPersisted()) dataSource.setPasswordStorage(LocalDataSource.Storage.MEMORY);
    if (withPassword) myCredentials.setPassword(dataSource, new OneTimeString(getPassword()));
  }

  public @NotNull String getUserName() {
    return myUserField.getText();
  }

  public void setUser(@NotNull String user) {
    myUserField.setText(user);
  }

  public @NotNull String getPassword() {
    return new String(myPasswordField.getPassword());
  }

  public void setPassword(@NotNull String password) {
    myPasswordField.setText(password);
  }

  /** The password as typed (null when the field is empty). */
  public char @org.jetbrains.annotations.Nullable [] getVisiblePassword() {
    char[] password = myPasswordField.getPassword();
    return password.length == 0 ? null : password;
  }

  /** Where the password is kept: "Save password" is checked when it is kept on disk. */
  public void setPasswordStorage(@NotNull LocalDataSource.Storage storage) {
    mySavePasswordBox.setSelected(storage.isPersisted());
  }

  public @NotNull JComponent getComponent() {
    return myPanel;
  }

  public @NotNull JComponent getPreferredFocusedComponent() {
    return StringUtil.isEmpty(getUserName()) ? myUserField : myPasswordField;
  }
}
