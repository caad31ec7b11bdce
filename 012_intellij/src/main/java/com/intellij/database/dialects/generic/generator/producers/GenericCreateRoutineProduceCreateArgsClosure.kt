package com.intellij.database.dialects.generic.generator.producers

import com.intellij.database.dialects.generic.model.GenericArgument
import com.intellij.openapi.util.Condition

/**
 * Keeps the arguments that go between the parentheses of GenericCreateRoutine's statement: the return value and result
 * set are not arguments there.
 */
internal object GenericCreateRoutineProduceCreateArgsClosure : Condition<GenericArgument> {
  /**
   * IN, OUT and INOUT arguments pass. RETURN and result-set entries are left out.
   */
  override fun value(t: GenericArgument): Boolean = !t.argumentDirection.isReturnOrResult
}
