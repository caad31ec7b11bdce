/*
 * Builds the Oracle CREATE CLUSTER script for a cluster model element. Registration also prepares
 * the cluster's first index. Generation writes the qualified name, then a parenthesized list of
 * columns with their types and optional sort flag. After that come an indented options block
 * holding size, further inlined clauses and the hash expression.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.oracle.model.OraCluster

class OraCreateCluster(context: ScriptingContext, element: OraCluster) : CreateProducer<OraCluster>(context, element) {
  /**
   * Comment statements on clusters are reported as unsupported.
   */
  override fun canComment() = UNSUPPORTED

  override fun register(generator: BaseCreateGenerator, root: Operation): Operation {
    val rootCreate = super.register(generator, root)
    // Only the first index, if there is one, is prepared. It is attached to the caller's root, not
    // to the cluster's own operation, and that operation is still the one returned.
    element.indices.firstOrNull()?.let { generator.prepareElement(it, root) }
    return rootCreate
  }

  override fun produceCreate() {
    newCoding {
      +"create cluster" + fqName()
      withNewLines {
        +"("
        indenting {
          for ((index, column) in element.columns.withIndex()) {
            // The comma goes before every column except the first, so columns a, b, c come out as
            // "a, b, c" with no trailing comma.
            if (index != 0) {
              this - ","
            }
            +quote(column) + script(column.dataType)
            if (column.isSorted) {
              this + "sort"
            }
          }
          // An empty column list stops generation with an error rather than emitting an empty "(
          // )".
          if (element.columns.isEmpty()) {
            error("looks like columns were not retrieved because the user had no SELECT_CATALOG_ROLE :(")
          }
        }
        +")"
        indenting {
          // The size clause appears only for positive block sizes, so zero or negative values emit
          // nothing.
          if (element.blockSize > 0) {
            +"size" + element.blockSize.toString()
          }
          +OraCreateClusterProduceCreateSpecialInlinedWithNewLinesLambda1x1(this@OraCreateCluster, this)
          // The hash clause is written only when a hash expression is present.
          element.hashExpression?.let {
            +"hash is" + it
          }
        }
      }
    }
  }
}
