/*
 * Gives types to parameters of decorated step functions. The Gherkin API found for the function
 * turns the first decorator into a step definition. That definition is asked for a type by
 * parameter name and position. If any piece is missing, the result is null.
 */
package com.jetbrains.python.gherkin

import com.intellij.openapi.util.Ref
import com.jetbrains.python.gherkin.api.PyGherkinApi
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyNamedParameter
import com.jetbrains.python.psi.types.PyType
import com.jetbrains.python.psi.types.PyTypeProviderBase
import com.jetbrains.python.psi.types.TypeEvalContext

/**
 * Computes types of step function parameters
 */
object PyBDDTypeProvider : PyTypeProviderBase() {
  override fun getParameterType(param: PyNamedParameter, func: PyFunction, context: TypeEvalContext): Ref<PyType>? {
    val decorators = func.decoratorList?.decorators ?: return null

    val api = PyGherkinApi.getPyGherkinApi(func)
              ?: return null
    // Every decorator is mapped, but only the first result is used. If that result is null, lookup
    // stops even when a later decorator would match.
    val definition = decorators
                       .map { api.getDefinitionByDecorator(it, context) }
                       .first()
                     ?: return null
    val paramIndex = func.parameterList.parameters.indexOf(param)

    val type = definition
                 .getType(context, param.name, paramIndex)
               ?: return null

    return Ref.create(type)
  }
}
