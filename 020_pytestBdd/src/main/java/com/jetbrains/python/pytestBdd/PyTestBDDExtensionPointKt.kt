/*
 * Works out which matcher a pytest-bdd step decorator uses from the call given as its first
 * argument: parse or cfparse gives PARSE, re gives RE, and anything else gives null.
 */
package com.jetbrains.python.pytestBdd

import com.jetbrains.python.gherkin.matchers.PyBDDMatcher
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.types.TypeEvalContext
import kotlin.text.Regex

// Matches <param> placeholders of scenario outlines
internal val scenarioOutlineParamRegex = Regex("<[^<>]+?>")

val PyDecorator.callExpression: PyCallExpression? get() = getArgument<PyCallExpression>(0, PyCallExpression::class.java)

fun PyDecorator.getMatcher(evalContext: TypeEvalContext): PyBDDMatcher? {
  // Returns null when the evaluation context does not allow reading this decorator's syntax tree.
  if (!evalContext.maySwitchToAST(this))
    return null
  val callExpression = callExpression ?: return null
  return when {
    callExpression.isCalleeText("parse", "cfparse") -> PyBDDMatcher.PARSE
    callExpression.isCalleeText("re") -> PyBDDMatcher.RE
    else -> null
  }
}
