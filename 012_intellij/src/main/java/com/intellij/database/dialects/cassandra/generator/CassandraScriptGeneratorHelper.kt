/*
 * Maps elements of a Cassandra schema model to the producer objects that write CQL create, drop
 * and alter statements for them. A singleton helper overrides three factory methods. Each is a
 * type switch on the element (or, for alterations, on the source element) that passes the
 * scripting context and the element to a dialect-specific producer. Anything unmatched goes to the
 * base helper. The helper also declares which object kinds may be created with an if-not-exists
 * guard.
 */
package com.intellij.database.dialects.cassandra.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptGeneratorHelper
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.cassandra.generator.producers.CassAlterDefType
import com.intellij.database.dialects.cassandra.generator.producers.CassAlterDefTypeAttribute
import com.intellij.database.dialects.cassandra.generator.producers.CassAlterIndex
import com.intellij.database.dialects.cassandra.generator.producers.CassAlterKey
import com.intellij.database.dialects.cassandra.generator.producers.CassAlterMatView
import com.intellij.database.dialects.cassandra.generator.producers.CassAlterMatViewColumn
import com.intellij.database.dialects.cassandra.generator.producers.CassAlterRole
import com.intellij.database.dialects.cassandra.generator.producers.CassAlterSchema
import com.intellij.database.dialects.cassandra.generator.producers.CassAlterTable
import com.intellij.database.dialects.cassandra.generator.producers.CassAlterTableColumn
import com.intellij.database.dialects.cassandra.generator.producers.CassCreateAggregate
import com.intellij.database.dialects.cassandra.generator.producers.CassCreateDefType
import com.intellij.database.dialects.cassandra.generator.producers.CassCreateDefTypeAttribute
import com.intellij.database.dialects.cassandra.generator.producers.CassCreateFunction
import com.intellij.database.dialects.cassandra.generator.producers.CassCreateIndex
import com.intellij.database.dialects.cassandra.generator.producers.CassCreateKey
import com.intellij.database.dialects.cassandra.generator.producers.CassCreateLikeColumn
import com.intellij.database.dialects.cassandra.generator.producers.CassCreateMatView
import com.intellij.database.dialects.cassandra.generator.producers.CassCreateRole
import com.intellij.database.dialects.cassandra.generator.producers.CassCreateSchema
import com.intellij.database.dialects.cassandra.generator.producers.CassCreateTable
import com.intellij.database.dialects.cassandra.generator.producers.CassCreateTrigger
import com.intellij.database.dialects.cassandra.generator.producers.CassDropDefType
import com.intellij.database.dialects.cassandra.generator.producers.CassDropDefTypeAttribute
import com.intellij.database.dialects.cassandra.generator.producers.CassDropIndex
import com.intellij.database.dialects.cassandra.generator.producers.CassDropKey
import com.intellij.database.dialects.cassandra.generator.producers.CassDropMatView
import com.intellij.database.dialects.cassandra.generator.producers.CassDropRole
import com.intellij.database.dialects.cassandra.generator.producers.CassDropRoutine
import com.intellij.database.dialects.cassandra.generator.producers.CassDropSchema
import com.intellij.database.dialects.cassandra.generator.producers.CassDropTable
import com.intellij.database.dialects.cassandra.generator.producers.CassDropTableColumn
import com.intellij.database.dialects.cassandra.generator.producers.CassDropTrigger
import com.intellij.database.dialects.cassandra.model.CassAggregate
import com.intellij.database.dialects.cassandra.model.CassDefType
import com.intellij.database.dialects.cassandra.model.CassDefTypeAttribute
import com.intellij.database.dialects.cassandra.model.CassFunction
import com.intellij.database.dialects.cassandra.model.CassIndex
import com.intellij.database.dialects.cassandra.model.CassKey
import com.intellij.database.dialects.cassandra.model.CassMatView
import com.intellij.database.dialects.cassandra.model.CassMatViewColumn
import com.intellij.database.dialects.cassandra.model.CassRole
import com.intellij.database.dialects.cassandra.model.CassRoutine
import com.intellij.database.dialects.cassandra.model.CassSchema
import com.intellij.database.dialects.cassandra.model.CassTable
import com.intellij.database.dialects.cassandra.model.CassTableColumn
import com.intellij.database.dialects.cassandra.model.CassTrigger
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement

/**
 * Singleton bound to Dbms.CASSANDRA through the base constructor, so it keeps no per-script state
 * and every call receives its ScriptingContext as a parameter.
 */
object CassandraScriptGeneratorHelper : ScriptGeneratorHelper(Dbms.CASSANDRA) {
  /**
   * Object kinds whose create statement may carry an if-not-exists guard. Nine kinds are listed,
   * and columns and keys are not among them. The getter builds a fresh set on each read rather
   * than returning a stored one.
   */
  override val supportsCreateIfNotExists: Set<ObjectKind>
    get() = setOf(
      ObjectKind.SCHEMA, ObjectKind.INDEX, ObjectKind.TABLE, ObjectKind.MAT_VIEW, ObjectKind.ROLE,
      ObjectKind.ROUTINE, ObjectKind.AGGREGATE, ObjectKind.OBJECT_TYPE, ObjectKind.TRIGGER
    )

  /**
   * Chooses the create producer by the element's runtime type. The first matching branch wins, so
   * a new branch for a subtype must be placed before any branch for its supertype. CassTableColumn
   * and CassMatViewColumn both go to CassCreateLikeColumn. CassFunction and CassAggregate each get
   * their own producer. Any element that matches no branch falls through to the base helper.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> =
    when (element) {
      is CassSchema -> CassCreateSchema(context, element)
      is CassTable -> CassCreateTable(context, element)
      is CassTableColumn -> CassCreateLikeColumn(context, element)
      is CassKey -> CassCreateKey(context, element)
      is CassMatView -> CassCreateMatView(context, element)
      is CassMatViewColumn -> CassCreateLikeColumn(context, element)
      is CassDefType -> CassCreateDefType(context, element)
      is CassDefTypeAttribute -> CassCreateDefTypeAttribute(context, element)
      is CassIndex -> CassCreateIndex(context, element)
      is CassFunction -> CassCreateFunction(context, element)
      is CassAggregate -> CassCreateAggregate(context, element)
      is CassTrigger -> CassCreateTrigger(context, element)
      is CassRole -> CassCreateRole(context, element)
      else -> super.createProducer(context, element)
    }

  /**
   * Picks the drop producer the same way, but with a single CassRoutine branch instead of separate
   * function and aggregate branches. It has no CassMatViewColumn branch, so such a column that
   * matches none of the listed types is handled by the base helper.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> =
    when (element) {
      is CassSchema -> CassDropSchema(context, element)
      is CassTable -> CassDropTable(context, element)
      is CassMatView -> CassDropMatView(context, element)
      is CassTableColumn -> CassDropTableColumn(context, element)
      is CassIndex -> CassDropIndex(context, element)
      is CassRole -> CassDropRole(context, element)
      is CassRoutine -> CassDropRoutine(context, element)
      is CassDefType -> CassDropDefType(context, element)
      is CassDefTypeAttribute -> CassDropDefTypeAttribute(context, element)
      is CassTrigger -> CassDropTrigger(context, element)
      is CassKey -> CassDropKey(context, element)
      else -> super.createDropProducer(context, element)
    }

  /**
   * Picks the alter producer from the alteration's source element, then uses cast to narrow the
   * ElementAlteration to that element's type before handing it over. There is no branch for
   * CassFunction, CassAggregate, CassRoutine or CassTrigger, so their alterations go to the base
   * helper.
   */
  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> =
    when (val element = elements.sourceElement) {
      is CassSchema -> CassAlterSchema(context, elements.cast(element))
      is CassTable -> CassAlterTable(context, elements.cast(element))
      is CassMatView -> CassAlterMatView(context, elements.cast(element))
      is CassTableColumn -> CassAlterTableColumn(context, elements.cast(element))
      is CassMatViewColumn -> CassAlterMatViewColumn(context, elements.cast(element))
      is CassIndex -> CassAlterIndex(context, elements.cast(element))
      is CassKey -> CassAlterKey(context, elements.cast(element))
      is CassDefType -> CassAlterDefType(context, elements.cast(element))
      is CassDefTypeAttribute -> CassAlterDefTypeAttribute(context, elements.cast(element))
      is CassRole -> CassAlterRole(context, elements.cast(element))
      else -> super.createAlterProducer(context, elements)
    }
}
