/*
 * Builds the Oracle statement that removes a data file from its tablespace. The tablespace name
 * comes from the data file's parent element.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.oracle.model.OraDataFile

class OraDropDataFile(context: ScriptingContext, element: OraDataFile) : DropProducer<OraDataFile>(context, element) {
    override fun produceDrop() {
        newCoding {
            +"alter tablespace" + name(element.parent?.currentScopeName()) + "drop datafile" + element.name.getSqlString()
        }
    }
}
