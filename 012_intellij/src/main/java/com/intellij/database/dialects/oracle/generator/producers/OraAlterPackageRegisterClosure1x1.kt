package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement

/**
 * The package's body changes on its own; the package's routines come with its source.
 */
internal object OraAlterPackageRegisterClosure1x1 : (BasicElement) -> Boolean {
  /**
   * True only for the body; the spec and its routines give false.
   */
  override fun invoke(child: BasicElement): Boolean = child.kind == ObjectKind.BODY
}
