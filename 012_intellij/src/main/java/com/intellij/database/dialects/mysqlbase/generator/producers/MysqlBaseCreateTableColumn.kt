/*
 * Builds MySQL-family column definitions by adding charset or collate, auto_increment, on update,
 * generated-column and comment clauses to the base column specification. Ordered creation is
 * declared supported. So when a new column is added outside a statement and existing columns
 * follow it, a first or after clause places it.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.getPrevColumn
import com.intellij.database.dialects.base.generator.producers.hasExistingColumnAfter
import com.intellij.database.dialects.mysqlbase.generator.defaultCollationForCharset
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTableColumn
import com.intellij.database.model.ElementDelta
import com.intellij.database.model.properties.MysqlColumnKind
import com.intellij.database.script.generator.ScriptLocus
import com.intellij.database.script.generator.ScriptingCapabilities

class MysqlBaseCreateTableColumn(context: ScriptingContext, element: MysqlBaseTableColumn) :
  CreateLikeColumn<MysqlBaseTableColumn>(context, element) {

  override fun canCreateOrdered(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceComment(exists: Boolean, comment: String?) {}

  override fun generalColumnSpecification(): String {
    var s = super.generalColumnSpecification()
    val collation = element.collation
    // When defaultCollationForCharset yields a charset for this collation, a charset clause is
    // written instead of collate; otherwise collate appears only for a non-null collation.
    defaultCollationForCharset(context.model, collation)?.let { s += " charset ${context.naming.nameToScript(it, false)}" } ?: run {
      if (collation != null) s += " collate ${context.naming.nameToScript(collation, false)}"
    }
    return s
  }

  override fun makeNormalColumnSpecification(): String? {
    // A null base specification stays null; the extra clauses are only added to a non-null one.
    return super.makeNormalColumnSpecification()?.let {
      var s = it

      if (element.isAutoInc) s += " auto_increment"

      element.onUpdate?.let { onUpdate -> s += " on update $onUpdate" }

      s
    }
  }

  override fun makeComputedColumnSpecification(): String? {
    // The column default holds the generation expression; only the stored kind adds stored, any
    // other kind leaves the storage keyword off.
    var res = "${script(element.dataType)} as (${element.default})"
    if (element.columnKind == MysqlColumnKind.GENERATED_STORED) res += " stored"
    return res
  }

  override fun makeColumnSpecification(): String? {
    var res = super.makeColumnSpecification()

    // The comment is inline here, which is why produceComment is empty.
    element.comment?.let { res += " comment ${getSqlString(it)}" }

    if (context.locus == ScriptLocus.OUTSIDE) {
      val delta: ElementDelta<*>? = context.byTarget[element]
      // A delta with a source element means the column already existed, so no position clause is
      // added for it.
      val inAlter = delta?.sourceElement != null

      if (!inAlter && hasExistingColumnAfter(element, context)) {
        val prev = getPrevColumn(element)
        // With no previous column the new one is placed first; otherwise after its predecessor.
        res += if (prev != null) " after ${quote(prev)}" else " first"
      }
    }

    return res
  }
}
