/*
 * Checks whether the user can authenticate on a new SSH server described by
 * newDeploymentServerData, then moves the Create SSH Interpreter wizard on from the result. The
 * constructor starts a background thread that calls checkCanAuthenticate. A true result leads to a
 * finish state for the new server, a false result leads to an authentication setup state, and any
 * exception leads to a connection failure state. Each outcome is posted through invokeLater under
 * the given modality state and is skipped if previousHit is true by then.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.remote.sdk.add.wizard.ui.ConnectingToSshServerForm

class ConnectingToSshServerState(listener: InternalStateListener,
                                 private val project: Project?,
                                 private val module: Module?,
                                 modalityState: ModalityState,
                                 previousState: CreateSshInterpreterWizardState,
                                 private val newDeploymentServerData: NewDeploymentServerData,
                                 private val existingSdks: List<Sdk>,
                                 private val isInitialConnectionAttempt: Boolean)
  : AbstractConnectingState(listener, previousState) {
  /**
   * Read once at construction; the form and every next state receive these values rather than
   * re-reading the server data.
   */
  val username = newDeploymentServerData.username
  val host = newDeploymentServerData.host
  val port = newDeploymentServerData.port.toInt()

  override val form = ConnectingToSshServerForm(username, host, port)
  override val connectionThread: Thread

  init {
    connectionThread = Thread(Runnable {
      try {
        if (newDeploymentServerData.checkCanAuthenticate(project)) {
          ApplicationManager.getApplication().invokeLater(Runnable {
            if (!previousHit) {
              listener.onStateChanged(FinishNewServerConfigurationState(listener, project,
                                                                        module, existingSdks,
                                                                        newDeploymentServerData, previousState))
            }
          }, modalityState)
        }
        else {
          ApplicationManager.getApplication().invokeLater(Runnable {
            if (!previousHit) {
              // On the first attempt no error text is passed, so a false check just opens setup;
              // on later attempts the setup state is given "Authentication failure".
              listener.onStateChanged(
                SshAuthenticationSetupState(listener, username, host, port, previousState,
                                            project, module, existingSdks, if (!isInitialConnectionAttempt) "Authentication failure" else null))
            }
          }, modalityState)
        }
      }
      catch (e: Exception) {
        ApplicationManager.getApplication().invokeLater(Runnable {
          if (!previousHit) {
            // Prefers the wrapped cause's message, falling back to the exception's own when there
            // is no cause.
            val cause = e.cause ?: e
            listener.onStateChanged(
              SshConnectionFailureState(username, host, port, listener, previousState, cause.localizedMessage))
          }
        }, modalityState)
      }
    }, "ConnectingToSshServerState connection thread")

    connectionThread.start()
  }
}
