package com.jetbrains.python.remote.sdk.add.wizard.ui;

import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * How to sign in to user@host:port: a password, or a private key file (with its passphrase); each may be saved. With a key pair
 * the form is valid once a key file is given.
 */
public class SshAuthenticationForm extends ValidationAwareForm {
  private final JPanel myMainPanel;
  private final JBLabel myErrorLabel = new JBLabel();
  private final JBRadioButton myPasswordRadioButton = new JBRadioButton("Password");
  private final JBRadioButton myKeyPairRadioButton = new JBRadioButton("Key pair (OpenSSH or PuTTY)");
  private final JPasswordField myPasswordField = new JPasswordField();
  private final JCheckBox mySavePasswordCheckBox = new JCheckBox("Save password");
  private final JBTextField myPrivateKeyFileField = new JBTextField();
  private final JPasswordField myPassphraseField = new JPasswordField();
  private final JCheckBox mySavePassphraseCheckBox = new JCheckBox("Save passphrase");

  public SshAuthenticationForm(@NotNull String username, @NotNull String host, int port) {
    JBLabel passwordLabel = new JBLabel("Password:");
    passwordLabel.setLabelFor(myPasswordField);
    JBLabel keyLabel = new JBLabel("Private key file:");
    keyLabel.setLabelFor(myPrivateKeyFileField);
    JBLabel passphraseLabel = new JBLabel("Passphrase:");
    passphraseLabel.setLabelFor(myPassphraseField);
    // The label stays hidden until setPreviousConnectionErrorMessage gives it a message, so a
    // first attempt shows no blank row.
    myErrorLabel.setVisible(false);
    myMainPanel = FormBuilder.createFormBuilder()
      .addComponent(myErrorLabel)
      .addComponent(new JBLabel("Authentication to " + username + "@" + host + ":" + port))
      .addComponent(myPasswordRadioButton)
      .addLabeledComponent(passwordLabel, myPasswordField)
      .addComponent(mySavePasswordCheckBox)
      .addComponent(myKeyPairRadioButton)
      .addLabeledComponent(keyLabel, myPrivateKeyFileField)
      .addLabeledComponent(passphraseLabel, myPassphraseField)
      .addComponent(mySavePassphraseCheckBox)
      .getPanel();
    // The group makes the two radio buttons exclusive. computeIsValid and accept rely on this:
    // they test the password button first and treat anything else as the key pair.
    ButtonGroup group = new ButtonGroup();
    group.add(myPasswordRadioButton);
    group.add(myKeyPairRadioButton);
    myPasswordRadioButton.addActionListener(e -> updateIsValid());
    myKeyPairRadioButton.addActionListener(e -> updateIsValid());
    // Only the key file field gets a listener, because the password field never affects validity.
    myPrivateKeyFileField.getDocument().addDocumentListener(createUpdateIsValidDocumentListener());
    // Password is the default choice, so the form starts out valid.
    myPasswordRadioButton.setSelected(true);
    updateIsValid();
  }

  /** Shows why the last connection failed above the options. */
  public void setPreviousConnectionErrorMessage(@Nullable String message) {
    myErrorLabel.setText(message);
    // A null message hides the label again. An empty string keeps it visible but blank.
    myErrorLabel.setVisible(message != null);
  }

  @NotNull
  public JPanel getMainPanel() { return myMainPanel; }

  @Override
  protected boolean computeIsValid() {
    // && binds tighter than ||. The password option is valid even with an empty password; the key
    // pair needs a non-blank file.
    return myPasswordRadioButton.isSelected() || myKeyPairRadioButton.isSelected() && !myPrivateKeyFileField.getText().trim().isEmpty();
  }

  /** Hands the chosen option with what was typed to the visitor. */
  @NotNull
  public <T> T accept(@NotNull OptionVisitor<T> visitor) {
    // An empty password reaches the visitor as an empty array, unlike the passphrase below.
    if (myPasswordRadioButton.isSelected()) return visitor.onPasswordOption(myPasswordField.getPassword(), mySavePasswordCheckBox.isSelected());
    char[] passphrase = myPassphraseField.getPassword();
    // An empty passphrase is passed as null, which is how the visitor learns there is none. The
    // key file path is trimmed.
    return visitor.onKeyPairOption(myPrivateKeyFileField.getText().trim(), passphrase.length == 0 ? null : passphrase, mySavePassphraseCheckBox.isSelected());
  }

  /** Receives the option chosen. */
  public interface OptionVisitor<T> {
    @NotNull
    T onPasswordOption(@NotNull char[] password, boolean savePassword);

    @NotNull
    T onKeyPairOption(@NotNull String privateKeyFile, @Nullable char[] passphrase, boolean savePassphrase);
  }
}
