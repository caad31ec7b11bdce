/*
 * Adds the Docker Compose settings editor to Python run configurations whose SDK uses Docker
 * Compose credentials. The credential lookup runs from the configuration's sdkHome to the SDK
 * found by that path, then to its remote additional data, and then through a switch on connection
 * type. accepts and createEditor share that lookup, and createEditor throws for any configuration
 * that accepts would reject.
 */
package com.jetbrains.python.docker.compose.run

import com.intellij.docker.compose.run.configuration.DockerComposeSettingsEditor
import com.intellij.docker.remote.DockerComposeCredentialsCase
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.Ref
import com.intellij.remote.RemoteSdkAdditionalData
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import com.jetbrains.python.run.PyRunConfigurationEditorExtension
import com.jetbrains.python.sdk.PythonSdkType

class PyRunConfigurationDockerComposeSettingsEditorExtension : PyRunConfigurationEditorExtension {

  override fun accepts(configuration: AbstractPythonRunConfiguration<*>): Boolean {
    return tryGetDockerComposeCredentials(configuration) != null
  }

  override fun createEditor(configuration: AbstractPythonRunConfiguration<*>): SettingsEditor<AbstractPythonRunConfiguration<*>> {
    tryGetDockerComposeCredentials(configuration)
        ?: throw IllegalArgumentException("Python Remote SDK of configuration $configuration is not Docker Compose based")
    // The editor receives a function that returns the configuration's SDK.
    return DockerComposeSettingsEditor.createEditor { obj -> obj.getSdk() }
  }

  companion object {
    fun tryGetDockerComposeCredentials(configuration: AbstractPythonRunConfiguration<*>): DockerComposeCredentialsHolder? {
      // The Ref collects the credentials from the callback. It stays empty, so get returns null,
      // when no SDK is found, the SDK is not remote, or the Docker Compose case is never invoked.
      val result: Ref<DockerComposeCredentialsHolder> = Ref.create()
      getRemoteSdkAdditionalData(configuration)?.switchOnConnectionType(object : DockerComposeCredentialsCase() {
        override fun process(credentials: DockerComposeCredentialsHolder) {
          result.set(credentials)
        }
      })
      return result.get()
    }

    private fun getRemoteSdkAdditionalData(configuration: AbstractPythonRunConfiguration<*>): RemoteSdkAdditionalData<*>? {
      // The safe cast gives null for SDKs without remote data.
      return getSdkSelected(configuration)?.sdkAdditionalData as? RemoteSdkAdditionalData<*>
    }

    private fun getSdkSelected(configuration: AbstractPythonRunConfiguration<*>): Sdk? {
      // The SDK is matched by its home path string, with null when nothing matches.
      return PythonSdkType.findSdkByPath(configuration.sdkHome)
    }
  }
}
