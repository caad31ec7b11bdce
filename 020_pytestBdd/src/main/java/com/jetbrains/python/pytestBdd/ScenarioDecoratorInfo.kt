/*
 * Reads the feature-file path and the scenario name from a `scenario` decorator's first two
 * positional string arguments.
 */
package com.jetbrains.python.pytestBdd

import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.PyStringLiteralExpression

class ScenarioDecoratorInfo(decorator: PyDecorator){
  /**
   * This is null when argument 0 is missing or is not a string literal.
   */
  val featureFile: PyStringLiteralExpression? = decorator.getArgument(0, PyStringLiteralExpression::class.java)
  val scenario: PyStringLiteralExpression? = decorator.getArgument(1, PyStringLiteralExpression::class.java)

}
