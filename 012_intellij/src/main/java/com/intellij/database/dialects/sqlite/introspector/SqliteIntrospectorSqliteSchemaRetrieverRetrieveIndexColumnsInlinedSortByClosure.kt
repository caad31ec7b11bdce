/*
 * Compares index column info rows by seqno; elements must be IndexColumnInfo.
 */
package com.intellij.database.dialects.sqlite.introspector

import com.intellij.database.dialects.sqlite.introspector.SqliteIntroQueries.IndexColumnInfo

class SqliteIntrospectorSqliteSchemaRetrieverRetrieveIndexColumnsInlinedSortByClosure<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValues((a as IndexColumnInfo).seqno, (b as IndexColumnInfo).seqno)
}
