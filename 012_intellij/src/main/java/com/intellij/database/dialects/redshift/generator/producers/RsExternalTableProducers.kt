package com.intellij.database.dialects.redshift.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.ifExists
import com.intellij.database.dialects.redshift.model.RsExternalTable
import com.intellij.database.dialects.redshift.model.RsExternalTableColumn
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicTableOrViewColumn
import com.intellij.database.model.properties.RsExternalTableStorageType
import com.intellij.database.script.generator.ScriptLocus

/**
 * "create external table s.t (columns) [partitioned by (...)] [row format serde ... [with serdeproperties (...)]]
 * [stored as ...] location '...' [table properties (...)]": the partition columns are not among the table's columns.
 */
class RsCreateExternalTable(context: ScriptingContext, element: RsExternalTable) : CreateTable<RsExternalTable>(context, element) {
  override val objectType: String get() = "external table"

  override fun canComment() = UNSUPPORTED

  override fun shouldProduceChildren() = false

  /**
   * Partition columns, those with an order above 0, are left out of the column list because
   * produceFooter writes them in the partition clause. A column that is not an
   * RsExternalTableColumn counts as order 0 and is registered normally.
   */
  override fun registerColumn(generator: BaseCreateGenerator, column: BasicTableOrViewColumn, root: Operation): Operation? =
    if ((column as? RsExternalTableColumn)?.partitionKeyOrder ?: 0 > 0) null else super.registerColumn(generator, column, root)

  override fun ScriptingContext.NewCodingAdapter.produceFooter() {
    // Partition keys are written in ascending order. For example, orders 2 and 1 put the order-1
    // column first.
    val partitions = element.columns.filter { it.partitionKeyOrder > 0 }.sortedBy { it.partitionKeyOrder }
    if (partitions.isNotEmpty()) {
      +"partitioned by (" - partitions.joinToString { (quote(it) ?: it.name) + " " + script(it.dataType) } - ")"
      newLine()
    }
    element.serializationLib?.let {
      +"row format serde" + it.getSqlString()
      // Serde properties are only written together with a serde library, never on their own.
      if (element.serdeProperties.isNotEmpty()) +"with serdeproperties (" - element.serdeProperties.joinToString() - ")"
      newLine()
    }
    val inputFormat = element.inputFormat
    val outputFormat = element.outputFormat
    // An explicit input and output format pair takes precedence over the storage type. With only
    // one of the two set, the storage type is used instead.
    if (inputFormat != null && outputFormat != null) {
      +"stored as inputformat" + inputFormat.getSqlString() + "outputformat" + outputFormat.getSqlString()
      newLine()
    }
    else if (element.storageType != RsExternalTableStorageType.UNKNOWN) {
      +"stored as" + element.storageType.name.lowercase()
      newLine()
    }
    +"location" + (element.location?.getSqlString() ?: "''")
    // The table properties go on their own line, after the location.
    if (element.props.isNotEmpty()) {
      newLine()
      +"table properties (" - element.props.joinToString() - ")"
    }
  }
}

/**
 * A column inside its external table's statement (a partition column is written in the table's partition clause
 * instead); one is added by "alter table t add column c type".
 */
class RsCreateExternalTableColumn(context: ScriptingContext, element: RsExternalTableColumn) : CreateLikeColumn<RsExternalTableColumn>(context, element) {
  override fun canComment() = UNSUPPORTED

  override fun produceCreate() {
    // Inside the table statement the base column form is used. Anywhere else the column is added
    // by a separate alter table statement.
    if (context.locus == ScriptLocus.IN_TABLE) return super.produceCreate()
    newCoding {
      alterTable(element.likeTable, null) + "add column" + quote(element) + makeColumnSpecification()
    }
  }

  override fun makeNormalColumnSpecification(): String? = generalColumnSpecification()
}

/**
 * An external table is renamed by "alter table ... rename to"; other changes recreate it.
 */
class RsAlterExternalTable(context: ScriptingContext, elements: ElementAlteration<out RsExternalTable>) : AlterProducer<RsExternalTable>(context, elements) {
  override fun canRename() = com.intellij.database.dialects.base.generator.SUPPORTED
  override fun canAlterComment() = UNSUPPORTED

  override fun produceRename() {
    newCoding { +"alter table" + fqFromName() + "rename to" + name(toNameScr()) }
  }
}

/**
 * A column of an external table changes only its type ("alter table t alter column c type ...").
 */
class RsAlterExternalTableColumn(context: ScriptingContext, elements: ElementAlteration<out RsExternalTableColumn>) :
  AlterTableColumn<RsExternalTableColumn>(context, elements) {
  override fun canRename() = UNSUPPORTED
  override fun canAlterComment() = UNSUPPORTED
}

class RsDropExternalTable(context: ScriptingContext, element: RsExternalTable) : DropProducer<RsExternalTable>(context, element) {
  override fun produceDrop() = newCoding {
    +"drop table" + ifExists() + fqName()
  }
}
