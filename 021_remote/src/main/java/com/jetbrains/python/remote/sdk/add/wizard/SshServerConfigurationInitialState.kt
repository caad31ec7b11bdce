/*
 * The first step of the SSH interpreter wizard. It hosts a SshServerConfigurationForm and enables
 * NEXT only while the form reports itself valid. The init block forwards the form's validity
 * changes to listener.onControlsChanged(), so the dialog can re-read actions when validity flips.
 * On next(), the form's selected option becomes a connecting state: a new host, port and user lead
 * to ConnectingToSshServerState using OpenSSH and the auth agent, and an existing WebServerConfig
 * leads to ConnectingToDeploymentServerState. Both states receive this instance as their previous
 * step.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.plugins.webDeployment.config.WebServerConfig
import com.jetbrains.python.remote.sdk.add.wizard.ui.SshServerConfigurationForm
import com.jetbrains.python.remote.sdk.add.wizard.ui.ValidationStatusListener
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction
import java.awt.Component

class SshServerConfigurationInitialState(override val listener: InternalStateListener,
                                         private val project: Project?,
                                         private val module: Module?,
                                         private val existingSdks: List<Sdk>,
                                         parent: Disposable) : CreateSshInterpreterWizardState {

  /**
   * This getter is re-evaluated on each read, so it always reflects the form's current validity;
   * PREVIOUS is absent because there is no earlier step.
   */
  override val actions: Map<PyAddSdkDialogFlowAction, Boolean>
    get() = mapOf(PyAddSdkDialogFlowAction.NEXT to form.isValid())
  override fun validateAll(): List<ValidationInfo> = listOf()

  /**
   * Property initializers and init blocks run in declaration order, so the form already exists
   * when the init block assigns its listener.
   */
  private val form = SshServerConfigurationForm(project, parent)

  override val component: Component
    get() = form.mainPanel

  override fun previous(): CreateSshInterpreterWizardState {
    throw UnsupportedOperationException()
  }

  override fun next(): CreateSshInterpreterWizardState {
    // The modality of the dialog that holds the form, captured once and passed to whichever
    // connecting state gets built.
    val modalityState = ApplicationManager.getApplication().getModalityStateForComponent(component)

    // Whatever the invoked visitor method returns becomes the next state.
    return form.accept(object : SshServerConfigurationForm.OptionVisitor<CreateSshInterpreterWizardState> {
      override fun onNewServerConfiguration(host: String, port: Int, username: String): ConnectingToSshServerState =
        ConnectingToSshServerState(listener,
                                   project,
                                   module,
                                   modalityState,
                                   this@SshServerConfigurationInitialState,
                                   NewDeploymentServerData.usingOpenSSHAndAuthAgent(username, host, port),
                                   existingSdks,
                                   true)

      override fun onExistingServerConfiguration(webServerConfig: WebServerConfig): ConnectingToDeploymentServerState =
        ConnectingToDeploymentServerState(webServerConfig, listener, modalityState, this@SshServerConfigurationInitialState, project, module,
                                          existingSdks)
    })
  }

  override fun finish(): Sdk {
    throw UnsupportedOperationException()
  }

  /**
   * Without this hook, the NEXT button would keep its old enabled state after the form's validity
   * changes.
   */
  init {
    form.listener = object : ValidationStatusListener {
      override fun onValidationStatusChanged() {
        listener.onControlsChanged()
      }
    }
  }
}
