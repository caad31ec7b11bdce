/*
 * Generates SQL Server DDL scripts. Top-level extension functions write "exec sp_rename" calls and
 * the extended-property calls that store comments as "MS_Description", naming the target through a
 * chain of level type and name pairs built from the element's parents. getObjectType maps a model
 * kind to the level type word these calls need. MsScriptGeneratorHelper picks the create, drop,
 * alter and execute generators for each SQL Server model element. A default constraint gets an
 * inline variant when the statement for its column already writes it, judged from the target
 * deltas when creating and the source deltas when dropping.
 */
package com.intellij.database.dialects.mssql.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.BaseExecuteGenerator
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.mssql.generator.producers.*
import com.intellij.database.dialects.mssql.model.*
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ElementCreation
import com.intellij.database.model.ElementDelta
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.script.generator.NamingService
import com.intellij.database.script.generator.ScriptLocus
import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.ScriptingContextNewCodingAdapterClosure63
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.model.DasRoutine
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import org.intellij.lang.annotations.Language

/**
 * Writes the current qualified name, then the new name, then the object-type argument only when a
 * type is given.
 */
fun AlterProducer<*>.spRename(type: String?) {
  newCoding {
    +"exec sp_rename" + getSqlString(fqFromName()) - "," + ScriptingContextNewCodingAdapterClosure63(this, toNameScr())

    if(type != null)  -"," + getSqlString(type)
  }
}

/**
 * Chooses the procedure from the source and target comments. No old comment adds, no new comment
 * drops, and both present updates. For example, "a" to null gives "sp_dropextendedproperty" with
 * no value argument. Kinds without a level type report an error and write nothing.
 */
fun AlterProducer<BasicElement>.msAlterComment() {
  newCoding {
    val type = getObjectType(element)

    if(type == null) {
      error("comment on ${element.kind} not supported")
      return@newCoding
    }

    +"exec" + (
      when {
        element.comment == null -> {
          "sp_addextendedproperty"
        }
        to.comment == null -> {
          "sp_dropextendedproperty"
        }
        else -> {
          "sp_updateextendedproperty"
        }
      }
    ) + "'MS_Description'"
    to.comment?.let {
      -"," + getSqlString(it)
    }

    // The path ends with the element's new name, not its old one.
    appendExtenderPropertyPath(element, toName())
  }
}

/**
 * Here the caller says whether the property already exists. "exists = false" always means add, and
 * otherwise a null comment drops and a non-null comment updates.
 */
fun CreateProducer<*>.msAlterComment(exists:Boolean, comment:String?) {
  newCoding {
    // The element must be non-null, because "!!" throws otherwise.
    val type = getObjectType(element!!)

    if(type == null) {
      error("comment on ${element.kind} not supported")
      return@newCoding
    }

    +"exec" + (
      when {
        !exists -> {
          "sp_addextendedproperty"
        }
        comment == null -> {
          "sp_dropextendedproperty"
        }
        else -> {
          "sp_updateextendedproperty"
        }
      }
    ) + "'MS_Description'"
    if(comment != null) {
      -"," + getSqlString(comment)
    }

    appendExtenderPropertyPath(element, this@msAlterComment.name())
  }
}

/**
 * Recurses into the parent before writing its own pair, so the pairs run from outermost to
 * innermost, e.g. ", 'SCHEMA', 'dbo', 'TABLE', 't', 'COLUMN', 'c'". The recursion stops at the
 * first element whose kind has no level type, such as a database, and none of that element's
 * ancestors are written either.
 */
fun ElementProducer<*>.appendExtenderPropertyPath(e:BasicElement, alias:String?) {
  @Language("SQL") val tp = getObjectType(e) ?: return
  sqlClause {
    e.parent?.let { appendExtenderPropertyPath(it, it.name) }
    -"," + getSqlString(tp) - "," + (alias?.let{getSqlString(alias)})
  }
}

/**
 * Returns null for every kind that is not listed, and for a ROUTINE element that is not a
 * DasRoutine. Keys, foreign keys, checks and defaults all map to "CONSTRAINT", and table and alias
 * types both map to "TYPE".
 */
fun getObjectType(obj: BasicElement) : String? {
  return when(obj.kind) {
    ObjectKind.SCHEMA -> "SCHEMA"
    ObjectKind.TABLE -> "TABLE"
    ObjectKind.SYNONYM -> "SYNONYM"
    ObjectKind.ROUTINE -> when {
      obj !is DasRoutine -> null
      else -> if(obj.routineKind == DasRoutine.Kind.FUNCTION) "FUNCTION" else "PROCEDURE"
    }
    ObjectKind.VIEW -> "VIEW"
    ObjectKind.TABLE_TYPE,
    ObjectKind.ALIAS_TYPE -> "TYPE"
    ObjectKind.COLUMN -> "COLUMN"
    ObjectKind.INDEX -> "INDEX"
    ObjectKind.TRIGGER -> "TRIGGER"
    ObjectKind.ARGUMENT -> "PARAMETER"
    ObjectKind.FOREIGN_KEY,
    ObjectKind.KEY,
    ObjectKind.CHECK,
    ObjectKind.DEFAULT -> "CONSTRAINT"
    ObjectKind.NONE -> null
    else -> null
  }
}

/**
 * SQL Server's scripts: statements separated by "go" lines, names in square brackets, comments as extended properties.
 */
object MsScriptGeneratorHelper : ScriptGeneratorHelper(Dbms.MSSQL) {
  override val statementDelimiterStr: String = "go"
  override val statementDelimiterOwnsLine: Boolean = true

  /**
   * The same naming service is returned whatever model and database are passed, including null.
   */
  override fun getNamingService(model: BasicModel?, database: BasicDatabase?): NamingService = MsNamingService

  /**
   * An index is known by its table; constraints (unqualified where they are written) by their schema.
   */
  override fun qualifier(element: BasicElement): BasicElement? =
    if (element is MsIndex) element.likeTable else super.qualifier(element)

  /**
   * The first matching branch wins, and elements that match no branch fall back to the base
   * helper.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> = when (element) {
    is MsDatabase -> MsCreateDatabase(context, element)
    is MsSchema -> MsCreateSchema(context, element)
    is MsTableType -> MsCreateTableType(context, element)
    is MsTable -> MsCreateTable(context, element)
    is MsView -> MsCreateView(context, element)
    is MsLikeColumn -> MsCreateLikeColumn(context, element)
    is MsKey -> MsCreateKey(context, element)
    is MsForeignKey -> MsCreateForeignKey(context, element)
    is MsCheck -> MsCreateCheck(context, element)
    is MsDefaultConstraint ->
      if (isWrittenByColumn(context, element, context.byTarget)) MsCreateInlineDefaultConstraint(context, element)
      else MsCreateDefaultConstraint(context, element)
    is MsIndex -> MsCreateIndex(context, element)
    is MsTrigger -> MsCreateTrigger(context, element)
    is MsRoutine -> MsCreateRoutine(context, element)
    is MsSequence -> MsCreateSequence(context, element)
    is MsSynonym -> MsCreateSynonym(context, element)
    is MsAliasType -> MsCreateAliasType(context, element)
    else -> super.createProducer(context, element)
  }

  /**
   * Whether the default constraint is written by the statement of its column: one that creates the column (or its
   * table), or alters its default.
   */
  private fun isWrittenByColumn(context: ScriptingContext, constraint: MsDefaultConstraint, deltas: Map<BasicElement, ElementDelta<*>>): Boolean {
    // Returns false when there is no table, or when the constraint's first column name matches no
    // column in that table. Only the first column name is checked.
    val table = constraint.likeTable ?: return false
    val column = constraint.colNames.firstOrNull()?.let { name -> table.columns.find { it.name == name } } ?: return false
    // Creating either the table or the column writes the default inline.
    if (deltas[table] is ElementCreation<*> || deltas[column] is ElementCreation<*>) return true
    val alteration = deltas[column] as? ElementAlteration<*> ?: return false
    // Returns true only if the default expression changed. Changing it from (0) to (1) gives true,
    // while changing only the type with the same default gives false. A missing delta or any delta
    // that is not an alteration gives false.
    return (alteration.sourceElement as? MsTableColumn)?.defaultExpression != (alteration.targetElement as? MsTableColumn)?.defaultExpression
  }

  /**
   * The default-constraint branch comes before the MsConstraint branch, so the inline check is
   * tried first. It is checked against the source-side deltas.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> = when (element) {
    is MsSchema -> MsDropSchema(context, element)
    is MsDefaultConstraint ->
      if (isWrittenByColumn(context, element, context.bySource)) MsDropInlineDefaultConstraint(context, element)
      else MsDropConstraint(context, element)
    is MsConstraint -> MsDropConstraint(context, element)
    is MsIndex -> MsDropIndex(context, element)
    else -> super.createDropProducer(context, element)
  }

  /**
   * Dispatch goes by the element before the change, and "cast" narrows the alteration to that
   * element's type.
   */
  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> =
    when (val element = elements.sourceElement) {
      is MsDatabase -> MsAlterDatabase(context, elements.cast(element))
      is MsSchema -> MsAlterSchema(context, elements.cast(element))
      is MsTable -> MsAlterTable(context, elements.cast(element))
      is MsView -> MsAlterView(context, elements.cast(element))
      is MsTableColumn -> MsAlterTableColumn(context, elements.cast(element))
      is MsKey -> MsAlterKey(context, elements.cast(element))
      is MsForeignKey -> MsAlterForeignKey(context, elements.cast(element))
      is MsCheck -> MsAlterCheck(context, elements.cast(element))
      is MsIndex -> MsAlterIndex(context, elements.cast(element))
      is MsTrigger -> MsAlterTrigger(context, elements.cast(element))
      is MsRoutine -> MsAlterRoutine(context, elements.cast(element))
      is MsSequence -> MsAlterSequence(context, elements.cast(element))
      else -> super.createAlterProducer(context, elements)
    }

  /**
   * The columns, keys and checks of a table type are written in its statement only.
   */
  override fun <T : BasicElement?> produceCreate(producer: CreateProducer<T>) {
    // Skipped only in the OUTSIDE locus. Children of a table type in any other locus are produced
    // as usual.
    if (producer.context.locus == ScriptLocus.OUTSIDE && producer.element?.parent is MsTableType) return
    super.produceCreate(producer)
  }

  override fun createExecuteGenerator(context: ScriptingContext): BaseExecuteGenerator = MsExecuteGenerator(context)
}
