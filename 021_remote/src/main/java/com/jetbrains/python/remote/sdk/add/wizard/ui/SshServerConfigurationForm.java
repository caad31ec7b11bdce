/*
 * Swing form for choosing how to reach an SSH server: either type a host, port and username for a
 * new server, or pick an existing SFTP deployment server from a combo box. The constructor builds
 * the layout with setupUI, then wires the radio buttons, text fields and combo box to handlers.
 * Those handlers switch which controls are enabled, show the chosen server's credentials string,
 * show or hide the project-level setup panel, and call updateIsValid. Validity comes from
 * computeIsValid, which rejects incomplete new-server input and project-level servers. Callers
 * read the final choice through accept, which hands it to an OptionVisitor according to the
 * selected radio button.
 */
package com.jetbrains.python.remote.sdk.add.wizard.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.remotesdk.ui.CreateRemoteSdkForm;
import com.jetbrains.plugins.remotesdk.ui.DeploymentProjectLevelSetupForm;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.WebDeploymentCredentialHelper;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.WebServerCombo;
import com.jetbrains.plugins.webDeployment.ui.config.ServerOrGroup;
import com.jetbrains.python.PyBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies computeIsValid to ValidationAwareForm; every handler below ends by calling
 * updateIsValid so the inherited state follows the controls.
 */
public class SshServerConfigurationForm extends ValidationAwareForm {
  private JPanel myMainPanel;
  private JBRadioButton myNewServerConfigurationRadioButton;
  private JPanel myNewServerConfigurationPanel;
  private JBTextField myHostTextField;
  private JBTextField myPortTextField;
  private JBTextField myUsernameTextField;
  private JBRadioButton myExistingServerConfigurationRadioButton;
  private JBLabel myDeploymentConfigurationLabel;
  private WebServerCombo myDeploymentConfigurationComboBox;
  private JBLabel myHostURLLabel;
  private JBLabel myHostURLValueLabel;
  private JPanel myDeploymentProjectLevelServerSetupPanel;

  /**
   * Embedded setup form, assigned once in the constructor; its panel is visible only while the
   * existing option is chosen and a project-level server is selected.
   */
  @NotNull
  private final DeploymentProjectLevelSetupForm myDeploymentProjectLevelSetupForm;

  /**
   * Keeps only servers whose file transfer access type is SFTP, so the combo never offers other
   * transfer kinds.
   */
  private static final Condition<WebServerConfig> SFTP_SERVERS_FILTER = config -> isSftpServer(config);

  /**
   * Routes the embedded setup form's message lookups to PyBundle.
   */
  private static final CreateRemoteSdkForm.BundleAccessor BUNDLE_ACCESSOR = new CreateRemoteSdkForm.BundleAccessor() {
    @NotNull
    @Override
    public String message(@NotNull String key, Object... params) {
      return PyBundle.message(key, params);
    }

    @Nullable
    @Override
    public String messageOrNull(@NotNull String key, Object... params) {
      return PyBundle.messageOrNull(key, params);
    }
  };

  /**
   * Must run before anything else in setupUI, because setupUI adds this combo to the
   * existing-server panel and the constructor configures it right after.
   */
  private void createUIComponents() {
    myDeploymentConfigurationComboBox = new WebServerCombo(true, -1, false, false);
  }

  public SshServerConfigurationForm(@Nullable Project project, @NotNull Disposable parent) {
    // Runs first so that every component field is non-null before listeners are attached below.
    setupUI();
    myDeploymentConfigurationComboBox.setProject(project);
    myDeploymentConfigurationComboBox.setWebServerFilter(SFTP_SERVERS_FILTER);
    // Starts with no server selected, so the Host URL labels stay hidden until the user picks one.
    myDeploymentConfigurationComboBox.resetToServerOrGroup(null);
    // Ties the combo's lifetime to the parent disposable.
    Disposer.register(parent, myDeploymentConfigurationComboBox);

    myNewServerConfigurationRadioButton.addActionListener(e -> onNewConfigurationSelected());
    myExistingServerConfigurationRadioButton.addActionListener(e -> onExistingConfigurationSelected());

    // One listener is shared by all three fields, so an edit to any of them recomputes validity.
    final DocumentListener listener = createUpdateIsValidDocumentListener();
    myHostTextField.getDocument().addDocumentListener(listener);
    myPortTextField.getDocument().addDocumentListener(listener);
    myUsernameTextField.getDocument().addDocumentListener(listener);
    myDeploymentConfigurationComboBox.addChangeListener(e -> onDeploymentConfigurationChanged());

    // When the setup form copies or moves a server config, the result is selected in the combo
    // through setupDeploymentCombo.
    myDeploymentProjectLevelSetupForm = new DeploymentProjectLevelSetupForm(project,
                                                                            BUNDLE_ACCESSOR,
                                                                            new DeploymentProjectLevelSetupForm.Listener() {
                                                                              @Override
                                                                              public void onConfigCopied(@NotNull WebServerConfig global) {
                                                                                setupDeploymentCombo(global);
                                                                              }

                                                                              @Override
                                                                              public void onConfigMoved(@NotNull WebServerConfig movedServer) {
                                                                                setupDeploymentCombo(movedServer);
                                                                              }
                                                                            });
    // Hidden until a project-level server is selected; the designer grid layout is replaced by
    // BorderLayout so the setup form fills the panel.
    myDeploymentProjectLevelServerSetupPanel.setVisible(false);
    myDeploymentProjectLevelServerSetupPanel.setLayout(new BorderLayout());
    myDeploymentProjectLevelServerSetupPanel.add(myDeploymentProjectLevelSetupForm.getMainPanel(), BorderLayout.CENTER);

    // setSelected does not fire action listeners, so the handler is called directly to enable the
    // new-server fields and compute the initial validity.
    myNewServerConfigurationRadioButton.setSelected(true);
    onNewConfigurationSelected();
    hideDeploymentConfigurationURL();
  }

  /**
   * Selects the given config in the combo, or clears the selection on null, then refreshes the URL
   * labels, the setup panel and validity.
   */
  private void setupDeploymentCombo(@Nullable WebServerConfig configToSelect) {
    if (configToSelect == null) {
      myDeploymentConfigurationComboBox.resetToServerOrGroup(null);
    }
    else {
      myDeploymentConfigurationComboBox.resetToServerOrGroup(new ServerOrGroup().setServer(configToSelect));
      // Visible exactly when validateDeployment returns a message, which happens only for
      // project-level servers; the call on the next line recomputes visibility from the radio
      // state anyway.
      myDeploymentProjectLevelServerSetupPanel.setVisible(StringUtil.isNotEmpty(validateDeployment(configToSelect)));
    }
    onDeploymentConfigurationChanged();
  }

  @Nullable
  public String validateDeployment(@NotNull WebServerConfig server) {
    if (server.isProjectLevel()) {
      return "Project level deployment servers are not currently supported. Please create one using any of the two links above.";
    }
    return null;
  }

  private void onNewConfigurationSelected() {
    updateConfigurationOptionsEnabled(true);
    updateDeploymentProjectLevelServerSetupPanel();
    updateIsValid();
  }

  private void onExistingConfigurationSelected() {
    updateConfigurationOptionsEnabled(false);
    updateDeploymentProjectLevelServerSetupPanel();
    updateIsValid();
  }

  /**
   * Runs on every combo change and after setupDeploymentCombo; it keeps the Host URL labels and
   * the setup panel in line with the current selection.
   */
  private void onDeploymentConfigurationChanged() {
    final WebServerConfig config = myDeploymentConfigurationComboBox.getSelectedServer();
    if (config == null) {
      hideDeploymentConfigurationURL();
    }
    else {
      // The selected server is turned into RemoteCredentials, and their credentials string becomes
      // the Host URL text.
      final RemoteCredentials credentials =
        WebDeploymentCredentialHelper.getRemoteCredentials(config);
      final String url = RemoteCredentialsHolder.getCredentialsString(credentials);
      showDeploymentConfigurationURL(url);
    }
    updateDeploymentProjectLevelServerSetupPanel();
    updateIsValid();
  }

  private void hideDeploymentConfigurationURL() {
    myHostURLLabel.setVisible(false);
    myHostURLValueLabel.setVisible(false);
  }

  private void showDeploymentConfigurationURL(@NotNull String url) {
    myHostURLLabel.setVisible(true);
    myHostURLValueLabel.setVisible(true);
    myHostURLValueLabel.setText(url);
  }

  /**
   * New option: host, port and username must all be present; for example host "h", port "22", user
   * "u" is valid, while port "abc" or blank makes getPort return null. Existing option: a server
   * must be selected and must not be project-level. With neither button selected the form is
   * invalid.
   */
  @Override
  protected boolean computeIsValid() {
    if (myNewServerConfigurationRadioButton.isSelected()) {
      return getHost() != null
             && getPort() != null
             && getUsername() != null;
    }
    else if (myExistingServerConfigurationRadioButton.isSelected()) {
      final WebServerConfig server = myDeploymentConfigurationComboBox.getSelectedServer();
      return server != null && !server.isProjectLevel();
    }
    else {
      return false;
    }
  }

  /**
   * The setup form gets the selected server's id only while the existing option is chosen and the
   * server is project-level; otherwise its id is cleared with null and the panel is hidden.
   */
  private void updateDeploymentProjectLevelServerSetupPanel() {
    final WebServerConfig selectedServer = myDeploymentConfigurationComboBox.getSelectedServer();
    if (!myNewServerConfigurationRadioButton.isSelected() && selectedServer != null && selectedServer.isProjectLevel()) {
      myDeploymentProjectLevelSetupForm.setWebServerConfigId(selectedServer.getId());
      myDeploymentProjectLevelServerSetupPanel.setVisible(true);
    }
    else {
      myDeploymentProjectLevelSetupForm.setWebServerConfigId(null);
      myDeploymentProjectLevelServerSetupPanel.setVisible(false);
    }
  }

  /**
   * Enables the new-server panel together with its children and sets the existing-server controls
   * to the opposite, so only one option is editable at a time.
   */
  private void updateConfigurationOptionsEnabled(boolean newServerOptionEnabled) {
    UIUtil.setEnabled(myNewServerConfigurationPanel, newServerOptionEnabled, true);
    myDeploymentConfigurationLabel.setEnabled(!newServerOptionEnabled);
    myDeploymentConfigurationComboBox.setEnabled(!newServerOptionEnabled);
    myHostURLLabel.setEnabled(!newServerOptionEnabled);
    myHostURLValueLabel.setEnabled(!newServerOptionEnabled);
  }

  @NotNull
  public JPanel getMainPanel() {
    return myMainPanel;
  }

  @Nullable
  public String getUsername() {
    // Surrounding whitespace is trimmed and an empty result becomes null, so "  " counts as
    // missing.
    return StringUtil.nullize(myUsernameTextField.getText().trim());
  }

  @Nullable
  public String getHost() {
    // Same trimming and null-on-empty rule as getUsername.
    return StringUtil.nullize(myHostTextField.getText().trim());
  }

  @Nullable
  public Integer getPort() {
    // Trimmed text is parsed as a decimal int, so " 22 " gives 22; any value parseInt accepts
    // passes, with no range check.
    try {
      return Integer.parseInt(myPortTextField.getText().trim());
    }
    catch (NumberFormatException e) {
      // Unparseable or empty text gives null, which computeIsValid treats as missing.
      return null;
    }
  }

  /**
   * Calls exactly one visitor method, chosen by the radio button. The visitor's parameters are
   * non-null and the port is unboxed to int, so call this only while computeIsValid returns true;
   * a null port would throw on unboxing.
   */
  @NotNull
  public <T> T accept(@NotNull OptionVisitor<T> visitor) {
    if (myNewServerConfigurationRadioButton.isSelected()) {
      return visitor.onNewServerConfiguration(getHost(), getPort(), getUsername());
    }
    else {
      return visitor.onExistingServerConfiguration(myDeploymentConfigurationComboBox.getSelectedServer());
    }
  }

  private static boolean isSftpServer(WebServerConfig config) {
    // Assumes the config has a file transfer config; the combo filter passes only configs from the
    // web server list.
    return config.getFileTransferConfig().getAccessType() == AccessType.SFTP;
  }

  // Builds the form layout: new server fields, existing deployment server selection and project level setup area.
  private void setupUI() {
    createUIComponents();
    myMainPanel = new JPanel();
    // Five rows: new-server radio, new-server fields, existing-server radio, existing-server
    // panel, and a vertical spacer that takes the leftover height.
    myMainPanel.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myNewServerConfigurationRadioButton = new JBRadioButton();
    myNewServerConfigurationRadioButton.setText("New server configuration");
    myMainPanel.add(myNewServerConfigurationRadioButton, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
    myMainPanel.add(new Spacer(), new GridConstraints(4, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    myExistingServerConfigurationRadioButton = new JBRadioButton();
    myExistingServerConfigurationRadioButton.setText("Existing server configuration");
    myMainPanel.add(myExistingServerConfigurationRadioButton, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));

    myNewServerConfigurationPanel = new JPanel();
    // Row 0 holds host label, host field, port label and port field; row 1 holds username; row 2
    // is a spacer.
    myNewServerConfigurationPanel.setLayout(new GridLayoutManager(3, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myMainPanel.add(myNewServerConfigurationPanel, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null, 3));
    final JBLabel hostLabel = new JBLabel();
    hostLabel.setText("Host:");
    myNewServerConfigurationPanel.add(hostLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    myNewServerConfigurationPanel.add(new Spacer(), new GridConstraints(2, 0, 1, 1, 0, 2, 1, 6, null, null, null));
    final JBLabel portLabel = new JBLabel();
    portLabel.setText("Port:");
    myNewServerConfigurationPanel.add(portLabel, new GridConstraints(0, 2, 1, 1, 8, 0, 0, 0, null, null, null));
    myPortTextField = new JBTextField();
    // The port starts at "22", so a fresh form needs only a host and a username to become valid.
    myPortTextField.setText("22");
    myNewServerConfigurationPanel.add(myPortTextField, new GridConstraints(0, 3, 1, 1, 8, 1, 0, 0, null, new Dimension(60, -1), null));
    final JBLabel usernameLabel = new JBLabel();
    usernameLabel.setText("Username:");
    myNewServerConfigurationPanel.add(usernameLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    myUsernameTextField = new JBTextField();
    myUsernameTextField.setText("");
    myNewServerConfigurationPanel.add(myUsernameTextField, new GridConstraints(1, 1, 1, 1, 8, 0, 7, 3, null, new Dimension(200, -1), null));
    myHostTextField = new JBTextField();
    myHostTextField.setText("");
    myNewServerConfigurationPanel.add(myHostTextField, new GridConstraints(0, 1, 1, 1, 0, 1, 7, 3, null, new Dimension(120, -1), null));
    // Links each label to its field for accessibility and mnemonic focus.
    hostLabel.setLabelFor(myHostTextField);
    portLabel.setLabelFor(myPortTextField);
    usernameLabel.setLabelFor(myUsernameTextField);

    final JPanel existingServerPanel = new JPanel();
    // Rows are the deployment combo, the Host URL pair, and the setup container spanning both
    // columns.
    existingServerPanel.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    myMainPanel.add(existingServerPanel, new GridConstraints(3, 0, 1, 1, 0, 3, 3, 3, null, null, null, 3));
    myDeploymentConfigurationLabel = new JBLabel();
    myDeploymentConfigurationLabel.setText("Deployment configuration:");
    existingServerPanel.add(myDeploymentConfigurationLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    existingServerPanel.add(myDeploymentConfigurationComboBox, new GridConstraints(0, 1, 1, 1, 0, 1, 3, 3, null, null, null));
    myDeploymentConfigurationLabel.setLabelFor(myDeploymentConfigurationComboBox);
    myHostURLLabel = new JBLabel();
    myHostURLLabel.setText("Host URL:");
    existingServerPanel.add(myHostURLLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    myHostURLValueLabel = new JBLabel();
    existingServerPanel.add(myHostURLValueLabel, new GridConstraints(1, 1, 1, 1, 8, 0, 0, 0, null, null, null));

    // The project-level panel sits in column 0, with a spacer in column 1 taking any extra width.
    final JPanel setupContainer = new JPanel();
    setupContainer.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
    existingServerPanel.add(setupContainer, new GridConstraints(2, 0, 1, 2, 0, 3, 3, 3, null, null, null));
    myDeploymentProjectLevelServerSetupPanel = new JPanel();
    myDeploymentProjectLevelServerSetupPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    setupContainer.add(myDeploymentProjectLevelServerSetupPanel, new GridConstraints(0, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    setupContainer.add(new Spacer(), new GridConstraints(0, 1, 1, 1, 0, 1, 6, 1, null, null, null));

    // Makes the two radio buttons mutually exclusive, so after the constructor selects one,
    // exactly one stays selected.
    final ButtonGroup group = new ButtonGroup();
    group.add(myNewServerConfigurationRadioButton);
    group.add(myExistingServerConfigurationRadioButton);
  }

  /**
   * Returns the same root panel as getMainPanel.
   */
  public JComponent $$$getRootComponent$$$() {
    return myMainPanel;
  }

  /**
   * Receives the user's choice from accept: one method for typed host, port and username, one for
   * a selected deployment server.
   */
  public interface OptionVisitor<T> {
    @NotNull
    T onNewServerConfiguration(@NotNull String host, int port, @NotNull String username);

    @NotNull
    T onExistingServerConfiguration(@NotNull WebServerConfig server);
  }
}
