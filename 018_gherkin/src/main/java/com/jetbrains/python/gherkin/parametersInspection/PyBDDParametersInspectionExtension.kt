package com.jetbrains.python.gherkin.parametersInspection

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.python.psi.PyNamedParameter
import com.jetbrains.python.psi.types.TypeEvalContext

/**
 * Allows to ignore parameter in inspection
 */

interface PyBDDParametersInspectionExtension {
  /**
   * true to ignore parameter and don't flag it as unused
   */
  fun ignoreParameter(param: PyNamedParameter, context: TypeEvalContext): Boolean

  companion object {
    /**
     * Extensions are read on each call, so plugins registered later still take effect.
     */
    private val EP = ExtensionPointName.create<PyBDDParametersInspectionExtension>("Pythonid.pyBddParametersInspection")

    /**
     * true if any extension asks to ignore parameter
     */
    fun ignoreParameter(param: PyNamedParameter, context: TypeEvalContext) = EP.extensions.any { it.ignoreParameter(param, context) }
  }
}
