package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.getSqlString
import com.intellij.database.dialects.base.generator.producers.AlterCheck
import com.intellij.database.dialects.base.generator.producers.AlterIndex
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.base.generator.producers.CreateConstraint
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.CreateTrigger
import com.intellij.database.dialects.base.generator.producers.DropIndex
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.Flag
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.postgres.generator.alterParentRename
import com.intellij.database.dialects.postgresbase.generator.alterRename
import com.intellij.database.dialects.postgresbase.generator.commentInner
import com.intellij.database.dialects.postgresbase.generator.commentOnInner
import com.intellij.database.dialects.postgresbase.generator.pgIfExists
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseAlterForeignKey
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseAlterKey
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseAlterTableColumn
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseCreateFunction
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseCreateView
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareAlterProducer
import com.intellij.database.dialects.postgresbase.generator.producers.PgBaseOwnerAwareProducer
import com.intellij.database.dialects.postgresbase.generator.producers.mapToDefinitions
import com.intellij.database.dialects.postgresgreenplumbase.generator.AttrProducer
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseAggregate
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseCheck
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefType
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefTypeAttribute
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefTypeCheck
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseExtension
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseForeignKey
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseIndex
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseKey
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLocalTableColumn
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseOperator
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRole
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoutine
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseTrigger
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseView
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseViewColumn
import com.intellij.database.dialects.postgres.model.costAsString
import com.intellij.database.dialects.postgres.model.isCostDefined
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.properties.PgDataTypeSubKind
import com.intellij.database.model.properties.PgVolatilityKind
import com.intellij.database.script.generator.ScriptingCapabilities

/**
 * Creates a function or procedure: its attributes are written in the order of their ranks.
 */
open class PgGPlumBaseCreateRoutine<T : PgGPlumBaseRoutine>(context: ScriptingContext, element: T) : PgBaseCreateFunction(context, element) {
  /**
   * The ordinals are the ranks, so reordering these constants changes the order in which
   * attributes are written. CONCURRENCY_KIND and ROWS have no producer in this list; an overriding
   * list can use their ranks.
   */
  enum class RoutineAttrOrder {
    VOLATILITY, LEAKPROOF, STRICT, SECURITY, CONCURRENCY_KIND, COST, ROWS, CONFIGURATION
  }

  /**
   * The cast holds as long as element is the T that was passed to the constructor.
   */
  @Suppress("UNCHECKED_CAST")
  private val routine: T get() = element as T

  /**
   * Sorted by rank once, at construction, so the order of entries in this literal does not matter.
   */
  open val routineAttributes: Array<AttrProducer<T>> = arrayOf(
    AttrProducer<T>(RoutineAttrOrder.VOLATILITY.ordinal) { r ->
      val kind = r.volatilityKind
      // VOLATILE is PostgreSQL's default, so it is left out; a null kind writes nothing, and
      // STABLE, for example, is written as stable.
      if (kind != null && kind != PgVolatilityKind.VOLATILE) +kind.name.lowercase()
    },
    AttrProducer<T>(RoutineAttrOrder.LEAKPROOF.ordinal) { r -> if (r.isLeakproof) +"leakproof" },
    AttrProducer<T>(RoutineAttrOrder.STRICT.ordinal) { r -> if (r.isStrict) +"strict" },
    AttrProducer<T>(RoutineAttrOrder.SECURITY.ordinal) { r -> if (r.isSecurityDefiner) +"security definer" },
    AttrProducer<T>(RoutineAttrOrder.COST.ordinal) { r -> if (r.isCostDefined()) +floatAttributeName(r.cost, "cost") + r.costAsString() },
    AttrProducer<T>(RoutineAttrOrder.CONFIGURATION.ordinal) { r -> r.configurationParameters.forEach { +"set" + it } },
  ).sortedArray()

  /**
   * All attributes go into a single clause, in rank order.
   */
  override fun appendRoutineAttributes() {
    sqlClause { routineAttributes.forEach { it.produce(this, routine) } }
  }

  /**
   * The attribute's name, written before its value.
   */
  protected fun floatAttributeName(@Suppress("UNUSED_PARAMETER") value: Float, name: String): String = name
}

open class PgGPlumBaseCreateView<T : PgGPlumBaseView>(context: ScriptingContext, element: T) : PgBaseCreateView<T>(context, element)

class PgGPlumBaseCreateViewColumn(context: ScriptingContext, element: PgGPlumBaseViewColumn) : CreateLikeColumn<PgGPlumBaseViewColumn>(context, element) {
  /**
   * A view's columns come with its query.
   */
  override fun canCreateAlone(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * Writes nothing, because the column comes with the statement of its view.
   */
  override fun produceCreate() {}

  override fun produceComment(exists: Boolean, comment: String?) = commentStatement("column", comment)
}

/**
 * Creates a type: a composite type of its attributes, an enumeration of its labels, a domain over a type with its
 * checks, or a type from its definition.
 */
open class PgGPlumBaseCreateDefType<T : PgGPlumBaseDefType>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element),
                                                                                                      PgBaseOwnerAwareProducer {
  /**
   * Domains are created, commented on and dropped as domain; every other sub-kind as type.
   */
  override val objectType: String get() = if (element.subKind == PgDataTypeSubKind.DOMAIN) "domain" else "type"

  override fun register(generator: BaseCreateGenerator, root: Operation): Operation {
    val op = super.register(generator, root)
    // attributes and labels are written in the statement; a domain's checks too
    for (child in op.nestedOperations.toList()) child.provided = child.element is PgGPlumBaseDefTypeAttribute || child.element is PgGPlumBaseDefTypeCheck
    return op
  }

  override fun produceCreate() {
    newCoding {
      when (element.subKind) {
        // Example: create type s.t as (a integer, b text), with attributes in their stored order.
        PgDataTypeSubKind.COMPOSITE -> {
          +"create type" + fqName() + "as (" - element.attributes.joined(", ") { +name(it) + script(it.dataType) } - ")"
        }
        // Each label is written as an SQL string literal, for example as enum ('on', 'off').
        PgDataTypeSubKind.ENUM -> {
          +"create type" + fqName() + "as enum (" - element.labels.joined(", ") { +getSqlString(it) } - ")"
        }
        // The text after "as" is the stored definition; the default, not null and each check
        // follow on lines of their own.
        PgDataTypeSubKind.DOMAIN -> {
          +"create domain" + fqName() + "as" + element.definition
          indenting {
            withNewLines(true) {
              // No default clause is written when the expression is null.
              element.defaultExpression?.let { +"default" + it }
              if (element.isNotNull) +"not null"
              // Checks are written inline here, and register marks their operations as provided,
              // so they do not also come out as separate alter domain statements.
              for (check in element.checks) {
                +"constraint" + scr(check) + "check (" - check.predicate - ")"
              }
            }
          }
        }
        else -> +"create type" + fqName() + element.definition
      }
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) = commentStatement(objectType, comment)
}

/**
 * A check of a domain added to it.
 */
open class PgGPlumBaseCreateDefTypeCheck<T : PgGPlumBaseDefTypeCheck>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element) {
  override fun produceCreate() {
    newCoding {
      +"alter domain" + orError(element.parent?.currentScopeName())
      +"add constraint" + scr(element) + "check (" - element.predicate - ")"
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) = commentInner("constraint", comment, "domain")
}

/**
 * An attribute added to a composite type.
 */
open class PgGPlumBaseCreateDefTypeAttribute(context: ScriptingContext, element: PgGPlumBaseDefTypeAttribute) :
  CreateProducer<PgGPlumBaseDefTypeAttribute>(context, element) {
  override fun produceCreate() {
    // A composite type gains an attribute by alter type on the parent type; an attribute with no
    // parent goes through orError.
    newCoding { +"alter type" + orError(element.parent?.currentScopeName()) + "add attribute" + scr(element) + script(element.dataType) }
  }

  override fun produceComment(exists: Boolean, comment: String?) = commentStatement("column", comment)
}

/**
 * A trigger calls its routine for each row or statement of the events on its table.
 */
open class PgGPlumBaseCreateTrigger(context: ScriptingContext, element: PgGPlumBaseTrigger) : CreateTrigger<PgGPlumBaseTrigger>(context, element) {
  /**
   * A statement of its own after its table and the routine it calls, so the table does not wait for the routine.
   */
  override fun register(generator: BaseCreateGenerator, root: Operation): Operation =
    super.register(generator, generateSequence(root) { it.parent }.last())

  override fun produceComment(exists: Boolean, comment: String?) = commentInner("trigger", comment, null)

  override fun generateDisableTrigger(trigger: com.intellij.database.model.basic.BasicTrigger) {
    newCoding { alterTable(trigger.likeTable, null) + "disable trigger" + scr(trigger) }
  }
}

open class PgGPlumBaseAlterCheck(context: ScriptingContext, elements: ElementAlteration<out PgGPlumBaseCheck>) : AlterCheck<PgGPlumBaseCheck>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  /**
   * Renamed through its table: alter table, then rename constraint from the old name to the new
   * one.
   */
  override fun produceRename() {
    newCoding { alterTable(element.likeTable, null) + "rename constraint" + name(fromNameScr()) + "to" + name(toNameScr()) }
  }

  override fun produceAlterComment() = commentOnInner("constraint")
}

class PgGPlumBaseAlterKey(context: ScriptingContext, elements: ElementAlteration<out PgGPlumBaseKey>) : PgBaseAlterKey(context, elements)

class PgGPlumBaseAlterForeignKey(context: ScriptingContext, elements: ElementAlteration<out PgGPlumBaseForeignKey>) : PgBaseAlterForeignKey(context, elements)

open class PgGPlumBaseAlterIndex(context: ScriptingContext, elements: ElementAlteration<out PgGPlumBaseIndex>) : AlterIndex<PgGPlumBaseIndex>(context, elements) {
  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = alterRename("index")

  override fun produceAlterComment() = commentStatement("index")
}

open class PgGPlumBaseAlterLocalTableColumn(context: ScriptingContext, elements: ElementAlteration<out PgGPlumBaseLocalTableColumn>) :
  PgBaseAlterTableColumn<PgGPlumBaseLocalTableColumn>(context, elements)

/**
 * A type's name, comment and owner are changed in place; another change of its definition replaces it.
 */
open class PgGPlumBaseAlterDefType<T : PgGPlumBaseDefType>(context: ScriptingContext, elements: ElementAlteration<out T>) :
  AlterProducer<T>(context, elements), PgBaseOwnerAwareAlterProducer {
  /**
   * Labels compare as lists, so reordering them counts as a change. Attributes and checks are not
   * part of this flag; they have producers of their own.
   */
  val isAlterDefinition = Flag(element.subKind != to.subKind || element.definition != to.definition || element.labels != to.labels ||
                               element.defaultExpression != to.defaultExpression || element.isNotNull != to.isNotNull)

  override val objectType: String get() = if (element.subKind == PgDataTypeSubKind.DOMAIN) "domain" else "type"

  /**
   * Adds this flag to those that the base class folds, so the base logic sees it with its own
   * flags.
   */
  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(super.foldFlags(f, acc), isAlterDefinition)

  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  /**
   * With this unsupported, a change that sets the definition flag is never applied in place.
   */
  override fun canAlterAnything(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceRename() = alterRename(objectType)

  override fun produceAlterComment() = commentStatement(objectType)
}

open class PgGPlumBaseAlterDefTypeCheck<T : PgGPlumBaseDefTypeCheck>(context: ScriptingContext, elements: ElementAlteration<out T>) :
  AlterCheckOfType<T>(context, elements)

/**
 * A domain's check: renamed in place, replaced when its predicate changes.
 */
open class AlterCheckOfType<T : PgGPlumBaseDefTypeCheck>(context: ScriptingContext, elements: ElementAlteration<out T>) : AlterProducer<T>(context, elements) {
  /**
   * Any difference in the predicate text, even in spacing, sets this flag.
   */
  val isAlterPredicate = Flag(element.predicate != to.predicate)

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(super.foldFlags(f, acc), isAlterPredicate)

  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun canAlterAnything(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * Renamed as a constraint within its domain.
   */
  override fun produceRename() = alterParentRename("domain", "constraint")

  override fun produceAlterComment() = commentOnInner("constraint", "domain")
}

open class PgGPlumBaseAlterDefTypeAttribute(context: ScriptingContext, elements: ElementAlteration<out PgGPlumBaseDefTypeAttribute>) :
  AlterTableColumnOfType(context, elements)

/**
 * An attribute of a composite type: renamed, retyped and commented on in place.
 */
open class AlterTableColumnOfType(context: ScriptingContext, elements: ElementAlteration<out PgGPlumBaseDefTypeAttribute>) :
  AlterProducer<PgGPlumBaseDefTypeAttribute>(context, elements) {
  /**
   * Data types compare by equality; produceAlter writes a changed type.
   */
  val isAlterType = Flag(element.dataType != to.dataType)

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(super.foldFlags(f, acc), isAlterType)

  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = alterParentRename("type", "attribute")

  override fun produceAlter() {
    super.produceAlter()
    // Uses the target names of both the type and the attribute, together with the target data
    // type.
    if (isAlterType.v) newCoding { +"alter type" + orError(to.parent?.currentScopeName()) + "alter attribute" + name(toNameScr()) + "type" + script(to.dataType) }
  }

  override fun produceAlterComment() = commentStatement("column")
}

open class PgGPlumBaseAlterRole(context: ScriptingContext, elements: ElementAlteration<out PgGPlumBaseRole>) : AlterProducer<PgGPlumBaseRole>(context, elements) {
  /**
   * Only these attributes count; when any of them changes, one alter role lists just the changed
   * ones.
   */
  val isAlterAttributes = Flag(element.isSuperRole != to.isSuperRole || element.isCreateDb != to.isCreateDb || element.isCreateRole != to.isCreateRole ||
                               element.isInherit != to.isInherit || element.isCanLogin != to.isCanLogin ||
                               element.connectionLimit != to.connectionLimit || element.validUntil != to.validUntil)

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(super.foldFlags(f, acc), isAlterAttributes)

  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  override fun produceRename() = alterRename("role")

  override fun produceAlter() {
    super.produceAlter()
    // Nothing is written when none of the listed attributes changed.
    if (!isAlterAttributes.v) return
    newCoding {
      +"alter role" + name(toNameScr())
      indenting {
        withNewLines(true) {
          if (element.isSuperRole != to.isSuperRole) +(if (to.isSuperRole) "superuser" else "nosuperuser")
          if (element.isCreateDb != to.isCreateDb) +(if (to.isCreateDb) "createdb" else "nocreatedb")
          if (element.isCreateRole != to.isCreateRole) +(if (to.isCreateRole) "createrole" else "nocreaterole")
          if (element.isInherit != to.isInherit) +(if (to.isInherit) "inherit" else "noinherit")
          if (element.isCanLogin != to.isCanLogin) +(if (to.isCanLogin) "login" else "nologin")
          // Example: a target limit of 10 writes connection limit 10.
          if (element.connectionLimit != to.connectionLimit) +"connection limit ${to.connectionLimit}"
          // A null target becomes 'infinity', so removing an expiry writes valid until 'infinity'.
          if (element.validUntil != to.validUntil) +"valid until" + getSqlString(to.validUntil ?: "infinity")
        }
      }
    }
  }

  override fun produceAlterComment() = commentStatement("role")
}

/**
 * An operator is known by its name and the types of its arguments.
 */
open class PgGPlumBaseAlterOperator(context: ScriptingContext, elements: ElementAlteration<out PgGPlumBaseOperator>) :
  AlterProducer<PgGPlumBaseOperator>(context, elements), PgBaseOwnerAwareAlterProducer {
  /**
   * A change to the called routine or to either argument type sets this flag; with in-place
   * alteration unsupported, such a change is not applied in place.
   */
  val isAlterDefinition = Flag(element.callRoutineName != to.callRoutineName || element.leftType != to.leftType || element.rightType != to.rightType)

  override val objectType: String get() = "operator"

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(super.foldFlags(f, acc), isAlterDefinition)

  override fun canAlterAnything(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * The operator is named by the signature of its target, not by its name alone.
   */
  override fun ElementProducer<*>.definition(): String = signature(to)

  /**
   * The comment uses the signature of the target operator and the target's comment.
   */
  override fun produceAlterComment() = commentOperatorStatement(to, to.comment)
}

open class PgGPlumBaseAlterAggregate(context: ScriptingContext, elements: ElementAlteration<out PgGPlumBaseAggregate>) :
  AlterProducer<PgGPlumBaseAggregate>(context, elements), PgBaseOwnerAwareAlterProducer {
  override val objectType: String get() = "aggregate"

  override fun canRename(): ScriptingCapabilities.VersionedCapability<Boolean> = SUPPORTED

  /**
   * Aggregates are named together with their argument types, for example agg(integer, text), or
   * agg(*) when there are none.
   */
  override fun ElementProducer<*>.definition(): String = currentScopeName(to) + "(" + aggregateArgumentsDefinition(to) + ")"

  override fun produceRename() {
    // Uses the old name and the old argument types, because the aggregate still has them when the
    // statement runs.
    newCoding { +"alter aggregate" + fqFromName() - "(" - aggregateArgumentsDefinition(element) - ")" + "rename to" + name(toNameScr()) }
  }

  override fun produceAlterComment() {
    // The comment uses the new name and the target's argument types.
    newCoding { +"comment on aggregate" + fqToName() - "(" - aggregateArgumentsDefinition(to) - ")" + "is" + commentStr(to.comment) }
  }
}

open class PgGPlumBaseAlterExtension(context: ScriptingContext, elements: ElementAlteration<out PgGPlumBaseExtension>) :
  AlterProducer<PgGPlumBaseExtension>(context, elements) {
  /**
   * A null target version never sets this flag, and neither does an unchanged one.
   */
  val isAlterVersion = Flag(to.version != null && element.version != to.version)
  /**
   * Moved only when the target names a different schema; a null target schema leaves the extension
   * where it is.
   */
  val isAlterSchema = Flag(element.schemaName != to.schemaName && to.schemaName != null)

  override fun <T> foldFlags(f: T, acc: (T, Flag) -> T): T = acc(acc(super.foldFlags(f, acc), isAlterVersion), isAlterSchema)

  override fun produceAlter() {
    super.produceAlter()
    // The !! holds here because isAlterVersion is set only when to.version is not null.
    if (isAlterVersion.v) newCoding { +"alter extension" + name(toNameScr()) + "update to" + getSqlString(to.version!!) }
    // The !! holds here because isAlterSchema is set only when to.schemaName is not null.
    if (isAlterSchema.v) newCoding { +"alter extension" + name(toNameScr()) + "set schema" + to.schemaName!!.scr }
  }

  override fun produceAlterComment() = commentStatement("extension")
}

class PgGPlumBaseDropOperator(context: ScriptingContext, element: PgGPlumBaseOperator) : DropProducer<PgGPlumBaseOperator>(context, element) {
  override fun produceDrop() {
    // Dropped by its signature, since operators that share a name differ by their argument types.
    newCoding { +"drop operator" + ifExists() + signature(element) + restrictCascade() }
  }
}

open class PgGPlumBaseDropDefType(context: ScriptingContext, element: PgGPlumBaseDefType) : DropProducer<PgGPlumBaseDefType>(context, element) {
  override fun produceDrop() {
    // A domain needs drop domain; every other sub-kind uses drop type.
    newCoding { +"drop" + (if (element.subKind == PgDataTypeSubKind.DOMAIN) "domain" else "type") + pgIfExists() + fqName() + restrictCascade() }
  }
}

/**
 * An index is dropped by its schema-qualified name.
 */
class PgGPlumBaseDropIndex(context: ScriptingContext, element: PgGPlumBaseIndex) : DropIndex<PgGPlumBaseIndex>(context, element) {
  override fun produceDrop() {
    newCoding { +"drop index" + pgIfExists() + fqName() + restrictCascade() }
  }
}

class PgGPlumBaseDropAggregate(context: ScriptingContext, element: PgGPlumBaseAggregate) : DropProducer<PgGPlumBaseAggregate>(context, element) {
  override fun produceDrop() {
    // The argument types pick out the aggregate, with * when it has none.
    newCoding { +"drop aggregate" + ifExists() + fqName() - "(" - aggregateArgumentsDefinition(element) - ")" + restrictCascade() }
  }
}

class PgGPlumBaseDropExtension(context: ScriptingContext, element: PgGPlumBaseExtension) : DropProducer<PgGPlumBaseExtension>(context, element) {
  override fun produceDrop() {
    // Extensions are dropped by their bare name, not a schema-qualified one.
    newCoding { +"drop extension" + ifExists() + nameScr() + restrictCascade() }
  }
}

/**
 * The types of an aggregate's arguments ("*" for none).
 */
fun ElementProducer<*>.aggregateArgumentsDefinition(aggregate: PgGPlumBaseAggregate): String =
  mapToDefinitions(aggregate.arguments, false, false).filterNotNull().joinToString().ifEmpty { "*" }

/**
 * Comments on the aggregate as it is created, for example comment on aggregate s.agg(*) is,
 * followed by the comment string.
 */
fun PgGPlumBaseCreateAggregate<*>.commentAggregateStatement(comment: String?) {
  newCoding { +"comment on aggregate" + fqName() - "(" - aggregateArgumentsDefinition(element) - ")" + "is" + commentStr(comment) }
}
