package com.intellij.database.dialects.sybase.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.sybase.generator.producers.*
import com.intellij.database.dialects.sybase.model.*
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicIndex
import com.intellij.database.model.basic.BasicLikeColumn
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.script.generator.NamingService

/**
 * "exec sp_rename '<old qualified name>', '<new name>'" (with 'column' or 'index' for those).
 */
fun AlterProducer<*>.spRename() {
  // Only columns and indices pass a third argument. For other elements type is null and the call
  // has two arguments.
  val type = when (element) {
    is BasicLikeColumn -> "column"
    is BasicIndex -> "index"
    else -> null
  }
  newCoding {
    +"exec sp_rename" + getSqlString(fqFromName()) - "," + getSqlString(toName())
    type?.let { -"," + getSqlString(it) }
  }
}

/**
 * Sybase ASE's scripts: statements separated by "go" lines, names in square brackets, no comments.
 */
object SybaseScriptGeneratorHelper : ScriptGeneratorHelper(Dbms.SYBASE) {
  /**
   * Each statement is followed by "go" on a line of its own.
   */
  override val statementDelimiterStr: String = "go"
  override val statementDelimiterOwnsLine: Boolean = true
  /**
   * No comments are written into generated scripts.
   */
  override val supportsComments: Boolean = false

  /**
   * The same service is used whatever the model or database, null included.
   */
  override fun getNamingService(model: BasicModel?, database: BasicDatabase?): NamingService = SybaseNamingService

  /**
   * An index is known by its table.
   */
  override fun qualifier(element: BasicElement): BasicElement? =
    if (element is AseIndex) element.likeTable else super.qualifier(element)

  /**
   * The first matching branch wins, and kinds not listed fall back to the base helper.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> = when (element) {
    is AseProcedureGroup -> AseCreateProcedureGroup(context, element)
    is AseProcedure -> AseCreateProcedure(context, element)
    is AseTableColumn -> AseCreateTableColumn(context, element)
    is AseIndex -> AseCreateIndex(context, element)
    else -> super.createProducer(context, element)
  }

  /**
   * AseConstraint is tested before AseIndex, so an element that is both gets the constraint's
   * drop.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> = when (element) {
    is AseProcedureGroup -> AseDropProcedureGroup(context, element)
    is AseTableColumn -> AseDropTableColumn(context, element)
    is AseConstraint -> AseDropConstraint(context, element)
    is AseIndex -> AseDropIndex(context, element)
    else -> super.createDropProducer(context, element)
  }

  /**
   * The producer is chosen by the source element's kind, and cast narrows the alteration to that
   * kind.
   */
  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> =
    when (val element = elements.sourceElement) {
      is AseDatabase -> AseAlterDatabase(context, elements.cast(element))
      is AseTable -> AseAlterTable(context, elements.cast(element))
      is AseTableColumn -> AseAlterTableColumn(context, elements.cast(element))
      is AseIndex -> AseAlterIndex(context, elements.cast(element))
      is AseProcedureGroup -> AseAlterProcedureGroup(context, elements.cast(element))
      is AseProcedure -> AseAlterProcedure(context, elements.cast(element))
      else -> super.createAlterProducer(context, elements)
    }
}
