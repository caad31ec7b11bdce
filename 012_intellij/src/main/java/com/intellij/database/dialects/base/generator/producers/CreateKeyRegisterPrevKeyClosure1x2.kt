package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicKey

/**
 * True only for primary keys; every other element, other keys included, gives false.
 */
internal object CreateKeyRegisterPrevKeyClosure1x2 : (BasicElement) -> Boolean {
  override fun invoke(e: BasicElement): Boolean = e is BasicKey && e.isPrimary
}
