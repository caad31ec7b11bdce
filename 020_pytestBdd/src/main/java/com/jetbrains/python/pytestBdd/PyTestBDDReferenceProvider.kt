/*
 * Gives references to string literals passed to a scenario decorator when pytest-bdd is the
 * preferred Gherkin framework. The feature-file literal gets file references and the scenario-name
 * literal gets a scenario reference.
 */
package com.jetbrains.python.pytestBdd

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import com.jetbrains.python.psi.PyStringLiteralExpression

internal object PyTestBDDReferenceProvider : PsiReferenceProvider() {
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    (element as? PyStringLiteralExpression)?.let { stringLiteral ->
      return stringLiteral.findDecoratorByItsArgument()?.let { scenarioDecorator ->
        if (scenarioDecorator.name != scenarioDecoratorName) {
          return emptyArray()
        }

        // Checked after the cheap name test, so the framework lookup runs only for scenario
        // decorators.
        if (!isPyTestBDDEnabled(element)) {
          return emptyArray()
        }
        val decoratorInfo = ScenarioDecoratorInfo(scenarioDecorator)
        // A literal that is neither the decorator's featureFile nor its scenario argument gets no
        // references.
        when (stringLiteral) {
          // Copies all references from the file reference set into the result array.
          decoratorInfo.featureFile -> arrayOf(*GherkinFileReferenceSet(stringLiteral).allReferences)
          decoratorInfo.scenario -> arrayOf(PyTestBDDScenarioReference(stringLiteral))
          else -> emptyArray()
        }
      } ?: emptyArray()
    }
    return emptyArray()
  }
}
