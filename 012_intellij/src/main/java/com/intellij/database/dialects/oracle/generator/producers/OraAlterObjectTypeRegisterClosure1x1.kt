package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement

/**
 * The type's body changes on its own; the rest of the type comes with its source.
 */
internal object OraAlterObjectTypeRegisterClosure1x1 : (BasicElement) -> Boolean {
  /**
   * True marks the child that is altered on its own; every other child gives false.
   */
  override fun invoke(child: BasicElement): Boolean = child.kind == ObjectKind.BODY
}
