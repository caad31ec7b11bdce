/*
 * A base for forms that track one validity flag and notify an optional ValidationStatusListener
 * only when the flag flips. Subclasses supply computeIsValid and attach
 * createUpdateIsValidDocumentListener to text fields so each edit recomputes validity.
 */
package com.jetbrains.python.remote.sdk.add.wizard.ui

import com.intellij.ui.DocumentAdapter
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

abstract class ValidationAwareForm {

  fun isValid(): Boolean = valid

  var listener: ValidationStatusListener? = null
  /**
   * Starts false, so a form counts as invalid until its first update.
   */
  private var valid: Boolean = false

  protected fun setValid(value: Boolean) {
    val old = valid
    valid = value
    if (old != value) listener?.onValidationStatusChanged()
  }

  protected fun updateIsValid() {
    setValid(computeIsValid())
  }

  abstract protected fun computeIsValid(): Boolean

  protected fun createUpdateIsValidDocumentListener(): DocumentListener {
    return object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        updateIsValid()
      }
    }
  }

}
