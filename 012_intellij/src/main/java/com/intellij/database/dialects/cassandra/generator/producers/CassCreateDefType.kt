package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.cassandra.model.CassDefType
import com.intellij.database.model.ObjectKind
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * "create type name (attribute type, ...)": the attributes are written in the statement.
 */
class CassCreateDefType(context: ScriptingContext, element: CassDefType) : CreateProducer<CassDefType>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun register(generator: BaseCreateGenerator, root: Operation): Operation {
    val op = super.register(generator, root)
    // Marks each attribute provided, since the create statement writes it, so the attribute
    // producer does not add it again. A null result marks nothing.
    for (attribute in element.attributes) generator.prepareElement(attribute, op, true)?.provided = true
    return op
  }

  /**
   * Attributes are sorted by position so the written order matches the type's declared order.
   */
  override fun produceCreate() = newCoding {
    +"create type" + ifNotExists(ObjectKind.OBJECT_TYPE) + fqName()
    -"(" - element.attributes.sortedBy { it.position }.joinToString(", ") { quote(it) + " " + script(it.dataType) } - ")"
  }
}
