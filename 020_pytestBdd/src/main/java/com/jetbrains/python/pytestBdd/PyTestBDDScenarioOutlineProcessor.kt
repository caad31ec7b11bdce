package com.jetbrains.python.pytestBdd

import com.jetbrains.python.gherkin.PyStepDefinition
import com.jetbrains.python.gherkin.matchers.PyBDDProcessor
import com.jetbrains.python.psi.types.TypeEvalContext

/**
 * Adds named capture groups to names in Gherkin/Python expression for scenario outline.
 * See [scenarioOutlineParamRegex]
 */
internal object PyTestBDDScenarioOutlineProcessor : PyBDDProcessor {
  /**
   * Returns null when the definition has no string form; otherwise each outline parameter match
   * becomes a lazy named group.
   */
  override fun getPythonRegexp(definition: PyStepDefinition, context: TypeEvalContext): String? =
    definition.getAsString(context)?.replace(scenarioOutlineParamRegex, "(?P\$0.+?)")
}
