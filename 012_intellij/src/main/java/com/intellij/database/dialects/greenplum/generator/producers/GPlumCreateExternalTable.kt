/*
 * Generates the create script for a Greenplum external table. register queues the table's
 * operation and prepares its columns, rules and triggers. Production writes a header naming the
 * table kind, then the nested child operations, then a footer. The footer holds the source,
 * execution, format, encoding and reject-limit clauses, plus distribution for writable tables.
 */
package com.intellij.database.dialects.greenplum.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.CreateLikeTable
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.greenplum.model.GPlumExternalTable
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareProducer

class GPlumCreateExternalTable(context: ScriptingContext, element: GPlumExternalTable) : CreateLikeTable<GPlumExternalTable>(context, element),
                                                                                        PgBaseOwnerAwareProducer {
  override val objectType get() = "external table"

  override fun register(generator: BaseCreateGenerator, root: Operation): Operation {
    val operation = super.register(generator, root)
    // Columns are prepared under the table's own operation, while rules and triggers are attached
    // to root instead.
    element.columns.forEach { generator.prepareElement(it, operation) }
    element.rules.forEach { generator.prepareElement(it, root) }
    element.triggers.forEach { generator.prepareElement(it, root) }
    return operation
  }

  override fun NewCodingAdapter.produceOperations() {
    nestedOperations.forEach { produceChild(it) }
  }

  override fun shouldProduceChildren() = true

  override fun produceComment(exists: Boolean, comment: String?) = commentStatement(this, "table", comment)

  override fun NewCodingAdapter.produceHeader() {
    +"create" + kind() + fqName()
  }

  /**
   * For example, a writable table with a command yields "writable external web table", and a
   * readable one without a command yields "external table".
   */
  private fun kind(): String {
    val writable = element.writable
    var kind = if (writable) "writable external" else "external"
    if (element.command != null) kind += " web"
    return "$kind table"
  }

  override fun NewCodingAdapter.produceFooter() {
    val locations = element.locations
    // Locations take precedence over a command, and when neither is set no source clause is
    // written.
    if (locations.isNotEmpty()) {
      +"location ("  -  locations.joinToString { it.getSqlString() } - ")"
      newLine()
    }
    else if (element.command != null) {
      +"execute" + element.command?.getSqlString()
      newLine()
    }
    element.execLocation?.let {
      when {
        it == "ALL_SEGMENTS" -> +"on all"
        it == "MASTER_ONLY" -> +"on master"
        it == "PER_HOST" -> +"on host"
        // For example, "TOTAL_SEGS:4" gives "on 4". An unrecognized value writes nothing but still
        // ends the line.
        it.startsWith("TOTAL_SEGS:") -> +"on" + it.substring("TOTAL_SEGS:".length)
        it.startsWith("HOST:") -> +"on host" + it.substring("HOST:".length).getSqlString()
        it.startsWith("SEGMENT_ID:") -> +"on segment" + it.substring("SEGMENT_ID:".length)
      }
      newLine()
    }
    +"format" + element.format.name.getSqlString()
    var formatOptions = element.formatOptions
    if (formatOptions != null) {
      // For example, "formatter 'f'" becomes "formatter = 'f'". Other option text goes inside the
      // parentheses unchanged.
      if (formatOptions.startsWith("formatter")) formatOptions = "formatter =" + formatOptions.substring("formatter".length)
      +"(" - formatOptions - ")"
    }
    newLine()
    val encoding = element.encoding
    if (encoding != null) +"encoding =" + encoding
    // A zero reject limit omits the clause. Otherwise the count is followed by the limit type's
    // name.
    if (element.rejectLimit != 0) +"segment reject limit" + element.rejectLimit.toString() + element.rejectLimitType.name
    // Distribution is only written for writable tables, and only when getDistribution returns a
    // value.
    if (element.writable) {
      val distribution = getDistribution(element)
      if (distribution != null) {
        newLine()
        +distribution
      }
    }
  }
}
