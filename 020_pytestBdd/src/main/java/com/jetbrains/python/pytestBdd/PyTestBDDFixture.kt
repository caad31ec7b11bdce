/*
 * Lets pytest fixture support treat pytest-bdd step definitions as fixtures. A function counts
 * when pytest-bdd is enabled for it and one of its decorators is a step definition. The fixtures
 * offered to a function are request plus the step-definition functions in its module that sit in
 * conftest.py files or in its own file.
 */
package com.jetbrains.python.pytestBdd

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.types.TypeEvalContext
import com.jetbrains.python.testing.pyTestFixtures.PyTestFixture
import com.jetbrains.python.testing.pyTestFixtures.PyTestFixtureExtension
import com.jetbrains.python.testing.pyTestFixtures.findDecoratorsByName

object PyTestBDDFixture : PyTestFixtureExtension {

  private fun isStepDefinition(function: PyFunction): Boolean {
    return isPyTestBDDEnabled(function)
           && function.decoratorList?.decorators?.firstOrNull { it.isStepDefinition() } != null
  }

  /**
   * True if function could be pytest-bdd fixture.
   * Name of the function is not checked but should be
   */
  override fun isSubjectForFixture(function: PyFunction): Boolean = isStepDefinition(function)

  override fun isCustomFixture(function: PyFunction): Boolean = isStepDefinition(function)

  override fun getCustomFixtures(context: TypeEvalContext, forWhat: PyFunction): List<PyTestFixture> {
    if (!isPyTestBDDEnabled(forWhat))
      return emptyList()
    // With no module there is nothing to search, so the list is empty.
    val module: Module = ModuleUtilCore.findModuleForPsiElement(forWhat) ?: return emptyList()
    val fixtures = mutableListOf<PyTestFixture>()
    // request has no function or resolved element behind it.
    fixtures += PyTestFixture(null, null, "request")
    // Each step decorator name is searched across the module. Decorators without a target
    // function, and functions without a name, are skipped.
    return fixtures + bddStepDecoratorNames
      .flatMap { findDecoratorsByName(module, it) }
      .filter { it.isStepDefinition() && (it.containingFile.name == "conftest.py" || it.containingFile == forWhat.containingFile) }
      .mapNotNull { it.target }
      .mapNotNull { function -> function.name?.let { PyTestFixture(function, function, it) } }
  }

}
