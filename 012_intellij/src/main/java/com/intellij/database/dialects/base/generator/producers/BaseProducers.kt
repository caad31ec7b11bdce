/*
 * Shared helpers for producers: rename detection on case-adjusted names, unchecked alteration
 * casts, SQL keywords gated by options and dialect, comment statements, and matching source to
 * target elements. Keyword helpers return null when a clause is left out, so callers can drop it.
 */
package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNamedElement
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.util.Case
import com.intellij.database.util.Casing

fun checkRenameImpl(o1: BasicElement?, o2: BasicElement?): Boolean {
  // Exactly one null counts as a rename; two nulls do not.
  if (o1 == null || o2 == null) return o1 !== o2
  if (o1 is BasicNamedElement && o2 is BasicNamedElement && o1.isNameSurrogate && o2.isNameSurrogate) return false
  val c1 = getCase(o1)
  val c2 = getCase(o2)
  // Each name is normalized by its own element's case before comparing.
  return c1.apply(o1.name) != c2.apply(o2.name)
}

private fun getCase(e: BasicElement): Case {
  val casing = e.casingProvider?.getCasing(e.kind, e) ?: Casing.EXACT
  // The flag passed to choose is true only for scripted, unquoted named elements; every other
  // element passes false.
  return casing.choose(if (e is BasicNamedElement) e.isNameScripted && !e.isNameQuoted else false)
}

/**
 * Unchecked cast; e only fixes the type parameter and is never read.
 */
fun<T : BasicElement> ElementAlteration<*>.cast(e: T) = this as ElementAlteration<T>

@JvmName("castOf")
fun<T : BasicElement> cast(elements: ElementAlteration<*>, e: T) = elements.cast(e)

fun ElementProducer<*>.createOrReplace(kind: ObjectKind) =
  if (context.helper.canCreateOrReplace(kind)[context.task.version]) createOrReplace() else "create"

fun ElementProducer<*>.createOrReplace() =
  if (options[ScriptingOptionStatic.CREATE_OR_REPLACE]) "create or replace" else "create"

fun ElementProducer<*>.orReplace() =
  if (options[ScriptingOptionStatic.CREATE_OR_REPLACE]) "or replace" else null

fun ElementProducer<*>.ifNotExists(kind: ObjectKind) =
  if (context.helper.canCreateIfNotExists(kind)[context.task.version]) ifNotExists() else null

/**
 * "if exists" when the options ask for it.
 */
fun ElementProducer<*>.ifExists() =
  if (context.options[ScriptingOptionStatic.IF_EXISTS]) "if exists" else null

fun ElementProducer<*>.ifNotExists() =
  if (context.options[ScriptingOptionStatic.CREATE_IF_NOT_EXISTS]) "if not exists" else null

fun CreateProducer<*>.commentStatement(type: String, comment: String?) {
  newCoding {
    unaryPlus("comment on") +
    type +
    fqName() +
    "is" +
    commentStr(comment)
  }
}

fun AlterProducer<*>.commentStatement(type: String) = com.intellij.database.dialects.base.generator.commentStatement(this, type)

@JvmName("commentStatementOf")
fun commentStatement(producer: CreateProducer<*>, type: String, comment: String?) = producer.commentStatement(type, comment)

fun ElementProducer<*>.isAlteredTo(e1: BasicElement?, e2: BasicElement?): Boolean {
  // Two nulls match; one null does not.
  if (e1 == null || e2 == null) return e1 === e2
  context.bySource[e1]?.let {
    return it.targetElement == e2
  }
  context.byTarget[e2]?.let {
    return it.sourceElement == e1
  }
  // With no mapping on either side, elements match by real name and by their parents matching
  // recursively, until a mapped pair or a pair of null parents ends it.
  return e1.realName == e2.realName && isAlteredTo(e1.parent, e2.parent)
}

/**
 * True when either value is null, so a missing value never counts as a difference.
 */
fun equalOrNull(a: Any?, b: Any?) = a == null || b == null || a == b
