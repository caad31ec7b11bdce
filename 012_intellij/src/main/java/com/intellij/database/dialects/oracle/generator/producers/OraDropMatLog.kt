/*
 * Builds the Oracle statement that drops a table's materialized view log. The log is addressed
 * through its table, and a missing table passes null to name().
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.oracle.model.OraMatLog

class OraDropMatLog(context: ScriptingContext, element: OraMatLog) : DropProducer<OraMatLog>(context, element) {
    override fun produceDrop() {
        newCoding { +"drop materialized view log on" + name(element.table?.currentScopeName()) }
    }
}
