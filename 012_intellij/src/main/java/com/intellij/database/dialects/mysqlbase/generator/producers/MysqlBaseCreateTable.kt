/*
 * Adapts table creation to MySQL-family servers: the table comment goes into the footer after the
 * columns instead of a separate statement, followed by engine and collation specs, while the
 * create-or-replace keyword depends on server flavor and version.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.base.generator.producers.createOrReplace
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTable
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.util.Version

class MysqlBaseCreateTable(context: ScriptingContext, element: MysqlBaseTable) : CreateTable<MysqlBaseTable>(context, element) {

  /**
   * Left empty because the comment is written inline by produceFooter.
   */
  override fun produceComment(exists: Boolean, comment: String?) {}

  override fun ScriptingContext.NewCodingAdapter.produceFooter() {
    element.comment?.let { +"comment" + getSqlString(it) }
    +makeEngineSpec(element.engine)
    +makeTableCollationSpec(element.collation)
  }

  override fun makeCreateOrReplace(): String {
    return if (options[ScriptingOptionStatic.CREATE_OR_REPLACE] && context.isMaria) {
      // A MariaDB server at 10.0.8 or later gets createOrReplace(); at 10.0.7 it falls back to
      // plain create even with the option on.
      if (context.serverVersion >= Version.of(10, 0, 8)) createOrReplace()
      else "create"
    } else {
      // Non-MariaDB servers, or the option turned off, keep the base behavior.
      super.makeCreateOrReplace()
    }
  }
}
