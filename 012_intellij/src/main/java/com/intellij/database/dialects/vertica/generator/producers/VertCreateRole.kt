/*
 * Builds the Vertica "create role" statement from the role's qualified name alone, with no further
 * options, and reports comments on roles as unsupported.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.vertica.model.VertRole
import com.intellij.database.script.generator.ScriptingCapabilities.VersionedCapability

class VertCreateRole(context: ScriptingContext, element: VertRole) : CreateProducer<VertRole>(context, element) {
  override fun produceCreate() {
    newCoding {
      +"create role" + fqName()
    }
  }

  override fun canComment(): VersionedCapability<Boolean> = UNSUPPORTED
}
