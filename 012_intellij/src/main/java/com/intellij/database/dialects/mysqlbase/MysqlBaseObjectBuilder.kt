/*
 * Fills MySQL-family model objects (tables, columns, events, triggers, routines, views and
 * arguments) from parsed SQL by walking the PSI children of the source statement and reading each
 * clause by the keyword token it starts with. build and partialBuild pick a builder by model type.
 * Each builder first lets the base builder or buildBasicElement fill common data, then collects
 * clause values into locals and assigns them once the walk ends. So a clause absent from the
 * source sets most properties to null or a default rather than keeping an older value. Every
 * sourceText assignment here happens inside a model.writeSources block.
 */
package com.intellij.database.dialects.mysqlbase

import com.intellij.database.dialects.base.SqlObjectBuilderImpl
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModArgument
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModEvent
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModRoutine
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModTable
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModTableColumn
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModTrigger
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModView
import com.intellij.database.model.DasObject
import com.intellij.database.model.SequenceIdentity
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModRoutine
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.basic.BasicModTrigger
import com.intellij.database.model.basic.BasicModView
import com.intellij.database.model.properties.MysqlColumnKind
import com.intellij.database.model.properties.MysqlEventStatus
import com.intellij.database.script.CompositeText
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.TokenSet
import com.intellij.sql.dialects.mysql.MysqlTokens.MYSQL_STORED
import com.intellij.sql.dialects.mysql.MysqlTokens.MYSQL_VIRTUAL
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_AT
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_CHARSET
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_COLLATE
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_DEFINER
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_DISABLE
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_ENABLE
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_ENDS
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_ENGINE
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_EVERY
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_NOT
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_ON
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_PRESERVE
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_SLAVE
import com.intellij.sql.dialects.mysql.MysqlTypes.MYSQL_STARTS
import com.intellij.sql.psi.SqlClause
import com.intellij.sql.psi.SqlColumnDefinition
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_CLAUSE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_COLUMN_GENERATED_AS_IDENTITY_CLAUSE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_COLUMN_GENERATED_CLAUSE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_GENERIC_SETTINGS_CLAUSE
import com.intellij.sql.psi.SqlCompositeElementTypes.SQL_USER_REFERENCE
import com.intellij.sql.psi.SqlCreateProcedureStatement
import com.intellij.sql.psi.SqlCreateStatement
import com.intellij.sql.psi.SqlCreateTableStatement
import com.intellij.sql.psi.SqlCreateTriggerStatement
import com.intellij.sql.psi.SqlCreateViewStatement
import com.intellij.sql.psi.SqlExpression
import com.intellij.sql.psi.SqlIntervalLiteralExpression
import com.intellij.sql.psi.SqlReferenceExpression
import com.intellij.sql.psi.SqlStatement

import java.util.Date

/**
 * Extends the generic builder with MySQL-specific clauses such as DEFINER, ENGINE, CHARSET and
 * COLLATE, event schedules and generated columns, and falls back to the inherited behaviour for
 * everything else.
 */
class MysqlBaseObjectBuilder : SqlObjectBuilderImpl() {

  /**
   * Four model types get MySQL handling here; routines and views reach this class through the
   * inherited build, via the overridden buildRoutine and buildView.
   */
  override fun build(obj: BasicModElement, source: DasObject) {
    when (obj) {
      is MysqlBaseModTable -> buildTable(obj, source)
      is MysqlBaseModTableColumn -> buildColumn(obj, source, false)
      is MysqlBaseModEvent -> buildEvent(obj, source)
      is MysqlBaseModTrigger -> buildTrigger(obj, source)
      else -> super.build(obj, source)
    }
  }

  private fun buildTrigger(obj: MysqlBaseModTrigger, source: DasObject) {
    // The cast selects the inherited buildTrigger that takes a BasicModTrigger, so this calls the
    // base implementation rather than recursing into this private overload.
    buildTrigger(obj as BasicModTrigger, source)

    obj.model.writeSources {
      // The trigger's source text is the text of the first statement nested inside CREATE TRIGGER,
      // which is the trigger body, not the whole CREATE text.
      obj.sourceText = findChild<SqlStatement>(source as? SqlCreateTriggerStatement)?.text?.let { asComposite(it) }
    }

    var definer: String? = null
    if (source is SqlCreateTriggerStatement) {
      // If several DEFINER clauses occur, the last one wins; with none, or a source that is not
      // CREATE TRIGGER, definer ends up null.
      forEachChild(source) { element ->
        if (element is SqlClause) {
          if (element.firstChild?.elementType == MYSQL_DEFINER) {
            definer = findChild(element, SQL_USER_REFERENCE)?.let { ref -> getUserSpec(ref) }
          }
        }
      }
    }
    obj.definer = definer
  }

  override fun buildRoutine(obj: BasicModRoutine, source: DasObject) {
    // Common routine data is built first, then only the definer is added, from a DEFINER clause of
    // a CREATE PROCEDURE source.
    super.buildRoutine(obj, source)

    var definer: String? = null
    if (source is SqlCreateProcedureStatement) {
      forEachChild(source) { element ->
        if (element is SqlClause) {
          if (element.firstChild?.elementType == MYSQL_DEFINER) {
            definer = findChild(element, SQL_USER_REFERENCE)?.let { ref -> getUserSpec(ref) }
          }
        }
      }
    }
    (obj as MysqlBaseModRoutine).definer = definer
  }

  override fun buildRoutineSources(obj: BasicModSourceAware, source: DasObject) {
    obj.model.writeSources {
      // Routine sources are set only when the source is a CREATE PROCEDURE statement; otherwise
      // sourceText becomes null.
      obj.sourceText = findChild<SqlStatement>(source as? SqlCreateProcedureStatement)?.text?.let { asComposite(it) }
    }
  }

  override fun buildView(obj: BasicModView, source: DasObject) {
    // The base view data is filled first; the definer is read the same way as for triggers and
    // routines.
    super.buildView(obj, source)
    var definer: String? = null
    if (source is SqlCreateViewStatement) {
      forEachChild(source) { element ->
        if (element is SqlClause) {
          if (element.firstChild?.elementType == MYSQL_DEFINER) {
            definer = findChild(element, SQL_USER_REFERENCE)?.let { ref -> getUserSpec(ref) }
          }
        }
      }
    }
    (obj as MysqlBaseModView).definer = definer
  }

  override fun buildViewSource(obj: BasicModView, source: DasObject) {
    obj.model.writeSources {
      obj.sourceText = super.getViewQuery(source, CompositeText.Kind.DECOMPILED_TEXT)
    }
  }

  private fun buildTable(obj: MysqlBaseModTable, source: DasObject) {
    // The cast calls the generic element builder for the name and shared attributes before the
    // table options are read.
    buildBasicElement(obj as BasicModElement, source)

    var engine: String? = null
    var charset: String? = null
    var collation: String? = null
    if (source is SqlCreateTableStatement) {
      // Each option clause is recognised by its first token and its value is taken from its last
      // child; a repeated option keeps the last value seen.
      forEachChild(source) { element ->
        if (element is SqlClause) {
          val type = element.firstChild?.elementType
          if (type == MYSQL_ENGINE) {
            engine = extractName(element.lastChild)
          }
          else if (type == MYSQL_CHARSET) {
            charset = extractName(element.lastChild)
          }
          else if (type == MYSQL_COLLATE) {
            collation = extractName(element.lastChild)
          }
        }
      }
    }
    obj.engine = engine
    // Without a COLLATE clause the charset name is stored as the collation, e.g. ENGINE=InnoDB
    // CHARSET=utf8mb4 gives engine InnoDB and collation utf8mb4.
    obj.collation = collation ?: charset
  }

  /**
   * Only columns and routine arguments are handled; a partial column build skips the basic element
   * data and the ON UPDATE value.
   */
  override fun partialBuild(obj: DasObject, source: DasObject) {
    if (obj is MysqlBaseModTableColumn) {
      buildColumn(obj, source, true)
    }
    else if (obj is MysqlBaseModArgument) {
      buildArgument(obj, source)
    }
  }

  private fun buildEvent(obj: MysqlBaseModEvent, source: DasObject) {
    buildBasicElement(obj as BasicModElement, source)

    var definer: String? = null
    var starts: String? = null
    var ends: String? = null
    var interval: String? = null
    var preserve = false
    var status: MysqlEventStatus? = null
    if (source is SqlCreateStatement) {
      // Clauses are matched by element type rather than PSI class; later clauses of the same kind
      // overwrite earlier ones.
      forEachChild(source) { element ->
        if (element.elementType == SQL_CLAUSE) {
          val type = element.firstChild?.elementType
          if (type == MYSQL_DEFINER) {
            definer = findChild(element, SQL_USER_REFERENCE)?.let { ref -> getUserSpec(ref) }
          }
          else if (type == MYSQL_ENABLE) {
            status = MysqlEventStatus.ENABLED
          }
          else if (type == MYSQL_DISABLE) {
            // DISABLE followed by a SLAVE token gives SLAVESIDE_DISABLED; plain DISABLE falls
            // through to DISABLED on the next line.
            status = if (findChild(element, MYSQL_SLAVE) != null) MysqlEventStatus.SLAVESIDE_DISABLED else null
            status = status ?: MysqlEventStatus.DISABLED
          }
          else if (type == MYSQL_ON) {
            // An ON clause ending in PRESERVE is the completion setting: ON COMPLETION NOT
            // PRESERVE gives false, and without NOT it gives true. Any other ON clause is read as
            // the schedule held in its nested clause.
            val lastType = element.lastChild?.elementType
            if (lastType == MYSQL_PRESERVE) {
              preserve = findChild(element, MYSQL_NOT) == null
            }
            else {
              getSchedule(findChild(element, SQL_CLAUSE)) { s, e, i ->
                starts = s
                ends = e
                interval = i
              }
            }
          }
        }
      }
    }
    obj.definer = definer
    obj.starts = starts
    obj.ends = ends
    obj.interval = interval
    obj.isPreserve = preserve
    obj.status = status
    obj.model.writeSources {
      // The event keeps the text of the first statement inside CREATE EVENT, the event body, as
      // its source.
      obj.sourceText = findChild<SqlStatement>(source as SqlCreateStatement)?.text?.let { asComposite(it) }
    }
  }

  // Passes starts, ends and interval of an AT or EVERY schedule clause to res
  private inline fun getSchedule(schedule: PsiElement?, res: (String?, String?, String?) -> Unit) {
    // AT schedules set only starts, to the time expression. EVERY schedules set all three: STARTS
    // and ENDS expressions plus the interval literal text, with a fixed marker when no interval
    // literal is found. Any other shape reports three nulls.
    val type = schedule?.firstChild?.elementType
    if (type == MYSQL_AT) {
      res(findChild<SqlExpression>(schedule)?.text, null, null)
    }
    else if (type == MYSQL_EVERY) {
      val iv = findChild<SqlIntervalLiteralExpression>(schedule)
      getStartsEnds(schedule) { s, e ->
        res(findChild<SqlExpression>(s)?.text, findChild<SqlExpression>(e)?.text, iv?.text ?: "???")
      }
    }
    else {
      res(null, null, null)
    }
  }

  /**
   * Finds the STARTS and ENDS sub-clauses of a schedule and hands them to res, passing null for
   * any that is absent; if one repeats, the last wins.
   */
  private inline fun getStartsEnds(schedule: PsiElement?, res: (PsiElement?, PsiElement?) -> Unit) {
    var starts: PsiElement? = null
    var ends: PsiElement? = null

    forEachChild(schedule) {
      if (it.elementType == SQL_CLAUSE) {
        val type = it.firstChild?.elementType
        if (type == MYSQL_STARTS) {
          starts = it
        }
        else if (type == MYSQL_ENDS) {
          ends = it
        }
      }
    }

    res(starts, ends)
  }

  private fun findDate(clause: PsiElement?): Date? {
    return findChild<SqlExpression>(clause)?.let { evaluateDate(it) }
  }

  private fun evaluateDate(expr: SqlExpression): Date? {
    return null
  }

  // Renders a user reference as "user@host" when it has both parts
  private fun getUserSpec(ref: PsiElement): String? {
    // Non-reference elements give no definer at all.
    if (ref !is SqlReferenceExpression) return null

    val f = ref.firstChild
    val l = ref.lastChild
    // A qualified user such as admin@localhost has a reference as both its first and last child,
    // giving their names joined with @; otherwise the reference's own name is used as is.
    if (f is SqlReferenceExpression && l is SqlReferenceExpression) {
      return "${f.getName()}@${l.getName()}"
    }
    else {
      return ref.name
    }
  }

  // The keywords after a generated column's expression that say how its value is kept.
  private val computedTypeTokens = TokenSet.create(MYSQL_VIRTUAL, MYSQL_STORED)

  private fun buildColumn(obj: MysqlBaseModTableColumn, source: DasObject, partial: Boolean) {
    if (!partial) {
      // Full builds fill the basic element data first; partial builds update only the
      // generation-related properties below.
      buildBasicElement(obj as BasicModElement, source)
    }

    var generated: MysqlColumnKind = MysqlColumnKind.NORMAL
    var generationExpr: String? = null
    var onUpdateExpr: String? = null
    var isAutoInc = false

    if (source is SqlColumnDefinition) {
      forEachChild(source) { element ->
        when {
          element.elementType == SQL_COLUMN_GENERATED_CLAUSE -> {
            // The VIRTUAL or STORED keyword is a sibling of the generated clause, not a child;
            // when neither is present, the column is treated as VIRTUAL.
            val token = findSibling(element) { computedTypeTokens.contains(it.elementType) }?.elementType ?: MYSQL_VIRTUAL
            generated = if (token == MYSQL_VIRTUAL) MysqlColumnKind.GENERATED_VIRTUAL else MysqlColumnKind.GENERATED_STORED
            generationExpr = findChild<SqlExpression>(element)?.text
          }
          element.elementType == SQL_COLUMN_GENERATED_AS_IDENTITY_CLAUSE -> {
            isAutoInc = true
          }
          // ON UPDATE is read only in full builds, matching the assignment guard further down.
          element.elementType == SQL_GENERIC_SETTINGS_CLAUSE && !partial -> {
            onUpdateExpr = findChild<SqlExpression>(element)?.text
          }
        }
      }
    }

    obj.columnKind = generated
    // The generation expression replaces the default expression only when one was found, so a
    // normal column keeps its existing default.
    if (generationExpr != null) obj.defaultExpression = generationExpr
    if (!partial) obj.onUpdate = onUpdateExpr
    // An identity clause marks the column as auto-increment with an unknown sequence; without one,
    // any identity is cleared.
    obj.sequenceIdentity = if (isAutoInc) SequenceIdentity.UNKNOWN else null
  }
}
