/*
 * Produces the drop of a constraint as one ALTER TABLE statement that ends in DROP CONSTRAINT and
 * the constraint's scripted name.
 */
package com.intellij.database.dialects.sybase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropConstraint
import com.intellij.database.dialects.sybase.model.AseConstraint

class AseDropConstraint(context: ScriptingContext, element: AseConstraint) : DropConstraint<AseConstraint>(context, element) {
  override fun produceDrop() {
    newCoding {
      alterTable() + "drop constraint" + name(nameScr())
    }
  }
}
