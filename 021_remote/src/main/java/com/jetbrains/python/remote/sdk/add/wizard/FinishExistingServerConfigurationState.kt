/*
 * Final wizard step that reuses an existing web server configuration to create a remote SSH
 * interpreter. Its form is built from that configuration's credentials and the user, host and
 * port, and it forwards validation changes to the wizard listener. Going back returns the state
 * this one was built from. Finishing creates the SDK and then saves the path mapping settings.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.RemoteSdkException
import com.intellij.ssh.SshSession
import com.intellij.util.ExceptionUtil
import com.jetbrains.plugins.webDeployment.config.WebDeploymentCredentialHelper
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.sdk.add.createSdkFromExistingServerConfiguration
import com.jetbrains.python.remote.sdk.add.wizard.ui.SshAdditionalConfigurationForm
import com.jetbrains.python.remote.sdk.add.wizard.ui.ValidationStatusListener

class FinishExistingServerConfigurationState constructor(
  username: String,
  host: String,
  port: Int,
  override val listener: InternalStateListener,
  sshSession: SshSession,
  override val project: Project?,
  private val module: Module?,
  private val existingSdks: List<Sdk>,
  private val existingWebServerConfig: WebServerConfig,
  private val previousState: CreateSshInterpreterWizardState
) : AbstractFinishState() {
  /**
   * Built once when the state is constructed, so it is not rebuilt on later visits.
   */
  override val form = SshAdditionalConfigurationForm(
    project,
    WebDeploymentCredentialHelper.getRemoteCredentials(existingWebServerConfig),
    username,
    host,
    port
  ).apply {
    listener = object : ValidationStatusListener {
      override fun onValidationStatusChanged() {
        // The qualifier is required: inside apply, a bare listener would resolve to the form's own
        // listener, which is this object.
        this@FinishExistingServerConfigurationState.listener.onControlsChanged()
      }
    }
  }

  override fun previous() = previousState

  override fun finish(): Sdk {
    try {
      val newSdk = createSdkFromExistingServerConfiguration(
        project, module, existingWebServerConfig, existingSdks, form.interpreterPath, form.isRunAsRootViaSudo
      )
      // Mappings are saved only after the SDK is created, so a thrown creation error leaves them
      // unsaved.
      savePathMappingSettingsOnFinish(existingWebServerConfig)
      return newSdk
    } catch (e: RemoteSdkException) {
      // Failures caused by interruption are not logged, but every RemoteSdkException is rethrown
      // to the caller.
      if (!ExceptionUtil.causedBy(e, InterruptedException::class.java)) {
        LOG.debug(e)
      }
      throw e
    }
  }

  companion object {
    private val LOG = Logger.getInstance(FinishExistingServerConfigurationState::class.java)
  }
}
