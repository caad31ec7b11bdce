/*
 * Compares foreign key info rows by their seq value; elements must be ForeignKeyInfo.
 */
package com.intellij.database.dialects.sqlite.introspector

import com.intellij.database.dialects.sqlite.introspector.SqliteIntroQueries.ForeignKeyInfo

class ForeignKeySeqComparator<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValues((a as ForeignKeyInfo).seq, (b as ForeignKeyInfo).seq)
}
