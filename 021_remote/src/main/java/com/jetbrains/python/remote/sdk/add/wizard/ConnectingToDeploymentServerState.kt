/*
 * Opens an SSH session to an existing deployment server in the Create SSH Interpreter wizard, then
 * moves the wizard on once the attempt ends. Credentials are looked up by the server's id when the
 * object is built, and the form shows their user, host and port. The constructor starts a
 * background thread that connects. The result is posted back through invokeLater under the given
 * modality state. There the listener gets either a finish state holding the open session or a
 * failure state with the error text, unless previousHit is true by then.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.RemoteCredentials
import com.intellij.ssh.RemoteCredentialsUtil
import com.jetbrains.plugins.remotesdk.RemoteSdkCredentialsProducerImpl
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.sdk.add.wizard.ui.ConnectingToSshServerForm

class ConnectingToDeploymentServerState(private val webServerConfig: WebServerConfig,
                                        listener: InternalStateListener,
                                        modalityState: ModalityState,
                                        previousState: CreateSshInterpreterWizardState,
                                        private val project: Project?,
                                        private val module: Module?,
                                        private val existingSdks: List<Sdk>) :
  AbstractConnectingState(listener, previousState) {

  /**
   * Initialized before the init block, so the connection thread always sees it; a server id with
   * no stored credentials makes construction throw IllegalArgumentException.
   */
  internal val credentials: RemoteCredentials =
    RemoteSdkCredentialsProducerImpl.getCredentialsBySftpServerId(null, webServerConfig.id) ?: throw java.lang.IllegalArgumentException()

  override val form = ConnectingToSshServerForm(credentials.userName, credentials.host, credentials.port)
  override val connectionThread: Thread

  val username: String
    get() = credentials.userName

  val host: String
    get() = credentials.host

  val port: Int
    get() = credentials.port

  init {
    connectionThread = Thread(Runnable {
      try {
        val builder = RemoteCredentialsUtil.connectionBuilder(credentials)
        val sshSession = builder.connect()
        // The state change runs through invokeLater under the wizard's modality state instead of
        // on this worker thread, and it is dropped if previousHit is true when it runs.
        ApplicationManager.getApplication().invokeLater(Runnable {
          if (!previousHit) {
            listener.onStateChanged(FinishExistingServerConfigurationState(username, host, port,
                                                                           listener, sshSession,
                                                                           project, module, existingSdks, webServerConfig, previousState))
          }
        }, modalityState)
      }
      catch (e: Exception) {
        ApplicationManager.getApplication().invokeLater(Runnable {
          if (!previousHit) {
            // Shows the wrapped cause's message when the exception has one, otherwise the
            // exception's own message.
            val cause = e.cause ?: e
            listener.onStateChanged(
              SshConnectionFailureState(username, host, port, listener, previousState, cause.localizedMessage))
          }
        }, modalityState)
      }
    }, "ConnectingToDeploymentServerState connection thread")

    // Started inside the constructor, so connecting begins as soon as the state object exists.
    connectionThread.start()
  }
}
