/*
 * Offers the Docker container editor only for Python run configurations whose interpreter yields
 * Docker credentials. The interpreter is found from the configuration's SDK home path, and only
 * SDKs with remote additional data are considered. `createEditor` repeats that check and throws
 * `IllegalArgumentException` if it fails. `tryGetDockerCredentials` is public and static so
 * `DockerContainerCliSettingsEditor` can reuse it to find the matching server.
 */
package com.jetbrains.python.docker.run;

import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import com.jetbrains.python.run.PyRunConfigurationEditorExtension;
import com.jetbrains.python.sdk.PythonSdkType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyRunConfigurationDockerSettingsEditorExtension implements PyRunConfigurationEditorExtension {
  @Override
  public boolean accepts(@NotNull AbstractPythonRunConfiguration configuration) {
    return tryGetDockerCredentials(configuration) != null;
  }

  @NotNull
  @Override
  public SettingsEditor<AbstractPythonRunConfiguration> createEditor(@NotNull AbstractPythonRunConfiguration configuration) {
    final DockerCredentialsHolder dockerCredentials = tryGetDockerCredentials(configuration);
    if (dockerCredentials == null) {
      // Reached when the editor is requested without `accepts` passing, for example if the SDK
      // changed in between.
      throw new IllegalArgumentException("Python Remote SDK of configuration " + configuration + " is not Docker based");
    }
    return new DockerContainerCliSettingsEditor(configuration.getProject());
  }

  @Nullable
  public static DockerCredentialsHolder tryGetDockerCredentials(@NotNull AbstractPythonRunConfiguration<?> configuration) {
    return DockerCredentialsHolder.tryGetDockerCredentials(getRemoteSdkAdditionalData(configuration));
  }

  @Nullable
  private static RemoteSdkAdditionalData<?> getRemoteSdkAdditionalData(@NotNull AbstractPythonRunConfiguration<?> configuration) {
    final Sdk sdk = getSdkSelected(configuration);
    if (sdk != null) {
      // No SDK, or additional data of another kind, gives null, which is still passed on to
      // `DockerCredentialsHolder.tryGetDockerCredentials`.
      if (sdk.getSdkAdditionalData() instanceof RemoteSdkAdditionalData) {
        return (RemoteSdkAdditionalData)sdk.getSdkAdditionalData();
      }
    }
    return null;
  }
  @Nullable
  private static Sdk getSdkSelected(@NotNull AbstractPythonRunConfiguration configuration) {
    // The SDK is matched by its home path, so a path with no registered SDK yields null.
    return PythonSdkType.findSdkByPath(((AbstractPythonRunConfiguration<?>)configuration).getSdkHome());
  }
}
