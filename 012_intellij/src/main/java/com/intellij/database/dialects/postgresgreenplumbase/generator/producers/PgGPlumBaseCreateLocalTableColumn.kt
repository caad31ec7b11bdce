/*
 * Writes column definitions for PostgreSQL/Greenplum local table columns and turns sequence-backed
 * integer columns into serial types. register lets the base producer register the column first,
 * then prepares the column's sequence under the returned operation and marks the hook as provided.
 * makeNormalColumnSpecification takes the serial path only when a sequence name is set.
 */
package com.intellij.database.dialects.postgresgreenplumbase.generator.producers

import com.intellij.database.dialects.base.generator.BaseCreateGenerator
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.commentStatement
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseLocalTableColumn

open class PgGPlumBaseCreateLocalTableColumn<T : PgGPlumBaseLocalTableColumn>(context: ScriptingContext,
                                                                               element: T) : CreateLikeColumn<T>(context, element) {
  override fun register(generator: BaseCreateGenerator,
                        root: Operation): Operation {
    val result = super.register(generator, root)

    // The sequence is prepared only after super.register, because it needs that operation as its
    // parent.
    element.sequence?.let {
      generator.prepareElement(it, result, true)?.let { hook -> hook.provided = true }
    }

    return result
  }

  override fun makeNormalColumnSpecification() = when {
    element.sequenceName != null -> makeSerialColumnSpecification()
    else -> super.makeNormalColumnSpecification()
  }

  /**
   * Creates serial, smallserial or bigserial for corresponding int types
   */
  private fun makeSerialColumnSpecification(): String? {
    val dt = element.dataType
    val typeName = dt.typeName
    // Matching is by substring. int2 or smallint gives smallserial, int8 or bigint gives
    // bigserial, and integer gives serial. A not-null column appends " not null".
    if ("int" in typeName || "serial" in typeName) {
      return when {
               typeName.startsWith("small") || typeName.endsWith("2") -> "smallserial"
               typeName.startsWith("big") || typeName.endsWith("8") -> "bigserial"
               else -> "serial"
             } + if (element.isNotNull) " not null" else ""
    }
    else {
      // A non-integer type records an error clause and then falls back to the ordinary column
      // specification.
      sqlClause { error("Only integer types can be auto increment") }
      return super.makeNormalColumnSpecification()
    }
  }

  override fun produceComment(exists: Boolean, comment: String?) {
    commentStatement("column", comment)
  }
}
