/*
 * Finds the @scenario decorator behind a test configuration's target, which the configuration
 * selector then compares with the Gherkin scenario at the caret. A Python target resolves to a
 * function or a file, and a path target to a Python file in the project. A file yields the
 * decorator of its first top-level function that has one.
 */
package com.jetbrains.python.pytestBdd

import com.intellij.openapi.project.Project
import com.jetbrains.extensions.asVirtualFile
import com.jetbrains.extensions.python.toPsi
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.run.targetBasedConfiguration.PyRunTargetVariant
import com.jetbrains.python.run.targetBasedConfiguration.TargetWithVariant
import com.jetbrains.python.testing.PyAbstractTestConfiguration

/**
 * Null when the function has no decorator list or no decorator named scenario.
 */
private fun PyFunction.getScenario(): ScenarioDecoratorInfo? {
  return decoratorList?.findDecorator("scenario")?.let { ScenarioDecoratorInfo(it) }
}

private fun PyFile.getScenario(): ScenarioDecoratorInfo? {
  // Return the first @scenario decorator inside file
  return topLevelFunctions.mapNotNull { it.getScenario() }.firstOrNull()
}

fun PyAbstractTestConfiguration.getScenarioDecoratorInfo(project: Project): ScenarioDecoratorInfo? {
  // Target types other than PYTHON and PATH yield null.
  return when (target.targetType) {
    PyRunTargetVariant.PYTHON -> {
      val element = target.asPsiElement(this) ?: return null
      return when (element) {
        is PyFunction -> element.getScenario()
        is PyFile -> element.getScenario()
        else -> null
      }
    }
    PyRunTargetVariant.PATH -> {
      val virtualFile = (target as TargetWithVariant).asVirtualFile() ?: return null
      val psiFile = virtualFile.toPsi(project) as? PyFile ?: return null
      return psiFile.getScenario()
    }
    else -> null
  }
}
