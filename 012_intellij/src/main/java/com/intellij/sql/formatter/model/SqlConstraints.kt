/*
 * Gives one shared ALWAYS wrap to every constraint element whose level, from 1 to 4, has its
 * CONSTRAINT_WRAP setting on. Constraints at any other level are never wrapped.
 */
package com.intellij.sql.formatter.model

import com.intellij.formatting.WrapType
import com.intellij.util.containers.JBIterable

fun configureConstraintsWraps(block: SqlFlowBlock) {
  val w = block.makeWrap(WrapType.ALWAYS)

  JBIterable.from(block.nestedBlocks).filter(SqlConstraintElementBlock::class.java).forEach { constraint ->
    if (whetherConstraintToWrap(constraint.constraintLevel, block.context)) constraint.myWrap = w
  }
}

private fun whetherConstraintToWrap(constraintLevel: Int, context: SqlFormattingContext) =
  when (constraintLevel) {
    1 -> context.sql.CONSTRAINT_WRAP_1
    2 -> context.sql.CONSTRAINT_WRAP_2
    3 -> context.sql.CONSTRAINT_WRAP_3
    4 -> context.sql.CONSTRAINT_WRAP_4
    else -> false
  }
