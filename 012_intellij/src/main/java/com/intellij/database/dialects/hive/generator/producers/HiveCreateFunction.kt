/*
 * Builds a Hive create function statement: create, then temporary if the element is a temporary
 * HiveFunction, then function with the qualified name, then an optional as clause. Comments are
 * declared unsupported.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateRoutine
import com.intellij.database.dialects.hive.model.HiveFunction
import com.intellij.database.dialects.hive.model.HiveFunctionBase

class HiveCreateFunction(context: ScriptingContext, element: HiveFunctionBase): CreateRoutine<HiveFunctionBase>(context, element) {

  override fun canComment() = UNSUPPORTED

  override fun produceCreate() {
    newCoding {
      +"create"
      // Only a HiveFunction carries the temporary flag; any other HiveFunctionBase element casts
      // to null and gets a plain create function.
      val function = element as? HiveFunction
      if (function != null && function.isTemporary) +"temporary"
      +"function" + fqName()
      // The class name is written as a Hive string literal, and the as clause is dropped when
      // there is no class name.
      element.className?.let { +"as" + it.hiveSqlString }
    }
  }

  /**
   * The comment hook does nothing, so no comment statement follows the create.
   */
  override fun produceComment(exists: Boolean, comment: String?) = Unit
}
