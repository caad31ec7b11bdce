// Stand-in for the IDE's Python plug-in: hears a view of the "Add Python Interpreter" dialog change its component or buttons.
package com.jetbrains.python.sdk.add

interface PyAddSdkStateListener {
  fun onComponentChanged()

  fun onActionsStateChanged()
}
