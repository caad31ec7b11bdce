package com.intellij.database.dialects.postgresgreenplumbase

import com.intellij.database.model.DasArgument
import com.intellij.openapi.util.Condition

/**
 * An argument that gives a value back: OUT or INOUT.
 */
object PgGPlumBaseObjectBuilderBuildRoutineHasOutParametersClosure : Condition<DasArgument> {
  /**
   * Any direction other than OUT or INOUT fails the test.
   */
  override fun value(argument: DasArgument): Boolean =
    argument.argumentDirection == DasArgument.Direction.OUT || argument.argumentDirection == DasArgument.Direction.INOUT
}
