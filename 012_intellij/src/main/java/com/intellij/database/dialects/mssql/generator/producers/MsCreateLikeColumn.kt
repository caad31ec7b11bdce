/*
 * Builds the SQL Server column definition text used in create scripts: the column specification,
 * the default clause with an optional named constraint, and an identity suffix. Comments go
 * through msAlterComment.
 */
package com.intellij.database.dialects.mssql.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.mssql.generator.msAlterComment
import com.intellij.database.dialects.mssql.model.MsLikeColumn
import com.intellij.database.dialects.mssql.model.MsStoredColumn
import com.intellij.database.dialects.mssql.model.getDefaultConstraint
import com.intellij.database.model.ModelFun
import com.intellij.database.model.SequenceIdentity
import com.intellij.database.model.basic.BasicTableColumn
import com.intellij.database.script.generator.ScriptingOptionStatic

import java.math.BigInteger

class MsCreateLikeColumn(context: ScriptingContext, element: MsLikeColumn) : CreateLikeColumn<MsLikeColumn>(context, element) {

  override fun produceComment(exists: Boolean, comment: String?) {
    msAlterComment(exists, comment)
  }

  override fun makeColumnSpecification(): String? {
    var s: String?
    if (element.name == "timestamp" && element.dataType.typeName == "timestamp" && !element.dataType.custom) {
      // A column named timestamp with the built-in timestamp type gets only its nullability
      // keyword; the base specification and identity are skipped.
      s = if (element.isNotNull) "not null" else "null"
    } else {
      s = super.makeColumnSpecification()
      // The identity suffix is appended only for a BasicTableColumn that has a sequence identity.
      makeIdentity((element as? BasicTableColumn)?.sequenceIdentity)?.let { s += it }
    }
    return s
  }

  override fun makeDefault(): String {
    var result = "default " + element.defaultExpression
    // A name is found only for an MsStoredColumn with a default constraint; the
    // CONSIDER_SURROGATE_NAMES option is passed to ModelFun.name.
    val constraintName = (element as? MsStoredColumn)
      ?.getDefaultConstraint()
      ?.let { quote(it, ModelFun.name(it, task.options[ScriptingOptionStatic.CONSIDER_SURROGATE_NAMES])) }
    if (constraintName != null) {
      // For example, expression 0 with constraint DF_x gives "constraint DF_x default 0", with the
      // name quoted.
      result = "constraint $constraintName $result"
    }
    return result
  }

  private fun makeIdentity(q: SequenceIdentity?): String? {
    if (q == null) return null
    val inc = q.increment
    val min = q.min
    // With min 1 and increment 1 this gives " identity"; with min 100 and increment 5 it gives "
    // identity(100, 5)". The leading space is there because the result is appended to the
    // specification.
    return if (min == BigInteger.ONE && inc == BigInteger.ONE) " identity"
    else " identity($min, $inc)"
  }
}
