/*
 * Adapts a multi-step SSH interpreter wizard to the add-SDK dialog by holding the current wizard
 * state and forwarding component, actions, validation and finishing to it. The first state is the
 * server configuration step. States report back through the internal listener when they move to
 * another state or when their controls change, and the panel relays both events to every
 * registered dialog listener. getOrCreateSdk only returns what complete stored, so it stays null
 * until complete has run.
 */
package com.jetbrains.python.remote.sdk.add

import com.intellij.openapi.Disposable
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.python.remote.sdk.add.wizard.CreateSshInterpreterWizardState
import com.jetbrains.python.remote.sdk.add.wizard.InternalStateListener
import com.jetbrains.python.remote.sdk.add.wizard.SshServerConfigurationInitialState
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction
import com.jetbrains.python.sdk.add.PyAddSdkStateListener
import com.jetbrains.python.sdk.add.PyAddSdkView
import icons.PythonIcons
import java.awt.Component
import javax.swing.Icon

class PyAddSshSdkPanel(project: Project?, module: Module?, existingSdks: List<Sdk>) : PyAddSdkView, Disposable {
  private var sdk: Sdk? = null

  /**
   * Declared above currentState because that property's initializer passes this listener in, and
   * initializers run in declaration order.
   */
  private val internalStateListener = object : InternalStateListener {
    override fun onStateChanged(nextState: CreateSshInterpreterWizardState) {
      // The state is swapped before notifying, so listeners that call getComponent or getActions
      // see the new step.
      currentState = nextState
      fireComponentChanged()
    }

    override fun onControlsChanged() {
      fireControlsChanged()
    }
  }

  /**
   * Replaced by previous, next and onStateChanged, so every delegating method always works on the
   * current step.
   */
  private var currentState: CreateSshInterpreterWizardState =
    SshServerConfigurationInitialState(internalStateListener, project, module, existingSdks, this)

  private val myStateListeners: MutableList<PyAddSdkStateListener> = ArrayList()

  override val icon: Icon = PythonIcons.Python.Ssh
  override val panelName: String = "SSH Interpreter"

  override fun addStateListener(stateListener: PyAddSdkStateListener) {
    myStateListeners.add(stateListener)
  }

  override fun getActions(): Map<PyAddSdkDialogFlowAction, Boolean> {
    return currentState.actions
  }

  override fun getComponent(): Component {
    return currentState.component
  }

  /**
   * Unlike onStateChanged, this assignment does not notify the dialog listeners.
   */
  override fun previous() {
    assertActionEnabled(PyAddSdkDialogFlowAction.PREVIOUS)
    currentState = currentState.previous()
  }

  override fun next() {
    assertActionEnabled(PyAddSdkDialogFlowAction.NEXT)
    currentState = currentState.next()
  }

  /**
   * Uses the current state's action map: a value of false throws IllegalStateException, and a
   * missing key throws UnsupportedOperationException. For example, with only NEXT=true in the map,
   * previous() throws UnsupportedOperationException.
   */
  private fun assertActionEnabled(type: PyAddSdkDialogFlowAction) {
    when (getActions()[type]) {
      false -> throw IllegalStateException("$type is disabled")
      null -> throw UnsupportedOperationException("$type is not available")
      else -> {}
    }
  }

  override fun complete() {
    // Whatever finish returns, including null, replaces any SDK stored by an earlier call.
    sdk = currentState.finish()
  }

  override fun getOrCreateSdk(): Sdk? {
    return sdk
  }

  override fun onSelected() {
  }

  /**
   * Validation comes from the current step only, not from earlier steps.
   */
  override fun validateAll(): List<ValidationInfo> {
    return currentState.validateAll()
  }

  override fun dispose() {
  }

  private fun fireComponentChanged() {
    for (listener in myStateListeners) {
      listener.onComponentChanged()
    }
  }

  private fun fireControlsChanged() {
    for (listener in myStateListeners) {
      listener.onActionsStateChanged()
    }
  }
}
