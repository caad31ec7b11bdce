package com.jetbrains.python.pytestBdd

import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.jetbrains.python.gherkin.PyBDDCreationTools
import com.jetbrains.python.gherkin.PyBDDPackageInfo
import com.jetbrains.python.gherkin.PyCucumberJvmExtensionPoint
import com.jetbrains.python.gherkin.PyStepDefinition
import com.jetbrains.python.gherkin.matchers.PyBDDMatcher
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.types.TypeEvalContext
import org.jetbrains.plugins.cucumber.psi.GherkinFile
import org.jetbrains.plugins.cucumber.psi.GherkinStep
import java.util.Locale

/**
 * Fallback decorator used when a step keyword has no decorator of its own.
 */
private const val defaultStep = "given"

/**
 * pytest-bdd support
 */

object PyTestBDDExtensionPoint :
  PyCucumberJvmExtensionPoint(
    PyBDDPackageInfo("pytest-bdd", "pytest_bdd"), bddStepDecoratorNames) {

  override fun getDecoratorName(step: GherkinStep): String {
    // pytest-bdd does not support star * inside steps, use default instead
    val prefix = step.keyword.text.toLowerCase(Locale.US)
    // Any keyword whose lowercased text is not itself a step decorator name, such as a star, falls
    // back to given.
    return bddStepDecoratorNames.find { it == prefix } ?: defaultStep
  }

  override fun initStepDefinitionFile(file: PsiFile) {
    PyBDDCreationTools.addImportToFile(file, "from pytest_bdd import scenario, given, when, then")
    // Reformat after inserting the import so the new file follows the project code style.
    CodeStyleManager.getInstance(file.project).reformat(file)
  }


  override fun createStepDefinition(decorator: PyDecorator, context: TypeEvalContext): PyStepDefinition = PyTestBDDStepDefinition(decorator, context)

  /**
   * Find if this file imports BDD
   */
  override fun getBDDMatcherByFile(file: PsiFile): PyBDDMatcher? = null // By default pytest-bdd uses RE

  /**
   * With ensureRegexpCouldBeUsed set, only decorators whose matcher is re qualify; parse, cfparse
   * and plain string steps are rejected before the base check runs.
   */
  override fun isStepDefinition(possibleStepDefinition: PyDecorator,
                                ensureRegexpCouldBeUsed: Boolean,
                                context: TypeEvalContext): Boolean {
    // If we want only RE -- then matcher must be RE (both PARSE and null should be ignored)
    return (!ensureRegexpCouldBeUsed || possibleStepDefinition.getMatcher(context) == PyBDDMatcher.RE)
           && super.isStepDefinition(possibleStepDefinition, ensureRegexpCouldBeUsed, context)
  }

  /**
   * pytest-bdd always use separate *feature* file thus we must either put steps file in the same folder
   * or let user chose
   */
  override fun getDefaultStepDefinitionFolder(file: GherkinFile): PsiDirectory = file.containingDirectory!!
}
