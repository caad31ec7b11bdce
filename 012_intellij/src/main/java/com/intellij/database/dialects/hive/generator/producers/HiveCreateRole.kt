/*
 * Creates a Hive role with create role followed by its qualified name; role comments are reported
 * as unsupported.
 */
package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.hive.model.HiveRole

class HiveCreateRole(context: ScriptingContext, element: HiveRole) : CreateProducer<HiveRole>(context, element) {

  override fun canComment() = UNSUPPORTED

  override fun produceCreate() {
    newCoding {
      +"create role" + fqName()
    }
  }
}
