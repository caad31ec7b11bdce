/*
 * Is the concrete Hive producer factory. It adds materialized views and their columns, roles,
 * functions and indexes on top of the shared Hive base helper. Each factory tests these extra
 * types first and otherwise calls super. That call runs the base helper's Hive checks and then the
 * generic defaults.
 */
package com.intellij.database.dialects.hive.generator

import com.intellij.database.Dbms
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.cast
import com.intellij.database.dialects.hive.generator.producers.HiveAlterIndex
import com.intellij.database.dialects.hive.generator.producers.HiveAlterMatView
import com.intellij.database.dialects.hive.generator.producers.HiveAlterMatViewColumn
import com.intellij.database.dialects.hive.generator.producers.HiveAlterRole
import com.intellij.database.dialects.hive.generator.producers.HiveCreateFunction
import com.intellij.database.dialects.hive.generator.producers.HiveCreateIndex
import com.intellij.database.dialects.hive.generator.producers.HiveCreateMatView
import com.intellij.database.dialects.hive.generator.producers.HiveCreateMatViewColumn
import com.intellij.database.dialects.hive.generator.producers.HiveCreateRole
import com.intellij.database.dialects.hive.generator.producers.HiveDropFunction
import com.intellij.database.dialects.hive.generator.producers.HiveDropIndex
import com.intellij.database.dialects.hive.generator.producers.HiveDropMatView
import com.intellij.database.dialects.hive.generator.producers.HiveDropMatViewColumn
import com.intellij.database.dialects.hive.generator.producers.HiveDropRole
import com.intellij.database.dialects.hive.model.HiveFunctionBase
import com.intellij.database.dialects.hive.model.HiveIndex
import com.intellij.database.dialects.hive.model.HiveMatView
import com.intellij.database.dialects.hive.model.HiveMatViewColumn
import com.intellij.database.dialects.hive.model.HiveRole
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement

/**
 * Is a singleton, so the script generator and any other caller share one stateless instance.
 */
object HiveScriptGeneratorHelper : HiveBaseScriptGeneratorHelper(Dbms.HIVE) {
  /**
   * Lists the seven object kinds whose CREATE may be emitted with an IF NOT EXISTS guard. Kinds
   * missing from this set, such as INDEX, are created without the guard.
   */
  override val supportsCreateIfNotExists: Set<ObjectKind> = setOf(ObjectKind.SCHEMA, ObjectKind.TABLE, ObjectKind.MAT_VIEW, ObjectKind.VIEW, ObjectKind.ROLE, ObjectKind.ROUTINE, ObjectKind.MACRO)

  /**
   * These types are tested before the base chain runs. A HiveMatView is therefore claimed here
   * even if it also matches a base type such as HiveBaseView.
   */
  override fun createProducer(context: ScriptingContext, element: BasicElement): CreateProducer<*> {
    return when (element) {
      is HiveMatView -> HiveCreateMatView(context, element)
      is HiveMatViewColumn -> HiveCreateMatViewColumn(context, element)
      is HiveRole -> HiveCreateRole(context, element)
      is HiveFunctionBase -> HiveCreateFunction(context, element)
      is HiveIndex -> HiveCreateIndex(context, element)
      else -> super.createProducer(context, element)
    }
  }

  /**
   * Handles alterations of four types here and passes every other alteration to the base helper.
   * That includes HiveFunctionBase elements.
   */
  override fun createAlterProducer(context: ScriptingContext, elements: ElementAlteration<*>): AlterProducer<*> {
    val element = elements.sourceElement
    return when (element) {
      is HiveMatView -> HiveAlterMatView(context, elements.cast(element))
      is HiveMatViewColumn -> HiveAlterMatViewColumn(context, elements.cast(element))
      is HiveRole -> HiveAlterRole(context, elements.cast(element))
      is HiveIndex -> HiveAlterIndex(context, elements.cast(element))
      else -> super.createAlterProducer(context, elements)
    }
  }

  /**
   * Mirrors createProducer's five types, so every kind this helper creates is also dropped by its
   * matching Hive producer.
   */
  override fun createDropProducer(context: ScriptingContext, element: BasicElement): DropProducer<*> {
    return when (element) {
      is HiveMatView -> HiveDropMatView(context, element)
      is HiveMatViewColumn -> HiveDropMatViewColumn(context, element)
      is HiveRole -> HiveDropRole(context, element)
      is HiveFunctionBase -> HiveDropFunction(context, element)
      is HiveIndex -> HiveDropIndex(context, element)
      else -> super.createDropProducer(context, element)
    }
  }
}
