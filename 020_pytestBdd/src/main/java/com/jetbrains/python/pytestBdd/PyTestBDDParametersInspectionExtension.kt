/*
 * Tells the BDD parameters inspection to skip any named parameter that isFixture reports as a
 * pytest fixture in the given type evaluation context.
 */
package com.jetbrains.python.pytestBdd

import com.jetbrains.python.gherkin.parametersInspection.PyBDDParametersInspectionExtension
import com.jetbrains.python.psi.PyNamedParameter
import com.jetbrains.python.psi.types.TypeEvalContext
import com.jetbrains.python.testing.pyTestFixtures.isFixture

object PyTestBDDParametersInspectionExtension : PyBDDParametersInspectionExtension {
  /**
   * Parameters that are fixtures are ignored
   */
  override fun ignoreParameter(param: PyNamedParameter, context: TypeEvalContext): Boolean = isFixture(param, context)

}
