package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.model.basic.BasicCheck
import com.intellij.database.model.basic.BasicConstraint
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicForeignKey
import com.intellij.database.model.basic.BasicIndex
import com.intellij.database.model.basic.BasicKey
import com.intellij.database.model.basic.BasicRoutine
import com.intellij.database.model.basic.BasicSequence
import com.intellij.database.model.basic.BasicTable
import com.intellij.database.model.basic.BasicTableColumn
import com.intellij.database.model.basic.BasicTrigger
import com.intellij.database.model.basic.BasicView

/**
 * Drops a major object by "drop <kind> <name>".
 */
private fun DropProducer<*>.dropKind(kind: String) {
  // Fixed order: "drop", the kind, the if-exists words, the qualified name, then the restrict or
  // cascade words.
  newCoding { +"drop" + kind + ifExists() + fqName() + restrictCascade() }
}

open class DropTable<T : BasicTable>(context: ScriptingContext, element: T) : DropProducer<T>(context, element) {
  override fun produceDrop() = dropKind("table")
}

open class DropView<T : BasicView>(context: ScriptingContext, element: T) : DropProducer<T>(context, element) {
  override fun produceDrop() = dropKind("view")
}

open class DropRoutine<T : BasicRoutine>(context: ScriptingContext, element: T) : DropProducer<T>(context, element) {
  /**
   * A procedure is dropped as a procedure; every other routine kind as a function.
   */
  override fun produceDrop() = dropKind(if (element.routineKind == com.intellij.database.model.DasRoutine.Kind.PROCEDURE) "procedure" else "function")
}

open class DropSequence<T : BasicSequence>(context: ScriptingContext, element: T) : DropProducer<T>(context, element) {
  override fun produceDrop() = dropKind("sequence")
}

open class DropTrigger<T : BasicTrigger>(context: ScriptingContext, element: T) : DropProducer<T>(context, element) {
  override fun produceDrop() {
    // Unlike dropKind, no restrict or cascade words follow.
    newCoding { +"drop trigger" + ifExists() + fqName() }
  }
}

/**
 * Drops an index by its schema-qualified name.
 */
open class DropIndex<T : BasicIndex>(context: ScriptingContext, element: T) : DropProducer<T>(context, element) {
  override fun produceDrop() {
    // Unlike dropKind, no restrict or cascade words follow.
    newCoding { +"drop index" + ifExists() + fqName() }
  }
}

open class DropTableColumn<T : BasicTableColumn>(context: ScriptingContext, element: T) : DropLikeColumn<T>(context, element) {
  override fun produceDrop() {
    // A column is dropped by altering its table, under its scripted name.
    newCoding { alterTable() + "drop column" + name(nameScr()) }
  }
}

/**
 * Drops a constraint by altering its table.
 */
open class DropConstraint<T : BasicConstraint>(context: ScriptingContext, element: T) : DropProducer<T>(context, element) {
  /**
   * Alters the constraint's own table.
   */
  fun NewCodingAdapter.alterTable(): NewCodingAdapter = alterTable(element.likeTable, null)

  override fun produceDrop() {
    // Keys, foreign keys and checks all drop this way unless a subclass overrides produceDrop.
    newCoding { alterTable() + "drop constraint" + name(nameScr()) }
  }
}

open class DropKey<T : BasicKey>(context: ScriptingContext, element: T) : DropConstraint<T>(context, element)

open class DropForeignKey<T : BasicForeignKey>(context: ScriptingContext, element: T) : DropConstraint<T>(context, element)

open class DropCheck<T : BasicCheck>(context: ScriptingContext, element: T) : DropConstraint<T>(context, element)

/**
 * The drop of an element of a kind the DBMS's helper does not know how to drop: its script is an error.
 */
open class DropUnknown<T : BasicElement>(context: ScriptingContext, element: T) : DropProducer<T>(context, element)
