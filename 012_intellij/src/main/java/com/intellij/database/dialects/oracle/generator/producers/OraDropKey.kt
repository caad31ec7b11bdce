/*
 * Builds the Oracle statement that drops a table key, using one of three forms: primary key,
 * unnamed unique key given by its column list, or named constraint.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropKey
import com.intellij.database.dialects.oracle.model.OraKey
import com.intellij.database.script.generator.phrase

class OraDropKey(context: ScriptingContext, element: OraKey) : DropKey<OraKey>(context, element) {
    override fun produceDrop() {
        newCoding {
            // alterTable() writes the shared prefix before any branch adds its drop clause.
            alterTable()
            if (element.isPrimary) {
                +"drop primary key" + cascade()
            }
            else if (element.realName == null) {
                // Each stored column name is looked up in likeTable's columns, and that column's
                // name is written. If likeTable or the column is absent, the stored name is used,
                // so colNames [A, B] gives drop unique(A, B).
                val columns = element.likeTable?.columns
                +"drop unique("
                -element.colNames.joined(", ") { +(columns?.get(it)?.name ?: it) }
                -")" + cascade()
            }
            else {
                builder.phrase(" drop constraint", nameScr(), cascade())
            }
        }
    }
}
