package com.intellij.database.script.generator

import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.util.Version

class ScriptingSingleModelTaskBuilder(val model: BasicModel, val category: ScriptCategory) {
  var elements: MutableList<BasicElement> = ArrayList()
  var currentDatabase: BasicDatabase? = null
  var currentSchema: BasicSchema? = null
  var version: Version = Version.ZERO
  var options: ScriptingOptions = ScriptingOptions.DEFAULT
  var consumer: ScriptConsumer<*>? = null

  /**
   * Sets the current schema (and its database) or the current database.
   */
  fun setCurrentNamespace(namespace: BasicNamespace?) {
    when (namespace) {
      is BasicSchema -> {
        // The database is always taken from the schema, so the two cannot disagree.
        currentSchema = namespace
        currentDatabase = namespace.database
      }
      is BasicDatabase -> {
        currentDatabase = namespace
        // Setting a database alone clears any schema set before.
        currentSchema = null
      }
      else -> {
        // Null, or any other kind of namespace, clears both.
        currentDatabase = null
        currentSchema = null
      }
    }
  }

  /**
   * The element list is copied, so later changes to the builder's list do not reach a built task.
   */
  fun build(): ScriptingSingleModelTask =
    ScriptingSingleModelTask(model, category, ArrayList(elements), currentDatabase, currentSchema, version, options, consumer)
}
