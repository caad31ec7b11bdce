/*
 * Generates Oracle CREATE TABLE scripts for OraTable elements by extending the shared CreateTable
 * producer. produceCreate chooses between an object table, written as `create table <name> of
 * <type>`, and the inherited path. The inherited path calls the header and footer overrides here
 * to add the temporary or plain prefix and at most one trailing clause. Table comments go through
 * commentStatement.
 */
package com.intellij.database.dialects.oracle.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.oracle.model.OraTable
import com.intellij.database.model.properties.TableOrganization

class OraCreateTable(context: ScriptingContext,
                     element: OraTable) : CreateTable<OraTable>(context, element) {
  override fun produceCreate() {
    if (element.rowTypeObjectName != null) {
      generateObjectTable()
    } else {
      super.produceCreate()
    }
  }

  private fun generateObjectTable() {
    val schemaName = element.rowTypeSchemaName
    // The row type's schema is dropped when it equals the table's own schema, so for a table in
    // schema A typed by A.T only T is written.
    val actualSchemaName = if (schemaName == element.schemaName) null else schemaName
    val objectName = element.rowTypeObjectName!!
    val typeName = if (actualSchemaName == null) context.naming.nameToScript(objectName, false)
    else "${context.naming.nameToScript(actualSchemaName, false)}.${context.naming.nameToScript(objectName, false)}"
    newCoding { + "create table" + fqName() + "of" + typeName }
  }

  override fun NewCodingAdapter.produceHeader() {
    if (element.isTemporary) {
      + "create global temporary table" + this@OraCreateTable.ifNotExists(element.kind) + fqName()
    } else {
      + "create table" + this@OraCreateTable.ifNotExists(element.kind) + fqName()
    }
  }

  override fun NewCodingAdapter.produceFooter() {
    // Only the first matching branch is emitted, so a clustered table gets just its cluster clause
    // even if it is also index-organized or temporary.
    when {
      element.clusterName != null -> {
        val clusterName = element.clusterName!!.scr
        val clusterKeys = element.clusterColNames.joinToString { it.scr }
        + "cluster" + clusterName + "(" - clusterKeys - ")"
      }
      element.organization == TableOrganization.INDEX -> {
        + "organization index"
      }
      element.isTemporary -> when {
        element.isTemporaryPreserve -> + "on commit preserve rows"
        else                        -> + "on commit delete rows"
      }
    }
  }

  /**
   * The exists flag is ignored; a comment statement for the table is always produced from the
   * given comment.
   */
  override fun produceComment(exists: Boolean, comment: String?) {
    commentStatement("table", comment)
  }
}
