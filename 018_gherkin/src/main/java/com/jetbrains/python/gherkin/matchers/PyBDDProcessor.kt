package com.jetbrains.python.gherkin.matchers

import com.jetbrains.python.gherkin.PyStepDefinition
import com.jetbrains.python.psi.types.PyType
import com.jetbrains.python.psi.types.PyTypeParser
import com.jetbrains.python.psi.types.TypeEvalContext

/**
 * Extracts parameter types and Python regexp from step definitions
 */
interface PyBDDProcessor {
  /**
   * Map full placeholder name to param
   */
  fun getParamTypes(definition: PyStepDefinition, context: TypeEvalContext, extraParamTypes: Map<String, PyType?>): Map<String, PyType?> {
    // Without the PSI element or a resolvable str type, no placeholder gets a type and the map is
    // empty.
    val str = PyTypeParser.getTypeByName(definition.element ?: return emptyMap(), "str")
              ?: return emptyMap()
    // Placeholders absent from extraParamTypes default to str; a duplicate placeholder name keeps
    // only its last entry.
    return definition
      .getPlaceHolders(context)
      .filterNotNull()
      .associate { it to (extraParamTypes[it] ?: str) }
  }

  /**
   * Produce Python-style regular expression
   */
  fun getPythonRegexp(definition: PyStepDefinition, context: TypeEvalContext): String?
}
