package com.intellij.database.dialects.mssql.introspector

/**
 * An element within a table known by the table's object id and its own position there (an index).
 */
internal data class MsMinorIdentity(val objectId: Long, val position: Short)
