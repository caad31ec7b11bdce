package com.intellij.database.dialects.oracle.generator

import com.intellij.database.dialects.oracle.model.OraArgument
import com.intellij.database.dialects.oracle.model.OraCollectionTypeBase
import com.intellij.database.dialects.oracle.model.OraRoutine
import com.intellij.database.model.DasArgument
import com.intellij.database.model.properties.OraCollectionTypeKind
import com.intellij.database.util.Version

/**
 * Sorts what a routine gives back (its out, in-out and return arguments) by how a caller can show it: cursors,
 * collections (schema-level types are SQL types, package-level ones PL/SQL types; a package table type of no SQL kind
 * is an associative array) and the other values.
 */
class OracleRoutineArgumentsAnalyzer(routine: OraRoutine) {
  /**
   * The return value counts among the outputs; routine order is kept.
   */
  private val outputs: List<OraArgument> = routine.arguments.filter {
    it.argumentDirection == DasArgument.Direction.OUT || it.argumentDirection == DasArgument.Direction.INOUT ||
    it.argumentDirection == DasArgument.Direction.RETURN
  }

  /**
   * Only the first RETURN argument is taken.
   */
  val returnArgument: OraArgument? = routine.arguments.firstOrNull { it.argumentDirection == DasArgument.Direction.RETURN }

  val cursorArguments = ArrayList<OraArgument>()
  val associativeArrayArguments = ArrayList<OraArgument>()
  val sqlTypeArrayArguments = ArrayList<OraArgument>()
  val plTypeArrayArguments = ArrayList<OraArgument>()
  val sqlTypeNestedTableArguments = ArrayList<OraArgument>()
  val plTypeNestedTableArguments = ArrayList<OraArgument>()
  private val primitiveArguments = ArrayList<OraArgument>()

  init {
    for (argument in outputs) {
      val typeName = argument.dataType.typeName
      when {
        // Type names are compared ignoring case.
        typeName.equals("ref cursor", true) || typeName.equals("sys_refcursor", true) -> cursorArguments += argument
        // A "pl/sql table" type named directly is an associative array without a type lookup.
        typeName.equals("pl/sql table", true) -> associativeArrayArguments += argument
        else -> {
          // A type that cannot be found counts as a plain value.
          val (collection, inPackage) = findCollectionType(argument) ?: (null to false)
          when {
            collection == null -> primitiveArguments += argument
            // A type declared in a package goes to the PL/SQL lists, a schema type to the SQL
            // ones.
            collection.typeKind == OraCollectionTypeKind.VARRAY -> (if (inPackage) plTypeArrayArguments else sqlTypeArrayArguments) += argument
            collection.typeKind == OraCollectionTypeKind.TABLE -> (if (inPackage) plTypeNestedTableArguments else sqlTypeNestedTableArguments) += argument
            else -> associativeArrayArguments += argument
          }
        }
      }
    }
  }

  /**
   * The values shown by one "select ... from dual" each: those SQL can select, then the booleans, which SQL selects from
   * version 23 on (before it their pack is shown disabled).
   */
  fun getPrimitives(version: Version): List<PrimitivesPack> {
    // Partition keeps the arguments' order within each group.
    val (booleans, others) = primitiveArguments.partition { it.dataType.typeName.equals("boolean", true) }
    // Empty groups give no pack, so the result holds 0 to 2 packs with the others first; on
    // version 21, one boolean out argument gives a single disabled pack.
    return listOfNotNull(
      others.takeIf { it.isNotEmpty() }?.let { PrimitivesPack(it, true) },
      booleans.takeIf { it.isNotEmpty() }?.let { PrimitivesPack(it, version.isOrGreater(23)) },
    )
  }

  /**
   * The collection type the argument's type names, with whether it is declared in a package.
   */
  private fun findCollectionType(argument: OraArgument): Pair<OraCollectionTypeBase, Boolean>? {
    val type = argument.dataType
    // Built-in types are never looked up as collections.
    if (!type.custom) return null
    // Without an own schema the argument counts as a plain value.
    val ownSchema = argument.schema ?: return null
    // A type schema that cannot be found falls back to the argument's own schema.
    val schema = type.schemaName?.let { name -> ownSchema.parent?.schemas?.get(name) } ?: ownSchema
    val packageName = type.packageName
    if (packageName != null) {
      // A missing package or type gives null, and the argument counts as a plain value.
      return schema.packages.get(packageName)?.collectionTypes?.get(type.typeName)?.let { it to true }
    }
    return schema.collectionTypes.get(type.typeName)?.let { it to false }
  }

  class PrimitivesPack(val arguments: List<OraArgument>, val enabled: Boolean)

  companion object {
    /**
     * Package (PL/SQL) collection types are usable in SQL's table() from version 12 on.
     */
    fun supportPlTypesInSql(version: Version): Boolean = version.isOrGreater(12)
  }
}
