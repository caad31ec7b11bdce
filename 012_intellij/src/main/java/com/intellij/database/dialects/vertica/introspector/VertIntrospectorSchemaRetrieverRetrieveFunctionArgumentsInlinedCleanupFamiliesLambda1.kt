/*
 * Applies one function-argument row. The owning routine is found through a one-entry cache keyed
 * by proc_id and shared with the caller. The argument at the row's ordinal is then renewed with a
 * direction and a data type.
 */
package com.intellij.database.dialects.vertica.introspector

import com.intellij.database.dialects.base.introspector.IdCache
import com.intellij.database.dialects.vertica.model.VertModRoutine
import com.intellij.database.dialects.vertica.model.VertModRoutineArgument
import com.intellij.database.dialects.vertica.model.VertModSchema
import com.intellij.database.model.DasArgument
import com.intellij.database.model.properties.DataTypeFactory

internal class VertIntrospectorSchemaRetrieverRetrieveFunctionArgumentsInlinedCleanupFamiliesLambda1(private val udfCache: IdCache,
                                                                                                     private val retriever: VertIntrospector.SchemaRetriever,
                                                                                                     private val schema: VertModSchema) : (VertIntroQueries.UdfArgInfo) -> Unit {
  override fun invoke(arg: VertIntroQueries.UdfArgInfo) {
    val procId: Long = arg.proc_id
    // reuse the cached routine while the id stays the same, otherwise look it up and cache it
    val routine = (if (udfCache.v != null && udfCache.v!!.objectId == procId) {
      udfCache.v
    }
    else {
      // A miss caches null, so later rows for the same missing routine repeat the search.
      udfCache.v = RoutineByIdFinder(procId)(schema.routines) as VertModRoutine?
      udfCache.v
    }) as VertModRoutine?
    if (routine != null) {
      val argument = routine.arguments.renewAt(arg.ordinal_position, arg.name) as VertModRoutineArgument
      // Ordinal 0 becomes RETURN, and ordinals 1, 2 and so on become IN. No other direction is
      // ever assigned here.
      argument.argumentDirection = if (arg.ordinal_position == 0.toShort()) DasArgument.Direction.RETURN else DasArgument.Direction.IN
      argument.dataType = DataTypeFactory.of(arg.data_type)
    }
  }
}
