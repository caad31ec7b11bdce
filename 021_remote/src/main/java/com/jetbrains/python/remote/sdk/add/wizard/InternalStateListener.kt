/*
 * Callbacks a wizard state uses to hand over a new state or report changed controls.
 */
package com.jetbrains.python.remote.sdk.add.wizard

interface InternalStateListener {
  fun onStateChanged(nextState: CreateSshInterpreterWizardState)
  fun onControlsChanged()
}
