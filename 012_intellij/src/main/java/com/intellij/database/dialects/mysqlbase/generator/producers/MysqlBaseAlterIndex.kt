package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterIndex
import com.intellij.database.dialects.base.generator.supportedSince
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseIndex
import com.intellij.database.model.ElementAlteration

class MysqlBaseAlterIndex(context: ScriptingContext, elements: ElementAlteration<out MysqlBaseIndex>): AlterIndex<MysqlBaseIndex>(context, elements) {
  /**
   * An index comment can be altered in place only on servers at INDEX_COMMENT_VER or later.
   */
  override fun canAlterComment() = supportedSince(INDEX_COMMENT_VER)

  // any changed flag forces recreation, except a rename or a comment change the server can apply in place
  override fun requireRecreate(): Boolean = foldFlags(false) { f, it ->
    f || !(it === isAnyRename && hasRename() || it === isAlterComment && !task.version.isOrGreater(INDEX_COMMENT_VER)) &&
    it.v
  }
}
