package com.intellij.database.script.generator

import com.intellij.database.Dbms
import com.intellij.database.model.ElementDelta
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.util.Version

/**
 * What to script: the category, the elements, the server version the script is for and the options.
 */
interface ScriptingTask {
  val category: ScriptCategory
  /**
   * Both builders leave this at Version.ZERO unless it is set.
   */
  val version: Version
  val options: ScriptingOptions
  val consumer: ScriptConsumer<*>?
}

/**
 * A task over elements of one model; the current database and schema are those the script runs in.
 */
class ScriptingSingleModelTask(
  val model: BasicModel,
  override val category: ScriptCategory,
  val elements: List<BasicElement>,
  val currentDatabase: BasicDatabase?,
  val currentSchema: BasicSchema?,
  override val version: Version,
  override val options: ScriptingOptions,
  override val consumer: ScriptConsumer<*>?,
) : ScriptingTask

/**
 * A task that turns elements of the source model into those of the target model; the correspondence pairs them.
 */
class ScriptingAlterTask(
  val sourceModel: BasicModel,
  val targetModel: BasicModel,
  val correspondence: Collection<ElementDelta<*>>,
  val currentDatabase: BasicDatabase?,
  val currentSchema: BasicSchema?,
  override val version: Version,
  override val options: ScriptingOptions,
  override val consumer: ScriptConsumer<*>?,
) : ScriptingTask {
  /**
   * Always ALTER, whatever the builder was given.
   */
  override val category: ScriptCategory get() = ScriptCategory.ALTER
}

/**
 * The model of the task (the target one of an alter task).
 */
fun getAnyModel(task: ScriptingTask): BasicModel? = when (task) {
  is ScriptingSingleModelTask -> task.model
  is ScriptingAlterTask -> task.targetModel
  else -> null
}

/**
 * Null for a task of neither kind, as well as for one without a current database.
 */
fun getAnyCurrentDatabase(task: ScriptingTask): BasicDatabase? = when (task) {
  is ScriptingSingleModelTask -> task.currentDatabase
  is ScriptingAlterTask -> task.currentDatabase
  else -> null
}

/**
 * Null for a task of neither kind, as well as for one without a current schema.
 */
fun getAnyCurrentSchema(task: ScriptingTask): BasicSchema? = when (task) {
  is ScriptingSingleModelTask -> task.currentSchema
  is ScriptingAlterTask -> task.currentSchema
  else -> null
}

/**
 * A task without a model falls back to Dbms.UNKNOWN rather than null.
 */
fun getDbms(task: ScriptingTask): Dbms = getAnyModel(task)?.dbms ?: Dbms.UNKNOWN
