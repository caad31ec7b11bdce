/*
 * A wizard step shown after an SSH connection attempt fails. It shows the failed user@host:port
 * and the error text in red with an error icon, and its only way out is back to the state it was
 * built from.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.icons.AllIcons
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.FormBuilder
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JPanel

class SshConnectionFailureState(username: String,
                                host: String,
                                port: Int,
                                override val listener: InternalStateListener,
                                private val previousState: CreateSshInterpreterWizardState,
                                errorText: String) : CreateSshInterpreterWizardState {

  /**
   * PREVIOUS is enabled and NEXT is disabled, so the dialog offers only a return to previousState;
   * next() and finish() throw if they are called anyway.
   */
  override val actions: Map<PyAddSdkDialogFlowAction, Boolean> = mapOf(PyAddSdkDialogFlowAction.PREVIOUS.enabled(),
                                                                        PyAddSdkDialogFlowAction.NEXT.disabled())

  /**
   * The step has no inputs, so there is nothing to validate.
   */
  override fun validateAll(): List<ValidationInfo> = listOf()

  override val component: Component

  override fun next(): CreateSshInterpreterWizardState {
    throw UnsupportedOperationException()
  }

  override fun previous(): CreateSshInterpreterWizardState = previousState

  override fun finish(): Sdk {
    throw UnsupportedOperationException()
  }

  init {
    val panel = JPanel(BorderLayout())
    // The HTML wrapping lets the <br/> put errorText on its own line below the connection summary.
    val errorMessageLabel = JBLabel("<html>Connection to $username@$host:$port failed:<br/>${errorText}</html>")
    errorMessageLabel.icon = AllIcons.General.ErrorDialog
    errorMessageLabel.foreground = JBColor.RED
    // The label is placed NORTH so it stays at the top of the panel instead of being stretched to
    // fill it.
    panel.add(FormBuilder.createFormBuilder().addComponent(errorMessageLabel).panel, BorderLayout.NORTH)
    component = panel
  }
}
