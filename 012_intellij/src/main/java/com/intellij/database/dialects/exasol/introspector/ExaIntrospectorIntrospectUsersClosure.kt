/*
 * Model modifier that refills the root's user family from fetched user rows, with the refill
 * placed between two family cleanup calls. Each row is created or fetched by name and receives its
 * comment and system flag.
 */
package com.intellij.database.dialects.exasol.introspector

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure
import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure2
import com.intellij.database.dialects.exasol.model.ExaModRoot
import com.intellij.database.model.ModelModifier

internal class ExaIntrospectorIntrospectUsersClosure(private val users: List<ExaIntroQueries.UserInfo>) : ModelModifier<ExaModRoot> {
  override fun perform(r: ExaModRoot) {
    // family cleanup runs before and after the refill
    BaseIntrospectionFunctionsCleanupFamiliesClosure.invoke(r.users)
    for (user in users) {
      val modUser = r.users.createOrGet(user.name)
      modUser.comment = user.comment
      modUser.isSystem = user.is_system
      // The password is always set to null; nothing from the row is written to it.
      modUser.password = null
    }
    BaseIntrospectionFunctionsCleanupFamiliesClosure2.invoke(r.users)
  }
}
