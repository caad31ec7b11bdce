/*
 * Builds PostgreSQL DDL text. Two AlterProducer extensions write rename statements through
 * newCoding, and two functions turn a list of "key=value" strings into an options clause: one
 * writes into a producer's builder, the other returns a String. PgScriptGeneratorHelper picks a
 * PostgreSQL producer for each model element by its runtime type and hands any other element to
 * the inherited helper.
 */
package com.intellij.database.dialects.postgres.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.postgres.generator.producers.*
import com.intellij.database.dialects.postgres.model.*
import com.intellij.database.dialects.postgresgreenplumbase.generator.PgGPlumBaseScriptGeneratorHelper
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLikeTrigger

/**
 * Writes "alter <ptype> <parent> rename <ctype> <old> to <new>". A null parent or parent scope
 * name is passed to orError with the message "unknown parent".
 */
fun AlterProducer<*>.alterParentRename(ptype: String, ctype: String) {
  newCoding {
    +"alter" + ptype + orError(element.parent?.currentScopeName()) { "unknown parent" }
    +"rename" + ctype + name(fromNameScr()) + "to" + name(toNameScr())
  }
}

/**
 * Unlike alterParentRename, the owning table comes from likeTable and follows "on", so the result
 * reads "alter <type> <old> on <table> rename to <new>".
 */
fun AlterProducer<out PgGPlumBaseLikeTrigger>.alterRenameOnParent(type: String) {
  newCoding {
    +"alter" + type + name(fromNameScr()) + "on" + orError(element.likeTable?.currentScopeName()) { "unknown table name" }
    +"rename to" + name(toNameScr())
  }
}

/**
 * An empty list writes nothing, so callers can pass options without checking them first.
 */
fun ElementProducer<*>.appendOptions(options: List<String>) {
  if (options.isEmpty()) return
  builder.indenting {
    builder.append("options (", autoSpace = false)
  }
  // Each option is split at "=": the first piece is written as the key and the last piece as the
  // quoted value, so "fetch_size=100" becomes fetch_size '100'. A comma goes between entries but
  // not after the last one.
  options.forEachIndexed { idx, option ->
    option.split("=").let { keyValue ->
      builder.append(keyValue.first(), autoSpace = false)
      builder.append(" ", autoSpace = false)
      builder.append("\'${keyValue.last()}\'", autoSpace = false)
      if (idx != options.size - 1) builder.append(", ", autoSpace = false)
    }
  }
  // Unlike the earlier appends, the closing parenthesis uses the builder's default autoSpace
  // setting.
  builder.append(")")
}

/**
 * Gives the same text as appendOptions, but as a String. For ["a=1","b=2"] with wrap false it
 * returns " options (a '1', b '2')".
 */
fun optionsToString(options: List<String>, wrap: Boolean): String {
  if (options.isEmpty()) return ""
  val sb = StringBuilder()
  // The separator comes before the clause, so the result can be appended straight after the
  // preceding text. wrap puts the clause on its own line.
  sb.append(if (wrap)"\n" else " ")
  sb.append("options (")
  options.forEachIndexed { idx, option ->
    option.split("=").let { keyValue ->
      sb.append(keyValue.first())
      sb.append(" ")
      sb.append("\'${keyValue.last()}\'")
      if (idx != options.size - 1) sb.append(", ")
    }
  }
  sb.append(")")
  return sb.toString()
}

/**
 * PostgreSQL's producers: those of its own objects, then those it shares with Greenplum.
 */
object PgScriptGeneratorHelper : PgGPlumBaseScriptGeneratorHelper(Dbms.POSTGRES) {
  /**
   * Object kinds for which the generator may emit a "create ... if not exists" form.
   */
  override val supportsCreateIfNotExists: Set<ObjectKind> =
    setOf(ObjectKind.SCHEMA, ObjectKind.TABLE, ObjectKind.FOREIGN_TABLE, ObjectKind.INDEX, ObjectKind.SEQUENCE, ObjectKind.MAT_VIEW)

  /**
   * The when takes the first branch that matches, so a subtype has to be listed before any
   * supertype it extends.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> = when (element) {
    is PgTable -> PgCreateTable(context, element)
    is PgLocalTableColumn -> PgCreateLocalTableColumn(context, element)
    is PgMatView -> PgCreateMatView(context, element)
    is PgView -> PgCreateView(context, element)
    is PgRoutine -> PgCreateRoutine(context, element)
    is PgAggregate -> PgCreateAggregate(context, element)
    is PgSequence -> PgCreateSequence(context, element)
    is PgRole -> PgCreateRole(context, element)
    is PgCollation -> PgCreateCollation(context, element)
    is PgDefTypeCheck -> PgCreateDefTypeCheck(context, element)
    is PgAccessMethod -> PgCreateAccessMethod(context, element)
    is PgForeignDataWrapper -> PgCreateForeignDataWrapper(context, element)
    is PgForeignServer -> PgCreateForeignServer(context, element)
    is PgUserMapping -> PgCreateUserMapping(context, element)
    else -> super.createProducer(context, element)
  }

  /**
   * Dispatches on the alteration's source element; elements.cast gives the producer the alteration
   * typed to the matched element class.
   */
  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> =
    when (val element = elements.sourceElement) {
      is PgRoutine -> PgAlterRoutine(context, elements.cast(element))
      is PgSequence -> PgAlterSequence(context, elements.cast(element))
      is PgMatViewColumn -> PgAlterMatViewColumn(context, elements.cast(element))
      is PgDefTypeCheck -> PgAlterDefTypeCheck(context, elements.cast(element))
      else -> super.createAlterProducer(context, elements)
    }

  /**
   * Only user mappings get their own drop producer here.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> = when (element) {
    is PgUserMapping -> PgDropUserMapping(context, element)
    else -> super.createDropProducer(context, element)
  }
}
