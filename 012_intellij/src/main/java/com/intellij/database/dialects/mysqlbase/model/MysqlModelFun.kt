/*
 * Resolve a table's engine and collation, falling back to the root's temporary or regular default
 * engine and the schema collation.
 */
package com.intellij.database.dialects.mysqlbase.model

fun MysqlBaseRoot.getDefaultEngine(tmp: Boolean) = if (tmp) defaultTmpEngine else defaultEngine
val MysqlBaseTable.effectiveEngine get() = engine ?: schema?.root?.getDefaultEngine(isTemporary)
val MysqlBaseTable.effectiveCollation get() = collation ?: schema?.collation
