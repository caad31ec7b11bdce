// Stand-in for the IDE's Python plug-in: what a plug-in adds to pytest's fixtures (extension point Pythonid.pyTestFixtureExtension):
// functions whose parameters are fixtures, functions that are fixtures without pytest's decorator, and fixtures of its own.
package com.jetbrains.python.testing.pyTestFixtures

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.python.psi.PyElement
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.types.TypeEvalContext

/** A fixture: its name, the function that makes it (if any) and what a parameter of its name resolves to. */
class PyTestFixture(val function: PyFunction?, val resolveTarget: PyElement?, val name: String)

interface PyTestFixtureExtension {
  /** Whether the function's parameters are fixtures. */
  fun isSubjectForFixture(function: PyFunction): Boolean

  /** Whether the function is a fixture. */
  fun isCustomFixture(function: PyFunction): Boolean

  /** The fixtures this plug-in gives the function's parameters. */
  fun getCustomFixtures(context: TypeEvalContext, forWhat: PyFunction): List<PyTestFixture>

  companion object {
    val EP: ExtensionPointName<PyTestFixtureExtension> = ExtensionPointName.create("Pythonid.pyTestFixtureExtension")
  }
}
