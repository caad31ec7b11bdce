package com.intellij.database.dialects.cassandra.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.cassandra.model.CassRole
import com.intellij.database.model.ObjectKind
import com.intellij.database.script.generator.ScriptingCapabilities

class CassCreateRole(context: ScriptingContext, element: CassRole) : CreateProducer<CassRole>(context, element) {
  override fun canComment(): ScriptingCapabilities.VersionedCapability<Boolean> = UNSUPPORTED

  override fun produceCreate() = newCoding {
    +"create role" + ifNotExists(ObjectKind.ROLE) + fqName()
    withClauses(roleOptions(element))
  }
}

/**
 * Both options are always listed, even at their defaults, so create and alter always write
 * superuser and login. For example, "superuser = false".
 */
fun roleOptions(role: CassRole): List<String> = listOf("superuser = " + role.isSuperRole, "login = " + role.isCanLogin)
