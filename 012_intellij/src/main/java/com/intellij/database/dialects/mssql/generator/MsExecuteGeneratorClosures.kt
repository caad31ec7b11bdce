package com.intellij.database.dialects.mssql.generator

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.mssql.model.MsArgument
import com.intellij.database.model.DasArgument

/**
 * The variable of an argument, selected to show its value after the call.
 */
internal object MsExecuteGeneratorVariableDataProducerPrimitivesProduceClosure1x1 : (MsArgument) -> CharSequence {
  override fun invoke(argument: MsArgument): CharSequence = argument.name
}

/**
 * The argument that stands for a function's returned value.
 */
internal object MsExecuteGeneratorCallingWayScalarFunctionReturnArgumentClosure : (MsArgument) -> Boolean {
  /**
   * Only the RETURN direction counts; IN, OUT and INOUT arguments are ordinary ones.
   */
  override fun invoke(argument: MsArgument): Boolean = argument.argumentDirection == DasArgument.Direction.RETURN
}

/**
 * The call of the routine with the variables of its arguments.
 */
internal class MsExecuteGeneratorGenerateRoutineSpecialInlinedWithNewLinesLambda1x2(
  private val closure: MsExecuteGeneratorGenerateRoutineClosure,
  private val adapter: ScriptingContext.NewCodingAdapter,
) : () -> Unit {
  override fun invoke() {
    // The scope name is looked up when the lambda runs, not when it is built, so it follows the
    // generator's scope at that moment.
    val name = closure.generator.currentScopeName(closure.routine)
    // The passed values go out through toString, in the order of closure.passing.
    closure.callingWay.executeRoutine(adapter, name, closure.passing.map { it.toString() })
  }
}

/**
 * Before the result is selected: a blank line after the output of the arguments, when there was some.
 */
internal class MsExecuteGeneratorGenerateRoutineSpecialInlinedWithNewLinesLambda1x3x1(private val haveProducers: Boolean) :
  (ScriptingContext.NewCodingAdapter) -> Unit {
  override fun invoke(adapter: ScriptingContext.NewCodingAdapter) {
    // With no producers nothing precedes the result, so no blank line goes in.
    if (haveProducers) adapter.blankLine()
  }
}
