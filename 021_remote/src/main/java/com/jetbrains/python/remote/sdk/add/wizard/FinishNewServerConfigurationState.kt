/*
 * Final wizard step for a newly configured SSH server. It shows an additional-settings form built
 * from the collected server data and relays the form's validation changes to the wizard listener.
 * On finish it creates the remote SDK from the server's web server config, the form's interpreter
 * path and the sudo flag. When automatic upload is on, it first opens an SFTP channel and asks
 * before overwriting deployment folders that already exist; declining aborts with
 * CreateSdkInterrupted. Only after the SDK is created are the path mappings saved and a
 * deployment-configuration notice scheduled.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.Messages
import com.intellij.remote.RemoteSdkException
import com.intellij.ssh.RemoteCredentialsUtil
import com.intellij.util.ExceptionUtil
import com.jetbrains.python.remote.sdk.add.createSdkFromNewServerConfiguration
import com.jetbrains.python.remote.sdk.add.getRemoteCredentialsWithAuth
import com.jetbrains.python.remote.sdk.add.wizard.ui.SshAdditionalConfigurationForm
import com.jetbrains.python.remote.sdk.add.wizard.ui.ValidationStatusListener
import com.jetbrains.python.sdk.add.CreateSdkInterrupted

internal class FinishNewServerConfigurationState(override val listener: InternalStateListener,
                                                 override val project: Project?,
                                                 private val module: Module?,
                                                 private val existingSdks: List<Sdk>,
                                                 private val newDeploymentServerData: NewDeploymentServerData,
                                                 private val previousState: CreateSshInterpreterWizardState)
  : AbstractFinishState() {


  override val form: SshAdditionalConfigurationForm = SshAdditionalConfigurationForm(project,
                                                                                     newDeploymentServerData.remoteCredentialsWithAuth,
                                                                                     newDeploymentServerData.username,
                                                                                     newDeploymentServerData.host,
                                                                                     newDeploymentServerData.port)

  init {
    // Each form validation change is forwarded, so the wizard can re-read which buttons are
    // enabled.
    form.listener = object: ValidationStatusListener {
      override fun onValidationStatusChanged() {
        listener.onControlsChanged()
      }
    }
  }

  override fun previous(): CreateSshInterpreterWizardState {
    return previousState
  }

  override fun finish(): Sdk {
    // The folder check runs before SDK creation, so choosing Back in its dialog stops the flow
    // before anything is created.
    if (form.isUploadChanges) {
      checkFolderExists()
    }
    try {
      // The fourth argument is the negation of saveCredentialsInPermanentStore, so a true flag
      // passes false here.
      return createSdkFromNewServerConfiguration(project,
                                                 module,
                                                 newDeploymentServerData.storeCredentials,
                                                 newDeploymentServerData.saveCredentialsInPermanentStore.not(),
                                                 newDeploymentServerData.webServerConfig,
                                                 existingSdks,
                                                 form.interpreterPath,
                                                 form.isRunAsRootViaSudo).also {
        // The also block runs only after creation returns normally; if creation throws, no
        // mappings are saved and no notification is queued.
        savePathMappingSettingsOnFinish(newDeploymentServerData.webServerConfig)
        notifyLaterThatDeploymentConfigurationCreated(project, newDeploymentServerData.webServerConfig)
      }
    }
    catch (e: RemoteSdkException) {
      // Failures caused by an InterruptedException are rethrown without logging; all others are
      // logged at debug level, then rethrown too.
      if (!ExceptionUtil.causedBy(e, InterruptedException::class.java)) {
        LOG.debug(e)
      }
      throw e
    }
  }

  /**
   * Asks the user before overwriting remote deployment directories that already exist.
   */
  private fun checkFolderExists() {
    // The credentials are rebuilt from the web server config and stored credentials, the same way
    // NewDeploymentServerData.remoteCredentialsWithAuth builds them.
    val sftpChannel = RemoteCredentialsUtil
      .connectionBuilder(getRemoteCredentialsWithAuth(newDeploymentServerData.webServerConfig, newDeploymentServerData.storeCredentials), project)
      .withConnectionTimeout(0)
      .openSftpChannel(60)
    var existing = false
    // Mappings without a deploy path are skipped. The loop does not stop at the first hit, so
    // every path is probed, but one existing path is enough to trigger the dialog.
    for (path in form.deploymentPathMappings.mapNotNull { it.deployPath }) {
      val remotePath = sftpChannel.file(path)
      if (remotePath.exists()) {
        existing = true
      }
    }
    if (existing) {
      val result = Messages.showYesNoDialog("Automatic upload will overwrite any remote files now, and whenever you make changes locally. " +
                                                    "Disable automatic upload to manage your files manually.", "Directory Exists",
                                                    "Overwrite", "Back", Messages.getWarningIcon())
      // Messages.NO corresponds to the "Back" button; any other result lets SDK creation go ahead
      // and overwrite.
      if (result == Messages.NO) {
        throw CreateSdkInterrupted()
      }
    }
   }

  companion object {
    private val LOG = Logger.getInstance(FinishNewServerConfigurationState::class.java)
  }
}
