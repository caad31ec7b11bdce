package com.jetbrains.python.remote.sdk.add.wizard

import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ValidationInfo
import com.jetbrains.python.sdk.add.PyAddSdkDialogFlowAction
import java.awt.Component

/**
 * @see InternalStateListener
 */
interface CreateSshInterpreterWizardState {
  /**
   * Receives state changes so the dialog can swap to the state reached asynchronously.
   */
  val listener: InternalStateListener

  val component: Component

  /**
   * Map of the standard actions enable state for Create SSH Interpreter Dialog.
   */
  val actions: Map<PyAddSdkDialogFlowAction, Boolean>

  /**
   * Returns every current validation problem; an empty list means the state is valid.
   */
  fun validateAll(): List<ValidationInfo>

  /**
   * Transits from current wizard state to the next.
   */
  operator fun next(): CreateSshInterpreterWizardState

  /**
   * Transits from current wizard state to the previous.
   */
  fun previous(): CreateSshInterpreterWizardState

  /**
   * Adds SSH interpreter.
   */
  fun finish(): Sdk
}
