package com.jetbrains.python.pytestBdd

import com.intellij.psi.PsiElement
import com.jetbrains.python.gherkin.api.PyGherkinApi

/**
 * `given`, `when`, and `then` decorators
 */
val bddStepDecoratorNames: List<String> = listOf("given", "when", "then")

/**
 * True if PyTestBDD is the preferred Gherkin framework for [element]
 */
fun isPyTestBDDEnabled(element: PsiElement): Boolean {
  // False when no Gherkin API exists for the element or another framework is preferred.
  return PyGherkinApi.getPyGherkinApi(element)?.preferedFramework is PyTestBDDExtensionPoint
}
