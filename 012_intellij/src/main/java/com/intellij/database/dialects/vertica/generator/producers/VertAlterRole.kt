/*
 * Scripts renames of a Vertica role as an alter role ... rename to statement and reports comment
 * changes as unsupported.
 */
package com.intellij.database.dialects.vertica.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.vertica.model.VertRole
import com.intellij.database.model.ElementAlteration

class VertAlterRole(context: ScriptingContext, elements: ElementAlteration<out VertRole>) : AlterProducer<VertRole>(context, elements) {
  override fun produceRename() {
    // Old name fully qualified, new name bare, e.g. alter role r1 rename to r2.
    newCoding {
      +"alter role" + fqFromName() + "rename to" + name(toNameScr())
    }
  }

  /**
   * Comment changes on roles are reported as unsupported.
   */
  override fun canAlterComment() = UNSUPPORTED
}
