/*
 * Returns the step definition's string unchanged as the Python regexp and keeps the default
 * parameter-type mapping.
 */
package com.jetbrains.python.gherkin.matchers

import com.jetbrains.python.gherkin.PyStepDefinition
import com.jetbrains.python.psi.types.TypeEvalContext

object ReProcessor : PyBDDProcessor {
  override fun getPythonRegexp(definition: PyStepDefinition, context: TypeEvalContext) = definition.getAsString(context)
}
