// Stand-in for the IDE's Python plug-in: the buttons of the "Add Python Interpreter" dialog a view may offer.
package com.jetbrains.python.sdk.add

enum class PyAddSdkDialogFlowAction {
  PREVIOUS, NEXT, FINISH, OK;

  fun enabled(): Pair<PyAddSdkDialogFlowAction, Boolean> = this to true

  fun disabled(): Pair<PyAddSdkDialogFlowAction, Boolean> = this to false
}
