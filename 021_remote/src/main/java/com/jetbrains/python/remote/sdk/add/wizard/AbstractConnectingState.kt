/*
 * Provides a base for wizard steps shown while a connection to an SSH server runs on a separate
 * thread. Only Previous is enabled, and validation always passes. next and finish throw, so the
 * state can only be left backwards. previous sets previousHit before interrupting
 * connectionThread, so the flag is already true when the interruption arrives, and then returns
 * the state stored at construction.
 */
package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.python.remote.sdk.add.wizard.ui.ConnectingToSshServerForm
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction
import java.awt.Component

/**
 * State shown while connecting to the SSH server; going back interrupts the connection thread.
 *
 * @see [CreateSshInterpreterWizardState]
 */
abstract class AbstractConnectingState(override val listener: InternalStateListener,
                                       private val previousState: CreateSshInterpreterWizardState) : CreateSshInterpreterWizardState {
  /**
   * Set only by previous; subclasses can check it to see whether leaving was requested by the
   * user.
   */
  protected var previousHit = false
  /**
   * The thread doing the connection work; previous interrupts it without waiting for it to end.
   */
  protected abstract val connectionThread: Thread
  protected abstract val form: ConnectingToSshServerForm

  override val actions: Map<PyAddSdkDialogFlowAction, Boolean>
    get() = mapOf(PyAddSdkDialogFlowAction.PREVIOUS.enabled(),
                  PyAddSdkDialogFlowAction.NEXT.disabled())

  override val component: Component
    get() = form.mainPanel

  override fun validateAll(): List<ValidationInfo> = emptyList()

  override fun previous(): CreateSshInterpreterWizardState {
    previousHit = true
    connectionThread.interrupt()
    return previousState
  }

  override fun next(): CreateSshInterpreterWizardState {
    // Next is disabled in actions, so reaching this call is an error.
    throw UnsupportedOperationException()
  }

  override fun finish(): Sdk {
    throw UnsupportedOperationException()
  }

}
