package com.intellij.database.dialects.hive.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropSchema
import com.intellij.database.dialects.hivebase.model.HiveBaseSchema

/**
 * The schema's objects are not dropped one by one (the schema drop provides them), so the drop cascades.
 */
class HiveDropSchema(context: ScriptingContext, element: HiveBaseSchema) : DropSchema<HiveBaseSchema>(context, element) {
  /**
   * Without cascade Hive refuses to drop a schema that still holds tables or functions. Its
   * contents get no drop statements of their own.
   */
  override fun produceDrop() = newCoding {
    +"drop schema" + ifExists() + fqName() + "cascade"
  }
}
