/*
 * Builds the Oracle statement that drops a cluster, addressing it by its qualified name.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.oracle.model.OraCluster

class OraDropCluster(context: ScriptingContext, element: OraCluster) : DropProducer<OraCluster>(context, element) {
    override fun produceDrop() {
        newCoding {
            +"drop cluster" + fqName() + incTablesCascadeConstraints()
        }
    }

    /**
     * Any non-null cascade() value is replaced by Oracle's clause that also drops the cluster's
     * tables. A null cascade() keeps this result null.
     */
    private fun incTablesCascadeConstraints(): CharSequence? = cascade()?.let { "including tables cascade constraints" }
}
