// Stand-in for the IDE's Python plug-in: one kind of interpreter the "Add Python Interpreter" dialog offers (a page or a wizard
// of pages): its name, its component and buttons, its steps and the SDK it makes.
package com.jetbrains.python.sdk.add

import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.ValidationInfo
import java.awt.Component
import javax.swing.Icon

interface PyAddSdkView {
  val panelName: String

  val icon: Icon

  /** The buttons it offers, each enabled or not. */
  fun getActions(): Map<PyAddSdkDialogFlowAction, Boolean>

  fun getComponent(): Component

  fun previous()

  fun next()

  /** Called on Finish/OK, before getOrCreateSdk. */
  fun complete()

  fun getOrCreateSdk(): Sdk?

  fun onSelected()

  fun validateAll(): List<ValidationInfo>

  fun addStateListener(stateListener: PyAddSdkStateListener)
}
