/*
 * Model modifier that refills the root's role family from fetched role rows, with the refill
 * placed between two family cleanup calls. Each row is created or fetched by name and receives its
 * comment and system flag.
 */
package com.intellij.database.dialects.exasol.introspector

import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure
import com.intellij.database.dialects.base.introspector.BaseIntrospectionFunctionsCleanupFamiliesClosure2
import com.intellij.database.dialects.exasol.model.ExaModRoot
import com.intellij.database.model.ModelModifier

internal class ExaIntrospectorIntrospectRolesClosure(private val roles: List<ExaIntroQueries.RoleInfo>) : ModelModifier<ExaModRoot> {
  override fun perform(r: ExaModRoot) {
    // family cleanup runs before and after the refill
    BaseIntrospectionFunctionsCleanupFamiliesClosure.invoke(r.roles)
    // With an empty list, only the two cleanup calls act on the family.
    for (role in roles) {
      val modRole = r.roles.createOrGet(role.name)
      modRole.comment = role.comment
      modRole.isSystem = role.is_system
    }
    BaseIntrospectionFunctionsCleanupFamiliesClosure2.invoke(r.roles)
  }
}
