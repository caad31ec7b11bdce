// Stand-in for the IDE's Python plug-in: a parameter naming a fixture refers to the function that makes it (registered as a
// reference contributor of Python, for the parameters that name a fixture with such a function).
package com.jetbrains.python.testing.pyTestFixtures

import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.util.ProcessingContext
import com.jetbrains.python.psi.PyNamedParameter
import com.jetbrains.python.psi.types.TypeEvalContext

class PyTestFixtureReference(parameter: PyNamedParameter, private val fixture: PyTestFixture)
  : PsiReferenceBase<PyNamedParameter>(parameter, parameter.nameIdentifier!!.textRange.shiftRight(-parameter.textRange.startOffset)) {
  override fun resolve(): PsiElement? = fixture.resolveTarget ?: fixture.function
}

class PyTestFixtureReferenceContributor : PsiReferenceContributor() {
  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(PyNamedParameter::class.java), object : PsiReferenceProvider() {
      override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        val parameter = element as PyNamedParameter
        if (parameter.nameIdentifier == null) return PsiReference.EMPTY_ARRAY
        val fixture = findFixture(parameter, TypeEvalContext.codeAnalysis(element.project, element.containingFile))
        if (fixture == null || (fixture.resolveTarget ?: fixture.function) == null) return PsiReference.EMPTY_ARRAY
        return arrayOf(PyTestFixtureReference(parameter, fixture))
      }
    })
  }
}
