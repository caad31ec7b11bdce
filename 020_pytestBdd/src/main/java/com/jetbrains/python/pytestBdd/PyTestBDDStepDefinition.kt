/*
 * Works out how a pytest-bdd step decorator matches Gherkin step text and which custom parameter
 * types it declares. The step text is taken from the first string literal under the decorator. If
 * a matcher is known, the converters come from that decorator's call arguments. If no matcher is
 * known, they come from the first top-level `scenario` decorator in the same file. Either way, the
 * converter dict is evaluated into a map from names to inferred Python types.
 */
package com.jetbrains.python.pytestBdd

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.gherkin.PyStepDefinition
import com.jetbrains.python.gherkin.matchers.PyBDDMatcher
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.PyTypedElement
import com.jetbrains.python.psi.impl.PyEvaluator
import com.jetbrains.python.psi.types.PyType
import com.jetbrains.python.psi.types.TypeEvalContext

internal class PyTestBDDStepDefinition(decorator: PyDecorator, evalContext: TypeEvalContext) : PyStepDefinition(decorator, evalContext) {
  override fun getMatcher(decorator: PyDecorator): PyBDDMatcher? = decorator.getMatcher(myDefaultEvalContext)

  /**
   * With no matcher, this returns the scenario-outline processor only when the regex finds a
   * parameter placeholder in the step string. Otherwise it returns null.
   */
  override fun getProcessorWhenNoMatcher(context: TypeEvalContext): PyTestBDDScenarioOutlineProcessor? {
    val stringValue = getAsString(context) ?: return null
    return if (scenarioOutlineParamRegex.find(stringValue) != null) PyTestBDDScenarioOutlineProcessor else null
  }

  override fun getExpression(context: TypeEvalContext): PyStringLiteralExpression? {
    // `findChildOfType` searches the whole decorator subtree, so the first string literal anywhere
    // in its arguments is used.
    return PsiTreeUtil.findChildOfType(decorator, PyStringLiteralExpression::class.java)
  }

  override fun getTypeMappings(context: TypeEvalContext, matcher: PyBDDMatcher?): Map<String, PyType> {
    val customTypesDecoratorArgument : PyCallExpression
    val customTypesArgumentName: String
    // With no matcher, the converters are read from the file's `@scenario` call instead of the
    // step decorator.
    if(matcher == null){
      // try find @scenario custom types declaration
      val pyFile: PyFile = decorator?.containingFile as? PyFile
                               ?: return emptyMap()
      // Only the first top-level function carrying a `scenario` decorator counts. Later ones are
      // ignored.
      val scenarioDecoratorArguments = pyFile.topLevelFunctions.mapNotNull { it.decoratorList?.findDecorator("scenario") }.firstOrNull() as? PyCallExpression
                                       ?: return emptyMap()
      customTypesDecoratorArgument = scenarioDecoratorArguments
      customTypesArgumentName = "example_converters"
    }else{
      val decorator : PyCallExpression = decorator?.callExpression
                                         ?: return emptyMap()
      when(matcher){
        PyBDDMatcher.PARSE -> {
          customTypesArgumentName = "extra_types"
          customTypesDecoratorArgument = decorator
        }
        PyBDDMatcher.RE -> {
          customTypesArgumentName = "converters"
          customTypesDecoratorArgument = this.decorator
        }
        else -> return emptyMap()
      }
    }
    // try find custom types in decorator arguments
    val customTypesDecoratorArgExpression: PyExpression? = customTypesDecoratorArgument.getArgument(1, customTypesArgumentName, PyExpression::class.java)
    val pyEvaluator = PyEvaluator()
    // Collection items stay unevaluated, so a dict such as `{"Number": int}` keeps `int` as an
    // expression whose type can be inferred.
    pyEvaluator.isEvaluateCollectionItems = false
    pyEvaluator.isAllowExpressionsAsValues = true
    val typesMap: Map<*, *>  = pyEvaluator.evaluate(customTypesDecoratorArgExpression)
        as? Map<*, *> ?: return emptyMap()
    val customTypes = hashMapOf<String, PyType>()
    // Entries are kept only when the key is a string and the value is a typed element with a
    // resolvable type. All others are dropped silently.
    typesMap.forEach { (key, value) ->
      if(key is String && value is PyTypedElement) {
        val type = context.getType(value)
        if(type != null){
          customTypes[key] = type
        }
      }
    }
    return customTypes
  }
}
