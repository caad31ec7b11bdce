/*
 * A callback that fires when a form's validity flag changes.
 */
package com.jetbrains.python.remote.sdk.add.wizard.ui

interface ValidationStatusListener {
  fun onValidationStatusChanged()
}
