package com.intellij.database.dialects.redshift.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareProducer
import com.intellij.database.dialects.redshift.model.RsTable
import com.intellij.database.dialects.redshift.model.RsTableColumn
import com.intellij.database.model.properties.RsTableBackupMode
import com.intellij.database.model.properties.RsTableDistStyle

/**
 * "create [temporary] table t (...)" followed by Redshift's table attributes: "backup no", the distribution style
 * (with the key column for KEY) and the sort key (columns by their sort key order; a negative order marks an
 * interleaved sort key).
 */
class RsCreateTable(context: ScriptingContext, element: RsTable) : CreateTable<RsTable>(context, element), PgBaseOwnerAwareProducer {
  override val objectType: String get() = if (element.isTemporary) "temporary table" else "table"

  override fun ScriptingContext.NewCodingAdapter.produceFooter() {
    // Only OFF writes a clause.
    if (element.backupMode == RsTableBackupMode.OFF) +"backup no"
    // AUTO writes no diststyle. Every other style is written as its lowercase enum name.
    if (element.distStyle != RsTableDistStyle.AUTO) +"diststyle" + element.distStyle.name.lowercase()
    val columns = element.columns.toList()
    // Only the first column marked as a distribution key is written.
    columns.firstOrNull { it.isDistKey }?.let { +"distkey (" - quote(it) - ")" }
    // Columns are sorted by absolute order because the sign only marks interleaving. For example,
    // orders -2 and 1 give the order-1 column first, then the -2 one.
    val sortColumns = columns.filter { it.sortKeyOrder != 0 }.sortedBy { Math.abs(it.sortKeyOrder) }
    if (sortColumns.isNotEmpty()) {
      // A single negative order makes the whole sort key interleaved.
      val interleaved = sortColumns.any { it.sortKeyOrder < 0 }
      +(if (interleaved) "interleaved sortkey (" else "sortkey (") - sortColumns.joinToString { quote(it) ?: it.name } - ")"
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) = commentStatement("table", comment)
}

/**
 * A column with its compression encoding: "type [default ...] [encode ...] [not null]".
 */
class RsCreateTableColumn(context: ScriptingContext, element: RsTableColumn) : CreateLikeColumn<RsTableColumn>(context, element) {
  override fun makeNormalColumnSpecification(): String? {
    var s = generalColumnSpecification()
    // The parts always come in this order: type, default, encode, then not null.
    if (element.defaultExpression != null) s += " " + makeDefault()
    element.encoding?.let { s += " encode $it" }
    if (element.isNotNull) s += " not null"
    return s
  }
}
