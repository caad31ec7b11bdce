/*
 * Resolves a scenario decorator's scenario-name literal to a scenario in the feature file named by
 * the same decorator, and offers those scenario names for completion. The scenario list is rebuilt
 * on each access from the last file reference of the feature-file argument.
 */
package com.jetbrains.python.pytestBdd

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference
import com.jetbrains.python.PyStringLiteralReference
import com.jetbrains.python.psi.PyStringLiteralExpression
import org.jetbrains.plugins.cucumber.psi.GherkinFile
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder

/**
 * Refs string literal in `scenario` decorator
 */
internal class PyTestBDDScenarioReference(element: PyStringLiteralExpression)
  : PyStringLiteralReference(element) {

  /**
   * Compares against the literal's unquoted value; with duplicate names the first scenario found
   * wins.
   */
  override fun resolve(): PsiElement? = scenarios.firstOrNull { myStringLiteral.stringValue == it.scenarioName }

  /**
   * Soft when no scenarios are found, so an unresolvable name is not shown as an error.
   */
  override fun isSoft() = scenarios.isEmpty()

  override fun getVariants(): Array<Any> {
    // Escapes double and single quotes so the names it offers stay valid inside the string
    // literal.
    val escaper = StringUtil.escaper(true, "\"'")
    return scenarios
      .map { scenario ->
        LookupElementBuilder.createWithSmartPointer(escaper.`fun`(scenario.scenarioName), scenario)
      }.toTypedArray()
  }

  /**
   * Scenarios of all features in the feature file referenced by the decorator
   */
  private val scenarios: List<GherkinStepsHolder>
    get() {
      // last file reference points to the feature file
      val featureFile = myStringLiteral.findDecoratorByItsArgument()
                          ?.let { ScenarioDecoratorInfo(it).featureFile }
                          ?.references?.filterIsInstance<FileReference>()?.lastOrNull()?.resolve() as? GherkinFile
                        ?: return emptyList()
      // Collects the scenarios of every feature in the file into one list.
      return featureFile.features.flatMap { it.scenarios.asList() }
    }
}
