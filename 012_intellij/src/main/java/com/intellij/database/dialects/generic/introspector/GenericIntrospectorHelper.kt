package com.intellij.database.dialects.generic.introspector

import com.intellij.database.model.DataType
import com.intellij.database.model.properties.DataTypeFactory
import java.sql.Types

/**
 * Helpers of reading a database through its driver's metadata.
 */
object GenericIntrospectorHelper {
  /**
   * The data type of a column as the metadata tells it: the type's name with the length a character or binary type
   * has, the precision (and scale) a decimal type has, then the suffix.
   */
  @JvmStatic
  fun makeDataType(typeName: String, length: Int, scale: Int, suffix: String?, jdbcType: Int): DataType {
    // A type name that already holds parentheses is kept as given and gets no size added.
    val args = when {
      typeName.contains('(') -> null
      // VARCHAR with length 20 gives "VARCHAR(20)". DECIMAL with length 10 and scale 2 gives
      // "DECIMAL(10,2)", and with scale 0 gives "DECIMAL(10)". A length of 0 or less adds nothing.
      jdbcType in SIZED && length > 0 -> "($length)"
      (jdbcType == Types.DECIMAL || jdbcType == Types.NUMERIC) && length > 0 -> if (scale > 0) "($length,$scale)" else "($length)"
      else -> null
    }
    val spec = typeName + (args ?: "") + (suffix ?: "")
    // An empty or blank spec becomes UNKNOWN instead of being parsed.
    return if (spec.isBlank()) DataType.UNKNOWN else DataTypeFactory.of(spec)
  }

  private val SIZED = setOf(Types.CHAR, Types.VARCHAR, Types.NCHAR, Types.NVARCHAR, Types.BINARY, Types.VARBINARY)
}
