// Stand-in for the IDE's Python plug-in: pytest's fixtures. A function decorated @pytest.fixture (or @fixture) is a fixture named
// after it; a function's fixtures are those of its own file and of the conftest.py files in its folder and the folders above,
// and those the registered extensions give it. The parameters of tests (functions named test*), of fixtures and of the functions
// an extension names are fixtures where one of their name is there.
package com.jetbrains.python.testing.pyTestFixtures

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.stubs.StubIndex
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyNamedParameter
import com.jetbrains.python.psi.stubs.PyDecoratorStubIndex
import com.jetbrains.python.psi.types.TypeEvalContext

private val fixtureDecoratorNames = arrayOf("pytest.fixture", "fixture")

/** The decorators of the module's files written with one of the names (@a.b gives a.b). */
fun findDecoratorsByName(module: Module, vararg names: String): List<PyDecorator> = names.flatMap { name ->
  StubIndex.getElements(PyDecoratorStubIndex.KEY, name, module.project, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module), PyDecorator::class.java)
}

private fun isDecoratedFixture(function: PyFunction): Boolean =
  function.decoratorList?.decorators?.any { decorator -> fixtureDecoratorNames.any { it == decorator.qualifiedName?.toString() } } == true

/** Whether the function's parameters are fixtures: a test, a fixture, or a function an extension names. */
fun isSubjectForFixture(function: PyFunction): Boolean =
  function.name?.startsWith("test") == true || isDecoratedFixture(function) ||
  PyTestFixtureExtension.EP.extensionList.any { it.isSubjectForFixture(function) || it.isCustomFixture(function) }

/** The fixtures the function's parameters may name. */
fun getFixtures(module: Module, forWhat: PyFunction, context: TypeEvalContext): List<PyTestFixture> {
  val file = forWhat.containingFile
  val folders = generateSequence(file.containingDirectory) { it.parentDirectory }.toList()
  val decorated = findDecoratorsByName(module, *fixtureDecoratorNames)
    .filter { it.containingFile == file || it.containingFile.name == "conftest.py" && it.containingFile.containingDirectory in folders }
    .mapNotNull { it.target }
    .mapNotNull { function -> function.name?.let { PyTestFixture(function, function, it) } }
  return decorated + PyTestFixtureExtension.EP.extensionList.flatMap { it.getCustomFixtures(context, forWhat) }
}

/** The fixture the parameter names, or null (not a parameter of a function whose parameters are fixtures, or no such fixture). */
fun findFixture(param: PyNamedParameter, context: TypeEvalContext): PyTestFixture? {
  val function = PsiTreeUtil.getParentOfType(param, PyFunction::class.java) ?: return null
  if (!isSubjectForFixture(function)) return null
  val module = ModuleUtilCore.findModuleForPsiElement(param) ?: return null
  return getFixtures(module, function, context).firstOrNull { it.name == param.name }
}

fun isFixture(param: PyNamedParameter, context: TypeEvalContext): Boolean = findFixture(param, context) != null
