/*
 * Registers the provider that adds references to string literals in a pytest-bdd scenario
 * decorator.
 */
package com.jetbrains.python.pytestBdd

import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.jetbrains.python.psi.PyStringLiteralExpression

/**
 * Refs string literal in `scenario` decorator
 */
object PyTestBDDReferenceContributor : PsiReferenceContributor() {
  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    // The pattern matches every Python string literal, so the provider itself filters by decorator
    // and framework.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(PyStringLiteralExpression::class.java), PyTestBDDReferenceProvider)
  }
}
