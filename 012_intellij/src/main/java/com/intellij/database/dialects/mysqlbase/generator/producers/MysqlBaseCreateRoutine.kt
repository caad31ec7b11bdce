/*
 * Builds a MySQL-family CREATE statement for a routine: a function when a return argument exists,
 * otherwise a procedure, then an optional comment clause and the routine body.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.CreateRoutine
import com.intellij.database.dialects.mysqlbase.generator.definer
import com.intellij.database.dialects.mysqlbase.generator.mariaOrReplace
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoutine

class MysqlBaseCreateRoutine(context: ScriptingContext, element: MysqlBaseRoutine) :
  CreateRoutine<MysqlBaseRoutine>(context, element) {
  override fun produceCreate() {
    // Return or result arguments are left out because a function's return type is written in the
    // returns clause instead.
    val args = element.arguments.jbi().filter { it.argumentDirection.isReturnOrResult.not() }
    newCoding {
      // Only procedure parameters get their direction name written before them.
      if (element.returnArgument != null) {
        +"create" + mariaOrReplace() + definer(element.definer) + "function" + fqName()
        -"(" - args.joined(", ") { -scr(it) + script(it.dataType) } - ")"
        +"returns" + argDataType(element.returnArgument)
      }
      else {
        +"create" + mariaOrReplace() + definer(element.definer) + "procedure" + fqName()
        -"(" - args.joined(", ") {
          -it.argumentDirection.name + scr(it) + script(it.dataType)
        } - ")"
      }
      // getSqlString turns the comment text into a SQL string literal.
      element.comment?.run {
        +"comment" + getSqlString(this)
      }
      newLine()
      +{
        source(element.sourceText?.content)
      }
    }
  }

  /**
   * Does nothing because the comment is already written inside the create statement.
   */
  override fun produceComment(exists: Boolean, comment: String?) = Unit
}
