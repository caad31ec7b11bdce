/*
 * Wizard step where the user chooses password or key-pair authentication for username@host:port.
 * It shows an SshAuthenticationForm, with the last connection error when one is given, and enables
 * Next only while the form is valid. On Next, a visitor turns the chosen option into
 * NewDeploymentServerData, and the wizard moves to ConnectingToSshServerState with the modality
 * state of this step's panel. This step cannot finish the wizard.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.python.remote.sdk.add.wizard.ui.SshAuthenticationForm
import com.jetbrains.python.remote.sdk.add.wizard.ui.ValidationStatusListener
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction
import java.awt.Component

internal class SshAuthenticationSetupState(override val listener: InternalStateListener,
                                           private val username: String,
                                           private val host: String,
                                           private val port: Int,
                                           private val previousState: CreateSshInterpreterWizardState,
                                           private val project: Project?,
                                           private val module: Module?,
                                           private val existingSdks: List<Sdk>,
                                           private val previousFailureMessage: String? = null)
  : CreateSshInterpreterWizardState {

  private val form: SshAuthenticationForm = SshAuthenticationForm(username, host, port)

  init {
    // The error text is wrapped in HTML with the user, host and port, and is shown only when a
    // prior attempt failed.
    if (previousFailureMessage != null) {
      form.setPreviousConnectionErrorMessage("""<html>Connection to $username@$host:$port failed:<br/>$previousFailureMessage</html>""")
    }
    form.listener = object : ValidationStatusListener{
      override fun onValidationStatusChanged() {
        listener.onControlsChanged()
      }
    }
  }

  /**
   * Previous is always enabled, and Next follows form.isValid(). The map is rebuilt on each read,
   * which is why validation changes trigger onControlsChanged.
   */
  override val actions: Map<PyAddSdkDialogFlowAction, Boolean>
    get() = mapOf(PyAddSdkDialogFlowAction.PREVIOUS.enabled(), PyAddSdkDialogFlowAction.NEXT to form.isValid())

  override fun previous(): CreateSshInterpreterWizardState {
    return previousState
  }

  override fun next(): CreateSshInterpreterWizardState {
    // Each form option maps to its matching factory; this visitor handles only the password and
    // key-pair options.
    val deploymentServerData = form.accept(object : SshAuthenticationForm.OptionVisitor<NewDeploymentServerData> {
      override fun onPasswordOption(password: CharArray, savePassword: Boolean): NewDeploymentServerData {
        return NewDeploymentServerData.usingPasswordAuthentication(username, host, port, password, savePassword)
      }

      override fun onKeyPairOption(privateKeyFile: String,
                                   passphrase: CharArray?,
                                   savePassphrase: Boolean): NewDeploymentServerData {
        return NewDeploymentServerData.usingKeyPairAuthentication(username, host, port, privateKeyFile, passphrase, savePassphrase)
      }
    })

    // The modality state is taken from this step's panel before moving to the connecting step.
    val modalityState = ApplicationManager.getApplication().getModalityStateForComponent(component)
    // The connecting step receives this step's own previousState rather than this step itself.
    return ConnectingToSshServerState(listener,
                                      project,
                                      module,
                                      modalityState,
                                      previousState,
                                      deploymentServerData,
                                      existingSdks,
                                      false)
  }

  /**
   * This step always moves on through next; finish is not supported.
   */
  override fun finish(): Sdk {
    throw UnsupportedOperationException()
  }

  /**
   * No extra validation here; gating comes only from form.isValid() in actions.
   */
  override fun validateAll(): List<ValidationInfo> = emptyList()

  override val component: Component
    get() = form.mainPanel
}
