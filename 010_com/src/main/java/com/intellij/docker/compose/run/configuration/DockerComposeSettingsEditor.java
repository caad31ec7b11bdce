package com.intellij.docker.compose.run.configuration;

import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerComposeCredentialsCase;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Ref;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.ui.FormBuilder;

import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

/**
 * Edits the Docker Compose settings of a run configuration: the command and options, beside the service of the configuration's
 * compose interpreter (its SDK as the getter gives it).
 */
public class DockerComposeSettingsEditor<T extends RunConfigurationBase<?>> extends SettingsEditor<T> {
  /**
   * The getter may give no SDK; then no service is shown.
   */
  private final Function<T, Sdk> mySdkGetter;
  private final JTextField myCommandField = new JTextField();
  private final JLabel myServiceLabel = new JLabel();

  private DockerComposeSettingsEditor(@NotNull Function<T, Sdk> sdkGetter) {
    mySdkGetter = sdkGetter;
  }

  @NotNull
  public static <T extends RunConfigurationBase<?>> DockerComposeSettingsEditor<T> createEditor(@NotNull Function<T, Sdk> sdkGetter) {
    return new DockerComposeSettingsEditor<>(sdkGetter);
  }

  @Override
  protected void resetEditorFrom(@NotNull T configuration) {
    // A configuration with no stored settings shows an empty field.
    DockerComposeSettings settings = configuration.getCopyableUserData(DockerComposeSettings.KEY);
    myCommandField.setText(settings == null ? "" : settings.getCommandAndOptions());
    DockerComposeCredentialsHolder credentials = getCredentials(mySdkGetter.apply(configuration));
    // The service is shown only, never edited. It comes from the SDK's compose credentials and is
    // empty for any other SDK.
    myServiceLabel.setText(credentials == null ? "" : credentials.getComposeServiceName());
  }

  @Override
  protected void applyEditorTo(@NotNull T configuration) throws ConfigurationException {
    // Each apply stores a new settings object with the trimmed text under the key, replacing the
    // one there before.
    DockerComposeSettings settings = new DockerComposeSettings();
    settings.setCommandAndOptions(myCommandField.getText().trim());
    configuration.putCopyableUserData(DockerComposeSettings.KEY, settings);
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return FormBuilder.createFormBuilder()
      .addLabeledComponent("Command and options:", myCommandField)
      .addLabeledComponent("Service:", myServiceLabel)
      .getPanel();
  }

  private static DockerComposeCredentialsHolder getCredentials(Sdk sdk) {
    // No SDK, or data that isn't remote, gives null.
    if (sdk == null || !(sdk.getSdkAdditionalData() instanceof RemoteSdkAdditionalData)) return null;
    // The result is set only when the connection type is compose; otherwise it stays null.
    Ref<DockerComposeCredentialsHolder> result = Ref.create();
    ((RemoteSdkAdditionalData<?>)sdk.getSdkAdditionalData()).switchOnConnectionType(new DockerComposeCredentialsCase() {
      @Override
      public void process(DockerComposeCredentialsHolder credentials) {
        result.set(credentials);
      }
    });
    return result.get();
  }
}
