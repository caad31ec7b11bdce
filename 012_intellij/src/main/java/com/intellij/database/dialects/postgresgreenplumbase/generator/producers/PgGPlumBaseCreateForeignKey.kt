/*
 * Foreign-key creation for PostgreSQL/Greenplum, differing from PgBaseCreateForeignKey only in how
 * referential actions become keywords.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseCreateForeignKey
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseForeignKey
import com.intellij.database.model.properties.CascadeRule

class PgGPlumBaseCreateForeignKey(context: ScriptingContext, element: PgGPlumBaseForeignKey)
  : PgBaseCreateForeignKey(context, element) {
  /**
   * A null rule and no_action both give null; every other rule gives its own keyWord.
   */
  override fun makeCascadeRuleKeyword(rule: CascadeRule?): String? = if (rule != null && rule !== CascadeRule.no_action) rule.keyWord else null
}
