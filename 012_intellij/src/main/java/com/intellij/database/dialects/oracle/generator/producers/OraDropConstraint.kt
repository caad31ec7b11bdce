/*
 * Builds the Oracle statement that drops a table constraint: the alter-table prefix, then the
 * constraint name from nameScr(), then whatever cascade() adds.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropConstraint
import com.intellij.database.dialects.oracle.model.OraConstraint

class OraDropConstraint(context: ScriptingContext, element: OraConstraint) : DropConstraint<OraConstraint>(context, element) {
    override fun produceDrop() {
        newCoding { alterTable() + "drop constraint" + name(nameScr()) + cascade() }
    }
}
