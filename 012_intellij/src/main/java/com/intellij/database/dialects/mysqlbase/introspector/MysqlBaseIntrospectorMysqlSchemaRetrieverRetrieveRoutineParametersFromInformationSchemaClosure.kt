/*
 * Applies one parameter row to the matching routine's argument list. Routines are found by the
 * row's specific name, and the last routine found is cached so rows for the same routine skip the
 * lookup. Rows whose routine is not in the schema are skipped.
 */
package com.intellij.database.dialects.mysqlbase.introspector

import com.intellij.database.dialects.base.introspector.NameCache
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.dialects.base.introspector.NameCacheGetClosure
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModRoutine
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseModSchema
import com.intellij.database.model.properties.DataTypeFactory

internal class MysqlBaseIntrospectorMysqlSchemaRetrieverRetrieveRoutineParametersFromInformationSchemaClosure(
  private val routineCache: NameCache<BasicModNamedElement>,
  private val schema: MysqlBaseModSchema,
) : (MysqlBaseIntroQueries.Parameter) -> Unit {
  override fun invoke(p: MysqlBaseIntroQueries.Parameter) {
    val name = p.specific_name
    // The cache is reused only on an exact name match. A cached null never matches, so a missing
    // routine is looked up again on each row.
    val routine = (routineCache.v?.takeIf { it.name == name } ?: run {
      (NameCacheGetClosure(name)(schema.routines) as MysqlBaseModRoutine?).also { routineCache.v = it }
    }) as MysqlBaseModRoutine?
    routine?.run {
      // The ordinal position is narrowed to Short for renewAt. Each argument is keyed by that
      // position and the parameter name.
      val argument = arguments.renewAt(p.ordinal_position.toShort(), p.parameter_name)
      @Suppress("DEPRECATION")
      argument.dataType = DataTypeFactory.of(p.dtd_identifier)
      // getDirection maps the row's parameter mode to the argument direction.
      argument.argumentDirection = getDirection(p.parameter_mode)
    }
  }
}
