/*
 * Syncs a multi-database root's database family with a list of descriptors. Existing children are
 * marked sync-pending, each descriptor is applied through the lister, and children still pending
 * afterwards are removed before the family is sorted. The first applied database goes into
 * firstDb; an empty dbs leaves firstDb untouched and removes every pending child.
 */
package com.intellij.database.dialects.base.introspector

import com.intellij.database.model.basic.BasicModMateDatabase
import com.intellij.database.model.basic.BasicModMultiDatabaseRoot
import com.intellij.database.model.families.ModNamingIdentifyingFamily
import kotlin.jvm.internal.Ref

internal class ApplyDatabasesAction(
  private val lister: BaseMultiDatabaseIntrospector<*, *, *>.DatabaseLister<Any?, *>,
  private val dbs: MutableList<Any?>,
  private val firstDb: Ref.ObjectRef<BasicModMateDatabase?>)
  : (BasicModMultiDatabaseRoot) -> Unit {

  override fun invoke(r: BasicModMultiDatabaseRoot) {
    val databases = r.databases
    if (databases !is ModNamingIdentifyingFamily<*>) {
      throw IllegalStateException("Cannot apply databases to " + databases.javaClass.simpleName)
    }
    val updateCurrent = lister.shouldUpdateCurrent(databases)
    databases.markChildrenAsSyncPending()
    // This is read before any apply, so visibility is set only when the family started empty: the
    // current database is shown and the others are hidden.
    val wasEmpty = databases.isEmpty
    for ((idx, db) in dbs.withIndex()) {
      val database = lister.applyDatabase(databases, db)
      if (idx == 0) {
        firstDb.element = database
      }
      if (updateCurrent) {
        database.setCurrent(idx == 0)
        if (wasEmpty) {
          database.setVisible(database.isCurrent)
        }
      }
    }
    databases.removeSyncPendingChildren()
    databases.sort()
  }
}
