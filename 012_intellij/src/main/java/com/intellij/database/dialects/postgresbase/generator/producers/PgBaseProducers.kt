package com.intellij.database.dialects.postgresbase.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.ScriptingContext.NewCodingAdapter
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.AlterSchema
import com.intellij.database.dialects.base.generator.producers.AlterDatabase
import com.intellij.database.dialects.base.generator.producers.AlterForeignKey
import com.intellij.database.dialects.base.generator.producers.AlterKey
import com.intellij.database.dialects.base.generator.producers.AlterTable
import com.intellij.database.dialects.base.generator.producers.CreateForeignKey
import com.intellij.database.dialects.base.generator.producers.CreateKey
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.CreateSchema
import com.intellij.database.dialects.base.generator.producers.DropDatabase
import com.intellij.database.dialects.base.generator.producers.DropRoutine
import com.intellij.database.dialects.base.generator.producers.DropSchema
import com.intellij.database.dialects.base.generator.producers.DropTable
import com.intellij.database.dialects.base.generator.producers.DropView
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.postgresbase.generator.alterRename
import com.intellij.database.dialects.postgresbase.generator.commentInner
import com.intellij.database.dialects.postgresbase.generator.commentOnInner
import com.intellij.database.dialects.postgresbase.generator.pgIfExists
import com.intellij.database.dialects.postgresbase.model.PgBaseDatabase
import com.intellij.database.dialects.postgresbase.model.PgBaseForeignKey
import com.intellij.database.dialects.postgresbase.model.PgBaseKey
import com.intellij.database.dialects.postgresbase.model.PgBaseLikeSchema
import com.intellij.database.dialects.postgresbase.model.PgBaseObjectWithOwner
import com.intellij.database.dialects.postgresbase.model.PgBaseRoutine
import com.intellij.database.dialects.postgresbase.model.PgBaseSchema
import com.intellij.database.dialects.postgresbase.model.PgBaseTable
import com.intellij.database.dialects.postgresbase.model.PgBaseView
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * An alter producer that also changes the owner: of the target element, when it differs from the source's.
 */
interface PgBaseOwnerAwareAlterProducer : PgBaseOwnerAwareProducer {
  /**
   * The flag is recomputed on each access. An element that has no owner counts as null, so a null
   * owner on one side and a named owner on the other counts as a change.
   */
  val isOwnerChanged: Flag
    get() {
      // Only AlterProducer implementations may use this interface. Any other implementation throws
      // ClassCastException here.
      val producer = this as AlterProducer<*>
      return Flag((producer.element as? PgBaseObjectWithOwner)?.owner != (producer.to as? PgBaseObjectWithOwner)?.owner)
    }

  /**
   * The owner is read from the target (to), so the alter writes the new owner rather than the old
   * one.
   */
  override fun ElementProducer<*>.element(): PgBaseObjectWithOwner? = (this as AlterProducer<*>).to as? PgBaseObjectWithOwner
}

/**
 * A producer of the script of an element, delegated to by the producer it is made for.
 */
interface EntityProduceScript<T> {
  val element: T

  fun NewCodingAdapter.produceScript()
}

/**
 * Creates a function or procedure from its signature, attributes and body.
 */
open class PgBaseCreateFunction(context: ScriptingContext, element: PgBaseRoutine) :
  CreateProducer<PgBaseRoutine>(context, element), EntityProduceScript<PgBaseRoutine>, PgBaseOwnerAwareProducer {
  /**
   * The keyword follows the routine's kind, so one producer serves both functions and procedures.
   */
  override val objectType: String get() = routineKind(element)

  override fun produceCreate() {
    // Both paths build the same PgBaseCreateFunctionProduceCreate. A standalone create and one
    // written through a delegating producer therefore produce the same text.
    newCoding { with(PgBaseCreateFunctionProduceCreate(this@PgBaseCreateFunction)) { produceScript() } }
  }

  override fun NewCodingAdapter.produceScript() {
    with(PgBaseCreateFunctionProduceCreate(this@PgBaseCreateFunction)) { produceScript() }
  }

  /**
   * Writes the attributes between the signature and the body (volatility, strictness, ...); none by default.
   */
  open fun appendRoutineAttributes() {}

  /**
   * The definition is the routine's name in the current scope followed by its argument definitions
   * in parentheses, joined with ", ".
   */
  override fun ElementProducer<*>.definition(): String =
    currentScopeName(this@PgBaseCreateFunction.element) + "(" + mapToDefinitions(this@PgBaseCreateFunction.element.arguments, false, false).joinToString() + ")"

  /**
   * Overloaded routines share a name, so the comment must name the kind and the arguments to pick
   * out one routine.
   */
  override fun produceComment(exists: Boolean, comment: String?) =
    commentRoutineStatement(routineKind(element), fqName(), element.arguments, comment)
}

open class PgBaseCreateSchema<T : PgBaseSchema>(context: ScriptingContext, element: T) : CreateSchema<T>(context, element), PgBaseOwnerAwareProducer {
  override val objectType: String get() = "schema"
}

open class PgBaseCreateKey<T : PgBaseKey>(context: ScriptingContext, element: T) : CreateKey<T>(context, element) {
  /**
   * Keys are commented on with the kind "constraint", like foreign keys.
   */
  override fun produceComment(exists: Boolean, comment: String?) = commentInner("constraint", comment, null)
}

open class PgBaseCreateForeignKey(context: ScriptingContext, element: PgBaseForeignKey) : CreateForeignKey<PgBaseForeignKey>(context, element) {
  override fun produceComment(exists: Boolean, comment: String?) = commentInner("constraint", comment, null)
}

open class PgBaseDropRoutine(context: ScriptingContext, element: PgBaseRoutine) : DropRoutine<PgBaseRoutine>(context, element) {
  override fun produceDrop() = newCoding(PgBaseDropRoutineProduceDropLambda(this))
}

open class PgBaseDropView(context: ScriptingContext, element: PgBaseView) : DropView<PgBaseView>(context, element) {
  override fun produceDrop() {
    // The kind's code supplies the keyword, so different kinds of view share this one statement.
    newCoding { +"drop" + element.kind.code() + pgIfExists() + fqName() + restrictCascade() }
  }
}

open class PgBaseDropTable(context: ScriptingContext, element: PgBaseTable) : DropTable<PgBaseTable>(context, element) {
  override fun produceDrop() {
    newCoding { +"drop" + element.kind.code() + pgIfExists() + fqName() + restrictCascade() }
  }
}

open class PgBaseDropDatabase(context: ScriptingContext, element: PgBaseDatabase) : DropDatabase<PgBaseDatabase>(context, element) {
  override fun produceDrop() {
    // Unlike the other drops, there is no restrict or cascade clause, since PostgreSQL's DROP
    // DATABASE takes neither.
    newCoding { +"drop database" + pgIfExists() + fqName() }
  }
}

open class PgBaseDropSchema(context: ScriptingContext, element: PgBaseLikeSchema) : DropSchema<PgBaseLikeSchema>(context, element) {
  override fun produceDrop() {
    newCoding { +"drop" + element.kind.code() + pgIfExists() + fqName() + restrictCascade() }
  }
}

open class PgBaseAlterDatabase(context: ScriptingContext, elements: ElementAlteration<out PgBaseDatabase>) :
  AlterDatabase<PgBaseDatabase>(context, elements), PgBaseOwnerAwareAlterProducer {
  override val objectType: String get() = "database"

  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = alterRename("database")

  override fun produceAlterComment() = commentStatement("database")
}

open class PgBaseAlterSchema(context: ScriptingContext, elements: ElementAlteration<out PgBaseLikeSchema>) :
  AlterSchema<PgBaseLikeSchema>(context, elements), PgBaseOwnerAwareAlterProducer {
  override val objectType: String get() = element.kind.code()

  override fun produceRename() = alterRename(objectType)

  override fun produceAlterComment() = commentStatement(objectType)
}

open class PgBaseAlterTable(context: ScriptingContext, elements: ElementAlteration<out PgBaseTable>) :
  AlterTable<PgBaseTable>(context, elements), PgBaseOwnerAwareAlterProducer {
  /**
   * The kind is taken from the target. A foreign table needs "foreign table" in its ALTER
   * statement.
   */
  override val objectType: String get() = if (to.kind == ObjectKind.FOREIGN_TABLE) "foreign table" else "table"

  override fun produceRename() = alterRename(objectType)

  override fun produceAlterComment() = commentStatement(objectType)
}

/**
 * A constraint is renamed through its table and commented on by its table.
 */
private fun AlterProducer<*>.renameConstraint() {
  // PostgreSQL renames a constraint through ALTER TABLE ... RENAME CONSTRAINT, from the source
  // name to the target name. The !! throws when the alteration has no source element.
  newCoding {
    alterTable(element!!.parent as? com.intellij.database.model.basic.BasicLikeTable, null) + "rename constraint" + name(fromNameScr()) + "to" + name(toNameScr())
  }
}

open class PgBaseAlterKey(context: ScriptingContext, elements: ElementAlteration<out PgBaseKey>) : AlterKey<PgBaseKey>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = renameConstraint()

  override fun produceAlterComment() = commentOnInner("constraint")
}

open class PgBaseAlterForeignKey(context: ScriptingContext, elements: ElementAlteration<out PgBaseForeignKey>) :
  AlterForeignKey<PgBaseForeignKey>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = renameConstraint()

  override fun produceAlterComment() = commentOnInner("constraint")
}
