// Stand-in for the IDE's Python plug-in: a one-page view of the "Add Python Interpreter" dialog (its OK makes the SDK).
package com.jetbrains.python.sdk.add

import com.intellij.openapi.ui.ValidationInfo
import java.awt.Component
import javax.swing.JPanel

abstract class PyAddSdkPanel : JPanel(), PyAddSdkView {
  override fun getActions(): Map<PyAddSdkDialogFlowAction, Boolean> = mapOf(PyAddSdkDialogFlowAction.OK.enabled())

  override fun getComponent(): Component = this

  override fun previous() = throw UnsupportedOperationException("One page only")

  override fun next() = throw UnsupportedOperationException("One page only")

  override fun complete() {}

  override fun onSelected() {}

  override fun validateAll(): List<ValidationInfo> = emptyList()

  override fun addStateListener(stateListener: PyAddSdkStateListener) {}
}
